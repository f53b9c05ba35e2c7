/*
 * Asks the platform media scanner to index each saved song's files and every file in two ad
 * directories, off the main thread. For each row of the downloaded-songs table it derives four
 * paths from the song ID (under purchases/manifest, purchases, songsManifest and songs). On KitKat
 * and later it sends a per-file scan broadcast for each path; on older versions it sends a
 * media-mounted broadcast for whole directories. It then also calls
 * MediaScannerConnection.scanFile on the same four paths. Each request has its own try, so one
 * failing path does not stop the others, and RemoveExtraSongs is started once this work ends.
 */
package com.calroro.csongs.offlinemedia;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.Utils;

import java.io.File;

/**
 * The Boolean result is false only when reading or walking the song table throws outside the
 * per-request try blocks; failed broadcasts, failed ad scans and a missing table manager all still
 * end in true.
 */
public class ScanSavedSong extends AsyncTask<Void, Void, Boolean> {

    /**
     * Used for every broadcast, scanner call and directory lookup, and handed on to
     * RemoveExtraSongs after the scan.
     */
    private Context context;

    public ScanSavedSong(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // All scanning happens on the background thread; nothing is published as progress.
        return scanSavedSong();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // onPostExecute runs on the main thread after the scan, and the Boolean is not checked, so
        // RemoveExtraSongs starts whether scanning succeeded or not.
        super.onPostExecute(aBoolean);
        new RemoveExtraSongs(context).execute();

    }

    private boolean scanSavedSong() {

        try {


            //return songs from saved table
            DownloadedSongsTableDataManager dtdm = DownloadedSongsTableDataManager.getInstance();
            // Without a manager instance there is nothing to read, so this returns true at once
            // and the ads and advertisement scans further down are skipped too.
            if (dtdm == null) return true;
            // A null or empty song list skips straight to the ad directory scans.
            if (dtdm.getAllSongs() != null && dtdm.getAllSongs().size() > 0) {
                for (int i = 0; i < dtdm.getAllSongs().size(); i++) {
                    Song song = dtdm.getAllSongs().get(i);

                    // KitKat and later get one ACTION_MEDIA_SCANNER_SCAN_FILE broadcast per file,
                    // carrying a file Uri built from the resolved path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            // Utils.file resolves a directory name plus the song ID to a File; the
                            // same four directory names appear in both version branches and again
                            // in the scanFile calls below.
                            Uri contentUri = Uri.fromFile(Utils.file(context,
                                    "purchases/manifest", song.getSongID()));
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(
                                    Utils.file(context, "purchases", song.getSongID()));
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(Utils.file(context,
                                    "songsManifest", song.getSongID()));
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(Utils.file(context, "songs",
                                    song.getSongID()));
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Older versions do not get per-file requests; instead
                        // ACTION_MEDIA_MOUNTED is broadcast for the external storage root and four
                        // app directories, and since this sits in the loop it repeats once per
                        // song.
                        try {
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + context.getExternalFilesDir("purchases/manifest"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // If getExternalFilesDir returns null, string concatenation turns it
                            // into the text null, so the Uri still parses instead of throwing.
                            String file = "" + context.getExternalFilesDir("purchases");
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + new File(file))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + context.getExternalFilesDir("songsManifest"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            String file = "" + context.getExternalFilesDir("songs");
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + new File(file))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Independent of the version branch, every song path is also submitted to
                    // MediaScannerConnection.scanFile with no MIME types and no completion
                    // callback, so the outcome is never observed here.
                    try {
                        MediaScannerConnection.scanFile(context, new String[]{
                                Utils.file(context, "purchases", song.getSongID())
                                        .getAbsolutePath()}, null,
                                null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MediaScannerConnection
                                .scanFile(
                                        context,
                                        new String[]{Utils
                                                .file(context, "purchases/manifest",
                                                        song.getSongID()).getAbsolutePath()},
                                        null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MediaScannerConnection.scanFile(context, new String[]{Utils
                                .file(context, "songs", song.getSongID()).getAbsolutePath()},
                                null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MediaScannerConnection.scanFile(context, new String[]{Utils
                                .file(context, "songsManifest", song.getSongID())
                                .getAbsolutePath()}, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            // Anything thrown outside the inner try blocks, such as by the table manager, abandons
            // the remaining songs and both ad scans and reports failure.
            e.printStackTrace();
            return false;
        }

        // scan every file in the "ads" directory
        try {
            // Utils.fileDirectory resolves the ads directory; if it does not exist isDirectory is
            // false and the block is skipped.
            File adsDir = Utils.fileDirectory(context,
                    "ads");
            if (adsDir.isDirectory()) {
                // list() returns null when the directory cannot be read; the for-each then throws
                // and the catch below ends this directory's scan.
                String[] children = adsDir.list();
                for (String file : children) {
                    File fileSource = new File(adsDir, file);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(fileSource);
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Before KitKat the mounted broadcast names the whole ads directory, and
                        // it is sent once for each file in it.
                        try {
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + adsDir)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        MediaScannerConnection.scanFile(context, new String[]{
                                fileSource.getAbsolutePath()}, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            // Failures here are only logged, so the advertisement directory is still scanned.
            e.printStackTrace();
        }

        // scan every file in the "advertisement" directory
        try {
            // Same procedure as the ads block, applied to the advertisement directory.
            File adsDir = Utils.fileDirectory(context,
                    "advertisement");
            if (adsDir.isDirectory()) {
                String[] children = adsDir.list();
                for (String file : children) {
                    File fileSource = new File(adsDir, file);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(fileSource);
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + adsDir)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        MediaScannerConnection.scanFile(context, new String[]{
                                fileSource.getAbsolutePath()}, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whenever the song scan did not throw, whatever happened in the two directory
        // scans.
        return true;
    }
}
