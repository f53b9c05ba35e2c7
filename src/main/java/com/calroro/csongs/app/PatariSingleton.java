/*
 * Keeps one lazily created, application-wide holder for a shared MediaPlayer. The holder is built
 * on the first getInstance call. The player is created on the first getMediaPlayer call unless
 * setMediaPlayer supplied one earlier.
 */
package com.calroro.csongs.app;

import android.media.MediaPlayer;

import com.calroro.csongs.entity.HomeItem;

import java.util.ArrayList;

/**
 * Singleton class holding application-wide data, e.g. the player's media player.
 */
public class PatariSingleton {
    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static PatariSingleton instance;
    public MediaPlayer mediaPlayer;
    private ArrayList<HomeItem> homeItemsList;

    private PatariSingleton() {
        // no-op private constructor
    }

    public static PatariSingleton getInstance() {
        if (instance == null) {
            instance = new PatariSingleton();
        }
        return instance;
    }

    public MediaPlayer getMediaPlayer() {

        // A null player, whether from the start or from setMediaPlayer(null), is replaced by a new
        // one on the next call.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // Requests garbage collection on every call, before the player is returned.
        System.gc();
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
}
