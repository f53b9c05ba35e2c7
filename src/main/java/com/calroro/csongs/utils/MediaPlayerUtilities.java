package com.calroro.csongs.utils;

import android.media.MediaPlayer;

public class MediaPlayerUtilities {

    /**
     * How much of the current track has played, from 0 to 100. A null player, an unknown
     * duration or a player in a state that cannot report its position gives 0.
     */
    public static int getSongPlayedPercentage(MediaPlayer player) {
        if (player == null) {
            return 0;
        }
        try {
            long duration = player.getDuration();
            if (duration <= 0) {
                return 0;
            }
            long percentage = player.getCurrentPosition() * 100L / duration;
            return (int) Math.max(0, Math.min(100, percentage));
        } catch (IllegalStateException e) {
            return 0;
        }
    }
}
