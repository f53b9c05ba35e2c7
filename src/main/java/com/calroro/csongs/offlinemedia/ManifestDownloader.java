/*
 * Fetches a song's manifest into "purchases/manifest" as the first step of saving a song offline,
 * and on success hands the song to SongsDownloader to fetch the audio. Screens are told to refresh
 * through a fixed set of broadcasts before the download starts and again when it ends. On failure
 * it undoes the pending download in three steps. It removes the system download whose ID is stored
 * for the song, deletes the song's table row and deletes the partial manifest file. The first
 * successful manifest also sends a one-time prompt broadcast, guarded by a saved preference flag.
 */
package com.calroro.csongs.offlinemedia;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ManifestDownloader extends AsyncTask<Song, String, Boolean> {
	private Song song;
	private Context context;

	public ManifestDownloader(Context context, Song song) {
		this.context = context;
		this.song = song;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (context != null) {
			update();
		}
	}

	@Override
	protected Boolean doInBackground(Song... params) {

		Utils.fileDirectory(context, "purchases/manifest");

		File file = Utils.file(context, "purchases/manifest", song.getSongID());
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String downloadUrl;

		// When the playback URL already equals this manifest file's path, the song points at local
		// storage, so the value from getSas() is used as the remote source.
		downloadUrl = song.getSongPlaybackUrl().equalsIgnoreCase(file.getPath()) ? song.getSas() : song.getSongPlaybackUrl();
		// A fixed streaming host prefix is then rewritten to another host, and every "mp4"
		// substring is replaced by a fixed token, giving the address passed to Backend.url.
		downloadUrl = downloadUrl.replace("http://streaming.media-host.example/video/", "http://encrypted.media-host.example/");
		downloadUrl = downloadUrl.replace("mp4", "iddqd");
		try {
			URL url = new URL(Backend.url(downloadUrl));
			URLConnection conection = url.openConnection();
			conection.connect();

			// download the file
			try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
				 OutputStream output = new FileOutputStream(file)) {

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {
		update();
		if (isSuccess) {
			// The flag reads false when unset, so only the first successful manifest sends
			// TAG_PROMPT; saving true stops any repeat.
			if (!Prefs.getBoolean(context, "IS_FIRST_TIME_DOWNLOADING", false)) {
				context.sendBroadcast(new Intent("TAG_PROMPT"));
				Prefs.saveBoolean(context, "IS_FIRST_TIME_DOWNLOADING", true);
			}
			// The audio download starts only after the manifest is on disk.
			SongsDownloader.downloadSong(context, song);
		} else {
			AppDialog.showToast(context, "Server error occurred. Try again later.");
			DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// Each cleanup step has its own try, so one failing step, such as a missing row, does
			// not stop the later steps.
			try {
				manager.remove(downloadedSongsTableDataManager.findSong(song.songID).getDownloadingId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				downloadedSongsTableDataManager.deleteSongDetails(song.songID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Utils.file(context, "purchases/manifest", song.getSongID()).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Refreshes again so screens show the state after the song's row was deleted.
			update();
		}
	}

	/**
	 * Sends one broadcast per screen-named action, with no extras, so any receiver registered for
	 * that action can reload.
	 */
	private void update() {
		context.sendBroadcast(new Intent("SavedSongsFragment"));
		context.sendBroadcast(new Intent("AlbumSongListFragment"));
		context.sendBroadcast(new Intent("FavoritesFragment"));
		context.sendBroadcast(new Intent("PlayListDetailScreenFragment"));
		context.sendBroadcast(new Intent("DiscoverAlbumFragment"));
		context.sendBroadcast(new Intent("ArtistFragment"));
		context.sendBroadcast(new Intent("PlayerFragment"));
	}

}
