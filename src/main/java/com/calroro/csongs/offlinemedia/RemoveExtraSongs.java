/*
 * Clears stale files from the download folders before downloads resume. It deletes files in
 * "purchases/manifest", "purchases" and "songsManifest" that have no matching song in the download
 * table or whose names contain a hyphen. The three sweeps run in that order in the background, and
 * each starts the next only when it finishes without an exception. onPostExecute then starts
 * MoveSaveSong with restarts on, so leftovers are removed before files are moved and downloads
 * relaunch.
 */
package com.calroro.csongs.offlinemedia;

import android.content.Context;
import android.os.AsyncTask;

import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.utils.Utils;

import java.io.File;

public class RemoveExtraSongs extends AsyncTask<Void, Void, Boolean> {

	private Context context;

	public RemoveExtraSongs(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		deleteExtraManifest();
		return null;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);

		new MoveSaveSong(context, true).execute();
	}

	private void deleteExtraManifest() {
		try {
			File sdcard = Utils.fileDirectory(context,"purchases/manifest");

			if (sdcard.isDirectory()) {
				for (String s : sdcard.list()) {
					File file = new File(sdcard, s);
					DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
					if (downloadedSongsTableDataManager != null) {
						// A file is kept only when findSong returns a row for its name; when no
						// table instance exists, this check is skipped.
						if (downloadedSongsTableDataManager.findSong(file.getName()) == null) {
							file.delete();
						}

					}
					// Hyphenated names are deleted even for known songs, e.g. "a-b"; deleting a
					// file already removed above just returns false.
					if (file.getName().contains("-"))
						file.delete();
				}
			}
			deleteExtraSongs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteExtraSongs() {
		try {
			File sdcard = Utils.fileDirectory(context,"purchases");

			if (sdcard.isDirectory()) {
				for (String s : sdcard.list()) {
					File file = new File(sdcard, s);
					DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
					if (downloadedSongsTableDataManager != null) {
						// The manifest subfolder has no table row, so it is excluded by name to
						// keep it from being deleted.
						if (downloadedSongsTableDataManager.findSong(file.getName()) == null && !file.getName().equalsIgnoreCase("manifest")) {
							file.delete();
						}
					}
					if (file.getName().contains("-"))
						file.delete();
				}
			}
			// The sweeps are chained, so an exception in the "purchases" sweep also skips the
			// "songsManifest" sweep.
			deleteManifest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteManifest() {
		try {
			File sdcard = Utils.fileDirectory(context,"songsManifest");

			if (sdcard.isDirectory()) {
				for (String s : sdcard.list()) {
					File file = new File(sdcard, s);
					DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
					if (downloadedSongsTableDataManager != null) {
						if (downloadedSongsTableDataManager.findSong(file.getName()) == null) {
							file.delete();
						}

					}
					if (file.getName().contains("-"))
						file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
