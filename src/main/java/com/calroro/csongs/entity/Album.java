/*
 * Public data holder for an album with its artist, artwork paths, year, language and genre lists,
 * and songs.
 */
package com.calroro.csongs.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Album {

    public String albumID;
    public String artistID;
    public String artistName;
    /**
     * Each annotated key matches its field name exactly, so renaming the field does not change the
     * JSON key.
     */
    @SerializedName("albumName")
    public String albumName;
    @SerializedName("albumThumb")
    public String albumThumb;
    @SerializedName("albumThumbBig")
    public String albumThumbBig;
    @SerializedName("albumThumbOriginal")
    public String albumThumbOriginal;
    @SerializedName("albumYear")
    public String albumYear;
    public List<String> albumLanguages = null;
    public List<String> albumGenres = null;
    @SerializedName("published")
    public boolean published;
    @SerializedName("songs")
    public ArrayList<Song> songs;
    @SerializedName("addedBy")
    public String addedBy;
    public String _id;

    @SerializedName("albumSlug")
    private String albumSlug;

    /**
     * Replaces a null slug with an empty string and stores it, so callers never receive null from
     * here.
     */
    public String getAlbumSlug() {
        if (albumSlug == null)
            albumSlug = "";
        return albumSlug;
    }

    public void setAlbumSlug(String albumSlug) {
        this.albumSlug = albumSlug;
    }
}
