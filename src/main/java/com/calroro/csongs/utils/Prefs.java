package com.calroro.csongs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one SharedPreferences file. Any Context works (activity, service or
 * application context), from any thread. Saves are applied at once in memory, so a read right after
 * a save sees the new value.
 */
public class Prefs {

    private static final String KEY_TRENDING_LIST_ITEMS = "KEY_TRENDING_LIST_ITEMS";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    /**
     * The raw reply of the last home sections request, or "" when none was cached.
     */
    public static String getTrendingListItems(Context context) {
        return getString(context, KEY_TRENDING_LIST_ITEMS, "");
    }

    public static void setTrendingListItems(String json, Context context) {
        saveString(context, KEY_TRENDING_LIST_ITEMS, json);
    }
}
