/*
 * Records a song's download state in the downloaded-songs table. downloadSong updates the song's
 * row to Downloading with a start time and then hands the song to DownloadService. queuedSong
 * instead inserts a new row with the caller's status, locator and file type, marked as not yet on
 * the server, and logs a download-start event.
 */
package com.calroro.csongs.offlinemedia;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.DownloadService;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;

public class SongsDownloader {
    /**
     * These values are stored in the downloading-status field of DownloadedSong rows.
     */
    public static final String STATUS_DOWNLOADING = "Downloading";
    public static final String STATUS_DOWNLOADED = "Downloaded";
    public static final String STATUS_QUEUE = "Queued";

    public static void downloadSong(Context context, Song song) {

        AnalyticsWebEngage.sendAnalyticsSaveSong("Saved Offline", song);
        Song s = song;

        // The result of this first conversion is discarded; ds comes from the second call.
        s.toDownloadedSong();
        DownloadedSong ds = s.toDownloadedSong();
        ds.setDownloadingStatus(STATUS_DOWNLOADING);
        ds.setDownloadStart(System.currentTimeMillis());

        // The song slug is stored in the downloaded-URL field.
        ds.setDownloadedUrl(song.getSongSlug());

        // Uses updateSongDetails, whereas queuedSong uses insertSong.
        DownloadedSongsTableDataManager.getInstance().updateSongDetails(ds);


        Intent sIntent = new Intent(context, DownloadService.class);
        sIntent.putExtra("Song", s);

        // From Android O on, a background app must start the service with startForegroundService,
        // and the platform then expects the service to call startForeground soon afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(sIntent);
        } else {
            context.startService(sIntent);
        }
    }


    public static void queuedSong(Context context, Song song, String status, String locator, String eventName,
                                  String fileType) {


        DownloadedSong ds = song.toDownloadedSong();
        ds.setDownloadingStatus(status);
        ds.setLocatorName(locator);
        // The file type is stored in the playlist ID field.
        ds.setPlaylistID(fileType);

        // Server status is kept as the string false, not as a boolean.
        ds.setServerStatus("false");
        ds.setDownloadedUrl(song.getSongSlug());


        DownloadedSongsTableDataManager.getInstance().insertSong(ds);
        // Empty strings and nulls fill the analytics slots that are not used here.
        AnalyticsAmplitude.sendAnalytics(context, "trackDownloadStart", eventName, "", "", "", "",
                "", "", "", song, null, null,
                null, null, null);

    }
}
