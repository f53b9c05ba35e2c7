package com.calroro.csongs.callbacks;

import android.media.MediaPlayer;

import com.calroro.csongs.entity.Song;

/**
 * This interface gives implementing classes updates of music playing states
 * */

public interface OnMusicUpdateListener {

    /**
     * Started also passes the song that began; progress and ended pass only the player.
     */
    void onMusicStarted(MediaPlayer mediaPlayer, Song currentSong);

    void onMusicProgressUpdate(MediaPlayer mediaPlayer);

    void onMusicEnded(MediaPlayer mediaPlayer);

    void onPlayerIconChanged(int iconResId, String name);

    void onPrepared(Song currentSong);

}
