package com.calroro.csongs.app;

import android.app.Application;
import android.content.Context;

import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

/**
 * The application: creates the analytics clients that the screens share and keeps the app
 * context for code that has none (DatabaseHelper).
 */
public class PatariApplication extends Application {

    private static final String MIXPANEL_TOKEN = "00000000000000000000000000000000";

    public static Tracker tracker;
    public static MixpanelAPI mixpanel;
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * The user's favourite song ids and songs. Both stay null until MainActivity.getFavouriteSongsList
     * (or the favourites screen) has loaded them, and every reader checks for null.
     */
    public static ArrayList<String> mFavouriteSongsIDs = null;
    public static ArrayList<Song> mFavouriteSongsList = null;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        tracker = GoogleAnalytics.getInstance(this).newTracker(Utils.GOOGLE_ANALYTICS_TRACKER_ID);
        mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
