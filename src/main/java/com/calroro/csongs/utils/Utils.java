/*
 * Static helpers shared across the app: network and screen queries, Picasso image loading into
 * ImageViews with circular or rounded-corner masking, seek-time formatting, and queue building
 * that writes songs into named queue tables on worker threads and then sends the broadcast actions
 * declared here. Sign-out and saved-song removal clear preferences, SDK user sessions, database
 * tables and the app's external song and manifest folders. Recently played and recently searched
 * entries are kept unique and size-capped by deleting any existing row before inserting the new
 * one. The static playedSongsList is shared process-wide and is cleared when a play-all request
 * names a source screen.
 */
package com.calroro.csongs.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.calroro.csongs.R;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.DownloadService;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.db.DatabaseHelper;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.db.QueueTableDataManager;
import com.calroro.csongs.db.RecentlyPlayedTableDataManager;
import com.calroro.csongs.db.RecentlySearchTableDataManager;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.HomeTiles;
import com.calroro.csongs.entity.RecentSearch;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.notification.MusicNotificationHelper;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.instabug.library.Instabug;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.webengage.sdk.android.WebEngage;

import io.intercom.android.sdk.Intercom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

public class Utils {
    public static final String EXTRA_NOTIFICATION_KEY                      = "EXTRA_NOTIFICATION_KEY";
    public static final String EXTRA_NOTIFICATION_CONTROL_PLAY_SONG        = "EXTRA_NOTIFICATION_CONTROL_PLAY_SONG";
    public static final String EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG       = "EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG";
    public static final String EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG     = "EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG";
    public static final String EXTRA_NOTIFICATION_CONTROL_REWIND_SONG      = "EXTRA_NOTIFICATION_CONTROL_REWIND_SONG";
    public static final String EXTRA_NOTIFICATION_CONTROL_FAVOURITE_SONG   = "EXTRA_NOTIFICATION_CONTROL_FAVOURITE_SONG";
    /**
     * Receivers match on the string value, which differs from this constant's name, so always
     * compare against the constant rather than a literal built from its name.
     */
    public static final String EXTRA_NOTIFICATION_CONTROL_CLOSE_PLAYER_AND_SONG = "EXTRA_NOTIFICATION_CONTROL_STOP_SONG";

    public static final String BR_ACTION_SHUFFLE_OFF = "BR_ACTION_SHUFFLE_OFF";
    public static final String BR_ACTION_SHUFFLE_ON = "BR_ACTION_SHUFFLE_ON";

    public static final String INDEX_OF_SELECTED_SONG_TO_PLAY = "INDEX_OF_SELECTED_SONG_TO_PLAY";

    public static final String GOOGLE_ANALYTICS_TRACKER_ID = "UA-00000000-0";

    /**
     * The saved-song helpers below (isSongSaved, removeAllSavedSongs and the availability checks)
     * use only the ACTUAL_SONG and ACTUAL_MANIFEST folder names.
     */
    public static final String DEFAULT_SONG_FOLDER_NAME = "purchases";
    public static final String DEFAULT_MANIFEST_FOLDER_NAME = "purchases/manifest";
    public static final String ACTUAL_SONG_FOLDER_NAME = "songs";
    public static final String ACTUAL_MANIFEST_FOLDER_NAME = "songsManifest";

    public static final String DEFAULT_ADS_FOLDER_NAME = "ads";
    public static final String ACTUAL_ADS_FOLDER_NAME = "advertisement";

    /**
     * Broadcast action strings; senders here and receivers elsewhere must agree on the exact
     * values, so changing a value breaks delivery even if the constant name stays the same.
     */
    public static final String BR_ACTION_PLAY_ALL_ALBUM = "BR_ACTION_PLAY_ALL_ALBUM_PATARI";
    public static final String BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST = "BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST";
    public static final String BR_RESET_NOTIFICATION_ICONS = "BR_RESET_NOTIFICATION_ICONS";
    public static final String BR_ACTION_RESET_PLAYER_LAYOUT = "BR_ACTION_RESET_MINI_PLAYER_LAYOUT_PATARI";
    public static final String BR_ACTION_PLAY_SONG="PLAY_SONG_PATARI";
    public static final String BR_ACTION_START_PLAYING_SELECTED_SONG="BR_ACTION_START_PLAYING_SELECTED_SONG_PATARI";
    public static final String BR_ACTION_START_PLAYING_QUEUE_AT_SPECIFIC_POSITION="BR_ACTION_START_PLAYING_QUEUE_AT_SPECIFIC_POSITION";
    public static final String BR_ACTION_NEW_SONG_PLAYED = "BR_ACTION_NEW_SONG_PLAYED_PATARI";
    public static final String BR_ACTION_START_PLAYING_ALREADY_ADDED="BR_ACTION_START_PLAYING_ALREADY_ADDED_PATARI";
    public static final String KEY_SERVER_NO_RESPONSE = "NO_RESPONSE";
    public static final String BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED = "BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED";
    public static final String BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED = "BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED";
    public static final String BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED = "BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED";
    /**
     * Shared by every caller; playSongListAndAddToQueue clears it from its worker thread when a
     * play-all request comes with a non-empty source screen.
     */
    public static ArrayList<Song> playedSongsList = new ArrayList<Song>();
    public static final String BR_ACTION_SHOW_MINI_PLAYER = "BR_ACTION_SHOW_MINI_PLAYER_PATARI";

    public static final String BR_ACTION_DB_DATA_SET_CHANGED = "BR_ACTION_DB_DATA_SET_CHANGED_PATARI";
    /**
     * Millisecond units used by the seek-time formatters; HOUR is 3,600,000, well within int
     * range.
     */
    private static final int HOUR = 60 * 60 * 1000;
    private static final int MINUTE = 60 * 1000;
    private static final int SECOND = 1000;

    /**
     * Treats px as a dp value and returns its pixel size: applyDimension multiplies by the display
     * density, so 10 on a density of 2.0 gives 20, and the cast truncates any fraction.
     */
    public static int getDpiFromPixel(Context context, int px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile; other
     * types, a null context or a missing ConnectivityManager all give false. It reports the
     * network type, not whether a server can be reached.
     */
    public static boolean isOnline(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = null;
        if (connMgr != null) {
            activeInfo = connMgr.getActiveNetworkInfo();

        }

        return activeInfo != null && (activeInfo.getType() == ConnectivityManager.TYPE_WIFI || activeInfo.getType() == ConnectivityManager.TYPE_MOBILE);

    }

    /**
     * Returns an empty string for a null context or when no TelephonyManager is available;
     * otherwise it returns whatever operator name the platform reports.
     */
    public static String getNetworkOperatorName(Context context) {
        if (context == null)
            return "";

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            return telephonyManager.getNetworkOperatorName();
        }
        return "";

    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset, two
     * lowercase digits per byte, so the result is 32 characters. If MD5 were unavailable the
     * builder stays empty and an empty string comes back; a null argument throws from getBytes.
     */
    public static String getMD5FromString(String string) {
        //md5
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] hash = md.digest();
            for (byte b : hash) {
                // The mask turns the signed byte into a non-negative int from 0 to 255, so the
                // two-digit format yields exactly two hex digits per byte.
                hexString.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String encryptedString = hexString.toString();
        PLog.showLog("md5 hash : " + encryptedString);
        return encryptedString;
    }



    /**
     * Stores the three values under fixed keys; removeUserInfoFromPreferenceAndLogout blanks the
     * same keys, so key names must stay in sync between the two methods.
     */
    public static void saveUserInfoInPreference(Context context, String userId, String
            userName, String email) {
        Prefs.saveString(context, "KEY_USER_ID", userId);
        Prefs.saveString(context, "KEY_USER_NAME", userName);
        Prefs.saveString(context, "KEY_EMAIL", email);
    }

    /**
     * Clears the login flag and the stored id, name and email. It resets the WebEngage, Intercom,
     * Instabug and Crashlytics user identities, stops MusicService so playback ends, and clears
     * the Facebook token and profile before logging out of LoginManager. Downloaded songs are left
     * alone; removeAllSavedSongs handles those.
     */
    public static void removeUserInfoFromPreferenceAndLogout(Context context) {
        WebEngage.get().user().logout();
        Prefs.saveBoolean(context, "KEY_USER_LOGEDIN", false);
        Prefs.saveString(context, "KEY_USER_ID", "");
        Prefs.saveString(context, "KEY_USER_NAME", "");
        Prefs.saveString(context, "KEY_EMAIL", "");
        Intercom.client().reset();
        context.stopService(new Intent(context, MusicService.class));
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        LoginManager.getInstance().logOut();

        Instabug.logoutUser();
        FirebaseCrashlytics.getInstance().setUserId("");
    }

    /**
     * Erases offline content: cancels each download through DownloadManager using the id stored
     * with the song and dismisses the downloading notification. It empties the downloaded-songs,
     * QUEUE_SONG, repeat and shuffle tables, logs a logout analytics event, then deletes the files
     * in the song and manifest folders. A failure on one download is printed and the loop
     * continues.
     */
    public static void removeAllSavedSongs(Context context) {
        DownloadManager downloadManager = null;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();

        DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
        for (int i = 0; i < downloadedSongsTableDataManager.getAllSongs().size(); i++) {
            if (downloadManager != null)
                try {
                    DownloadedSong downloadedSong = downloadedSongsTableDataManager.getAllSongs().get(i);
                    // findSong returns the stored record, whose downloading id is what
                    // DownloadManager.remove needs to cancel the transfer and delete any partial
                    // or complete file.
                    downloadManager.remove(downloadedSongsTableDataManager.findSong(downloadedSong.getSongID()).getDownloadingId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // Only acts when a DownloadService instance exists; stopForeground(true) also removes that
        // service's foreground notification.
        if(DownloadService.getInstance() !=null){
            DownloadService.getInstance().musicNotificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID_DOWNLOADING);
            DownloadService.getInstance().stopForeground(true);
        }

        // These deletes come after the cancel loop because the downloading ids are read from
        // DOWNLOADED_SONGS; emptying it first would leave nothing to cancel.
        database.delete("DOWNLOADED_SONGS", null, null);
        database.delete("QUEUE_SONG", null, null);
        database.delete("SONGS_QUEUE_REPEAT_TABLE", null, null);
        database.delete("SONGS_QUEUE_SHUFFLE_TABLE", null, null);


        AnalyticsLogEvents.analyticsOnline(context, "SideMenuLogoutButton", "logoutUser", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

        // fileDirectory creates the folder if it is missing, so the directory check normally
        // passes; only direct children are deleted, and File.delete fails on a non-empty nested
        // folder.
        File directoryFile = fileDirectory(context, Utils.ACTUAL_SONG_FOLDER_NAME);
        if (directoryFile.isDirectory()) {
            String[] children = directoryFile.list();
            for (String aChildren : children) {
                new File(directoryFile, aChildren).delete();
            }
        }

        File manifestFile = fileDirectory(context, Utils.ACTUAL_MANIFEST_FOLDER_NAME);
        if (manifestFile.isDirectory()) {
            String[] children = manifestFile.list();
            for (String aChildren : children) {
                new File(manifestFile, aChildren).delete();
            }
        }


    }

    /**
     * Display height in pixels from the resources' DisplayMetrics, or 0 for a null context;
     * getWindowWidth below does the same for the width.
     */
    public static int getWindowHeight(Context context) {
        if (context == null)
            return 0;
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth(Context context) {
        if (context == null)
            return 0;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Uses the field's window token, which is null while the field is not attached to a window.
     */
    public static void hideKeyBoard(EditText editText, Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyBoard(EditText editText, Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * @param imageWidth width in pixel
     */
    public static void downloadAndShowCircularImageInImageView(final Context context, final ImageView imageView, final int imageWidth, int defId, String url, final boolean isBoarder) {
        // Decodes the default resource once and crops it to a circle of imageWidth, then shows it
        // while loading and again on failure; the downloaded image is cropped the same way with
        // the optional border. A null context, view or url returns at once and leaves the view's
        // current image.
        if (context == null || imageView == null || url == null)
            return;

        //show default image first

        Bitmap defBitmap = null;
        try {
            // A bad resource id is caught here; defBitmap then stays null, getCircularBitmap
            // returns null, and the placeholder and failure callbacks set a null bitmap, clearing
            // the view.
            defBitmap = BitmapFactory.decodeResource(context.getResources(), defId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Bitmap bitmapDef = defBitmap;

        final Bitmap defaultCircularBitmap = getCircularBitmap(bitmapDef, imageWidth, isBoarder);


        // Picasso calls these methods on the main thread, so they can set the bitmap on the view
        // directly.
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap circularBitmap = getCircularBitmap(bitmap, imageWidth, isBoarder);
                imageView.setImageBitmap(circularBitmap);

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                imageView.setImageBitmap(defaultCircularBitmap);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setImageBitmap(defaultCircularBitmap);
            }
        };

        // setTag below replaces any tag the caller had stored on this view, so views passed to
        // these loaders must not rely on their own tag.
        Picasso.with(context).load(url).into(target);

        //keep a reference to the target so it is not garbage collected
        imageView.setTag(target);
    }

    /**
     * Unlike the overload above, the placeholder is always R.drawable.default_image, decoded again
     * on every onPrepareLoad, and no border is drawn. A failed load leaves the placeholder
     * showing, and a network load brings the view to front and fades it in over 500 ms, while
     * cached loads appear at once.
     */
    public static void downloadAndShowCircularImageInImageView(final Context context, final ImageView imageView, final int imageWidth, String url) {
        if (context == null || imageView == null || url == null)
            return;

        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap circularBitmap = getCircularBitmap(bitmap, imageWidth, false);
                imageView.setImageBitmap(circularBitmap);
                imageView.bringToFront();
                //fade in
                if (from.equals(Picasso.LoadedFrom.NETWORK)) {
                    imageView.setAlpha(0f);
                    imageView.animate().setDuration(500).alpha(1f).start();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Bitmap bitmapDef = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
                Bitmap defaultCircularBitmap = getCircularBitmap(bitmapDef, imageWidth, false);
                imageView.setImageBitmap(defaultCircularBitmap);
            }
        };
        //download the image
        Picasso.with(context).load(url).into(target);

        //keep a reference to the target so it is not garbage collected
        imageView.setTag(target);
    }

    /***
     * Load song or  podcast image on imagview from given url parameter,retrive cache image if
     * already fetched from background.
     *
     * @param context  Activity context
     * @param imageview imageview reference to load the song or podcast image
     * @param url  String
     */
    public static void loadImageWithAnimation(Context context, final ImageView imageview, String url) {

        // Clears the view first so a reused view does not show its previous image while loading.
        // The bitmap is shown as delivered and brought to front, and it fades in only for network
        // loads; a failure leaves the view empty.
        if (context == null || imageview == null || url == null)
            return;
        imageview.setImageBitmap(null);
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageview.setImageBitmap(bitmap);
                imageview.bringToFront();
                if (from.equals(Picasso.LoadedFrom.NETWORK)) {
                    imageview.setAlpha(0f);
                    imageview.animate().setDuration(500).alpha(1f).start();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        //download the image
        Picasso.with(context).load(url).into(target);
        //keep a reference to the target so it is not garbage collected
        imageview.setTag(target);

    }

    /***
     * Load song or  podcast image on imagview from given url parameter,retrive cache image if
     * already fetched from background.
     *
     * @param context  Activity context
     * @param imageview imageview reference to load the song or podcast image
     * @param url  String
     */
    public static void loadImageHD(Context context, final ImageView imageview, String url) {

        // Unlike loadImageWithAnimation, the view is not cleared first, so the previous image
        // stays until the new bitmap arrives. There is no animation, and a failure keeps the old
        // image.
        if (context == null || imageview == null || url == null)
            return;

        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageview.setImageBitmap(bitmap);

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        //download the image
        Picasso.with(context).load(url).into(target);
        //keep a reference to the target so it is not garbage collected
        imageview.setTag(target);

    }

    public static void loadEventImageWithAnimation(Context context, final ImageView imageview, String url) {
        // Same as loadImageWithAnimation except that the view is not brought to front.
        if (context == null || imageview == null || url == null)
            return;
        imageview.setImageBitmap(null);
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageview.setImageBitmap(bitmap);
                if (from.equals(Picasso.LoadedFrom.NETWORK)) {
                    imageview.setAlpha(0f);
                    imageview.animate().setDuration(500).alpha(1f).start();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        //download the image
        Picasso.with(context).load(url).into(target);
        //keep a reference to the target so it is not garbage collected
        imageview.setTag(target);
    }

    /**
     * Center-crops src to a square, scales it into a targetWidth square and masks it to a circle.
     * An opaque circle is drawn first, then the image is drawn with SRC_IN so only pixels inside
     * the circle keep it. With isBoarder a 4 px stroke circle of the same radius goes on top.
     * Returns null for a null src or when any step throws an Exception; targetWidth must be
     * positive for createBitmap to succeed.
     */
    public static Bitmap getCircularBitmap(Bitmap src, int targetWidth, boolean isBoarder) throws OutOfMemoryError {
        if (src == null) return null;

        try {
            src = getSquareImage(src);

            Bitmap output = Bitmap.createBitmap(targetWidth, targetWidth,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
            final Rect desRect = new Rect(0, 0, targetWidth, targetWidth);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Integer division: for targetWidth 101 the center and radius are both 50, so the
            // circle touches the left and top edges and leaves one pixel free on the right and
            // bottom.
            canvas.drawCircle(((targetWidth) / 2), ((targetWidth) /2), targetWidth / 2, paint);
            // SRC_IN keeps the image only where the circle is opaque and takes the circle's alpha,
            // so the circle's own color never shows and everything outside stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, srcRect, desRect, paint);

            if (isBoarder) {
                // draw the circle border on bitmap
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is centered on the radius, so at the four edges half of it falls
                // outside the bitmap and is clipped, leaving about 2 px of border there.
                paint.setStrokeWidth(4);
                paint.setARGB(210, 26, 188, 156);
                canvas.drawCircle(((targetWidth) / 2), ((targetWidth) / 2), (targetWidth / 2), paint);
            }

            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Crops the central square whose side is the shorter dimension. A 400x300 image gives an x
     * offset of 400/2 - 300/2 = 50 and a 300x300 result, and a 300x400 image gets a y offset of
     * 50; a square input takes the first branch with offset 0.
     */
    private static Bitmap getSquareImage(Bitmap src) {
        if (src.getWidth() >= src.getHeight()) {
            src = Bitmap.createBitmap(
                    src,
                    src.getWidth() / 2 - src.getHeight() / 2,
                    0,
                    src.getHeight(),
                    src.getHeight()
            );
        } else {
            src = Bitmap.createBitmap(
                    src,
                    0,
                    src.getHeight() / 2 - src.getWidth() / 2,
                    src.getWidth(),
                    src.getWidth()
            );
        }
        return src;
    }

    /**
     * Same circular masking as getCircularBitmap, but at the cropped image's own size and always
     * with an opaque black 4 px border; it has no null check or exception handling, so a null src
     * throws.
     */
    public static Bitmap getBlackBoundaryCircleBitmap(Bitmap src) {
        src = getSquareImage(src);
        int targetWidth = src.getWidth();
        Bitmap output = Bitmap.createBitmap(targetWidth, targetWidth,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        final Rect desRect = new Rect(0, 0, targetWidth, targetWidth);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(((targetWidth) / 2), ((targetWidth) /2), targetWidth / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, srcRect, desRect, paint);


        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setARGB(255, 0, 0, 0);
        canvas.drawCircle(((targetWidth) / 2), ((targetWidth) / 2), (targetWidth / 2), paint);


        return output;
    }

    /**
     * Shows the toast only for an Activity context, then on a new thread logs the analytics event,
     * appends the song to SONGS_ADD_TO_QUEUE_TABLE and broadcasts the nav drawer refresh. The
     * toast appears before the insert runs, and each call starts its own thread, so songs from
     * rapid calls may be inserted in any order.
     */
    public static void addSongToQueue(final Context context, final String locatorName, final String eventType,final String locatorType, final Song song, final String playlistID, final boolean podcast, final String searchKey) {
        if (context instanceof Activity) {
            AppDialog.showToast(context, "Song added to Queue");
        }

        Thread threadAddSongToQueue = new Thread(new Runnable() {
            @Override
            public void run() {
                QueueTableDataManager queueTableDataManager = QueueTableDataManager.getInstance();
                //analytics event
                AnalyticsLogEvents.analyticsOnline(context, locatorName, eventType, locatorType, "", "", playlistID, searchKey, "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", podcast, null, null, "");
                queueTableDataManager.insertSongInToQueue(song, "SONGS_ADD_TO_QUEUE_TABLE");

                context.sendBroadcast(new Intent(Utils.BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST));
            }
        });
        threadAddSongToQueue.start();
    }

    /**
     * Clearing affects every holder of the shared list, not just the current caller.
     */
    public static void clearRecentlyPlayedSongs(){
        if(playedSongsList != null)
            playedSongsList.clear();
    }
    /**
     * Runs on a new thread in one of two modes. With playAllSong, it empties the queue,
     * add-to-queue and repeat tables, rebuilds the shuffle table when shuffle is on, and writes
     * songs from songIndex onward into QUEUE_SONG and every valid song into the repeat table.
     * Premium-only songs are skipped unless the subscription flag is set. Otherwise songs from
     * songIndex onward are appended to SONGS_ADD_TO_QUEUE_TABLE; the toast shows only in that
     * mode, for an Activity context.
     */
    public static void playSongListAndAddToQueue(final Context context, final ArrayList <Song> songList, final int songIndex, final String sourceScreen, final boolean playAllSong) {
        if (context instanceof Activity && !playAllSong) {
            AppDialog.showToast(context, "Songs added to Queue");
        }
        Thread threadPlaySongListAndAddToQueue = new Thread(new Runnable() {

            // Kept as fields of the Runnable so the loop can track, across iterations, how many
            // songs were queued and whether playback was already requested.
            private int numOfSongsAdded = 0;
            private boolean isPlayBroadcastSent = false;

            @Override
            public void run() {
                QueueTableDataManager queueTableDataManager = QueueTableDataManager.getInstance();

                if (playAllSong) {
                    // sourceScreen must not be null; an empty string keeps both the played-songs
                    // history and each song's existing source screen.
                    if (!sourceScreen.isEmpty()) {
                        clearRecentlyPlayedSongs();
                    }
                    // delete previous songs of the queue song table (play all songs case)
                    queueTableDataManager.deleteSongsQueueTableData("QUEUE_SONG");
                    // delete previous songs add to queue table
                    queueTableDataManager.deleteSongsQueueTableData("SONGS_ADD_TO_QUEUE_TABLE");
                    //delete previous songs of repeat songs table
                    queueTableDataManager.deleteSongsQueueTableData("SONGS_QUEUE_REPEAT_TABLE");

                    //check if list is on shuffle
                    if (Prefs.getBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false)) {
                        // shuffleList sends BR_ACTION_PLAY_ALL_ALBUM itself, and the in-loop
                        // broadcast below checks the same preference, so playback is requested at
                        // most once per call.
                        shuffleList(context, queueTableDataManager, songList, true);
                    }


                    try {
                        if (songList != null && songList.size() > 0) {
                            for (int i = 0; i < songList.size(); i++) {

                                // Null songs and songs without an id are skipped, but i still
                                // advances, so songIndex counts positions in the original list
                                // including skipped entries.
                                if (songList.get(i) != null && songList.get(i).getSongID() != null && !songList.get(i).getSongID().isEmpty()) {

                                    if (!sourceScreen.isEmpty())
                                        songList.get(i).setSourceScreen(sourceScreen);

                                    // Example: five songs with songIndex 2 put songs 2, 3 and 4
                                    // into QUEUE_SONG, while songs 0 to 4 all go into the repeat
                                    // table, each subject to the premium check.
                                    if (i >= (songIndex)) {
                                        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                                            queueTableDataManager.insertSongInToQueue(songList.get(i), "QUEUE_SONG");
                                            numOfSongsAdded++;
                                        } else if (!songList.get(i).isPremiumOnly()) {
                                            queueTableDataManager.insertSongInToQueue(songList.get(i), "QUEUE_SONG");
                                            numOfSongsAdded++;
                                        }

                                    }

                                    if (songList.size() > 0) {
                                        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                                            queueTableDataManager.insertSongInToQueue(songList.get(i), "SONGS_QUEUE_REPEAT_TABLE");
                                        } else if (!songList.get(i).isPremiumOnly()) {
                                            queueTableDataManager.insertSongInToQueue(songList.get(i), "SONGS_QUEUE_REPEAT_TABLE");
                                        }
                                    }
                                }

                                // Playback starts as soon as the first song is in the queue,
                                // without waiting for the rest of the inserts. It is started once.
                                if (numOfSongsAdded == 1 && !isPlayBroadcastSent && !Prefs.getBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false)) {
                                    // The count is checked after every index and stays at 1 while
                                    // later songs are skipped, so without this flag the broadcast
                                    // would be sent again for each skipped entry.
                                    isPlayBroadcastSent = true;
                                    Intent intent = new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM);
                                    context.sendBroadcast(intent);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // An exception stops the remaining inserts; songs already written stay in
                        // their tables.
                        e.printStackTrace();
                    }
                } else {
                    // A songIndex at or past the end of the list adds nothing, but the refresh
                    // broadcast is still sent.
                    for (int i = (songIndex); i < songList.size(); i++) {
                        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                            queueTableDataManager.insertSongInToQueue(songList.get(i), "SONGS_ADD_TO_QUEUE_TABLE");
                        } else if (!songList.get(i).isPremiumOnly()) {
                            queueTableDataManager.insertSongInToQueue(songList.get(i), "SONGS_ADD_TO_QUEUE_TABLE");
                        }

                    }
                    context.sendBroadcast(new Intent(Utils.BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST));
                }
            }
        });
        threadPlaySongListAndAddToQueue.start();
    }

    /**
     * Rebuilds SONGS_QUEUE_SHUFFLE_TABLE from a shuffled copy of the whole list, ignoring any
     * start index. Null entries are left out, and so are premium-only songs unless the
     * subscription flag is set. With playAllSong it then broadcasts BR_ACTION_PLAY_ALL_ALBUM.
     */
    public static void shuffleList(Context context, QueueTableDataManager queueTableDataManager, ArrayList <Song> songList, boolean playAllSong) {
        // Shuffling a copy leaves the caller's list in order, which playSongListAndAddToQueue then
        // inserts into QUEUE_SONG as given.
        ArrayList <Song> shuffleList = new ArrayList <>(songList);
        queueTableDataManager.deleteSongsQueueTableData("SONGS_QUEUE_SHUFFLE_TABLE");
        Collections.shuffle(shuffleList);

        for (int i = 0; i < shuffleList.size(); i++) {
            if(shuffleList.get(i) != null){
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    queueTableDataManager.insertSongInToQueue(shuffleList.get(i), "SONGS_QUEUE_SHUFFLE_TABLE");
                } else if (!shuffleList.get(i).isPremiumOnly()) {
                    queueTableDataManager.insertSongInToQueue(shuffleList.get(i), "SONGS_QUEUE_SHUFFLE_TABLE");
                }

            }

        }

        if (playAllSong) {
            context.sendBroadcast(new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM));
        }
    }

    /**
     * Appends the whole list to QUEUE_SONG without clearing the table or filtering premium songs,
     * and updates each song's stored source screen. After the loop it requests playback and resets
     * MusicService.FETCHING_RECOMMENDATIONS, so playback starts only once all inserts are done.
     */
    public static void playFirstSongFromListAndAddListToQueue(final Context context, final ArrayList <Song> songList) {
        if (context instanceof Activity) {
            AppDialog.showToast(context, "Songs added to Queue");
        }
        Thread threadAddToQueue = new Thread(new Runnable() {
            @Override
            public void run() {
                QueueTableDataManager queueTableDataManager = QueueTableDataManager.getInstance();
                for (int i = 0; i < songList.size(); i++) {
                    queueTableDataManager.insertSongInToQueue(songList.get(i), "QUEUE_SONG");
                    queueTableDataManager.updateSongSourceScreen(songList.get(i));
                }

                context.sendBroadcast(new Intent(Utils.BR_ACTION_PLAY_ALL_ALBUM));
                MusicService.FETCHING_RECOMMENDATIONS = false;
            }
        });
        threadAddToQueue.start();
    }

    /**
     * Keeps src's size, masks it to a rounded rectangle and strokes a border in color over the
     * edge. roundPx and borderWidth arrive in dp and are converted to pixels here, so 8 dp on a
     * density of 2.0 becomes a 16 px corner radius. The white fill only supplies the mask's alpha
     * for SRC_IN.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap src, int color, int roundPx, int borderWidth, Context context) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, context.getResources().getDisplayMetrics());
        roundPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, roundPx, context.getResources().getDisplayMetrics());

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);


        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on the bitmap edge, so only about half of the border width lies
        // inside the image.
        paint.setStrokeWidth(borderWidth);
        RectF rectBorder = new RectF(rect);
        canvas.drawRoundRect(rectBorder, roundPx, roundPx, paint);


        return output;
    }

    /**
     * milliseconds convert into standard time format HH:MM:SS if total seek time of song greater than of equals 1 hour
     * Milliseconds convert to standard time format MM:SS if total seek time of song less than one hour
     *
     * @return String in HH:MM:SS format , or in MM:SS
     */

    public static String getTotalSeekTime(int milliSeconds) {
        // Example: 3,725,000 ms is 1 hour with 125,000 ms left, which makes 2 minutes and 5
        // seconds, so 01:02:05; 125,000 ms alone formats as 02:05. Leftover milliseconds are
        // truncated, and a negative input gives negative fields, such as 00:-5 for -5,000.
        int hours = milliSeconds / HOUR;
        int minutes = (milliSeconds % HOUR) / MINUTE;
        int seconds = ((milliSeconds % HOUR) % MINUTE) / SECOND;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    public static String getPlayedSongProgress(MediaPlayer player) {
        // The percentage is cast to double before dividing, so 45 becomes 0.45; String.format uses
        // the default locale, which may print a comma as the decimal separator.
        return String .format("%.2f",(double)MediaPlayerUtilities.getSongPlayedPercentage(player)/100);
    }

    /**
     * milliseconds convert into standard time format HH:MM:SS if total seek time of song greater than of equals 1 hour
     * Milliseconds convert to standard time format MM:SS if total seek time of song less than one hour
     *
     * @return String in HH:MM:SS format , or in MM:SS
     * @see Utils#getTotalSeekTime(int milliSeconds)
     */
    public static String getCurrentSeekTime(int milliSeconds) {
        // Same arithmetic as getTotalSeekTime, but any negative input ends up as 00:00, because
        // hours is never positive then and minutes or seconds are negative or both zero.
        int hours = milliSeconds / HOUR;
        int minutes = (milliSeconds % HOUR) / MINUTE;
        int seconds = ((milliSeconds % HOUR) % MINUTE) / SECOND;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else if(minutes>=0&&seconds>=0) {
            return String.format("%02d:%02d", minutes, seconds);
        }else {
            return "00:00";
        }
    }

    /**
     * return the index of the song from given list of songID
     *
     * @param songList list of songs
     * @param songId   songID string
     * @return if song found in list return index of that found song otherwise  return 0
     */
    private static int getSongIndexFromList(ArrayList <Song> songList, String songId) {

        // Returns the first index whose songID matches ignoring case; a missing song also gives 0,
        // so callers cannot tell no match from the first song. Every songID checked must be
        // non-null.
        if (songList != null) {
            for (int i = 0; i < songList.size(); i++) {
                if (songList.get(i).songID.equalsIgnoreCase(songId)) {
                    return i;
                }
            }

        }
        return 0;
    }


    /**
     * sort the given list of songs by percentage of song played.
     * Song with high percentage played add at front of the list
     *
     * @param songArrayList list of songs
     */
    public static ArrayList <Song> sortSongsByPlayedProgress(ArrayList <Song> songArrayList) {
        // Sorts the given list in place in descending order of played progress and returns the
        // same list; Collections.sort is stable, so songs with equal progress keep their relative
        // order.
        Collections.sort(songArrayList, new Comparator <Song>() {
            @Override
            public int compare(Song s1, Song s2) {
                if (s1.getSongPlayedProgress() < s2.getSongPlayedProgress()) {
                    return 1;
                } else if (s1.getSongPlayedProgress() > s2.getSongPlayedProgress()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return songArrayList;
    }


    public static boolean isDeviceIdFileExist(String folderName) {
        // Checks a fixed hidden folder on external storage, whatever folderName is. If mkdirs
        // creates it, the folder was absent and false is returned; otherwise the result is true
        // when the listing has at least one entry. When creation fails, for example without
        // storage permission, list returns null and the result is false.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Patari" + File.separator + ".Patari");
        boolean isDirCreated = dir.mkdirs();
        if (isDirCreated) {
            return false;
        }
        boolean res = false;
        String[] files = dir.list();
        if (files != null && files.length > 0) {
            File file = new File(dir, files[0]);
            res = file.exists();
        }

        return res;
    }

    /**
     * Writes data as the whole content of deviceId.txt in that same folder, creating folders and
     * the file as needed and replacing earlier content. Closing the writer flushes its buffered
     * text into the stream; an IOException is only logged, so callers get no failure signal.
     */
    public static void writeToFile(String data, Context context) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Patari" + File.separator + ".Patari" + File.separator + "deviceId.txt");
            file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            try {
                outputStreamWriter.append(data);
                outputStreamWriter.close();
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Precondition: the folder must exist and hold at least one entry, as isDeviceIdFileExist
     * checks. The first listed entry is read, and listing order is not guaranteed. Lines are
     * joined without separators, and an IOException gives an empty string.
     */
    public static String readFromFile(Context context) {

        String ret = "";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Patari" + File.separator + ".Patari");
        String[] files = dir.list();
        File file = new File(dir, files[0]);
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            ret = sb.toString();
            br.close();

        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Packs the UUID's 128 bits into 16 bytes and Base64-encodes them. That gives 24 characters
     * ending in two '=' signs, and Base64.DEFAULT adds a trailing newline. Dropping the last two
     * characters therefore leaves 22 characters followed by one '='.
     */
    public static String getPlaySessionID() {
        UUID uuid = UUID.randomUUID();

        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        String encodedString = Base64.encodeToString(bb.array(), Base64.DEFAULT);
        String playSessionID = encodedString.substring(0, encodedString.length() - 2);
        Log.e("Transaction ID", playSessionID);
        return playSessionID;
    }

    public static String  getDualColorString() {
        // Remaining time of the audio ad player (duration minus position), wrapped in an HTML font
        // tag for a text view that renders HTML; MusicService.getInstance() and its playerAudioAds
        // must both be set.
        String completeTime = Utils.getTotalSeekTime(MusicService.getInstance().playerAudioAds.getDuration() - MusicService.getInstance().playerAudioAds.getCurrentPosition());
        return "<font color=#1abc9c>" + completeTime + "</font>";
    }

    /**
     * remove premium songs from list start from given startIndex
     *
     * @return list of songs which has isPremium false
     */
    public static ArrayList <Song> filterPremiumSongs(ArrayList <Song> songArrayList, int startIndex) {
        // Returns a new list and leaves the input untouched; entries before startIndex are dropped
        // along with premium-only ones, so startIndex 2 on [a, b, c (premium), d] gives [d].
        ArrayList <Song> tempSongArrayList = new ArrayList <>();
        for (int i = startIndex; i < songArrayList.size(); i++) {
            if (!songArrayList.get(i).isPremiumOnly()) {
                tempSongArrayList.add(songArrayList.get(i));
            }
        }
        return tempSongArrayList;
    }

    public static String getAlbumThumb(String albumThumbs, boolean isAlbumSong) {
        String finalImage = albumThumbs;
        // With a comma, album songs take the second part and others the first; for example "a,b"
        // gives "b" for an album song. If the chosen part is empty the input comes back, so ",big"
        // with isAlbumSong false returns ",big". "small," with isAlbumSong true splits to one
        // element, so index 1 throws, is caught, and "small," is returned.
        if (albumThumbs.contains(",")) {
            try {
                if (isAlbumSong) {
                    finalImage = albumThumbs.split(",")[1];
                } else {
                    finalImage = albumThumbs.split(",")[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (finalImage.isEmpty())
            finalImage = albumThumbs;
        else
            albumThumbs = finalImage;

        return albumThumbs;
    }

    public static boolean isSongSaved(Context context, Song song) {
        boolean isSongSaved = false;

        // A song counts as saved only when both its audio file and its manifest, each named by
        // song id, exist in their external folders; a null song gives false.
        isSongSaved = song != null && new File(context.getExternalFilesDir(ACTUAL_SONG_FOLDER_NAME) + File.separator + song.getSongID()).exists() && new File(context.getExternalFilesDir(ACTUAL_MANIFEST_FOLDER_NAME) + File.separator + song.getSongID()).exists();


        return isSongSaved;
    }

    public static boolean isSongAvailable(Context context, Song song) {
        // Checks the audio file alone; isSongManifestAvailable checks the manifest, and
        // isSongSaved requires both.
        return new File(context.getExternalFilesDir(ACTUAL_SONG_FOLDER_NAME) + File.separator + song.getSongID()).exists();
    }

    public static boolean isSongManifestAvailable(Context context, Song song) {
        return new File(context.getExternalFilesDir(ACTUAL_MANIFEST_FOLDER_NAME) + File.separator + song.getSongID()).exists();
    }

    public static File fileDirectory(Context context, String directoryName) {
        // Concatenation turns a null from getExternalFilesDir into the path "null", so the
        // returned File is never null; mkdirs creates the folder when missing and does nothing
        // when it already exists.
        File file = new File("" + context.getExternalFilesDir(directoryName));
        file.mkdirs();
        return file;
    }

    public static File file(Context context, String directoryName, String fileName) {
        // Builds the path only and creates nothing on disk; a null folder from getExternalFilesDir
        // becomes "null" in the path, as in fileDirectory.
        return new File("" + context.getExternalFilesDir(directoryName) + File.separator + fileName);
    }

    public static void addRecentlyPlayedData(Context context, String itemID, int itemType, String imagePath, String title, String subTitle) {

        // Deletes any existing row for the same id and type before inserting a fresh one, so
        // repeated plays leave a single entry for that item.
        HomeItem homeItem = RecentlyPlayedTableDataManager.getInstance().findRecentlyPlayedItem(itemID, itemType + "");
        if (homeItem == null) {
            insertRecentlyPlayedData(context, itemID, itemType, imagePath, title, subTitle);
        } else {
            RecentlyPlayedTableDataManager.getInstance().deleteHomeItem(homeItem.getId());
            insertRecentlyPlayedData(context, itemID, itemType, imagePath, title, subTitle);
        }
    }

    private static void insertRecentlyPlayedData(Context context, String itemID, int itemType, String imagePath, String title, String subTitle) {

        // Wraps one tile at index 0 in a HomeItem titled Recently Played at section 1. If
        // getRecentlyPlayedList(false, null) already holds exactly 10 tiles, the row with the id
        // that call returns is deleted first. After the insert, TAG_UPDATE_RECENTLY_PLAYED is
        // broadcast with the id and with the type as a string.
        HomeItem homeItem = new HomeItem();
        homeItem.set_id("");
        homeItem.setSectionIndex(1);
        homeItem.setTitle("Recently Played");

        HomeTiles homeTiles = new HomeTiles();
        homeTiles.set_id("");
        homeTiles.setItemID(itemID);
        homeTiles.setType(itemType);
        homeTiles.setItemIndex(0);
        homeTiles.setImagePath(imagePath);
        homeTiles.setTitle(title);
        homeTiles.setSubTitle(subTitle);

        ArrayList <HomeTiles> tilesArrayList = new ArrayList <>();
        tilesArrayList.add(homeTiles);
        homeItem.setTiles(tilesArrayList);

        if (RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, null) != null
                && RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, null).getTiles() != null
                && RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, null).getTiles().size() == 10) {
            RecentlyPlayedTableDataManager.getInstance().deleteHomeItem(RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, null).getId());
        }

        RecentlyPlayedTableDataManager.getInstance().insertSongInToQueue(homeItem);
        context.sendBroadcast(new Intent("TAG_UPDATE_RECENTLY_PLAYED")
                .putExtra("itemId", itemID)
                .putExtra("itemType", "" + itemType));
    }

    public static void addRecentlySearchData(Context context, String itemID, int itemType, String itemData) {

        // Same delete-then-insert pattern as addRecentlyPlayedData, but matched by item id alone,
        // so the same id with another type replaces the earlier entry.
        RecentSearch recentSearch = RecentlySearchTableDataManager.getInstance().findRecentlySearchItem(itemID);
        if (recentSearch == null) {
            insertRecentlySearchData(context, itemID, itemType, itemData);
        } else {
            RecentlySearchTableDataManager.getInstance().deleteRecentlySearchItem(recentSearch.get_id());
            insertRecentlySearchData(context, itemID, itemType, itemData);
        }
    }

    private static void insertRecentlySearchData(Context context, String itemID, int itemType, String itemData) {

        // Caps the list at 8: when getRecentlySearchList returns exactly 8 entries, its last entry
        // is deleted before the insert. Only a count of exactly 8 triggers the delete.
        // TAG_UPDATE_RECENTLY_SEARCH is then broadcast with the id and type.
        RecentSearch recentSearch = new RecentSearch();
        recentSearch.setItemId(itemID);
        recentSearch.setType(itemType);
        recentSearch.setItemData(itemData);

        ArrayList <RecentSearch> arrayList = RecentlySearchTableDataManager.getInstance().getRecentlySearchList();
        if (arrayList != null && arrayList.size() > 0
                && arrayList.size() == 8) {
            RecentlySearchTableDataManager.getInstance().deleteRecentlySearchItem(arrayList.get(arrayList.size() - 1).get_id());
        }

        RecentlySearchTableDataManager.getInstance().insertSongInToQueue(recentSearch);
        context.sendBroadcast(new Intent("TAG_UPDATE_RECENTLY_SEARCH")
                .putExtra("itemId", itemID)
                .putExtra("itemType", "" + itemType));
    }

    public static boolean isSkipLimitsGracePeriodAvailable(Context context) {
        // True when a nonzero SKIP_LIMITS_GRACE_DAYS is stored and exceeds the whole days since
        // the stored sign-up time; a missing key reads as 0 and gives false. Example: 7 grace days
        // and a sign-up 3.5 days ago give 3 days, and 7 > 3 is true; from day 7 it is false. A
        // parse failure gives false.
        boolean isAvailable = false;
        try {
            // The pattern has no fraction or zone fields, so parse reads only up to the seconds,
            // ignores the rest of the string and treats the time as local.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date date1 = simpleDateFormat.parse(Prefs.getString(context, "USER_SIGN_UP_DATE", "2020-12-14T00:00:00.000Z"));
                Date date2 = new Date();
                long difference = date2.getTime() - date1.getTime();
                // Integer division truncates to whole days; a sign-up time in the future gives
                // zero or a negative value, which any positive grace count exceeds.
                long differenceDates = difference / (24 * 60 * 60 * 1000);
                return Prefs.getInt(context, "SKIP_LIMITS_GRACE_DAYS", 0) != 0 && (Prefs.getInt(context, "SKIP_LIMITS_GRACE_DAYS", 1) > differenceDates);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }
}
