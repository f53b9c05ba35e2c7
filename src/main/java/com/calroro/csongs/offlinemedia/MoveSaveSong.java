/*
 * Moves finished downloads out of the staging "purchases" tree into the "songs" and
 * "songsManifest" directories, then restarts pending work when asked. Moving runs in
 * doInBackground. The restart runs afterwards in onPostExecute on the main thread and reads the
 * download table, the system DownloadManager and the files on disk. The restart makes three
 * passes: it checks each in-progress download's progress, relaunches queued songs through
 * DownloadService, and walks all songs. In that last pass it restarts "Downloading" songs and
 * repairs "Downloaded" ones whose audio or manifest file is missing. Marking a download complete
 * starts another instance with restarts off, which only moves files.
 */
package com.calroro.csongs.offlinemedia;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.calroro.csongs.app.DownloadService;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.Utils;

import java.io.File;

public class MoveSaveSong extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	/**
	 * When false, the task only moves files; instances created inside the restart pass false so
	 * they do not relaunch downloads again.
	 */
	private boolean isDownloadStart;

	public MoveSaveSong(Context context, boolean isDownloadStart) {
		this.context = context;
		this.isDownloadStart = isDownloadStart;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		moveFiles();
		// The result is always null; onPostExecute does not use it.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if (isDownloadStart) {
			startDownloadAgain();
		}
	}

	private void moveFiles() {
		DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
		// move songs
		try {
			File sdcard = Utils.fileDirectory(context, "purchases");

			if (sdcard.isDirectory()) {
				String[] listFiles = sdcard.list();
				for (String s : listFiles) {
					File file = new File(sdcard, s);
					// The manifest subfolder lives inside "purchases", so it is skipped here and
					// handled by the second pass.
					if (!file.getName().equalsIgnoreCase("manifest")) {
						// A song file moves only when its row says "Downloaded" in any letter
						// case; if findSong returns null, the exception ends this whole pass in
						// the outer catch.
						if (downloadedSongsTableDataManager.findSong(file.getName()).getDownloadingStatus().equalsIgnoreCase("Downloaded")) {
							// renameTo reports failure by returning false rather than throwing, so
							// a failed move only prints a message.
							boolean success = file.renameTo(Utils.file(context,"songs", file.getName()));

							if (success) {
								System.out.println("File is moved successful!");
							} else {
								System.out.println("File is failed to move!");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// move manifests
		try {
			File sdcard = Utils.fileDirectory(context, "purchases/manifest");
			if (sdcard.isDirectory()) {
				for (String s : sdcard.list()) {
					File file = new File(sdcard, s);
					// Every manifest is moved, whatever the song's status.
					boolean success = file.renameTo(Utils.file(context,"songsManifest", file.getName()));

					if (success) {
						System.out.println("File is moved successful!");
					} else {
						System.out.println("File is failed to move!");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startDownloadAgain() {
		DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
		if (downloadedSongsTableDataManager == null) {
			return;
		}
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		boolean isStarted = false;
		if (downloadedSongsTableDataManager.getAllDownloadingSongs().size() != 0) {
			for (int i = 0; i < downloadedSongsTableDataManager.getAllDownloadingSongs().size(); i++) {
				DownloadedSong downloadedSong = downloadedSongsTableDataManager.getAllDownloadingSongs().get(i);
				Cursor cursor = null;
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadedSong.getDownloadingId());
				if (manager != null) {
					cursor = manager.query(query);
					if (cursor != null && cursor.moveToFirst()) {
						double dl_progress = 0;
						int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
						int columnIndex2 = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

						// Progress is bytes so far times 100 over total, cut to an int: 2,500,000
						// of 5,000,000 gives 50, and 5,000,000 of 5,000,000 gives 100 and marks
						// the song Downloaded. A total of -1 means the size is unknown, so the row
						// is left alone.
						long total = cursor.getInt(columnIndex);
						long bytes_downloaded = cursor.getInt(columnIndex2);

						if (total != -1) {
							dl_progress = ((bytes_downloaded * 100.0) / total);
							downloadedSong.setDownloadProgress((int) dl_progress);
							if ((int) dl_progress == 100) {
								downloadedSong.setDownloadingStatus("Downloaded");
								downloadedSong.setDownloadingTime(System.currentTimeMillis() - downloadedSong.getDownloadStart());
								downloadedSongsTableDataManager.updateDownloadProgress(downloadedSong);
								// A move-only instance relocates the newly completed file.
								new MoveSaveSong(context, false).execute();
							} else {
								// start the first queued song only once
								try {
									// Only the first unfinished download triggers a start, and
									// only of the queue head; isStarted blocks later rows and
									// makes the next loop begin at index 1.
									if (downloadedSongsTableDataManager.getAllRemainingQueuedSongs().size() != 0 && !isStarted) {
										isStarted = true;
										Song song = downloadedSongsTableDataManager.getAllRemainingQueuedSongs().get(0);
										Intent intent = new Intent(context, DownloadService.class);
										intent.putExtra("Song", song);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
											context.startForegroundService(intent);
										} else {
											context.startService(intent);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}

			}
		}

		// Each queued song's old system download is removed before it restarts. Only i = 0, 1, 2
		// are restarted (i = 0 is skipped if it was already started above), then the loop stops.
		if (downloadedSongsTableDataManager.getAllRemainingQueuedSongs().size() != 0) {
			for (int i = isStarted ? 1 : 0; i < downloadedSongsTableDataManager.getAllRemainingQueuedSongs().size(); i++) {
				Song song = downloadedSongsTableDataManager.getAllRemainingQueuedSongs().get(i);
				try {
					// With five queued songs, removal runs for indices 0 to 3 because it comes
					// before the i < 3 check, while only 0 to 2 are restarted before the break at
					// 3.
					if (manager != null)
						manager.remove(downloadedSongsTableDataManager.findSong(song.songID).getDownloadingId());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (i < 3) {
					try {
						Intent intent = new Intent(context, DownloadService.class);
						intent.putExtra("Song", song);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							context.startForegroundService(intent);
						} else {
							context.startService(intent);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
		}

		// Every song marked Downloading is handed to DownloadService again, with no limit on how
		// many.
		if (downloadedSongsTableDataManager.getAllSongs().size() != 0) {
			int count = 0;
			for (int i = 0; i < downloadedSongsTableDataManager.getAllSongs().size(); i++) {
				if (downloadedSongsTableDataManager.getAllSongs().get(i).getDownloadingStatus().equalsIgnoreCase("Downloading")) {
					Song song = downloadedSongsTableDataManager.getAllSongs().get(i);

					Intent intent = new Intent(context, DownloadService.class);
					intent.putExtra("Song", song);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						context.startForegroundService(intent);
					} else {
						context.startService(intent);
					}

				} else if (downloadedSongsTableDataManager.getAllSongs().get(i).getDownloadingStatus().equalsIgnoreCase("Downloaded")) {
					// Manifest present but audio missing: the song is marked Downloading and its
					// audio is fetched again. Audio present but manifest missing: ManifestReplace
					// fetches a new manifest. When both are missing, nothing happens.
					boolean isManifestAvailable = Utils.isSongManifestAvailable(context, downloadedSongsTableDataManager.getAllSongs().get(i));
					if (isManifestAvailable) {
						boolean isSongAvailabel = Utils.isSongAvailable(context, downloadedSongsTableDataManager.getAllSongs().get(i));
						if (!isSongAvailabel) {
							count++;
							DownloadedSong downloadedSong = downloadedSongsTableDataManager.getAllSongs().get(i).toDownloadedSong();
							downloadedSong.setDownloadingStatus("Downloading");
							downloadedSongsTableDataManager.updateDownloadProgress(downloadedSong);
							SongsDownloader.downloadSong(context, downloadedSongsTableDataManager.getAllSongs().get(i));
						}
					} else {
						boolean isSongAvailabel = Utils.isSongAvailable(context, downloadedSongsTableDataManager.getAllSongs().get(i));
						if (isSongAvailabel) {
							new ManifestReplace(context).execute(downloadedSongsTableDataManager.getAllSongs().get(i));
						}
					}
				}

				// count grows only when an audio download is restarted, so the loop stops right
				// after the fourth one, when count becomes 4.
				if (count > 3) {
					break;
				}
			}
		}
	}

}
