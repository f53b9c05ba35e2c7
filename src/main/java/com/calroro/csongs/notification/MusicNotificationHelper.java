/*
 * Builds and posts the app's status-bar notifications: a playback notification with custom compact
 * and expanded layouts whose buttons send control intents to MusicService, a low-priority
 * foreground notification for downloads, and a push notification that plays the default sound. The
 * playback views read live state from the MusicService singleton and its static flags (ad
 * playback, pause, loading, skip counter) plus stored preferences, so each render reflects that
 * state at the moment of the call. notify(Context, Song, boolean, AdData) runs getBuilder, which
 * rebuilds the small view and then the big view, and stores the result in the public notification
 * field that startForeground hands to the service. Every builder here overwrites that same field,
 * so it holds whichever notification was built last.
 */
package com.calroro.csongs.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.palette.graphics.Palette;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.entity.AdData;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

public class MusicNotificationHelper extends NotificationHelper {
    private static final String TAG = "MusicNotificationHelper";
    /**
     * The playback notification is posted under this ID, and the service is promoted to foreground
     * with it; reposting under the same ID replaces the entry instead of adding another.
     */
    public static final int NOTIFICATION_ID = 150;
    public static final int NOTIFICATION_ID_PUSH = 1500;
    /**
     * Downloads use their own ID, so the download entry and the playback entry can be shown side
     * by side.
     */
    public static final int NOTIFICATION_ID_DOWNLOADING = 15000;
    /**
     * Holds the last notification built by any method here. startForeground reads it right after
     * notify sets it, but after a download or push build it no longer holds the playback
     * notification.
     */
    public Notification notification;


    /**
     * Both views are rebuilt from their layouts on each getBuilder call while a MusicService
     * instance exists. With no instance, the builder reuses the views from the previous call,
     * which are null on the first call.
     */
    private RemoteViews smallRemoteViews;
    private RemoteViews bigRemoteViews;

    public MusicNotificationHelper(Context context, boolean is05, boolean is08) {
        super(context, is05, is08);
    }

    /**
     * Assembles the playback builder in this order: favourite marking, artwork colour, both custom
     * views, then the tap intent. Every service-dependent step is skipped when MusicService has no
     * instance. Any exception thrown while reading the service's artwork or filling the views
     * propagates to the catch in notify.
     */
    private NotificationCompat.Builder getBuilder(Context context, Song song, boolean isPaused, AdData adData) {
        // Only ever sets isFavourite to true, on the caller's own Song object; an ID missing from
        // the set leaves an earlier true value in place. A null song or a null set skips the
        // check.
        if (song != null && PatariApplication.mFavouriteSongsIDs != null) {
            if (PatariApplication.mFavouriteSongsIDs.contains(song.songID)) {
                song.isFavourite = true;
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "patari_notification_channel");
        builder.setSmallIcon(R.drawable.play_sea_green_icon);
        builder.setChannelId("patari_notification_channel");


        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColorized(true);
        builder.setShowWhen(false);

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (MusicService.getInstance() != null) {

            // Takes the vibrant swatch of the current artwork as the accent colour; when Palette
            // finds no vibrant swatch, the fixed fallback colour passed to getVibrantColor is
            // used.
            builder.setColor(Palette.from(MusicService.getInstance().currentSongImageBitmap).generate().getVibrantColor(Color.parseColor("#403f4d")));

            // The small view must be built first: if its setup clears isAdPlaying, the big setup
            // on the same pass sees false and renders the song branch.
            setUpSmallRemoteViewNotification(context, song, adData);
            setUpBigRemoteViewNotification(context, song, adData);

            // Tapping the notification body uses the service's own open intent, not appOpenIntent
            // from this class.
            builder.setContentIntent(MusicService.getInstance().appOpenIntent());
        }
        // DecoratedCustomViewStyle keeps the system header around the custom views, showing the
        // small view when collapsed and the big view when expanded.
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(smallRemoteViews)
                .setCustomBigContentView(bigRemoteViews);
        // A null sound keeps the frequent reposts silent on builds that honour per-notification
        // sound.
        builder.setSound(null);
        return builder;
    }

    /**
     * Replaces smallRemoteViews with a fresh layout and fills it in ad mode when the service
     * reports ad playback, and in song mode otherwise. In ad mode the skip buttons get ad icons
     * and no click target, so only play/pause responds. A missing ad player or a null adData
     * clears the service's isAdPlaying flag and leaves the fresh layout without text or images,
     * and a null song in song mode does the same. The method is synchronized on the helper, so two
     * builds cannot interleave their writes to the field.
     */
    private synchronized void setUpSmallRemoteViewNotification(Context context, Song song, AdData adData) {
        smallRemoteViews = new RemoteViews(context.getPackageName(),
                R.layout.status_bar_notification_layout);

        if (smallRemoteViews == null) {
            return;
        }
        if (MusicService.getInstance().isAdPlaying) {
            if (MusicService.getInstance().playerAudioAds != null) {
                if (adData != null) {
                    smallRemoteViews.setTextViewText(R.id.songNameTextView, adData.getAdTitle());
                    smallRemoteViews.setTextViewText(R.id.artistNameTextView, adData.getAdInfo());
                    smallRemoteViews.setImageViewBitmap(R.id.songImageView, MusicService.getInstance().currentAdImageBitmap);
                    // The icon and the action follow the ad player's live state: a stopped player
                    // shows play and sends PLAY, while a playing one shows pause and sends PAUSE.
                    if (!MusicService.getInstance().playerAudioAds.isPlaying()) {
                        smallRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.play_button));
                        Intent intent = new Intent(context, MusicService.class);
                        intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PLAY_SONG");
                        // Code 3 with FLAG_UPDATE_CURRENT replaces the extra on the one shared
                        // PendingIntent, so the small and big views must build the same action.
                        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        smallRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingIntent);
                    } else {
                        smallRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.pause_button));
                        Intent intent = new Intent(context, MusicService.class);
                        intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG");
                        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        smallRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingIntent);
                    }
                    // A null target makes taps on the skip buttons do nothing while the ad runs.
                    smallRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, null);
                    smallRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, null);
                    smallRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.rewind_ads));
                    smallRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.forward_ads));

                } else {
                    // Writes back to the shared service, so the next render, including the big
                    // view on this same pass, treats playback as non-ad.
                    MusicService.getInstance().isAdPlaying = false;
                }

            } else {
                MusicService.getInstance().isAdPlaying = false;
            }

        } else {
            if (song != null) {
                smallRemoteViews.setTextViewText(R.id.songNameTextView, song.songName);
                smallRemoteViews.setTextViewText(R.id.artistNameTextView, song.artistName);
                smallRemoteViews.setImageViewBitmap(R.id.songImageView, MusicService.getInstance().currentSongImageBitmap);

                // The layout follows the static MusicService.IS_PAUSED flag read at render time.
                if (MusicService.IS_PAUSED) {
                    // Paused layout: play / next / close
                    smallRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.play_button));
                    smallRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.next_button));
                    smallRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.close));
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PLAY_SONG");
                    PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    smallRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, pendingIntent);

                    intent = new Intent(context, MusicService.class);
                    intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG");
                    // With flags 0, an existing PendingIntent for this request code is returned
                    // unchanged, extras included. In this class REQUEST_CODE_NEXT is always paired
                    // with the forward action, so a reused extra still matches.
                    pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_NEXT, intent, 0);
                    smallRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingIntent);

                    intent = new Intent(context, MusicService.class);
                    intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_STOP_SONG");
                    pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_STOP, intent, 0);
                    smallRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, pendingIntent);

                    // Skip limits apply only when there is neither a grace period nor an active
                    // subscription. In the paused layout only the forward action, which sits in
                    // the playSongImageView slot, is gated, and play and close stay live.
                    boolean isGraceAvailable = Utils.isSkipLimitsGracePeriodAvailable(context);
                    boolean isSubscriptionActive = Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false);

                    if (!isGraceAvailable && !isSubscriptionActive) {
                        // This preference defaults to true, so with no stored value skipping is
                        // locked outright. Otherwise skipping locks only when SKIP_LIMITS_TRACKS
                        // equals the service's counter exactly: a limit of 6 with a counter of 6
                        // locks it, while a counter of 5 leaves it live.
                        if (Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true)) {
                            smallRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, null);
                            smallRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.forward_ads));
                        } else if (Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) == MusicService.getInstance().skipLimitsCounter) {
                            smallRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, null);
                            smallRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.forward_ads));
                        }
                    }
                } else {
                    // Playing layout: previous, pause and next each sit in the slot their view IDs
                    // name.
                    smallRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.previous_button));
                    smallRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.pause_button));
                    smallRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.next_button));


                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_REWIND_SONG");
                    // Request codes keep the three actions apart. Intents that differ only in
                    // their extras count as the same PendingIntent, so sharing a code would make
                    // one button fire another's action.
                    PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PREVIOUS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    smallRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, pendingIntent);

                    intent = new Intent(context, MusicService.class);
                    intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG");
                    pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    smallRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingIntent);

                    intent = new Intent(context, MusicService.class);
                    intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG");
                    pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_NEXT, intent, 0);
                    smallRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, pendingIntent);

                    boolean isGraceAvailable = Utils.isSkipLimitsGracePeriodAvailable(context);
                    boolean isSubscriptionActive = Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false);

                    // Same gate as the paused branch, but it locks both previous and next and
                    // swaps in the ad-style icons, so the disabled buttons look different.
                    if (!isGraceAvailable && !isSubscriptionActive) {
                        if (Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true)) {
                            smallRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, null);
                            smallRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, null);
                            smallRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.rewind_ads));
                            smallRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.forward_ads));
                        } else if (Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) == MusicService.getInstance().skipLimitsCounter) {
                            smallRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, null);
                            smallRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, null);
                            smallRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.rewind_ads));
                            smallRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.forward_ads));
                        }
                    }
                }

                // While recommendations are being fetched and a song is loading, every click
                // target is cleared, close included. The icons set above are left as they are.
                if (MusicService.FETCHING_RECOMMENDATIONS && MusicService.IS_SONG_LOADING) {
                    smallRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, null);
                    smallRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, null);
                    smallRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, null);
                    smallRemoteViews.setOnClickPendingIntent(R.id.closeImageView, null);
                }
            }

        }
    }

    /**
     * Mirrors the small setup for the expanded layout. Here close is a separate button shown only
     * while paused, instead of taking over a skip slot as the small layout does. Ad mode also
     * clears the close target. The same fallback of clearing isAdPlaying applies, and when the
     * small setup already cleared the flag on this pass, this method goes straight to song mode.
     */
    private synchronized void setUpBigRemoteViewNotification(Context context, Song song, AdData adData) {
        bigRemoteViews = new RemoteViews(context.getPackageName(),
                R.layout.status_bar_big_notification_layout);

        if (bigRemoteViews == null) {
            return;
        }


        if (MusicService.getInstance().isAdPlaying) {
            if (MusicService.getInstance().playerAudioAds != null) {
                if (adData != null) {

                    bigRemoteViews.setTextViewText(R.id.songNameTextView, adData.getAdTitle());
                    bigRemoteViews.setTextViewText(R.id.artistNameTextView, adData.getAdInfo());
                    bigRemoteViews.setImageViewBitmap(R.id.songImageView, MusicService.getInstance().currentAdImageBitmap);
                    if (!MusicService.getInstance().playerAudioAds.isPlaying()) {
                        bigRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.play_button));
                        Intent intent = new Intent(context, MusicService.class);
                        intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PLAY_SONG");
                        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        bigRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingIntent);

                    } else {
                        bigRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.pause_button));
                        Intent intent = new Intent(context, MusicService.class);
                        intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG");


                        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        bigRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingIntent);
                    }

                    bigRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, null);
                    bigRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, null);
                    bigRemoteViews.setOnClickPendingIntent(R.id.closeImageView, null);
                    bigRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.rewind_ads));
                    bigRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.forward_ads));

                } else {
                    MusicService.getInstance().isAdPlaying = false;
                }

            } else {
                MusicService.getInstance().isAdPlaying = false;
            }

        } else {
            if (song != null) {
                // The default skip icons are set first so the skip-limit gate below can overwrite
                // them with the ad-style icons.
                bigRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.previous_button));
                bigRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.next_button));
                bigRemoteViews.setTextViewText(R.id.songNameTextView, song.songName);
                bigRemoteViews.setTextViewText(R.id.artistNameTextView, song.artistName);
                bigRemoteViews.setImageViewBitmap(R.id.songImageView, MusicService.getInstance().currentSongImageBitmap);
                if (MusicService.IS_PAUSED) {

                    bigRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.play_button));
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PLAY_SONG");

                    PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    bigRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingIntent);

                    // Close is visible only while paused. During playback it is GONE, although the
                    // stop intent below is still attached to it.
                    bigRemoteViews.setViewVisibility(R.id.closeImageView, View.VISIBLE);
                } else {

                    bigRemoteViews.setImageViewBitmap(R.id.playSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.pause_button));
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG");

                    PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    bigRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, pendingIntent);
                    bigRemoteViews.setViewVisibility(R.id.closeImageView, View.GONE);
                }
                // Stop, next and previous are attached the same way in both states, unlike the
                // small layout, which moves actions between slots when paused.
                Intent intent = new Intent(context, MusicService.class);
                intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_STOP_SONG");
                PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_STOP, intent, 0);
                bigRemoteViews.setOnClickPendingIntent(R.id.closeImageView, pendingIntent);


                intent = new Intent(context, MusicService.class);
                intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG");
                pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_NEXT, intent, 0);
                bigRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, pendingIntent);


                intent = new Intent(context, MusicService.class);
                intent.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_REWIND_SONG");
                pendingIntent = PendingIntent.getService(context.getApplicationContext(), MusicService.REQUEST_CODE_PREVIOUS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                bigRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, pendingIntent);


                boolean isGraceAvailable = Utils.isSkipLimitsGracePeriodAvailable(context);
                boolean isSubscriptionActive = Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false);

                // Same gate as the small view's playing layout. Because the preference defaults to
                // true, a missing value locks both skip buttons.
                if (!isGraceAvailable && !isSubscriptionActive) {
                    if (Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true)) {
                        bigRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, null);
                        bigRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, null);
                        bigRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.rewind_ads));
                        bigRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.forward_ads));
                    } else if (Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) == MusicService.getInstance().skipLimitsCounter) {
                        bigRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, null);
                        bigRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, null);
                        bigRemoteViews.setImageViewBitmap(R.id.previousSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.rewind_ads));
                        bigRemoteViews.setImageViewBitmap(R.id.nextSongImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.forward_ads));
                    }
                }
                // This check runs last, so it overrides every target set above, including the stop
                // action on close.
                if (MusicService.FETCHING_RECOMMENDATIONS && MusicService.IS_SONG_LOADING) {
                    bigRemoteViews.setOnClickPendingIntent(R.id.previousSongImageView, null);
                    bigRemoteViews.setOnClickPendingIntent(R.id.nextSongImageView, null);
                    bigRemoteViews.setOnClickPendingIntent(R.id.playSongImageView, null);
                    bigRemoteViews.setOnClickPendingIntent(R.id.closeImageView, null);
                }
            }

        }
    }

    /**
     * Every exception is swallowed. If the build fails, `notification` holds a plain playback
     * notification without song details.
     */
    public void notify(Context context, Song song, boolean isPaused, AdData adData) {
        try {

            // getBuilder reads live MusicService state, so the content comes from the service at
            // this moment.
            NotificationCompat.Builder builder = getBuilder(context, song, isPaused, adData);
            notification = builder.build();

            // Posts or replaces the playback entry under NOTIFICATION_ID through the parent
            // helper. The field is assigned first, so startForeground still has it even if posting
            // throws.
            notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is only stored here, not posted, and startForeground still passes it to
            // the service for promotion.
            notification = new NotificationCompat.Builder(context, "patari_notification_channel")
                    .setSmallIcon(R.drawable.play_sea_green_icon)
                    .setSound(null)
                    .build();
        }
    }

    /**
     * Calls notify first because that call fills the notification field passed to the service. If
     * startForeground throws a RuntimeException, the error is logged and swallowed, and the
     * service keeps running without foreground status.
     */
    public void startForeground(Service service, Song song, boolean isPaused, AdData adData) {

        notify(service, song, isPaused, adData);

        try {
            service.startForeground(NOTIFICATION_ID, notification);
        } catch (RuntimeException e) {
            Log.e(TAG, "startForeground not called, error: " + e);
        }
    }

    /**
     * Builds a minimal download notification on its own channel at minimum priority. It is posted
     * under NOTIFICATION_ID_DOWNLOADING, and the service is then promoted with the same ID, so the
     * system shows one entry rather than two. A RuntimeException from the promotion is only
     * logged.
     */
    public void startForegroundDownloading(Service service) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext(), "patari_notification_channel_download");
        builder.setSmallIcon(R.drawable.small_icon);

        builder.setContentIntent(appOpenIntent(service.getApplicationContext()));
        builder.setChannelId("patari_notification_channel_download");
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setShowWhen(false);

        // Secret visibility hides this entry entirely on a secure lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);

        builder.setContentTitle("Downloading");
        builder.setContentText("Powered by Patari");

        builder.setSound(null);
        // Overwrites the shared field, so a later startForeground for playback needs a fresh
        // notify call to rebuild the playback notification.
        notification = builder.build();

        notify(NOTIFICATION_ID_DOWNLOADING, notification);

        try {
            service.startForeground(NOTIFICATION_ID_DOWNLOADING, notification);
        } catch (RuntimeException e) {
            Log.e(TAG, "startForeground not called, error: " + e);
        }
    }

    /**
     * Wraps MainActivity in a back stack built from its declared parent activities, so Back from
     * the opened screen follows that chain. The request code is the current time in milliseconds
     * cast to int, which keeps only the low 32 bits. Calls made in different milliseconds usually
     * get different codes, so each call gives a separate PendingIntent rather than updating an
     * earlier one.
     */
    public PendingIntent appOpenIntent(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        return stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reposts a prebuilt notification under the playback ID, replacing the current playback entry.
     * The parameter shadows the field, so the stored notification is left unchanged.
     */
    public void notify(Notification notification) {
        super.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void cancel(int id) {
        // Delegates straight to the parent; callers pass one of the IDs above, or 0 for push
        // entries.
        super.cancel(id);
    }


    /**
     * Builds a push notification that shows the full message when expanded, plays the default
     * sound, uses maximum priority and disappears when tapped. Every push is posted under ID 0, so
     * a new push replaces the previous one instead of stacking. The shared notification field is
     * overwritten as well.
     */
    public void notify(Context context, PendingIntent pendingIntent, String title, String message) {
        // The default notification sound is looked up again on each call, so a change to the
        // system default applies to the next push.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle(title);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "patari_notification_channel_push");
        notificationBuilder.setSmallIcon(R.drawable.small_icon);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setStyle(bigTextStyle);

        // Priority counts on builds that use per-notification priority. On channel-based builds,
        // the importance of the push channel decides instead.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setContentIntent(pendingIntent);
        notification = notificationBuilder.build();

        notify(0, notification);
    }

}
