/*
 * Holds a list of audio ad records together with a track-count setting and a popup flag.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class AudioAd {
    /**
     * Starts at 0; this class only stores the value and does not interpret it.
     */
    private int showAfterTracks=0;
    private ArrayList<AdData> audioAdData;
    private boolean isPopupVisible = false;
    public boolean isPopupVisible() {
        return isPopupVisible;
    }

    public void setPopupVisible(boolean popupVisible) {
        isPopupVisible = popupVisible;
    }

    public int getShowAfterTracks() {
        return showAfterTracks;
    }

    public void setShowAfterTracks(int showAfterTracks) {
        this.showAfterTracks = showAfterTracks;
    }

    public ArrayList<AdData> getAudioAdData() {
        return audioAdData;
    }

    /**
     * Keeps the caller's list itself rather than a copy; the getter returns null until this is
     * called.
     */
    public void setAudioAdData(ArrayList<AdData> audioAdData) {
        this.audioAdData = audioAdData;
    }
}
