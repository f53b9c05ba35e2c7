/*
 * Bundles a song with a description and a thumbnail string; all three start null. The song field
 * is package-private and can also be read and replaced through getSong and setSong.
 */
package com.calroro.csongs.entity;

public class PodcastNewArrival {
    private String description;
    private String songThumb;
    Song song;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSongThumb() {
        return songThumb;
    }

    public void setSongThumb(String songThumb) {
        this.songThumb = songThumb;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

}
