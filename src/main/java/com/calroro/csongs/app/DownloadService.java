/*
 * Runs as a foreground service that hands song files to the system DownloadManager, records each
 * one in the downloaded-songs table and polls its progress every three seconds. onStartCommand
 * does one of two things. If the intent carries a Song extra, it enqueues that song. Otherwise it
 * resumes polling for every song the table lists as downloading and may start one queued manifest
 * fetch. Pollers are kept in a map keyed by DownloadManager id and are guarded by the service
 * monitor. The completion receiver starts more queued fetches, and it stops the service once the
 * queue and the remaining list are both empty.
 */
package com.calroro.csongs.app;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.db.DatabaseHelper;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.notification.MusicNotificationHelper;
import com.calroro.csongs.offlinemedia.ManifestDownloader;
import com.calroro.csongs.offlinemedia.MoveSaveSong;
import com.calroro.csongs.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {


    public static final String TAG = "PatariDownloadService";
    /**
     * Created in onCreate and again on each start that carries a Song; shows the downloading
     * foreground notification and cancels it when downloads end or the service goes away.
     */
    public MusicNotificationHelper musicNotificationHelper;
    /**
     * A receiver to be notified when a download is complete.
     */
    private BroadcastReceiver br_downloadCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the saved-songs list first, then chooses how many manifest fetches to
            // start from the current queued and downloading counts.
            downloadService.sendBroadcast(new Intent("SavedSongsFragment"));

            DownloadedSongsTableDataManager dsm = DownloadedSongsTableDataManager.getInstance();

            // With one to three queued songs, only the first is started, and only while fewer than
            // four are downloading; e.g. 2 queued and 1 downloading starts one fetch for queue
            // item 0.
            if (dsm.getAllRemainingQueuedSongs().size() > 0 && dsm.getAllRemainingQueuedSongs().size() < 4) {
                if (dsm.getAllDownloadingSongs().size() < 4) {
                    Song song = dsm.getAllRemainingQueuedSongs().get(0);
                    ManifestDownloader manifestDownloader = new ManifestDownloader(downloadService, song);
                    manifestDownloader.execute();
                }
            } else if (dsm.getAllRemainingQueuedSongs().size() >= 4) {
                ArrayList<DownloadedSong> song = dsm.getAllRemainingQueuedSongs();

                if (dsm.getAllDownloadingSongs().size() == 0) {
                    ManifestDownloader manifestDownloader = new ManifestDownloader(downloadService, song.get(0));
                    manifestDownloader.execute();
                    ManifestDownloader manifestDownloader2 = new ManifestDownloader(downloadService, song.get(1));
                    manifestDownloader2.execute();
                    ManifestDownloader manifestDownloader3 = new ManifestDownloader(downloadService, song.get(2));
                    manifestDownloader3.execute();
                } else if (dsm.getAllDownloadingSongs().size() == 1) {
                    ManifestDownloader manifestDownloader = new ManifestDownloader(downloadService, song.get(0));
                    manifestDownloader.execute();
                    ManifestDownloader manifestDownloader2 = new ManifestDownloader(downloadService, song.get(1));
                    manifestDownloader2.execute();
                } else if (dsm.getAllDownloadingSongs().size() == 2) {
                    ManifestDownloader manifestDownloader = new ManifestDownloader(downloadService, song.get(0));
                    manifestDownloader.execute();
                } else if (dsm.getAllDownloadingSongs().size() == 3) {
                    ManifestDownloader manifestDownloader = new ManifestDownloader(downloadService, song.get(0));
                    manifestDownloader.execute();
                }
            } else if (dsm.getAllRemainingSongs().size() == 0) {
                downloadService.stopSelf();
                musicNotificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID_DOWNLOADING);
                downloadService.stopForeground(true);
            }

        }
    };
    /**
     * A receiver to be notified when a notification of an ongoing downloaded is clicked.
     */
    private BroadcastReceiver br_downloadClicked = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Opens MainActivity with a marker extra so the activity can tell it was reached from
            // a download notification click.
            intent.getExtras();
            Intent myIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because the start comes from a receiver context rather than an
            // activity; SINGLE_TOP reuses MainActivity if it is already on top.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("PatariDownloadService", true);
            context.startActivity(myIntent);
        }
    };
    /**
     * Static self reference set in initialize and cleared in onDestroy; the receivers and
     * downloadSong use it as their Context.
     */
    private static DownloadService downloadService;
    /**
     * Maps a DownloadManager id to the scheduler polling it, so a resumed download is not polled
     * twice; every change happens while holding the service monitor.
     */
    private final HashMap<Long, ScheduledExecutorService> pollers = new HashMap<>();
    /**
     * Makes registerReceivers idempotent, since it runs on every Song start and once per resumed
     * download.
     */
    private boolean receiversRegistered;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before startForegroundDownloading, which receives the static instance as its
        // argument.
        initialize();
        musicNotificationHelper =new MusicNotificationHelper(DownloadService.this,false, true);
        musicNotificationHelper.startForegroundDownloading(downloadService);
    }

    private void initialize() {
        downloadService = this;
    }

    private void registerReceivers() {
        if (receiversRegistered)
            return;
        registerReceiver(br_downloadClicked, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        registerReceiver(br_downloadCompleted, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        receiversRegistered = true;
    }

    /**
     * Called from the poller's own thread; removing the entry first lets a later resume poll this
     * id again, and shutdownNow cancels the pending fixed-delay runs.
     */
    private void stopPolling(DownloadedSong song, ScheduledExecutorService scheduledTask) {
        pollers.remove(song.getDownloadingId());
        scheduledTask.shutdownNow();
    }

    /**
     * Returns null before onCreate has run and after onDestroy.
     */
    public static DownloadService getInstance() {
        return downloadService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            // A start without a Song extra, such as the alarm restart from onTaskRemoved, resumes
            // existing downloads instead of adding one.
            if (!intent.hasExtra("Song")) {

                try {
                    DownloadedSongsTableDataManager dsm = DownloadedSongsTableDataManager.getInstance();
                    if (dsm != null) {
                        if (dsm.getAllDownloadingSongs() != null && dsm.getAllDownloadingSongs().size() != 0) {
                            // Each song the table marks as downloading gets a poller; downloadSong
                            // skips any id that is already being polled.
                            for (int i = 0; i < dsm.getAllDownloadingSongs().size(); i++) {

                                DownloadedSong ds = dsm.getAllDownloadingSongs().get(i);

                                try {
                                    downloadSong(downloadService, null, ds, false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Receivers are registered only when at least one download exists;
                                // the flag turns the repeated calls into no-ops.
                                registerReceivers();
                            }
                            // Starts at most one queued manifest fetch on resume, and only while
                            // fewer than three downloads are active.
                            if (dsm.getAllRemainingQueuedSongs().size() > 0 && dsm.getAllDownloadingSongs().size() < 3) {
                                Song song = dsm.getAllRemainingQueuedSongs().get(0);
                                ManifestDownloader manifestDownloader = new ManifestDownloader(downloadService, song);
                                manifestDownloader.execute();
                            }
                        }

                    } else {
                        // When the table manager is not available, only the writable database is
                        // opened, and nothing is resumed on this start.
                        DatabaseHelper.getInstance().getWritableDatabase();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (intent.hasExtra("Song")) {
                    // Re-enters the foreground for each new song, so a start that arrives after
                    // the notification was dropped shows it again.
                    musicNotificationHelper =new MusicNotificationHelper(DownloadService.this,false, true);
                    musicNotificationHelper.startForegroundDownloading(downloadService);
                    try {
                        registerReceivers();

                        Song song = (Song) intent.getSerializableExtra("Song");
                        downloadSong(downloadService, song, null, true);
                        intent.removeExtra("Song");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // NOT_STICKY: the system does not recreate the service on its own after a kill, so
        // resuming depends on the next start or on the alarm set in onTaskRemoved.
        return START_NOT_STICKY;
    }

    /**
     * Start downloading a song
     *
     * @param song the song to download
     */
    private synchronized void downloadSong(final Context context, final Song song, final DownloadedSong downloadedSong, boolean isSong) {

        // isSong true enqueues song and stores it; isSong false only polls downloadedSong, unless
        // it is already polled. Each call gets its own single-thread scheduler, which is shut down
        // when its download reaches 100%, fails or is gone, or when the service is destroyed.
        final ScheduledExecutorService scheduledTask = Executors.newSingleThreadScheduledExecutor();

        if (isSong) {

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            String songUrl = song.getSongPlaybackUrl();
            // If the playback URL is already the local purchases file path, the sas value becomes
            // the download source instead.
            if (song.getSongPlaybackUrl().equalsIgnoreCase(Utils.file(context, "purchases", song.getSongID()).getPath())) {
                songUrl = song.getSas();
            }
            String pathMP3SDCard = songUrl;
            if (pathMP3SDCard.contains("mp4")) {
                songUrl = songUrl.replace("http://streaming.example/video/", "http://encrypted.example/").replace("mp4", "idkfa");
            }

            Uri uri = Uri.parse(Backend.url(songUrl));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(false);
            request.setTitle("Downloading " + song.getSongName());
            request.setDescription("Powered by Melodia");
            // The file goes into the app's external "purchases" folder under the song id, which is
            // the same path compared at the top of this branch.
            request.setDestinationInExternalFilesDir(context, "purchases", song.getSongID());

            // When the DownloadManager service is unavailable, id stays 0 and the record and
            // poller are still created under that id.
            long id = 0;
            if (dm != null)
                id = dm.enqueue(request);
            final DownloadedSong dSong = song.toDownloadedSong();
            dSong.setDownloadingId(id);
            dSong.setDownloadingSessionId(getTransactionId());
            dSong.setDownloadingStatus("Downloading");
            dSong.setDownloadStart(System.currentTimeMillis());
            dSong.setDownloadedUrl(song.getSongSlug());
            DownloadedSongsTableDataManager dsm = DownloadedSongsTableDataManager.getInstance();
            // The row is stored before polling starts, so the first progress update can find it.
            dsm.updateSongDetails(dSong);

            // The start event is logged only for songs the table already holds.
            if (dsm.findSong(song.getSongID()) != null) {
                AnalyticsLogEvents.analyticsOnline(downloadService, dsm.findSong(song.getSongID()).getLocatorName(), "trackDownloadStart", "buttonClick", "", "", dsm.findSong(song.getSongID()).getPlaylistID(), "", "", "", song, "", null, "", "", "trackDownloadStart", "", "", "", "", "", "", "", "", dSong.getDownloadingSessionId(), "", false, null, null, "");
            }

            // Keyed by the enqueue id, so a later resume start sees this download as already
            // polled.
            pollers.put(id, scheduledTask);
            // Runs immediately, then waits three seconds after each run ends; runs never overlap
            // on this single thread.
            scheduledTask.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {
                    KeepUpdatingProgress(dSong, scheduledTask);

                }
            }, 00, 3, TimeUnit.SECONDS);

        } else if (!pollers.containsKey(downloadedSong.getDownloadingId())) {
            // Resume path: used only when no poller exists for this id yet.
            pollers.put(downloadedSong.getDownloadingId(), scheduledTask);
            scheduledTask.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    KeepUpdatingProgress(downloadedSong, scheduledTask);
                }
            }, 00, 3, TimeUnit.SECONDS);
        }
    }

    private void KeepUpdatingProgress(final DownloadedSong song, ScheduledExecutorService scheduledTask) {
        // Holds the same monitor as downloadSong and onDestroy, so the pollers map is never
        // changed by two threads at once.
        synchronized (this) {
            DownloadedSongsTableDataManager dsm = DownloadedSongsTableDataManager.getInstance();
            DownloadManager dm = (DownloadManager) downloadService.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(song.getDownloadingId());
            Cursor c = null;
            if (dm != null)
                c = dm.query(q);
            if (c != null && c.moveToFirst()) {
                // Polling stops on failure, but the rest of this run still reads the size columns.
                if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    stopPolling(song, scheduledTask);
                }
                int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                long size = c.getInt(sizeIndex);
                long downloaded = c.getInt(downloadedIndex);
                double progress = 0.0;
                // DownloadManager reports -1 as the total size until it is known, so progress is
                // computed and stored only after that.
                if (size != -1) {

                    // E.g. 3,000,000 of 4,000,000 bytes gives 75.0, which is stored as 75;
                    // 3,999,999 bytes truncates to 99, so only a complete file counts as 100.
                    progress = downloaded * 100.0 / size;
                    song.setDownloadProgress((int) progress);

                    if ((int) progress == 100) {

                        DownloadedSong storedSong = dsm.findSong(song.getSongID());
                        if (storedSong != null) {
                            // The completion event carries the elapsed milliseconds since the
                            // download started.
                            AnalyticsLogEvents.analyticsOnline(downloadService, storedSong.getLocatorName(), "", "", "", "", storedSong.getPlaylistID(), "", "", "", song, "", null, "", "", "trackDownloadComplete", "", getTotalDownloadingTime(song.getDownloadStart()) + "", "", "", "", "", "", "", song.getDownloadingSessionId(), "", false, null, null, "");
                        }
                        song.setDownloadingStatus("Downloaded");
                        song.setDownloadingTime(getTotalDownloadingTime(song.getDownloadStart()));
                        dsm = DownloadedSongsTableDataManager.getInstance();
                        // Status and time are saved before polling stops, so the row already reads
                        // Downloaded when the screens are refreshed.
                        dsm.updateDownloadProgress(song);
                        sendBroadcast(new Intent("SavedSongsFragment"));
                        sendingBroadcast(downloadService);
                        stopPolling(song, scheduledTask);
                        MoveSaveSong moveSaveSong = new MoveSaveSong(DownloadService.this, false);
                        // Started only after this poller has been removed from the map.
                        moveSaveSong.execute();

                        // Drops only the foreground notification; stopping the service is left to
                        // the completion receiver.
                        if (dsm.getAllRemainingSongs().size() == 0) {
                            musicNotificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID_DOWNLOADING);
                            downloadService.stopForeground(true);
                        }

                    } else if ((int) progress < 5) {
                        // Below 5% and above 95%, every listed screen is told to refresh; in
                        // between, only the saved-songs list gets the broadcast sent below.
                        sendingBroadcast(downloadService);
                    } else if ((int) progress > 95) {
                        sendingBroadcast(downloadService);
                    }
                    // Runs on every poll with a known size, including the completing one.
                    DownloadedSongsTableDataManager.getInstance().updateDownloadProgress(song);
                    sendBroadcast(new Intent("SavedSongsFragment"));
                }
            } else {
                // There is no row for this id, or no DownloadManager service, so the poller ends.
                stopPolling(song, scheduledTask);
            }

            if (c != null) {
                // Closed on every path, including after a failure or completion stopped polling.
                c.close();
            }
        }

    }

    private static void sendingBroadcast(Context context) {
        // Sends one broadcast per screen action name; each screen reloads its list when it
        // receives its action.
        context.sendBroadcast(new Intent("SavedSongsFragment"));
        context.sendBroadcast(new Intent("AlbumSongListFragment"));
        context.sendBroadcast(new Intent("FavoritesFragment"));
        context.sendBroadcast(new Intent("PlayListDetailScreenFragment"));
        context.sendBroadcast(new Intent("DiscoverAlbumFragment"));
        context.sendBroadcast(new Intent("ArtistFragment"));
        context.sendBroadcast(new Intent("PlayerFragment"));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, the notification is dropped and an alarm restarts the
        // service after 3 seconds; the restart intent has no Song extra, so onStartCommand takes
        // the resume path.
        musicNotificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID_DOWNLOADING);
        downloadService.stopForeground(true);
        Intent restartService = new Intent(getApplicationContext(),
                DownloadService.class);
        // ONE_SHOT lets this pending intent fire only once.
        PendingIntent restartServicePI = PendingIntent.getService(
                this, 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);

        //Restart service in 3 seconds
        AlarmManager alarmService = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if(alarmService!=null){
            // Elapsed-realtime time counts from boot and is not moved by wall-clock changes; the
            // WAKEUP type wakes the device when the alarm fires.
            alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 3000, restartServicePI);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        musicNotificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID_DOWNLOADING);
        downloadService.stopForeground(true);
        // Shutting down under the monitor stops a waiting poll from altering the map while it is
        // being cleared.
        synchronized (this) {
            for (ScheduledExecutorService poller : pollers.values())
                poller.shutdownNow();
            pollers.clear();
        }
        // After this, getInstance returns null.
        downloadService = null;
        try {
            // unregisterReceiver throws if the receiver was never registered, which happens when
            // no start ever reached registerReceivers; the try keeps the second unregister and
            // super.onDestroy running.
            if (br_downloadCompleted != null)
                unregisterReceiver(br_downloadCompleted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (br_downloadClicked != null)
                unregisterReceiver(br_downloadClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public int getTotalDownloadingTime(long downloadStart) {
        long downloadStop = System.currentTimeMillis();

        // Elapsed milliseconds truncated to int; e.g. a start at 1,000 and a stop at 61,000 gives
        // 60,000.
        int duration = (int) (downloadStop - downloadStart);

        return duration;
    }

    private String getTransactionId() {

        // The UUID's 128 random bits are packed big-endian into 16 bytes; these encode to 24
        // Base64 characters before any line terminator, and the last two characters of the encoded
        // text are then removed.
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        String tid = Base64.encodeToString(bb.array(), Base64.DEFAULT);
        tid = tid.substring(0, tid.length() - 2);

        Log.e("Transaction ID", tid);
        return tid;
    }
}
