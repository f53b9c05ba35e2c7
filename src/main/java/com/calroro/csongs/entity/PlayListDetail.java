/*
 * Holds a playlist's share id, id, name, songs, description, thumbnails and creation date, with
 * Gson mapping the annotated fields from their JSON keys. The no-argument constructor leaves every
 * field null. The four-argument constructor fills only the share id, id, name and songs. getSongs
 * replaces a null list with an empty one on first call, so callers can iterate over it or add to
 * it without checking for null.
 */
package com.calroro.csongs.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayListDetail {
    private String creationDate;

    public String getCreationDate() {
        return creationDate;
    }

    public PlayListDetail() {

    }

    /**
     * Stores the songs list as passed, without copying it; if null is passed, getSongs swaps it
     * for an empty list later.
     */
    public PlayListDetail(
            String shareId,
            String id,
            String name,
            ArrayList<Song> songs) {
        this.shareId = shareId;
        _id = id;
        this.name = name;
        this.songs =songs;
    }

    /**
     * shareId and creationDate carry no SerializedName annotation, so Gson matches them by their
     * Java field names.
     */
    private String shareId;
    @SerializedName("_id")
    private String _id;
    @SerializedName("name")
    private String name;
    @SerializedName("songs")
    private ArrayList<Song> songs;

    @SerializedName("description")
    private String description;
    @SerializedName("thumbBig")
    private String thumbBig;
    @SerializedName("thumb")
    private String thumb;

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Song> getSongs() {
        // The new list is stored in the field, so later calls, and any additions made through the
        // returned list, all see the same list; calling setSongs(null) brings this path back.
        if (songs==null){
            songs = new ArrayList<>();
        }
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbBig() {
        return thumbBig;
    }

    public void setThumbBig(String thumbBig) {
        this.thumbBig = thumbBig;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

}
