/*
 * Runs audio playback as a foreground service. Start intents, media-button key events, broadcasts,
 * call-state changes and audio-focus changes all end in pause, resume, next, previous or a new
 * playback request on the MediaPlayer held in a shared singleton. A request runs
 * songPlaybackRequest, then update to rebuild the player, then startPlayingSong, which may first
 * play an audio ad on a second player. onPrepared then starts the song, and onCompletion moves on
 * through playNextSong. When the queue tables run dry, recommendations are fetched over a
 * WebSocket with an HTTP fallback. State is shared with other classes through public static flags
 * and the static instance set in onCreate.
 */
package com.calroro.csongs.app;

import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.AudioEffect;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAdjust;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.callbacks.OnMusicUpdateListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.db.QueueTableDataManager;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.entity.AdData;
import com.calroro.csongs.entity.AudioAd;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.entity.SongPlayedInfo;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.networkcalls.WebServices;
import com.calroro.csongs.notification.MusicNotificationHelper;
import com.calroro.csongs.offlinemedia.SongDecryption;
import com.calroro.csongs.offlinemedia.SongsDownloader;
import com.calroro.csongs.receiver.MediaButtonReceiver;
import com.calroro.csongs.utils.MediaPlayerUtilities;
import com.calroro.csongs.utils.NetworkManager;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Class that implements a Background Service taking care of all the Music
 * tasks as well as taking care of the custom Status bar Notification.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "MusicService";
    /**
     * Public static flags are read and written by other classes as well as here. IS_PAUSED also
     * decides which command playPauseSongIntent puts on the notification button.
     */
    public static boolean IS_PAUSED = false;
    public static boolean IS_PLAYING = false;
    /**
     * Set when focus is lost while a song plays. A later focus gain, or the idle branch of
     * phoneStateListener, clears it and resumes playback.
     */
    public static boolean IS_AUDIO_FOCUS_CHANGE = false;
    public static boolean IS_SONG_LOADING = false;
    public static boolean IS_PROGRESS = false;
    /**
     * Set in onStartCommand and cleared in onDestroy. showStatusBarNotification posts nothing
     * while it is false, so image callbacks that arrive after destroy do not bring the
     * notification back.
     */
    public static boolean SERVICE_IS_RUNNING = false;
    /**
     * True once a ringing or off-hook call has paused the song. It blocks the focus-gain resume in
     * onAudioFocusChange until the call-idle branch resumes. A new request or any resume clears
     * it.
     */
    private static boolean MUSIC_INTERRUPTED = false;
    /**
     * Formatted times are reset to "00:00" on every new request and in onDestroy. The one-second
     * playerTimer refreshes them while a song plays.
     */
    public static String currentTime = "00:00";
    static public String totalTime = "00:00";
    /**
     * Milliseconds from getCurrentPosition and getDuration, copied by playerTimer and
     * onBufferingUpdate for other classes to draw progress.
     */
    public static int songProgress = 0;
    public static int songMaxProgress = 0;
    public static boolean FETCHING_RECOMMENDATIONS = false;
    /**
     * Command broadcast to other music players. When this service gains focus while other music is
     * still active, it sends stop before a new song and pause before a resume.
     */
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDPAUSE = "pause";
    public static final String CMDSTOP = "stop";
    public static final String FROM_MEDIA_BUTTON = "frommediabutton";
    /**
     * Request codes keep the notification PendingIntents apart. Two PendingIntents with the same
     * request code and an equal intent (action, data, component) are the same object, and extras
     * are ignored in that match.
     */
    public static final int REQUEST_CODE_NEXT = 1;
    public static final int REQUEST_CODE_PREVIOUS = 2;
    public static final int REQUEST_CODE_PLAY_PAUSE = 3;
    public static final int REQUEST_CODE_STOP = 4;
    /**
     * Second player, used only for audio ads. startPlayingSong creates it, freeing any previous
     * one first. resumeSongAfterAd, a headset unplug or a Bluetooth disconnect releases it.
     */
    public MediaPlayer playerAudioAds;
    public Song currentPlayingSong;
    MediaSession session;
    /**
     * Collects analytics timing for the current song: stream and buffer start times, track length,
     * played position and play session.
     */
    public SongPlayedInfo songPlayedInfo;
    /**
     * Remembers what the user last asked for: "play", "stop", or "" after a stop or a finished
     * song. For one device name, onBufferingUpdate reads it to decide whether to start, resume or
     * pause once buffering passes 10%.
     */
    String playNexus = "";
    public Bitmap defaultSongBitmap;
    /**
     * Ad chosen by audioAds for the current break. It is also handed to the notification helper
     * each time the notification is posted.
     */
    public AdData adData;
    /**
     * Index of the ad that audioAds plays next. audioAds moves it on by one per ad and wraps it to
     * 0 once it reaches the size of the ad list.
     */
    public int previousPlayedAdIndex = 0;
    /**
     * Songs requested since the last ad. songPlaybackRequest increments it, and audioAds resets it
     * to 1 when it picks an ad.
     */
    public int songPlayedInRow = 0;
    /**
     * True from when an ad is picked until it ends or is dropped. While it is true, onPrepared
     * prepares the song without starting it, and the stop, skip and previous notification actions
     * are ignored.
     */
    public boolean isAdPlaying = false;
    /*
     * Timer that is used for most else Player Time related tasks of this
     * Service class
     */
    private Timer timer;
    /**
     * Ticks every second after a song is prepared, copying position and duration into the static
     * fields. songPlaybackRequest cancels it before the next song, and onDestroy cancels the last
     * one.
     */
    private Timer playerTimer;
    boolean errorProcess = true;
    // Running instance of this service
    private static MusicService musicService;
    // Position of the song that should be played
    int currentPlayingSongPosition = 0;
    /**
     * Created in initMusicPlayer for each new song player, so Wi-Fi stays awake while streaming.
     * Released in onDestroy.
     */
    private WifiManager.WifiLock wifiLock;
    public Bitmap currentSongImageBitmap = null;
    private OnMusicUpdateListener musicUpdateListener = null;
    private MusicNotificationHelper notificationHelper;
    private AudioManager mAudioManager;
    private ComponentName mRemoteControlResponder;
    private RemoteControlClient mRemoteControlClient;
    public Bitmap currentAdImageBitmap = null;
    public WebSocketClient recommendationWebSocketClient;
    public boolean isOffline = false;
    QueueTableDataManager queueTableDataManager;
    /**
     * Counts unsaved songs skipped by the offline recursion in playNextSong. The count is shown in
     * a toast and reset once a saved song starts.
     */
    int offlineForwardSkippedCounter = 0;
    /**
     * Manual skips counted against the SKIP_LIMITS_TRACKS preference when neither the grace period
     * nor a subscription allows free skipping. It is reset in onCreate and onDestroy, and by
     * onCompletion once it equals the limit.
     */
    public int skipLimitsCounter = 0;
    /**
     * Wall-clock time of the previous playPreviousSong call, used for its 1000 ms double-press
     * check.
     */
    private long lastPressTime;
    /**
     * Set to the service itself in onCreate and used wherever a Context is needed, including
     * inside listeners and receivers.
     */
    Context context;

    /**
     * Single listener slot: a new listener replaces the old one, and null turns the callbacks off,
     * because every call site checks for null.
     */
    public void setOnMusicUpdateListener(OnMusicUpdateListener musicListener) {
        musicUpdateListener = musicListener;
    }

    public OnMusicUpdateListener getMusicUpdateListener() {
        return musicUpdateListener;
    }

    /**
     * Returns the instance set in onCreate and cleared in onDestroy, so null means no service is
     * running. handleIntent and mHandler branch on that.
     */
    public static MusicService getInstance() {
        return musicService;
    }

    /**
     * The service is started, not bound; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        musicService = this;
        context = this;

        defaultSongBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
        currentSongImageBitmap = defaultSongBitmap;
        notificationHelper = new MusicNotificationHelper(this, false, false);
        // Called at once because a service launched with startForegroundService on Android 8 and
        // later must enter the foreground quickly. currentPlayingSong and adData are still null at
        // this point.
        notificationHelper.startForeground(this, currentPlayingSong, IS_PLAYING, adData);

        // Ad rotation and skip counting start from zero for every new service instance.
        previousPlayedAdIndex = 0;
        adData = null;
        songPlayedInRow = 0;
        skipLimitsCounter = 0;
        isAdPlaying = false;

        initBroadCastReciever();
        songPlayedInfo = new SongPlayedInfo();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mRemoteControlResponder = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        // Routes hardware media keys to MediaButtonReceiver. onDestroy unregisters it.
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
        IS_PROGRESS = false;

        queueTableDataManager = QueueTableDataManager.getInstance();

        // MediaSession exists from API 21 on. Older versions get a RemoteControlClient instead, so
        // session stays null there, and calls on it sit behind an SDK check or a null check.
        if (Build.VERSION.SDK_INT >= 21) {
            setUpMediaSession();
        } else {
            setUpRemoteControlClient();
        }
    }

    /**
     * Creates the RemoteControlClient once, wired to a media-button broadcast aimed at
     * MediaButtonReceiver. It then advertises play, pause, stop, previous and next.
     */
    private void setUpRemoteControlClient() {
        if (mRemoteControlClient == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mRemoteControlResponder);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this,
                    0, intent, 0);
            mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
            mAudioManager.registerRemoteControlClient(mRemoteControlClient);
        }

        mRemoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
    }

    /**
     * FLAG_HANDLES_TRANSPORT_CONTROLS lets the session receive transport commands. The play, pause
     * and skip callbacks only call the defaults, while onMediaButtonEvent passes the key intent to
     * handleIntent before the default handling. The session becomes active in notifyChange.
     */
    private void setUpMediaSession() {
        session = new MediaSession(this, "PlayerServiceMediaSession");
        session.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(
                new MediaSession.Callback() {
                    @Override
                    public void onPlay() {
                        super.onPlay();
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                    }

                    @Override
                    public void onSkipToNext() {
                        super.onSkipToNext();
                    }

                    @Override
                    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                        handleIntent(mediaButtonEvent);
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    }
                }
        );
    }

    /**
     * Turns a media-button intent into toggle, next, previous or stop. Headset-hook presses are
     * counted and resolved later by mHandler: one toggles, two skip forward, three go back. Other
     * keys act at once on their first ACTION_DOWN. A toggle key held down past LONG_PRESS_DELAY
     * after the last hook click opens MainActivity.
     */
    private void handleIntent(Intent intent) {
        final String action = intent.getAction();
        if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) && Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            //Equalizer
            try {
                // Announces the player's audio session to equalizer apps on every key event. Any
                // failure here, such as a missing player, is printed and ignored, so the key is
                // still handled.
                Intent i = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PatariSingleton.getInstance().mediaPlayer.getAudioSessionId());
                i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
                context.sendBroadcast(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int keycode = event.getKeyCode();
            int action_ = event.getAction();
            long eventtime = event.getEventTime();
            // single quick press: pause/resume.
            // double press: next track
            // long press: open the app.

            String command = null;
            // Play, pause, play/pause and headset hook all map to the toggle command. The player's
            // actual state then decides whether it pauses or resumes.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = CMDSTOP;
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = CMDTOGGLEPAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "EXTRA_NOTIFICATION_CONTROL_REWIND_SONG";
                    break;

            }
            if (command != null) {
                if (action_ == KeyEvent.ACTION_DOWN) {
                    // A further ACTION_DOWN while the key is still down is a repeat. For toggle
                    // keys, once more than 1000 ms have passed since the last hook click, the
                    // long-press message fires at once. mLastClickTime only changes on
                    // headset-hook presses, so it stays 0, and blocks this, until the first hook
                    // click.
                    if (mDown) {
                        if (CMDTOGGLEPAUSE.equals(command) && mLastClickTime != 0 && eventtime - mLastClickTime > LONG_PRESS_DELAY) {
                            acquireWakeLockAndSendMessage(context, mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context), 0);
                        }
                    } else if (event.getRepeatCount() == 0) {
                        // only consider the first event in a sequence, not the repeat events,
                        // so that we don't trigger in cases where the first event went to
                        // a different app (e.g. when the user ends a phone call by
                        // long pressing the headset button)

                        // The service may or may not be running, but we need to send it
                        // a command.

                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Presses less than 800 ms apart build up mClickCounter. For presses
                            // at 0 and 500 ms: the first press resets the counter, counts 1 and
                            // queues message 1 for 800 ms. The second press removes that message,
                            // counts 2 and queues message 2, which runs at 1300 ms and skips
                            // forward.
                            if (eventtime - mLastClickTime >= DOUBLE_CLICK) {
                                mClickCounter = 0;
                            }

                            mClickCounter++;

                            mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);
                            final Message message = mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, mClickCounter, 0, context);
                            // A third quick press needs no wait. The delay is 0 and the counter
                            // restarts at 0, so message 3 goes out at once and the next press
                            // starts a fresh count.
                            final int timeout = (mClickCounter < 3 ? DOUBLE_CLICK : 0);

                            if (mClickCounter >= 3) {
                                mClickCounter = 0;
                            }

                            mLastClickTime = eventtime;

                            acquireWakeLockAndSendMessage(context, message, timeout);
                        } else if (command.equals(CMDTOGGLEPAUSE)) {
                            // Without a player, the song saved in preferences by
                            // songPlaybackRequest is started again through playLastPlayingSong.
                            if (getInstance() != null && PatariSingleton.getInstance().mediaPlayer != null) {
                                if (PatariSingleton.getInstance().mediaPlayer.isPlaying()) {
                                    pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                                } else {
                                    resumeCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                                }
                            } else {
                                playLastPlayingSong();
                            }
                        } else if (command.equals("EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG")) {
                            if (getInstance() != null) {
                                // Skipping is free during the grace period or with a subscription.
                                // Otherwise, when SKIP_LIMIT_NEXT_PREVIOUS is false, skips count
                                // up to SKIP_LIMITS_TRACKS: with a limit of 6 and 5 used, this
                                // press skips and makes it 6, and later presses are ignored until
                                // onCompletion resets the count. When that preference is true or
                                // missing, the press does nothing.
                                if (Utils.isSkipLimitsGracePeriodAvailable(context) ||
                                        Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                                    playNextSong();
                                } else if (!Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true) &&
                                        Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) != skipLimitsCounter) {
                                    skipLimitsCounter++;
                                    playNextSong();
                                }
                            } else {
                                Intent it = new Intent(context, MusicService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(it);
                                } else {
                                    startService(it);
                                }
                                playNextSong();
                            }

                        } else if (command.equals("EXTRA_NOTIFICATION_CONTROL_REWIND_SONG")) {
                            if (getInstance() != null) {
                                // Going back passes the same gate as going forward and uses up the
                                // same skip count.
                                if (Utils.isSkipLimitsGracePeriodAvailable(context) ||
                                        Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                                    playPreviousSong();
                                } else if (!Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true) &&
                                        Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) != skipLimitsCounter) {
                                    skipLimitsCounter++;
                                    playPreviousSong();
                                }
                            } else {
                                playLastPlayingSong();
                            }

                        }
                        mLaunched = false; // enable MSG_LONGPRESS_TIMEOUT
                        mDown = true;
                    }
                } else {
                    // On ACTION_UP, any pending long press is dropped and the key is marked as
                    // released, so the next ACTION_DOWN counts as a fresh press.
                    mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
                    mDown = false;
                }
                // The wake lock stays held while a long-press or click-count message is still
                // pending, and is let go otherwise.
                releaseWakeLockIfHandlerIdle();
            }
        }

    }

    /**
     * Make sure we're not suspended while waiting for messages to fire in the handler.
     * This is released in {@link #mHandler}.
     */
    private void acquireWakeLockAndSendMessage(Context context, Message msg, long delay) {
        // Created once per service instance and not reference counted, so a single release frees
        // it however often it was acquired.
        if (mWakeLock == null) {
            Context appContext = context.getApplicationContext();
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicService");
            mWakeLock.setReferenceCounted(false);
        }
        // Make sure we don't indefinitely hold the wake lock under any circumstances
        mWakeLock.acquire(10000);

        // mHandler runs the message after delay milliseconds. A delay of 0 runs it as soon as the
        // queue reaches it.
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Releases the wake lock acquired by {@link #acquireWakeLockAndSendMessage(Context,
     * Message, long)} if the handler is not waiting to process any more messages.
     */
    private void releaseWakeLockIfHandlerIdle() {
        if (mHandler.hasMessages(MSG_LONGPRESS_TIMEOUT)
                || mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
            return;
        }

        if (mWakeLock != null) {
            mWakeLock.release();
            // Nulled so that acquireWakeLockAndSendMessage creates a fresh lock next time.
            mWakeLock = null;
        }
    }

    /**
     * Reloads the song JSON stored under KEY_PLAYING_SONG by songPlaybackRequest and restarts it
     * through the Already_Added branch of onStartCommand, with a play session ID from Utils. If
     * Gson yields null, nothing happens.
     */
    public void playLastPlayingSong() {
        currentPlayingSong = new Gson().fromJson(Prefs.getString(context, "KEY_PLAYING_SONG", ""), Song.class);
        if (currentPlayingSong == null) {
            return;
        }
        Intent i = new Intent(context, MusicService.class);
        i.putExtra("Play", "Already_Added");
        i.putExtra("Song", currentPlayingSong);
        i.putExtra("playSessionID", Utils.getPlaySessionID());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
    }

    /**
     * Each start intent carries one command, taken from its extras and checked in this order:
     * Play=First, then notification stop, rewind, favourite, forward, pause and play, then
     * Play=Already_Added. Whichever ran, the notification is posted again at the end.
     * START_NOT_STICKY keeps the system from recreating the service after killing it unless start
     * intents are pending.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        IS_PROGRESS = false;
        SERVICE_IS_RUNNING = true;

        String playSessionID = "";
        // Without the extra the ID stays empty, which songPlaybackRequest treats as a new session:
        // it logs a start event and makes a new ID.
        if (i.hasExtra("playSessionID")) {
            playSessionID = i.getExtras().getString("playSessionID");
        }

        if (i.hasExtra("Play") && i.getStringExtra("Play").equals("First")) {

            // The first song comes from the shuffle table when shuffle is on, otherwise from the
            // normal queue. deleteCurrentPlayingSong then removes it from both the normal and
            // shuffle tables, so it does not come up again as the next song.
            if (Prefs.getBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false)) {
                currentPlayingSong = QueueTableDataManager.getInstance().getFirstSongFromQueue("SONGS_QUEUE_SHUFFLE_TABLE");
            } else {
                currentPlayingSong = QueueTableDataManager.getInstance().getFirstSongFromQueue("QUEUE_SONG");
            }

            deleteCurrentPlayingSong(currentPlayingSong, false);
            songPlaybackRequest(currentPlayingSong, playSessionID, true);

        } else if (i.hasExtra("EXTRA_NOTIFICATION_KEY") &&
                i.getStringExtra("EXTRA_NOTIFICATION_KEY").equals("EXTRA_NOTIFICATION_CONTROL_STOP_SONG")) {
            // Ignored during an ad. Otherwise the listener hears that the music ended, the song is
            // paused, and stopSelf leads to onDestroy, which frees the rest.
            if (!isAdPlaying) {
                if (musicUpdateListener != null) {
                    musicUpdateListener.onMusicEnded(PatariSingleton.getInstance().mediaPlayer);
                }
                pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                stopSelf();
            }

        } else if (i.hasExtra("EXTRA_NOTIFICATION_KEY") &&
                i.getStringExtra("EXTRA_NOTIFICATION_KEY").equals("EXTRA_NOTIFICATION_CONTROL_REWIND_SONG")) {
            if (!isAdPlaying) {
                if (Utils.isSkipLimitsGracePeriodAvailable(context) ||
                        Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    playPreviousSong();
                } else if (!Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true) &&
                        Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) != skipLimitsCounter) {
                    skipLimitsCounter++;
                    playPreviousSong();
                }
            }

        } else if (i.hasExtra("EXTRA_NOTIFICATION_KEY") &&
                i.getStringExtra("EXTRA_NOTIFICATION_KEY").equals("EXTRA_NOTIFICATION_CONTROL_FAVOURITE_SONG")) {
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                try {

                    // The request is built from the state before the toggle: a favourite sends
                    // isFavorited 0, anything else sends 1. The flag and the in-memory ID set are
                    // flipped right after, before the request runs. A null currentPlayingSong ends
                    // in the catch below.
                    if (currentPlayingSong.isFavourite) {
                        params.add(new BasicNameValuePair("userID", Prefs.getString(context, "KEY_USER_ID", "")));
                        params.add(new BasicNameValuePair("songID", currentPlayingSong.songID));
                        params.add(new BasicNameValuePair("isFavorited", "0"));
                    } else {
                        params.add(new BasicNameValuePair("userID", Prefs.getString(context, "KEY_USER_ID", "")));
                        params.add(new BasicNameValuePair("songID", currentPlayingSong.songID));
                        params.add(new BasicNameValuePair("isFavorited", "1"));

                        AnalyticsAmplitude.sendAnalytics(context, "trackFavorite",
                                "notificationStatusBarFavoriteButton", "", "", "", "", "", "", "", currentPlayingSong,
                                null, null, null, null, null);
                    }

                    if (currentPlayingSong.isFavourite) {
                        currentPlayingSong.isFavourite = false;
                        if (PatariApplication.mFavouriteSongsIDs != null) {
                            PatariApplication.mFavouriteSongsIDs.remove(currentPlayingSong.songID);
                        }
                    } else {
                        currentPlayingSong.isFavourite = true;
                        if (PatariApplication.mFavouriteSongsIDs != null) {
                            PatariApplication.mFavouriteSongsIDs.add(currentPlayingSong.songID);
                        }
                    }
                    // The POST runs on an AsyncTask, and the notification is redrawn before and
                    // after it.
                    new FavouriteStatus(params).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Please login to use this feature", Toast.LENGTH_SHORT).show();
            }
        } else if (i.hasExtra("EXTRA_NOTIFICATION_KEY") &&
                i.getStringExtra("EXTRA_NOTIFICATION_KEY").equals("EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG")) {
            if (!isAdPlaying) {
                if (Utils.isSkipLimitsGracePeriodAvailable(context) ||
                        Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    playNextSong();
                } else if (!Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true) &&
                        Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) != skipLimitsCounter) {
                    skipLimitsCounter++;
                    playNextSong();
                }
            }
        } else if (i.hasExtra("EXTRA_NOTIFICATION_KEY") &&
                i.getStringExtra("EXTRA_NOTIFICATION_KEY").equals("EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG")) {

            // Acts on whichever player is audible: the ad player during an ad, otherwise the song
            // player.
            if (isAdPlaying) {
                pauseCurrentSong(playerAudioAds);
            } else {
                pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                playNexus = "stop";
            }

        } else if (i.hasExtra("EXTRA_NOTIFICATION_KEY") &&
                i.getStringExtra("EXTRA_NOTIFICATION_KEY").equals("EXTRA_NOTIFICATION_CONTROL_PLAY_SONG")) {
            if (isAdPlaying) {
                resumeCurrentSong(playerAudioAds);
            } else {
                playNexus = "play";
                resumeCurrentSong(PatariSingleton.getInstance().mediaPlayer);
            }

        } else if (i.hasExtra("Play") && i.getStringExtra("Play").equals("Already_Added")) {
            // The Song arrives as a Serializable extra, either from playLastPlayingSong or from
            // other callers that already queued it.
            currentPlayingSong = (Song) i.getSerializableExtra("Song");
            songPlaybackRequest(currentPlayingSong, playSessionID, true);
        }

        // Starts that come from media buttons arrive as wakeful intents from MediaButtonReceiver.
        // Completing the intent releases the wake lock that the receiver holds.
        if (i.getBooleanExtra(FROM_MEDIA_BUTTON, false)) {
            MediaButtonReceiver.completeWakefulIntent(i);
        }

        // Reposting on every start command keeps the service in the foreground and refreshes the
        // buttons for the new state.
        try {
            notificationHelper.startForeground(MusicService.this, currentPlayingSong, IS_PLAYING, adData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    /**
     * Tears down in this order: timers, receivers and the call listener, then the player, static
     * state, notification, Wi-Fi lock, media-button routing and audio focus. The ad and skip
     * counters are zeroed last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (playerTimer != null) {
            playerTimer.cancel();
        }

        try {
            unregisterReceiver(mMediaPlayerBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null)
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopMusicPlayer();
        // The session ID is read before the singleton's player is dropped, so equalizer apps can
        // be told to close that session. 0 marks "no player" and skips the close broadcast.
        int audioSessionId = PatariSingleton.getInstance().mediaPlayer != null
                ? PatariSingleton.getInstance().mediaPlayer.getAudioSessionId() : 0;
        PatariSingleton.getInstance().setMediaPlayer(null);
        songProgress = 0;
        currentTime = "00:00";
        totalTime = "00:00";
        SERVICE_IS_RUNNING = false;
        IS_SONG_LOADING = false;
        IS_PLAYING = false;
        IS_PROGRESS = false;
        IS_PAUSED = false;
        stopForeground(true);
        notificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID);
        // Tells the UI to reset the mini player and hide the loading state.
        sendBroadcast(new Intent("BR_ACTION_RESET_MINI_PLAYER_LAYOUT_PATARI"));
        sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
        sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
        // Cleared so that getInstance() reports the service as gone.
        musicService = null;

        try {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        System.gc();
        mAudioManager.abandonAudioFocus(this);

        if (audioSessionId != 0) {
            Intent i = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
            i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendBroadcast(i);
        }

        previousPlayedAdIndex = 0;
        songPlayedInRow = 0;
        skipLimitsCounter = 0;
    }

    /**
     * startPlayingSong uses this to announce the new player's audio session to equalizer apps.
     */
    public int getAudioSessionId() {
        synchronized (this) {
            if (PatariSingleton.getInstance().mediaPlayer != null) {
                return PatariSingleton.getInstance().mediaPlayer.getAudioSessionId();
            } else {
                return PatariSingleton.getInstance().getMediaPlayer().getAudioSessionId();
            }
        }
    }

    /**
     * Initialize the Media Player Object with all the necessary things to start
     * Music Playback.
     */
    public void initMusicPlayer() {

        // update() has just set the singleton's player to null, so this first access goes through
        // getMediaPlayer(); the lines below then read the field directly.
        PatariSingleton.getInstance().getMediaPlayer().setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        // STREAM_MUSIC matches the stream named in every focus request in this service.
        PatariSingleton.getInstance().mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // This service handles prepare, completion, error and buffering for every song player it
        // sets up.
        PatariSingleton.getInstance().mediaPlayer.setOnPreparedListener(this);
        PatariSingleton.getInstance().mediaPlayer.setOnCompletionListener(this);
        PatariSingleton.getInstance().mediaPlayer.setOnErrorListener(this);
        PatariSingleton.getInstance().mediaPlayer.setOnBufferingUpdateListener(this);

        // The previous song's lock is released before a new one is made, so at most one lock
        // created here is held.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        // Keep Wi-Fi awake while streaming
        wifiLock = ((WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        wifiLock.acquire();

        IS_PROGRESS = false;
    }

    /**
     * Registers mMediaPlayerBroadcastReceiver for app and device events, phoneStateListener for
     * call state, and receiver for TIME_TICK. onDestroy undoes all three.
     */
    private void initBroadCastReciever() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BR_RESET_NOTIFICATION_ICONS");
        filter.addAction("BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST");
        filter.addAction("BR_ACTION_START_PLAYING_ALREADY_ADDED_PATARI");
        filter.addAction("ACTION_STOP");
        filter.addAction("BR_ACTION_START_PLAYING_QUEUE_AT_SPECIFIC_POSITION");
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        registerReceiver(mMediaPlayerBroadcastReceiver, filter);

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null)
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        IntentFilter receiverFilter = new IntentFilter();
        // TIME_TICK arrives once a minute and only reaches receivers registered in code, which is
        // why it is registered here and not in the manifest.
        receiverFilter.addAction("android.intent.action.TIME_TICK");
        registerReceiver(receiver, receiverFilter);
    }

    /**
     * Handles the notification-reset and list-update broadcasts, headset unplugging and Bluetooth
     * disconnects. It is synchronized on the receiver object, not on the service.
     */
    private BroadcastReceiver mMediaPlayerBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {

            IS_PROGRESS = true;

            String playSessionID = "";
            if (intent.getExtras() != null) {
                if (intent.hasExtra("playSessionID")) {
                    playSessionID = intent.getExtras().getString("playSessionID");
                }
            }

            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    // Sent when recommendations could not be played. It clears the fetch and
                    // loading flags, marks the player as paused, shows a toast and stops the
                    // service.
                    case "BR_RESET_NOTIFICATION_ICONS":
                        FETCHING_RECOMMENDATIONS = false;
                        IS_SONG_LOADING = false;
                        IS_PAUSED = true;
                        showStatusBarNotification();
                        AppDialog.showToast(context, "No Recommendations Found");
                        stopSelf();
                        break;
                    case "BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST":
                        showStatusBarNotification();
                        break;
                }
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        // State 0 means unplugged. During an ad, the ad player is released and the
                        // UI is told the ad is over. Otherwise the song is paused. Setting
                        // playNexus to "stop" keeps the deferred-start path in onBufferingUpdate
                        // from starting it again.
                        case 0:
                            playNexus = "stop";
                            if (isAdPlaying) {
                                if (playerAudioAds != null) {
                                    isAdPlaying = false;
                                    context.sendBroadcast(new Intent("TAG_POPUP_ADS").putExtra("isAdPlaying", false));
                                    context.sendBroadcast(new Intent("TAG_ADS").putExtra("isAdPlaying", false));
                                    playerAudioAds.release();
                                    playerAudioAds = null;
                                } else {
                                    isAdPlaying = false;
                                }
                            } else {
                                pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                                Log.d(TAG, "Headset is unplugged");
                            }

                            break;
                        case 1:
                            Log.d(TAG, "Headset is plugged");
                            break;
                        default:
                            Log.d(TAG, "I have no idea what the headset state is :State " + state);
                    }
                }

                // Losing a Bluetooth link is handled the same way as unplugging a headset.
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    if (isAdPlaying) {
                        if (playerAudioAds != null) {
                            isAdPlaying = false;
                            context.sendBroadcast(new Intent("TAG_POPUP_ADS").putExtra("isAdPlaying", false));
                            context.sendBroadcast(new Intent("TAG_ADS").putExtra("isAdPlaying", false));
                            playerAudioAds.release();
                            playerAudioAds = null;
                        } else {
                            isAdPlaying = false;
                        }
                    } else {
                        pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                    }
                }
            }
        }
    };

    /**
     * Swiping the app away from recents ends playback by stopping the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Runs once the song player is prepared. Unless an ad is playing, the song starts here;
     * offline songs also seek to currentPlayingSongPosition. On one device name the song stays
     * paused until onBufferingUpdate starts it. Then the one-second progress timer starts, the
     * thumbnail is loaded, and the time from request to prepare is logged.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        AnalyticsAdjust.sendAnalytics(context, "9apl8g");

        showStatusBarNotification();
        IS_PROGRESS = false;
        // Both times are formatted by Utils from milliseconds.
        totalTime = Utils.getTotalSeekTime(mp.getDuration());
        currentTime = Utils.getCurrentSeekTime(mp.getCurrentPosition());

        AnalyticsWebEngage.sendAnalyticsStreaming("Content Playing", currentPlayingSong, totalTime, currentTime);

        try {
            if (!mp.isPlaying()) {
                sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
                sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));

                // Offline songs start and then seek to the position given to startPlayingSong. The
                // flags report playing even while an ad holds the song back.
                if (isOffline) {
                    IS_PLAYING = true;
                    if (!isAdPlaying) {
                        mp.start();
                        mp.seekTo(currentPlayingSongPosition);
                    }
                    IS_PAUSED = false;
                    playNexus = "play";

                    sendBroadcast(new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED"));
                    if (musicUpdateListener != null) {
                        musicUpdateListener.onPlayerIconChanged(R.drawable.pause_button, "Playing");
                    }

                } else {
                    // On the device named here, the prepared song is left paused.
                    // onBufferingUpdate starts it once more than 10% is buffered, because
                    // playNexus is empty.
                    if (AnalyticsLogEvents.getDeviceName().equals("LGE Nexus 5")) {
                        IS_PLAYING = false;
                        IS_PAUSED = true;
                        playNexus = "";
                    } else {
                        IS_PLAYING = true;
                        if (!isAdPlaying) {
                            mp.start();
                        }
                        IS_PAUSED = false;
                        playNexus = "play";

                        sendBroadcast(new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED"));
                        if (musicUpdateListener != null) {
                            musicUpdateListener.onPlayerIconChanged(R.drawable.pause_button, "Playing");
                        }
                    }
                }

                IS_SONG_LOADING = false;

                if (musicUpdateListener != null) {
                    musicUpdateListener.onMusicStarted(mp, currentPlayingSong);
                }
                String albumImageURL = "https://media.example/files/" +
                        Utils.getAlbumThumb(currentPlayingSong.albumThumb, true);

                downloadAndShowSongThumbnail(albumImageURL);
                // A new timer is made on each prepare. songPlaybackRequest cancels the previous
                // one first, and onDestroy cancels the last one.
                playerTimer = new Timer();
                playerTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        // Progress is copied only while playing, so the static values freeze
                        // during a pause.
                        if (mp.isPlaying()) {
                            totalTime = Utils.getTotalSeekTime(mp.getDuration());
                            currentTime = Utils.getCurrentSeekTime(mp.getCurrentPosition());
                            songProgress = mp.getCurrentPosition();
                            songMaxProgress = mp.getDuration();
                            songPlayedInfo.setTrackLength("" + mp.getDuration());
                        }
                    }
                }, 0, 1000);

            }

            // Time in milliseconds from the stream start set in songPlaybackRequest to this
            // prepare. A start at 1000 and a prepare at 3500 store "2500".
            songPlayedInfo.setStreamTotalTime((System.currentTimeMillis() - Long.parseLong(songPlayedInfo.getStreamStartTime())) + "");
            AnalyticsLogEvents.analyticsOnline(this, "", "trackStreamStart", "", "", "", "", "", "", "", songPlayedInfo.getSong(),
                    "", null, "", "", "", "", "", "", songPlayedInfo.getStreamTotalTime(), "", "", "",
                    songPlayedInfo.getPlaySession(), "", "", false, null, null, songPlayedInfo.getSong().getSourceScreen());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notifyChange();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If something fails here with a message and the song has a playback URL but is not
            // playing, it is requested again under the session ID already stored. When that ID is
            // not empty, the retry logs no new start event.
            if (e.getMessage() != null) {
                if (currentPlayingSong != null && currentPlayingSong.getSongPlaybackUrl().length() != 0) {
                    if (!mp.isPlaying()) {
                        // Play the song again
                        songPlaybackRequest(currentPlayingSong, songPlayedInfo.getPlaySession(), true);
                    }
                }
            }
        }
    }

    /**
     * Activates the session and publishes title, artist, album and art. The art is whatever
     * currentSongImageBitmap holds, so onBitmapLoaded calls this again once the thumbnail arrives.
     * The state is reported as playing, at position 0 and speed 1.
     */
    private void notifyChange() {
        if (session != null && currentPlayingSong != null) {
            session.setActive(true);

            MediaMetadata metadata = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, currentPlayingSong.getSongName())
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, currentPlayingSong.getArtistName())
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, currentPlayingSong.getAlbumName())
                    .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, 0)
                    .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, currentSongImageBitmap)
                    .build();
            session.setMetadata(metadata);
            PlaybackState state = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY)
                    .setState(PlaybackState.STATE_PLAYING, 0, 1.0f, SystemClock.elapsedRealtime())
                    .build();
            session.setPlaybackState(state);
        }
    }

    /**
     * Called again and again as the stream buffers. While playing, it records buffering time at
     * 100%, copies progress and stores the played percentage. While not playing, it is the
     * delayed-start path for one device name.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        if (mp.isPlaying()) {
            // Within the first 15 seconds on that device, the two-second timer is started;
            // updateTime creates it only if none exists.
            if (mp.getCurrentPosition() < 15000 && AnalyticsLogEvents.getDeviceName().equals("LGE Nexus 5")) {
                updateTime();
            }

            // Buffer total is the current time minus the buffer start set in startPlayingSong or
            // songPlaybackRequest.
            if (percent == 100) {

                songPlayedInfo.setBufferTotalTime((System.currentTimeMillis() - Long.parseLong(songPlayedInfo.getBufferStartTime())) + "");
                songPlayedInfo.setTrackPlayedTime("" + mp.getCurrentPosition());
            }

            songProgress = mp.getCurrentPosition();
            songMaxProgress = mp.getDuration();

            // Progress is saved to the queue table only at 20% and at each multiple of 5 after it:
            // 23% is skipped and 25% is saved. Several updates at the same percentage save it more
            // than once.
            int progress = MediaPlayerUtilities.getSongPlayedPercentage(mp);
            if (progress >= 20 && progress % 5 == 0) {
                currentPlayingSong.setSongPlayedProgress(progress);
                QueueTableDataManager.getInstance().updateSongProgress(currentPlayingSong);
            }

        } else if (percent > 10 && AnalyticsLogEvents.getDeviceName().equals("LGE Nexus 5") && !isAdPlaying) {
            // An empty playNexus means neither pause nor play was asked for since the request, so
            // this is the first start after prepare.
            if (playNexus.isEmpty()) {
                if (musicUpdateListener != null) {
                    musicUpdateListener.onPlayerIconChanged(R.drawable.pause_button, "Playing");
                }
                sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
                sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
                mp.start();
                IS_PLAYING = true;
                IS_PAUSED = false;
                sendBroadcast(new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED"));
                showStatusBarNotification();
            } else if (playNexus.equalsIgnoreCase("play")) {
                resumeCurrentSong(PatariSingleton.getInstance().mediaPlayer);
            } else if (playNexus.equalsIgnoreCase("stop")) {
                pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
            }
        }
    }

    /**
     * Rounds half up to decimalPlace digits. Going through Float.toString works on the float's
     * short decimal form, so round(2.345f, 2) rounds the digits "2.345" and returns 2.35.
     */
    public static BigDecimal round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }

    /**
     * Starts the two-second timer once. startPlayingSong cancels it and sets it to null when a new
     * stream starts, so the next song can start another.
     */
    private void updateTime() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    updateProgressBar();
                }
            }, 10, 2000);
        }

    }

    /**
     * Runs on the Timer thread. While playing, a position that still formats as "00:00" sends the
     * player back to 0.
     */
    private void updateProgressBar() {
        MediaPlayer mp = PatariSingleton.getInstance().mediaPlayer;
        if (mp != null && mp.isPlaying()) {
            String currentSeek = Utils.getCurrentSeekTime(mp.getCurrentPosition());
            if (currentSeek.equals("00:00")) {
                mp.seekTo(0);
            }
        }
    }

    /**
     * Play the next song in case the media was successfully played
     */

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Playing a song to its end resets a skip count that has reached its limit. With a limit
        // of 6 and 6 used, the count goes to 0 and skips work again; at 5 it stays 5.
        if (Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) ==
                skipLimitsCounter) {
            skipLimitsCounter = 0;
        }

        AnalyticsWebEngage.sendAnalyticsStreaming("Content Completed", currentPlayingSong, totalTime, currentTime);

        // Repeat-one restarts the same player without a new request, so there is no ad check, no
        // new start event and no queue change.
        if (Prefs.getString(context, "KEY_IS_SONG_REPEAT_STATUS", "REPEAT_OFF")
                .equals("REPEAT_SONG")) {

            mediaPlayer.seekTo(0);// (Progress is set to 0)
            mediaPlayer.start();// (MediaPlayer restart)

        } else {
            IS_PROGRESS = false;
            IS_PLAYING = false;
            IS_PAUSED = false;
            playNexus = "";

            // The end event is only logged when the song and its source screen are known.
            if (songPlayedInfo != null && songPlayedInfo.getSong() != null && songPlayedInfo.getSong().getSourceScreen() != null) {
                AnalyticsAmplitude.sendAnalytics(context, "trackPlaybackEnded", "", "", "", "", "", "", "", "", currentPlayingSong, null, null, null, null, null);
                AnalyticsLogEvents.analyticsOnline(this, "", "trackPlaybackEnded", "", "", "", "", "", "", "", songPlayedInfo.getSong(),
                        "", null, "", "", "", "", "", songPlayedInfo.getTrackLength(), "", "", "", "",
                        songPlayedInfo.getPlaySession(), "", "", false, null, null, songPlayedInfo.getSong().getSourceScreen());
            }
            if (musicUpdateListener != null) {
                musicUpdateListener.onMusicEnded(mediaPlayer);
            }
            playNextSong();

            // Stops the two-second timer from updateTime. It is left non-null, so updateTime will
            // not create another until startPlayingSong clears the field.
            if (timer != null) {
                timer.cancel();
            }

        }
    }

    /**
     * Request the Media Player to start playing the next song
     */
    public void songPlaybackRequest(Song currentPlayingSong, String playSessionID, boolean isStreamedSongTrackedForAnalytics) {
        // The parameter shadows the field and is copied into it first. The JSON saved next is what
        // playLastPlayingSong reloads.
        this.currentPlayingSong = currentPlayingSong;
        String jsonPlayingSong = new Gson().toJson(this.currentPlayingSong);
        Prefs.saveString(context, "KEY_PLAYING_SONG", jsonPlayingSong);

        if (playerTimer != null) {
            playerTimer.cancel();
        }
        currentTime = "00:00";
        totalTime = "00:00";
        // Counts toward the next ad; audioAds compares it with showAfterTracks when
        // startPlayingSong runs below.
        songPlayedInRow++;
        // Rebuilds the song player before any data source is set.
        update();

        context.sendBroadcast(new Intent("BR_ACTION_DB_DATA_SET_CHANGED_PATARI"));
        // Request audio focus for playback
        int result = mAudioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // If focus is granted while other music is still playing, other players are asked to stop
        // through the SERVICECMD broadcast.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && mAudioManager.isMusicActive()) {
            Intent i = new Intent(SERVICECMD);
            i.putExtra(CMDNAME, CMDSTOP);
            sendBroadcast(i);
        }

        sendBroadcast(new Intent("TAG_LOADING").putExtra("status", true));
        sendBroadcast(new Intent("TAG_LOADING").putExtra("status", true));
        // onPrepared measures from this start time.
        songPlayedInfo.setStreamStartTime("" + System.currentTimeMillis());
        songPlayedInfo.setSong(currentPlayingSong);
        songPlayedInfo.setPlaySession(playSessionID);
        MUSIC_INTERRUPTED = false;

        IS_SONG_LOADING = true;
        IS_PAUSED = false;

        // Picks the source. With a manifest and a saved file, a Downloaded entry plays from
        // SongDecryption only with an active subscription and an authorised device; without those,
        // or without a Downloaded entry, the song streams when online. With a manifest but no
        // file, a Downloaded entry is marked Downloading and fetched again while the song streams.
        // Without a manifest, the song streams.
        if (Utils.isSongManifestAvailable(context, currentPlayingSong)) {
            // Check if song exists or not
            if (Utils.isSongAvailable(context, currentPlayingSong)) {

                DownloadedSong downloadedSong = DownloadedSongsTableDataManager.getInstance().findSong(currentPlayingSong.getSongID());

                if (downloadedSong != null && downloadedSong.getDownloadingStatus().equalsIgnoreCase("Downloaded")) {
                    if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false) ||
                            !Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {

                        if (Utils.isOnline(context)) {
                            startPlayingSong(currentPlayingSong, null, 0);
                        }
                    } else {
                        // Before decrypting, the default art is shown and playNexus is set to
                        // "stop", so the buffering path does not start a song. startPlayingSong is
                        // not called on this branch.
                        currentSongImageBitmap = defaultSongBitmap;
                        playNexus = "stop";
                        isOffline = true;

                        new SongDecryption(context, currentPlayingSong).execute();
                    }
                } else {

                    if (Utils.isOnline(context)) {
                        startPlayingSong(currentPlayingSong, null, 0);
                    }

                }
            } else {
                DownloadedSong downloadedSong = DownloadedSongsTableDataManager.getInstance().findSong(currentPlayingSong.getSongID());
                if (downloadedSong != null && downloadedSong.getDownloadingStatus().equalsIgnoreCase("Downloaded")) {
                    DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
                    DownloadedSong songToDownload = currentPlayingSong.toDownloadedSong();
                    songToDownload.setDownloadingStatus("Downloading");
                    downloadedSongsTableDataManager.updateDownloadProgress(songToDownload);
                    SongsDownloader.downloadSong(context, currentPlayingSong);
                }

                // This branch streams without the online check used in the branches above.
                startPlayingSong(currentPlayingSong, null, 0);
            }
        } else {
            songPlayedInfo.setBufferStartTime("" + System.currentTimeMillis());
            startPlayingSong(currentPlayingSong, null, 0);
        }

        // An empty session ID marks a new session. A start event is sent, and a new session ID is
        // made for the logged event below. A non-empty ID, or a false tracking flag, returns
        // before that logging.
        if (playSessionID.isEmpty()) {
            AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "", "", "", "", "", "", "", "", this.currentPlayingSong, null, null, null, null, null);
        }

        if (!(playSessionID.isEmpty()) || !isStreamedSongTrackedForAnalytics) {
            return;
        }

        songPlayedInfo.setPlaySession(Utils.getPlaySessionID());
        AnalyticsLogEvents.analyticsOnline(context, "", "startTrackPlayback", "", "", "", "", "", "",
                "", songPlayedInfo.getSong(), "", null, "", "", "", "", "", "", "", "", "", "",
                songPlayedInfo.getPlaySession(), "", "", false, null, null, songPlayedInfo.getSong().getSourceScreen());
    }


    /**
     * Returning true tells MediaPlayer that the error is handled, so onCompletion does not follow
     * it.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus loss pauses; a transient loss with ducking allowed is ignored.
        // IS_AUDIO_FOCUS_CHANGE makes a later focus gain or the call-idle listener resume playback.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            if (IS_PLAYING) {
                IS_AUDIO_FOCUS_CHANGE = true;
            }

            if (isAdPlaying) {
                pauseCurrentSong(playerAudioAds);
            } else if (IS_PLAYING) {
                pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && IS_AUDIO_FOCUS_CHANGE && !MUSIC_INTERRUPTED) {
            IS_AUDIO_FOCUS_CHANGE = false;
            if (isAdPlaying) {
                resumeCurrentSong(playerAudioAds);
            } else {
                playNexus = "play";
                resumeCurrentSong(PatariSingleton.getInstance().mediaPlayer);
            }
        }
    }

    public synchronized void startPlayingSong(Song selectedSong, String ogg, int position) {

        try {
            if (isPlayAudioAdsFirst()) {

                currentAdImageBitmap = defaultSongBitmap;

                // Any earlier ad player is reset and released before a new one is made.
                if (playerAudioAds != null) {
                    playerAudioAds.reset();
                    playerAudioAds.release();
                    playerAudioAds = null;
                }

                playerAudioAds = new MediaPlayer();

                String adImageURL = "https://media.example/files/" +
                        adData.getAdImagePath();
                downloadAndShowAdsThumbnail(adImageURL);

                // Backend.url receives the ad's streaming value, which audioAds replaces with a
                // local file path when that ad is cached.
                playerAudioAds.setDataSource(Backend.url(adData.getStreamingUrl()));
                playerAudioAds.prepareAsync();

                sendBroadcast(new Intent("TAG_LOADING").putExtra("status", true));
                sendBroadcast(new Intent("TAG_LOADING").putExtra("status", true));
                // A one-element array serves as a flag the anonymous listeners can change, since
                // captured locals must be effectively final.
                final boolean[] adStarted = {false};
                playerAudioAds.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        AnalyticsLogEvents.analyticsOnline(context, "AudioAdStarted", "playAd",
                                "response", "", "", "", "", "", "", null, "",
                                null, "", "", "", "", "", "", "",
                                "", "", "", "", "", "", false, null,
                                adData, "");

                        sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
                        sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));

                        context.sendBroadcast(new Intent("TAG_POPUP_ADS").putExtra("isAdPlaying", adData.isPopupVisible()));
                        context.sendBroadcast(new Intent("TAG_ADS").putExtra("isAdPlaying", true));

                        if (musicUpdateListener != null) {
                            musicUpdateListener.onPlayerIconChanged(R.drawable.pause_button, "Playing");
                        }

                        // The ad starts, then startPlayingSong runs again for the song. audioAds
                        // has just set songPlayedInRow to 1, so with a showAfterTracks of 1 or
                        // more that call takes the song branch. It prepares the song, which
                        // onPrepared holds back while isAdPlaying is true.
                        adStarted[0] = true;
                        mediaPlayer.start();
                        startPlayingSong(selectedSong, ogg, position);
                        showStatusBarNotification();
                    }
                });
                playerAudioAds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        resumeSongAfterAd();
                    }
                });
                // Returning true marks the error as handled. MediaPlayer therefore does not follow
                // it with onCompletion, so the song is resumed or prepared here instead.
                playerAudioAds.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (adStarted[0]) {
                            resumeSongAfterAd();
                        } else {
                            isAdPlaying = false;
                            startPlayingSong(selectedSong, ogg, position);
                        }
                        return true;
                    }
                });
            } else {

                // Announces the song player's audio session to equalizer apps before the song
                // loads.
                Intent i = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
                i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                sendBroadcast(i);

                currentPlayingSongPosition = position;

                if (ogg != null) {
                    if (ogg.startsWith("content://")) {
                        PatariSingleton.getInstance().mediaPlayer.setDataSource(this, Uri.parse(ogg));
                    } else {
                        PatariSingleton.getInstance().mediaPlayer.setDataSource(ogg);
                    }
                    context.sendBroadcast(new Intent("BR_ACTION_NEW_SONG_PLAYED_PATARI"));
                    PatariSingleton.getInstance().mediaPlayer.prepareAsync();
                } else {

                    // Streaming needs offline mode off and the device authorised. Otherwise this
                    // song is passed over through playNextSong, which in offline mode skips songs
                    // that are not saved.
                    if (!Prefs.getBoolean(context, "OFFLINE_MODE", false) &&
                            Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                        if (Utils.isOnline(this)) {
                            isOffline = false;
                            songPlayedInfo.setBufferStartTime("" + System.currentTimeMillis());
                            PatariSingleton.getInstance().mediaPlayer.setDataSource(Backend.url(selectedSong.getSongPlaybackUrl()));
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            IS_PROGRESS = true;
                            PatariSingleton.getInstance().mediaPlayer.prepareAsync();
                            context.sendBroadcast(new Intent("BR_ACTION_NEW_SONG_PLAYED_PATARI"));
                        } else {
                            sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
                            sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
                            // With no network, loading is cleared, the service stops and a toast
                            // explains why.
                            stopSelf();
                            AppDialog.showToast(getApplicationContext(), getString(R.string.internet_required_alert));
                        }
                    } else {
                        playNextSong();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the ad player, logs the completion and starts the song that was prepared behind the
     * ad. playNexus "play" keeps onBufferingUpdate in step, and the broadcasts hide the ad UI.
     */
    private void resumeSongAfterAd() {
        if (playerAudioAds != null) {
            playerAudioAds.reset();
            playerAudioAds.release();
            playerAudioAds = null;
        }

        AnalyticsLogEvents.analyticsOnline(context, "AudioAdCompleted", "playNextTrack",
                "response", "", "", "", "", "", "", null, "",
                null, "", "", "", "", "", "", "",
                "", "", "", "", "", "", false, null,
                null, "");

        isAdPlaying = false;
        playNexus = "play";
        resumeCurrentSong(PatariSingleton.getInstance().mediaPlayer);
        context.sendBroadcast(new Intent("TAG_POPUP_ADS").putExtra("isAdPlaying", false));
        context.sendBroadcast(new Intent("TAG_ADS").putExtra("isAdPlaying", false));
    }

    /**
     * Ads are only considered when the stored ad JSON is not empty, not "{}", and there is no
     * subscription. The local isAdPlaying shadows the field and only serves as the false default.
     */
    private boolean isPlayAudioAdsFirst() {
        String audioAdsJSON = Prefs.getString(context, "KEY_AUDIO_ADS", "");
        boolean isAdPlaying = false;

        if (!audioAdsJSON.isEmpty() && !audioAdsJSON.equalsIgnoreCase("{}") &&
                !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            return audioAds(audioAdsJSON);
        } else {
            return isAdPlaying;
        }
    }

    /**
     * Picks ads in turn. With showAfterTracks 3 and two ads, requests counted 1 to 3 play without
     * an ad. The fourth request sees 4 > 3, gets ad 0, resets the count to 1 and moves the index
     * to 1. Three requests later ad 1 plays. Next time the index 2 equals the size, so it wraps to
     * ad 0.
     */
    private boolean audioAds(String audioAdsJSON) {
        Gson gson = new Gson();
        Type type = new TypeToken<AudioAd>() {
        }.getType();
        AudioAd audioAd = gson.fromJson(audioAdsJSON, type);

        if (audioAd != null) {
            // An empty ad list means no ad, whatever the count.
            if (audioAd.getAudioAdData().size() > 0) {
                int showAfterTracks = audioAd.getShowAfterTracks();

                if (songPlayedInRow > showAfterTracks) {
                    songPlayedInRow = 1;
                    if (previousPlayedAdIndex < audioAd.getAudioAdData().size()) {
                        adData = audioAd.getAudioAdData().get(previousPlayedAdIndex);
                        File audioAdFile = Utils.file(context, "ads", audioAd.getAudioAdData().get(previousPlayedAdIndex).get_id());
                        if (audioAdFile.exists()) {
                            adData.setStreamingUrl(audioAdFile.getAbsolutePath());
                        }
                        previousPlayedAdIndex++;
                    } else {
                        previousPlayedAdIndex = 0;
                        adData = audioAd.getAudioAdData().get(previousPlayedAdIndex);
                        File audioAdFile = Utils.file(context, "ads", audioAd.getAudioAdData().get(previousPlayedAdIndex).get_id());
                        if (audioAdFile.exists()) {
                            adData.setStreamingUrl(audioAdFile.getAbsolutePath());
                        }
                        previousPlayedAdIndex++;
                    }
                    isAdPlaying = true;
                    return isAdPlaying;
                }
            }
        }
        return false;
    }

    /**
     * Marks loading and starts the thumbnail load. It then stops the old player if playing, resets
     * it and drops it from the singleton, lets initMusicPlayer set up a new one, and finally tells
     * the listener.
     */
    private void update() {
        IS_SONG_LOADING = true;
        IS_PAUSED = false;
        IS_PROGRESS = false;

        String albumImageURL = "https://media.example/files/" +
                Utils.getAlbumThumb(currentPlayingSong.albumThumb, true);
        downloadAndShowSongThumbnail(albumImageURL);
        // reset returns the old player to the idle state whatever its state was, after stop has
        // halted it if it was playing.
        if (PatariSingleton.getInstance().mediaPlayer != null) {
            if (PatariSingleton.getInstance().mediaPlayer.isPlaying()) {
                PatariSingleton.getInstance().mediaPlayer.stop();
            }
            PatariSingleton.getInstance().mediaPlayer.reset();
        }
        PatariSingleton.getInstance().setMediaPlayer(null);
        initMusicPlayer();

        if (musicUpdateListener != null) {
            musicUpdateListener.onPrepared(currentPlayingSong);
        }
    }

    /**
     * Loads the thumbnail of the current song and refreshes the status bar
     * notification with it.
     */
    private void downloadAndShowSongThumbnail(String thumbURL) {
        // Picasso delivers to this Target on the main thread. Both the placeholder and the failure
        // cases show the default art, so the notification has an image while waiting.
        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                currentSongImageBitmap = defaultSongBitmap;
                showStatusBarNotification();
            }

            @Override
            public void onBitmapLoaded(final Bitmap loadedBitmap, Picasso.LoadedFrom from) {

                // A loaded image also refreshes the session metadata on API 21 and later.
                currentSongImageBitmap = loadedBitmap;
                showStatusBarNotification();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notifyChange();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                currentSongImageBitmap = defaultSongBitmap;
                showStatusBarNotification();
            }
        };

        Picasso.with(context)
                .load(thumbURL)
                .into(target);

    }

    /**
     * Same flow for the ad image, stored in currentAdImageBitmap. Session metadata is left
     * unchanged.
     */
    private void downloadAndShowAdsThumbnail(String thumbURL) {
        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                currentAdImageBitmap = defaultSongBitmap;
                showStatusBarNotification();
            }

            @Override
            public void onBitmapLoaded(final Bitmap loadedBitmap, Picasso.LoadedFrom from) {

                currentAdImageBitmap = loadedBitmap;
                showStatusBarNotification();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                currentAdImageBitmap = defaultSongBitmap;
                showStatusBarNotification();
            }
        };

        Picasso.with(context)
                .load(thumbURL)
                .into(target);

    }

    /**
     * Reposts the foreground notification with the current song, play state and ad. It is
     * synchronized with the pause, resume and start methods that call it, and reentrant from them.
     */
    private synchronized void showStatusBarNotification() {
        if (SERVICE_IS_RUNNING) {
            notificationHelper.startForeground(MusicService.this, currentPlayingSong, IS_PLAYING, adData);
        }
    }

    /**
     * Intent to open the PLayer Activity when user clicks on the Notification
     * provided by the app.
     */
    public PendingIntent appOpenIntent() {
        // Opens MainActivity on top of its declared parent stack, with the song attached.
        PendingIntent resultPendingIntent;

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("From", "Service");
        resultIntent.putExtra("Song", currentPlayingSong);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent, but not the Intent itself
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // The request code is the current time cut to an int, so each call normally gets a new
        // PendingIntent instead of updating an older one.
        resultPendingIntent = stackBuilder.getPendingIntent((int) System
                .currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);

        return resultPendingIntent;

    }

    /**
     * Each notification PendingIntent targets this service and arrives in onStartCommand as an
     * EXTRA_NOTIFICATION_KEY command. Different request codes keep next and previous apart, since
     * extras do not count when PendingIntents are matched.
     */
    public PendingIntent nextSongIntent() {
        PendingIntent pendingIntent;
        Intent nextSongIntent = new Intent(this, MusicService.class);
        nextSongIntent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG");
        pendingIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_NEXT, nextSongIntent, 0);
        return pendingIntent;
    }

    public PendingIntent previousSongIntent() {
        PendingIntent pendingIntent;
        Intent previousSongIntent = new Intent(this, MusicService.class);
        previousSongIntent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_REWIND_SONG");
        pendingIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PREVIOUS, previousSongIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Shares REQUEST_CODE_PREVIOUS with the previous button, but its action makes the intent
     * differ, so it gets its own PendingIntent rather than overwriting the previous button's
     * extras.
     */
    public PendingIntent favouriteSongIntent() {
        PendingIntent pendingIntent;
        Intent previousSongIntent = new Intent(this, MusicService.class);
        previousSongIntent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_FAVOURITE_SONG");
        previousSongIntent.setAction("EXTRA_NOTIFICATION_CONTROL_FAVOURITE_SONG");
        pendingIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PREVIOUS, previousSongIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the extra on each rebuild: play while IS_PAUSED is set, pause
     * otherwise.
     */
    public PendingIntent playPauseSongIntent() {
        PendingIntent pendingIntent;
        Intent playPauseSongIntent = new Intent(this, MusicService.class);

        if (IS_PAUSED) {
            playPauseSongIntent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PLAY_SONG");
        } else {
            playPauseSongIntent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG");
        }
        pendingIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PLAY_PAUSE, playPauseSongIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * returns the Song Object representing the song that is currently being
     * played (its value may be null if nothing is playing yet)
     */
    public synchronized Song getPlayingSong() {
        return currentPlayingSong;
    }

    /**
     * Pauses only if playing, but sets the paused flags and updates UI, notification and session
     * whatever the prior state. A null player does nothing. It serves both the song player and the
     * ad player.
     */
    public synchronized void pauseCurrentSong(MediaPlayer mediaPlayer) {
        IS_PROGRESS = false;

        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                IS_SONG_LOADING = false;
                IS_PLAYING = false;
                IS_PAUSED = true;
                playNexus = "stop";

                // Showing the Status bar Notification on pausing of Song
                sendBroadcast(new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED"));
                if (musicUpdateListener != null) {
                    musicUpdateListener.onPlayerIconChanged(R.drawable.play_button, "Pause");
                }

                showStatusBarNotification();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlaybackState state = new PlaybackState.Builder()
                            .setActions(PlaybackState.ACTION_PLAY)
                            .setState(PlaybackState.STATE_PAUSED, 0, 1.0f, SystemClock.elapsedRealtime())
                            .build();
                    session.setPlaybackState(state);
                }

                AnalyticsWebEngage.sendAnalyticsStreaming("Content Paused", currentPlayingSong, totalTime, currentTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes focus, asks other players to pause if music is active, then starts the given player
     * and marks it as playing. The listener gets the pause icon only if the player then reports
     * playing. A null player does nothing.
     */
    public synchronized void resumeCurrentSong(MediaPlayer mediaPlayer) {
        IS_PROGRESS = false;

        if (mediaPlayer != null) {
            // Request audio focus for playback
            int result = mAudioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && mAudioManager.isMusicActive()) {
                Intent i = new Intent(SERVICECMD);
                i.putExtra(CMDNAME, CMDPAUSE);
                sendBroadcast(i);
            }

            mediaPlayer.start();
            MUSIC_INTERRUPTED = false;
            IS_PLAYING = true;
            IS_PAUSED = false;
            playNexus = "play";

            sendBroadcast(new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED"));
            if (musicUpdateListener != null && mediaPlayer.isPlaying()) {
                musicUpdateListener.onPlayerIconChanged(R.drawable.pause_button, "Playing");
            }

            showStatusBarNotification();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PlaybackState state = new PlaybackState.Builder()
                        .setActions(PlaybackState.ACTION_PLAY)
                        .setState(PlaybackState.STATE_PLAYING, 0, 1.0f, SystemClock.elapsedRealtime())
                        .build();
                session.setPlaybackState(state);
            }
        }
    }

    /**
     * Stops and resets the song player but keeps it in the singleton, then marks loading. Callers
     * follow with a new request, a fetch or a stop.
     */
    public synchronized void stopMusicPlayer() {
        IS_PROGRESS = false;

        if (PatariSingleton.getInstance().mediaPlayer != null) {
            if (PatariSingleton.getInstance().mediaPlayer.isPlaying()) {
                PatariSingleton.getInstance().mediaPlayer.stop();
            }
            PatariSingleton.getInstance().mediaPlayer.reset();
        }
        IS_SONG_LOADING = true;
        IS_PLAYING = false;
        playNexus = "";
    }

    /**
     * re-initializes the MediaPlayer object and plays the next song with its
     * corresponding details.
     */
    public void playNextSong() {

        // Logs the switch, records history and, unless repeat-one is on, stops the player. The
        // next song then comes from one of four branches: offline with or without shuffle, which
        // skip songs that are not saved, or online with or without shuffle. Only online play
        // without shuffle falls back to recommendations once both the queue and repeat-all are
        // exhausted.
        AnalyticsAmplitude.sendAnalytics(context, "trackSwitch", "", "", "", "", "", Utils.getPlayedSongProgress(PatariSingleton
                .getInstance().mediaPlayer), "", "", currentPlayingSong, null, null, null, null, null);

        // History for playPreviousSong. In the offline recursion below, each unsaved song that is
        // skipped is added as well.
        Utils.playedSongsList.add(currentPlayingSong);
        String songRepeatStatus = Prefs.getString(context, "KEY_IS_SONG_REPEAT_STATUS", "REPEAT_OFF");

        // With repeat-one on, the player is not stopped here, but the update() in
        // songPlaybackRequest resets it once a next song is chosen.
        if (!songRepeatStatus.equals("REPEAT_SONG")) {
            IS_PROGRESS = false;
            if (PatariSingleton.getInstance().mediaPlayer != null) {
                songPlayedInfo.setTrackPlayedTime("" + PatariSingleton.getInstance().mediaPlayer.getCurrentPosition());
            }
            stopMusicPlayer();

            IS_SONG_LOADING = true;
            IS_PLAYING = false;
            IS_PAUSED = false;
        }


        try {
            AnalyticsLogEvents.analyticsOnline(this, "", "trackSwitch", "", "", "", "", "", "", "", songPlayedInfo.getSong(),
                    "", null, "", "", "", "", "", "", "", songPlayedInfo.getTrackPlayedTime(), songPlayedInfo.getTrackPlayedPercentage(), "", songPlayedInfo.getPlaySession(), "", "", false, null, null, songPlayedInfo.getSong().getSourceScreen());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline mode plays only saved songs. getUpNextSongs has already removed the head from
        // the queue, so each recursive call moves one song further.
        if (Prefs.getBoolean(getApplicationContext(), "OFFLINE_MODE", false)) {
            if (Prefs.getBoolean(getApplicationContext(), "KEY_IS_LIST_ON_SHUFLE", false)) {
                ArrayList<Song> queuedSongsList = getUpNextSongs("SONGS_QUEUE_SHUFFLE_TABLE");

                if (queuedSongsList.size() > 0) {
                    currentPlayingSong = queuedSongsList.get(0);

                    // If the next two songs are unsaved and the third is saved, two recursive
                    // calls count 2, the third call plays the saved song, and the toast reads "2
                    // unsaved tracks skipped".
                    if (!Utils.isSongSaved(context, currentPlayingSong)) {
                        offlineForwardSkippedCounter++;
                        playNextSong();
                        return;
                    }

                    songPlaybackRequest(currentPlayingSong, "", true);
                    if (offlineForwardSkippedCounter != 0) {
                        Toast.makeText(MusicService.this, offlineForwardSkippedCounter + " unsaved tracks skipped", Toast.LENGTH_SHORT).show();
                    }
                    offlineForwardSkippedCounter = 0;
                } else {
                    // With the queue exhausted, repeat-all clears recent history and plays the
                    // repeat table from its first song. Otherwise listeners hear the end and the
                    // service stops.
                    if (songRepeatStatus.equals("REPEAT_ALL")) {
                        Utils.clearRecentlyPlayedSongs();
                        Utils.playSongListAndAddToQueue(context, queueTableDataManager.getSongsListFromQueue(true, "SONGS_QUEUE_REPEAT_TABLE"),
                                0, "", true);
                    } else {
                        if (musicUpdateListener != null) {
                            musicUpdateListener.onMusicEnded(PatariSingleton.getInstance().mediaPlayer);
                        }
                        stopSelf();
                    }
                }
            } else {
                ArrayList<Song> queuedSongsList = getUpNextSongs("QUEUE_SONG");
                if (queuedSongsList.size() > 0) {
                    currentPlayingSong = queuedSongsList.get(0);

                    if (!Utils.isSongSaved(context, currentPlayingSong)) {
                        offlineForwardSkippedCounter++;
                        playNextSong();
                        return;
                    }

                    songPlaybackRequest(currentPlayingSong, "", true);
                    if (offlineForwardSkippedCounter != 0) {
                        Toast.makeText(MusicService.this, offlineForwardSkippedCounter + " unsaved tracks skipped", Toast.LENGTH_SHORT).show();
                    }
                    offlineForwardSkippedCounter = 0;
                } else {
                    if (songRepeatStatus.equals("REPEAT_ALL")) {
                        Utils.clearRecentlyPlayedSongs();
                        Utils.playSongListAndAddToQueue(context, queueTableDataManager.getSongsListFromQueue(true, "SONGS_QUEUE_REPEAT_TABLE"),
                                0, "", true);
                    } else {
                        if (musicUpdateListener != null) {
                            musicUpdateListener.onMusicEnded(PatariSingleton.getInstance().mediaPlayer);
                        }
                        stopSelf();
                    }
                }
            }
        } else if (Prefs.getBoolean(getApplicationContext(), "KEY_IS_LIST_ON_SHUFLE", false)) {
            ArrayList<Song> queuedSongsList = getUpNextSongs("SONGS_QUEUE_SHUFFLE_TABLE");

            if (queuedSongsList.size() > 0) {
                currentPlayingSong = queuedSongsList.get(0);
                songPlaybackRequest(currentPlayingSong, "", true);
            } else {
                if (songRepeatStatus.equals("REPEAT_ALL")) {
                    Utils.clearRecentlyPlayedSongs();
                    Utils.playSongListAndAddToQueue(context, queueTableDataManager.getSongsListFromQueue(true, "SONGS_QUEUE_REPEAT_TABLE"),
                            0, "", true);
                } else {
                    if (musicUpdateListener != null) {
                        musicUpdateListener.onMusicEnded(PatariSingleton.getInstance().mediaPlayer);
                    }
                    stopSelf();
                }
            }

        } else {
            ArrayList<Song> queuedSongsList = getUpNextSongs("QUEUE_SONG");

            if (queuedSongsList.size() > 0) {
                currentPlayingSong = queuedSongsList.get(0);
                songPlaybackRequest(currentPlayingSong, "", true);
            } else {
                if (songRepeatStatus.equals("REPEAT_ALL")) {
                    Utils.clearRecentlyPlayedSongs();
                    Utils.playSongListAndAddToQueue(context, queueTableDataManager.getSongsListFromQueue(true, "SONGS_QUEUE_REPEAT_TABLE"),
                            0, "", true);

                } else {

                    // Online, without shuffle, and out of songs: a prefetched reply is played if
                    // one is stored, otherwise a fetch starts. A stored reply that fails to parse
                    // is dropped and a live fetch is made instead.
                    if (recommendedSongResponse.isEmpty()) {
                        fetchRecommendations();
                    } else {
                        try {
                            parseRecommendationList(recommendedSongResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            recommendedSongResponse = "";
                            fetchRecommendations();
                        }
                    }
                }
            }
        }
        // Tells the UI the song changed, whichever branch ran.
        sendBroadcast(new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED"));
    }

    /**
     * Returns the upcoming songs in order and deletes the head from the queue tables, so the
     * caller's index 0 is the song to play. Songs explicitly added to the queue go first and are
     * removed only from that table. Otherwise the given table is read and its head removed from
     * both the normal and shuffle tables. An empty list means nothing is left.
     */
    private ArrayList<Song> getUpNextSongs(String queueTableName) {

        ArrayList<Song> queuedSongsList;
        if (queueTableDataManager.getNumOfRecordInQueueTable("SONGS_ADD_TO_QUEUE_TABLE") > 0) {
            queuedSongsList = QueueTableDataManager.getInstance().getSongsListFromQueue(
                    true, "SONGS_ADD_TO_QUEUE_TABLE");
            deleteCurrentPlayingSong(queuedSongsList.get(0), true);

        } else {
            queuedSongsList = QueueTableDataManager.getInstance().getSongsListFromQueue(true, queueTableName);
            if (queuedSongsList.size() > 0) {
                deleteCurrentPlayingSong(queuedSongsList.get(0), false);
            }
        }
        return queuedSongsList;
    }

    /**
     * Each table is searched by songID before deleting, so a song missing from a table is simply
     * passed over. Delete errors are printed and ignored.
     */
    private void deleteCurrentPlayingSong(Song currentPlayingSong, boolean isSongAddToQueue) {

        if (isSongAddToQueue) {
            try {
                Song consideredSong = queueTableDataManager.findSongFromQueue(currentPlayingSong.songID,
                        "SONGS_ADD_TO_QUEUE_TABLE");

                if (consideredSong != null) {
                    queueTableDataManager.deleteSongFromQueue(
                            consideredSong, "SONGS_ADD_TO_QUEUE_TABLE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Song consideredSong = queueTableDataManager.findSongFromQueue(currentPlayingSong.songID,
                    "QUEUE_SONG");

            if (consideredSong != null) {
                try {
                    queueTableDataManager.deleteSongFromQueue(
                            consideredSong, "QUEUE_SONG");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            consideredSong = queueTableDataManager.findSongFromQueue(currentPlayingSong.songID,
                    "SONGS_QUEUE_SHUFFLE_TABLE");

            if (consideredSong != null) {
                try {
                    queueTableDataManager.deleteSongFromQueue(
                            consideredSong, "SONGS_QUEUE_SHUFFLE_TABLE");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Two presses within 1000 ms go straight to the previous song. A single press waits 1000 ms;
     * with no second press, it goes back a song if the position is under 1500 ms, and otherwise
     * restarts the current one. Example: a press at 0 with position 5000, then a press at 600: the
     * second press calls previousPlayedSong and sets mHasDoubleClicked, so the delayed check at
     * 1000 does nothing.
     */
    public void playPreviousSong() {
        long pressTime = System.currentTimeMillis();
        if (pressTime - lastPressTime <= 1000) {
            previousPlayedSong();
            mHasDoubleClicked = true;
        } else {   // too slow
            mHasDoubleClicked = false;
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one.
            Handler myHandler = new Handler() { // start delay
                public void handleMessage(Message m) {
                    if (!mHasDoubleClicked) {
                        // single click logic
                        if (PatariSingleton.getInstance().mediaPlayer != null) {
                            int currentPosition = PatariSingleton.getInstance().mediaPlayer.getCurrentPosition();
                            if (currentPosition < 1500) {
                                previousPlayedSong();
                            } else {
                                PatariSingleton.getInstance().mediaPlayer.seekTo(0);

                                try {
                                    AnalyticsLogEvents.analyticsOnline(context, "", "trackSwitch", "", "", "", "", "", "", "", songPlayedInfo.getSong(),
                                            "", null, "", "", "", "", "", "", "", songPlayedInfo.getTrackPlayedTime(), songPlayedInfo.getTrackPlayedPercentage(),
                                            "", songPlayedInfo.getPlaySession(), "", "", false, null, null, songPlayedInfo.getSong().getSourceScreen());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            };
            myHandler.sendMessageDelayed(new Message(), 1000);  // end delay
        }
        lastPressTime = pressTime;
    }

    /**
     * With history, it logs the switch, stops the player and rebuilds the queue; with none, it
     * restarts the current song. Example: history [A, B], current C, queue [D]. B is popped, [B,
     * C, D] plays from B, and history is left as [A].
     */
    private void previousPlayedSong() {
        AnalyticsAmplitude.sendAnalytics(context, "trackSwitch", "", "", "", "", "", Utils.getPlayedSongProgress(PatariSingleton.getInstance().mediaPlayer), "", "", currentPlayingSong, null, null, null, null, null);

        if (Utils.playedSongsList != null && Utils.playedSongsList.size() > 0) {
            songPlayedInfo.setTrackPlayedTime(PatariSingleton.getInstance().mediaPlayer.getCurrentPosition() + "");
            try {
                AnalyticsLogEvents.analyticsOnline(context, "", "trackSwitch", "", "", "", "", "", "", "", songPlayedInfo.getSong(),
                        "", null, "", "", "", "", "", "", "", songPlayedInfo.getTrackPlayedTime(), songPlayedInfo.getTrackPlayedPercentage(), "", songPlayedInfo.getPlaySession(), "", "", false, null, null, songPlayedInfo.getSong().getSourceScreen());
            } catch (Exception e) {
                e.printStackTrace();
            }

            IS_PROGRESS = false;
            stopMusicPlayer();

            IS_SONG_LOADING = true;
            IS_PLAYING = false;
            IS_PAUSED = false;

            ArrayList<Song> playedSongsList = new ArrayList<>();
            // Pops the most recent entry from the played history. A new queue is built with that
            // song first, followed by the current song and the current queue, and is played from
            // index 0.
            playedSongsList.add(Utils.playedSongsList.get(Utils.playedSongsList.size() - 1));
            Utils.playedSongsList.remove(Utils.playedSongsList.size() - 1);
            if (currentPlayingSong != null) {
                playedSongsList.add(currentPlayingSong);
            }

            if (Prefs.getBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false)) {
                playedSongsList.addAll(QueueTableDataManager.getInstance().getSongsListFromQueue(true, "SONGS_QUEUE_SHUFFLE_TABLE"));
            } else {
                playedSongsList.addAll(QueueTableDataManager.getInstance().getSongsListFromQueue(true, "QUEUE_SONG"));
            }

            // Handing the rebuilt list to Utils replaces what plays next.
            Utils.playSongListAndAddToQueue(context, playedSongsList, 0, "", true);

        } else {
            if (PatariSingleton.getInstance().mediaPlayer != null) {
                PatariSingleton.getInstance().mediaPlayer.seekTo(0);

                try {
                    AnalyticsLogEvents.analyticsOnline(context, "", "trackSwitch", "", "", "", "", "", "", "", songPlayedInfo.getSong(),
                            "", null, "", "", "", "", "", "", "", songPlayedInfo.getTrackPlayedTime(), songPlayedInfo.getTrackPlayedPercentage(),
                            "", songPlayedInfo.getPlaySession(), "", "", false, null, null, songPlayedInfo.getSong().getSourceScreen());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * With recommendations enabled and no fetch running, it shows a toast, stops the player and
     * sends up to five songs from the repeat table, ordered by Utils.sortSongsByPlayedProgress, as
     * seeds. With recommendations disabled, playback ends: loading is cleared, the player stopped
     * and the service stopped.
     */
    private void fetchRecommendations() {
        IS_PROGRESS = false;
        if (Prefs.getBoolean(context, "RECOMMENDATIONS", true)) {
            // FETCHING_RECOMMENDATIONS blocks a second request while one is running. It is cleared
            // once recommendations play, on failure or through BR_RESET_NOTIFICATION_ICONS.
            if (!FETCHING_RECOMMENDATIONS) {
                AppDialog.showToast(getApplicationContext(), "Fetching Recommendations. Please wait");

                IS_SONG_LOADING = true;
                FETCHING_RECOMMENDATIONS = true;

                ArrayList<Song> queuedSongsList = QueueTableDataManager.getInstance()
                        .getSongsListFromQueue(true, "SONGS_QUEUE_REPEAT_TABLE");
                Utils.sortSongsByPlayedProgress(queuedSongsList);

                sendBroadcast(new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED"));
                if (musicUpdateListener != null) {
                    musicUpdateListener.onPlayerIconChanged(R.drawable.play_button, "Pause");
                }
                stopMusicPlayer();
                sendRecommendationToServer(context, queuedSongsList, false);
            }

        } else {
            sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
            sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
            sendBroadcast(new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED"));
            stopMusicPlayer();
            stopSelf();
            if (musicUpdateListener != null) {
                musicUpdateListener.onPlayerIconChanged(R.drawable.play_button, "Pause");
            }
        }
    }

    /**
     * Posts the favourite toggle off the main thread. The reply is returned but not read, and a
     * failure returns null. The notification is redrawn before and after the request.
     */
    private class FavouriteStatus extends AsyncTask<String, Void, String> {

        ArrayList<NameValuePair> mParams;

        private FavouriteStatus(ArrayList<NameValuePair> params) {
            mParams = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AnalyticsAdjust.sendAnalytics(context, "mc6ibz");

            showStatusBarNotification();
        }

        @Override
        protected String doInBackground(String... url) {
            String response = null;
            try {
                response = NetworkManager.getHTTPPostRequestResponse("https://api.example/user/toggleFavorite", mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            showStatusBarNotification();
        }
    }

    /**
     * Message codes for mHandler: 1 opens the app after a long press, 2 carries a headset click
     * count. LONG_PRESS_DELAY and DOUBLE_CLICK are in milliseconds.
     */
    private final int MSG_LONGPRESS_TIMEOUT = 1;
    private final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;
    private final boolean DEBUG = false;
    private final int LONG_PRESS_DELAY = 1000;
    private final int DOUBLE_CLICK = 800;
    private PowerManager.WakeLock mWakeLock = null;
    private int mClickCounter = 0;
    private long mLastClickTime = 0;
    private boolean mDown = false;
    private boolean mLaunched = false;

    /**
     * Created when the service is constructed, so it runs on the main thread.
     * MSG_LONGPRESS_TIMEOUT opens MainActivity once per held press, tracked by mLaunched. The
     * click message acts on arg1, the count from handleIntent. Afterwards the wake lock is
     * released if no further message is queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONGPRESS_TIMEOUT:
                    if (!mLaunched) {
                        Context context = (Context) msg.obj;
                        // launch the app's main screen
                        Intent i = new Intent();
                        i.setClass(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                        mLaunched = true;
                    }
                    break;

                case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
                    // 1 toggles play and pause, 2 skips forward, 3 goes back. Counts 2 and 3 pass
                    // the same skip-limit gate as the notification buttons.
                    int clickCount = msg.arg1;
                    switch (clickCount) {
                        case 1:
                            // single quick press: pause/resume.
                            if (getInstance() != null && PatariSingleton.getInstance().mediaPlayer != null) {
                                if (PatariSingleton.getInstance().mediaPlayer.isPlaying()) {
                                    pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                                } else {
                                    resumeCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                                }
                            } else {
                                playLastPlayingSong();
                            }
                            break;
                        case 2:
                            // double press: next track
                            if (getInstance() == null) {
                                Intent it = new Intent(context, MusicService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(it);
                                } else {
                                    startService(it);
                                }
                                playNextSong();
                            } else {
                                if (Utils.isSkipLimitsGracePeriodAvailable(context) ||
                                        Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                                    playNextSong();
                                } else if (!Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true) &&
                                        Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) != skipLimitsCounter) {
                                    skipLimitsCounter++;
                                    playNextSong();
                                }
                            }
                            break;
                        case 3:
                            // triple press: previous track (or rewind music)
                            if (getInstance() == null) {
                                playLastPlayingSong();
                            } else {
                                if (Utils.isSkipLimitsGracePeriodAvailable(context) ||
                                        Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                                    playPreviousSong();
                                } else if (!Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true) &&
                                        Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) != skipLimitsCounter) {
                                    skipLimitsCounter++;
                                    playPreviousSong();
                                }
                            }
                            break;
                    }
                    break;
            }
            releaseWakeLockIfHandlerIdle();
        }
    };

    private final long DOUBLE_PRESS_INTERVAL = 1000;
    private boolean mHasDoubleClicked = false;

    /**
     * Ringing or off-hook pauses a playing song and sets MUSIC_INTERRUPTED. Idle resumes if a call
     * or a focus loss interrupted playback. Only the song player is touched, never the ad player.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //Incoming call: Pause music
                if (IS_PLAYING) {
                    playNexus = "stop";
                    pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                    MUSIC_INTERRUPTED = true;
                    PLog.showLog("Call State", "Incoming call and Music is Playing: Pause music");
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                //Not in call: Play music
                if (MUSIC_INTERRUPTED || IS_AUDIO_FOCUS_CHANGE) {
                    IS_AUDIO_FOCUS_CHANGE = false;
                    playNexus = "play";
                    resumeCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                    PLog.showLog("Call State", " Not in call and Music was Interrupted: Resume music");
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                if (IS_PLAYING) {
                    playNexus = "stop";
                    pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                    MUSIC_INTERRUPTED = true;
                    PLog.showLog("Call State", "A call is dialing and Music is Playing: Pause music");
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Once a minute, while recommendations are on and a song is playing past a third of its
     * length, prefetches recommendations when two or fewer songs remain in the add-to-queue and
     * normal queue tables together. Each tick that meets these conditions sends again, and the
     * newest reply replaces recommendedSongResponse. Turning recommendations off clears the stored
     * reply.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (getInstance() != null) {
                if (Prefs.getBoolean(context, "RECOMMENDATIONS", true)) {
                    // A 180000 ms song at 61000 ms passes the 60000 ms third. With one song in
                    // each table the sum is 2, so a request is sent.
                    if (PatariSingleton.getInstance().mediaPlayer != null &&
                            PatariSingleton.getInstance().mediaPlayer.isPlaying() && PatariSingleton.getInstance().mediaPlayer.getCurrentPosition() >
                            (PatariSingleton.getInstance().mediaPlayer.getDuration() / 3)) {

                        QueueTableDataManager queueTableDataManager = QueueTableDataManager.getInstance();
                        int queueSize = queueTableDataManager.getNumOfRecordInQueueTable("SONGS_ADD_TO_QUEUE_TABLE") +
                                queueTableDataManager.getNumOfRecordInQueueTable("QUEUE_SONG");

                        if (queueSize <= 2) {

                            ArrayList<Song> queuedSongsList = queueTableDataManager.getSongsListFromQueue(
                                    true, "SONGS_QUEUE_REPEAT_TABLE");

                            Utils.sortSongsByPlayedProgress(queuedSongsList);

                            sendRecommendationToServer(context, queuedSongsList, true);
                        }
                    }
                } else {
                    recommendedSongResponse = "";
                }
            }
        }
    };

    /**
     * Prefetched recommendation reply. When the queue runs out, playNextSong parses it instead of
     * fetching, and clears it if parsing fails.
     */
    String recommendedSongResponse = "";

    /**
     * Sends {"command":"suggest","message":[...]} over a WebSocket with at most the first five
     * song IDs; seven songs send IDs 0 to 4. A prefetch stores the reply, otherwise it is parsed
     * and played. A socket error, or a close with no reply, falls back to the HTTP request in
     * fetchRecommendations(Context, JSONObject, boolean).
     */
    public void sendRecommendationToServer(final Context mContext, ArrayList<Song> queueSongsList,
                                           final boolean preFetch) {
        final JSONObject recommendationJsonObject = new JSONObject();
        JSONArray songList = new JSONArray();

        int size = queueSongsList.size();
        if (size > 5) {
            size = 5;
        }

        try {

            for (int i = 0; i < size; i++) {
                songList.put(queueSongsList.get(i).songID);
            }

            recommendationJsonObject.put("command", "suggest");
            recommendationJsonObject.put("message", songList);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        URI uri;
        try {
            uri = new URI(Backend.url("wss://search.example:443/realtime"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }


        // connect() returns at once. onOpen sends the request once the handshake completes, and
        // the other callbacks follow from the socket.
        recommendationWebSocketClient = new WebSocketClient(uri) {
            private boolean isAnswered = false;

            @Override
            public void onOpen(ServerHandshake handshake) {
                try {
                    recommendationWebSocketClient.send(recommendationJsonObject.toString());
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("Error in Websocket", e.getMessage());
                    }
                }
            }

            @Override
            public void onMessage(String message) {

                if (message != null && message.length() != 0) {
                    PLog.showLog("Recommendation Websocket", "Response : " + message);
                }

                // isAnswered is set before close(), so the onClose that follows does not start the
                // HTTP fallback.
                isAnswered = true;
                recommendationWebSocketClient.close();
                if (preFetch) {
                    recommendedSongResponse = message;
                } else {
                    try {
                        parseRecommendationList(message);
                    } catch (JSONException e) {
                        // A reply that cannot be parsed clears the fetch flag and sends
                        // BR_RESET_NOTIFICATION_ICONS, which this service's own receiver turns
                        // into a toast and stopSelf.
                        FETCHING_RECOMMENDATIONS = false;
                        mContext.sendBroadcast(new Intent("BR_RESET_NOTIFICATION_ICONS"));
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (reason != null && reason.length() != 0) {
                    PLog.showLog("Websocket", "Closed " + reason);
                }

                // onClose also runs after the close() in onMessage and after onError, so the HTTP
                // request in fetchRecommendations(Context, JSONObject, boolean) is sent here only
                // when neither a reply nor an error was handled.
                if (!isAnswered) {
                    fetchRecommendations(mContext, recommendationJsonObject, preFetch);
                }
            }

            @Override
            public void onError(Exception e) {
                if (e != null && e.getMessage() != null) {
                    PLog.showLog("Recommendation Websocket", "Error " + e.getMessage());
                }

                isAnswered = true;
                fetchRecommendations(mContext, recommendationJsonObject, preFetch);
            }
        };

        recommendationWebSocketClient.connect();
    }

    /**
     * A reply that is not JSON or has no "data" array is logged and thrown to the caller as a
     * JSONException.
     */
    private void parseRecommendationList(String jsonString) throws JSONException {
        ArrayList<Song> nextList = null;
        JSONArray dataArray = null;

        try {
            JSONObject songListWrapperJsonObject = new JSONObject(jsonString);
            dataArray = songListWrapperJsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        // A reply without a "data" array has already been thrown to the caller above.
        if (dataArray != null) {
            // Each element becomes a Song flagged as recommended; without a subscription,
            // premium-only songs are dropped. With ten songs, three of them premium-only, a
            // non-subscriber gets seven. A Gson syntax error ends the loop but keeps the songs
            // parsed so far, and those still play.
            try {
                nextList = new ArrayList<>();
                Song recommendationSong;
                for (int i = 0; i < dataArray.length(); i++) {
                    recommendationSong = new Gson().fromJson(dataArray.get(i).toString(), Song.class);
                    recommendationSong.setRecommended(true);

                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        nextList.add(recommendationSong);
                    } else {
                        if (!recommendationSong.isPremiumOnly()) {
                            nextList.add(recommendationSong);
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            // A non-empty list plays its first song and queues the rest through Utils. An empty
            // one, for example when every song is premium-only for a non-subscriber, sends
            // BR_RESET_NOTIFICATION_ICONS, which leads to the no-recommendations toast and
            // stopSelf.
            if (nextList != null) {
                if (nextList.size() > 0) {
                    Utils.playFirstSongFromListAndAddListToQueue(context, nextList);
                    IS_PAUSED = false;
                    IS_SONG_LOADING = false;

                    Intent intent = new Intent("BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED");
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(new Intent("BR_RESET_NOTIFICATION_ICONS"));
                }
            }
        }
    }


    /**
     * The same recommendation request over HTTP through WebServices, with Volley calling back on
     * the main thread. A prefetch stores the reply. Otherwise the reply is parsed and played, and
     * a parse failure clears FETCHING_RECOMMENDATIONS and sends BR_RESET_NOTIFICATION_ICONS.
     */
    private void fetchRecommendations(final Context mContext, JSONObject params, final boolean isPreFetched) {
        WebServices.getInstance(mContext).fetchRecommendations(mContext, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String loginResponse) {
                if (isPreFetched) {
                    recommendedSongResponse = loginResponse;
                } else {
                    try {
                        parseRecommendationList(loginResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Error Fetching Recommendations", e.getMessage());
                        FETCHING_RECOMMENDATIONS = false;
                        mContext.sendBroadcast(new Intent("BR_RESET_NOTIFICATION_ICONS"));
                    }
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error resets the player only for a live fetch. A failed prefetch
                // leaves no trace, and playNextSong fetches again when the queue runs out.
                if (!isPreFetched) {
                    FETCHING_RECOMMENDATIONS = false;
                    mContext.sendBroadcast(new Intent("BR_RESET_NOTIFICATION_ICONS"));
                }
            }
        });
    }
}
