/*
 * Flat, Serializable record for one result entry that can carry song, album, artist and playlist
 * values side by side, with category and genre as extra text. Every text field starts as an empty
 * string and has only a getter; isPremiumOnly is the only value with a setter. Unlike Song's
 * getters, these return the fields exactly as stored, with no null replacement.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;

public class TopResult implements Serializable {

    /**
     * The empty defaults mean getters return an empty string rather than null for any field nobody
     * set.
     */
    private String category = "";
    private String songPlays = "";
    private String songID = "";
    private String songShortName = "";
    private String stream = "";
    private String albumID = "";
    private String albumName = "";
    private String albumThumbBig = "";
    private String albumThumb = "";
    private String artistThumb = "";
    private String artistID = "";
    private String songName = "";
    private String songSlug = "";
    private String genre = "";
    private String artistName = "";
    private String rightholderid = "";
    private String sas = "";
    private String songPath = "";
    private String added_by = "";
    private String _id = "";
    private String playlistID = "";
    private String playlistTag = "";
    private String name = "";
    private String playlistName = "";
    private String thumb = "";
    private String playlistThumb = "";

    /**
     * A public field that also has an accessor pair, so it can be changed either way; it defaults
     * to false.
     */
    public boolean isPremiumOnly;

    public String getCategory() {
        return category;
    }

    public String getSongPlays() {
        return songPlays;
    }

    /**
     * Returned as stored, with no fallback to sas or songPath like the one in
     * Song.getSongPlaybackUrl.
     */
    public String getStream() {
        return stream;
    }

    public boolean isPremiumOnly() {
        return isPremiumOnly;
    }

    public void setPremiumOnly(boolean premiumOnly) {
        isPremiumOnly = premiumOnly;
    }

    public String getSongID() {
        return songID;
    }

    public String getAlbumID() {
        return albumID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumThumbBig() {
        return albumThumbBig;
    }

    public String getAlbumThumb() {
        return albumThumb;
    }

    public String getArtistThumb() {
        return artistThumb;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongSlug() {
        return songSlug;
    }

    public String getGenre() {
        return genre;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getRightholderid() {
        return rightholderid;
    }

    public String getSas() {
        return sas;
    }

    public String getSongPath() {
        return songPath;
    }

    public String getAdded_by() {
        return added_by;
    }

    public String getSongShortName() {
        return songShortName;
    }

    public String get_id() {
        return _id;
    }

    public String getPlaylistID() {
        return playlistID;
    }

    public String getPlaylistTag() {
        return playlistTag;
    }

    public String getName() {
        return name;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPlaylistThumb() {
        return playlistThumb;
    }

}
