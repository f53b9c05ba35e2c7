/*
 * Downloads one song's manifest again into "purchases/manifest", overwriting the existing file,
 * with the same URL derivation as the first manifest download. Unlike that path, it does not
 * create the directory, refresh screens or start an audio download. onPostExecute only logs how
 * long the task took. The restart pass in MoveSaveSong starts it for a downloaded song whose audio
 * file is present but whose manifest is not.
 */
package com.calroro.csongs.offlinemedia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ManifestReplace extends AsyncTask<Song, String, Boolean> {

	private Context mContext;
	/**
	 * Milliseconds at construction, so the logged duration includes any time the task waited
	 * before running.
	 */
	private double start;

	public ManifestReplace(Context context) {
		mContext = context;
		start = System.currentTimeMillis();
	}

	@Override
	protected Boolean doInBackground(Song... params) {
		// Only the first Song passed to execute is used.
		Song mSong = params[0];

		File file = Utils.file(mContext,"purchases/manifest", mSong.getSongID());

		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String downloadUrl;

		downloadUrl = mSong.getSongPlaybackUrl().equalsIgnoreCase(file.getPath()) ? mSong.getSas() : mSong.getSongPlaybackUrl();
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
	protected void onPostExecute(Boolean aBoolean) {
		double end = System.currentTimeMillis();
		// Logs end minus start in milliseconds as a double, e.g. "1200.0", whether or not the
		// download succeeded.
		Log.e("Difference", (end - start) + "");
	}
}
