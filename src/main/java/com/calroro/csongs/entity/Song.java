package com.calroro.csongs.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Song implements Serializable {
    /**
     * Keeps Java serialization able to read Song objects written before the class changed;
     * changing the value makes those old objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2585217742395148035L;
    /**
     * Public constant; nothing in this class reads it.
     */
    public static final String KEY = "Song";

    public int id = 0;
    @SerializedName("artistSlug")
    private String artistSlug;
    @SerializedName("albumSlug")
    private String albumSlug;
    @SerializedName("songSlug")
    private String songSlug;
    @SerializedName("isPublic")
    private boolean isPublic = false;
    private boolean published;
    private boolean recommended = false;
    @SerializedName("artistName")
    public String artistName = "";
    /**
     * These fields start empty, so an empty check can tell that they were never set.
     */
    @SerializedName("artistID")
    public String artistID = "";
    @SerializedName("albumName")
    public String albumName = "";
    @SerializedName("albumYear")
    public String albumYear = "";
    @SerializedName("albumID")
    public String albumID = "";
    @SerializedName("albumThumb")
    public String albumThumb = "";
    public String albumThumbBig = "";
    /**
     * Private, with a getter and no setter, so nothing in this class writes it after construction;
     * it stays empty unless deserialization fills it.
     */
    @SerializedName("artistThumbBig")
    private String artistThumbBig = "";
    @SerializedName("songID")
    public String songID = "";
    @SerializedName("songName")
    public String songName = "";
    /**
     * In getSongPlaybackUrl this is the last-resort path appended to the base URL.
     */
    @SerializedName("songPath")
    private String songPath;
    @SerializedName("stream")
    private String stream;
    @SerializedName("sas")
    private String sas;
    @SerializedName("featuredArtists")
    public ArrayList<FeaturedArtists> featuredArtists;
    public int sortNo = 0;
    public boolean isFavourite = false;
    private String songComposer = "Ali zaafar";
    private String addedBy;
    public String rightHolderId;
    private String songShares;
    private String songTweets;
    private String songRating;
    private String songPlays;
    @SerializedName("itemIndex")
    public int itemIndex;
    public boolean isPremiumOnly;
    private int songPlayedProgress = 0;
    private String sourceScreen = "";

    public String getAlbumThumbBig() {
        return albumThumbBig;
    }

    public void setAlbumThumbBig(String albumThumbBig) {
        this.albumThumbBig = albumThumbBig;
    }

    public boolean isPremiumOnly() {
        return isPremiumOnly;
    }

    public void setPremiumOnly(boolean premiumOnly) {
        isPremiumOnly = premiumOnly;
    }

    public String getSourceScreen() {
        return sourceScreen;
    }

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }


    public int getSongPlayedProgress() {
        return songPlayedProgress;
    }

    public void setSongPlayedProgress(int songPlayedProgress) {
        this.songPlayedProgress = songPlayedProgress;
    }

    public boolean isPublic() {
        return isPublic;
    }


    /**
     * Stores an empty string in place of null, so later reads and the length checks in
     * getSongPlaybackUrl never see null; the slug, sas and songPath getters below work the same
     * way.
     */
    public String getStream() {
        if (stream == null) {
            stream = "";
        }
        return stream;
    }

    public String getSongSlug() {
        if (songSlug == null) {
            songSlug = "";

        }
        return songSlug;
    }

    public String getAlbumSlug() {
        if (albumSlug == null) {
            albumSlug = "";
        }
        return albumSlug;
    }

    public String getArtistSlug() {
        if (artistSlug == null) {
            artistSlug = "";

        }
        return artistSlug;
    }

    public String getSas() {
        if (sas == null) {
            sas = "";

        }
        return sas;
    }

    /**
     * Creates and stores an empty list when none is set, so items a caller adds to the returned
     * list stay on this song.
     */
    public ArrayList<FeaturedArtists> getFeaturedArtists() {
        if (featuredArtists == null) {
            featuredArtists = new ArrayList<>();
        }
        return featuredArtists;
    }

    public String getSongPath() {
        if (songPath == null) {
            songPath = "";

        }
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    /**
     * Accepts null; the next getStream call turns it back into an empty string.
     */
    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setSas(String sas) {
        this.sas = sas;
    }

    /**
     * Takes stream, then sas, then the base URL plus songPath, each only when the earlier ones
     * have length 0. With stream empty and sas set, it returns sas. With both empty and songPath
     * "a/b.mp3", it returns the base URL followed by a/b.mp3; if songPath is also empty, it
     * returns the bare base URL.
     */
    public String getSongPlaybackUrl() {
        return getStream().length() != 0 ? getStream() : (getSas().length() != 0 ? getSas() : ("https://patarimedia.blob.core.windows.net/patari/" + getSongPath()));
    }

    /**
     * Gson uses this no-argument constructor when it exists, so keys missing from the JSON keep
     * the field initializers' defaults.
     */
    public Song() {
    }


    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setArtistSlug(String artistSlug) {
        this.artistSlug = artistSlug;
    }


    public void setAlbumSlug(String albumSlug) {
        this.albumSlug = albumSlug;
    }


    public void setSongSlug(String songSlug) {
        this.songSlug = songSlug;
    }


    public void setId(int id) {
        this.id = id;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistID() {
        return artistID;
    }

    public void setArtistID(String artistID) {
        this.artistID = artistID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumYear() {
        return albumYear;
    }

    public void setAlbumYear(String albumYear) {
        this.albumYear = albumYear;
    }

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public String getAlbumThumb() {
        return albumThumb;
    }

    public void setAlbumThumb(String albumThumb) {
        this.albumThumb = albumThumb;
    }


    public String getSongID() {
        return songID;
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }


    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public String getSongComposer() {
        return songComposer;
    }

    public void setSongComposer(String songComposer) {
        this.songComposer = songComposer;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getRightHolderId() {
        return rightHolderId;
    }

    public void setRightHolderId(String rightHolderId) {
        this.rightHolderId = rightHolderId;
    }

    public String getSongShares() {
        return songShares;
    }

    public void setSongShares(String songShares) {
        this.songShares = songShares;
    }

    public String getSongTweets() {
        return songTweets;
    }

    public void setSongTweets(String songTweets) {
        this.songTweets = songTweets;
    }

    public String getSongRating() {
        return songRating;
    }

    public void setSongRating(String songRating) {
        this.songRating = songRating;
    }

    public String getSongPlays() {
        return songPlays;
    }

    public void setSongPlays(String songPlays) {
        this.songPlays = songPlays;
    }


    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setFeaturedArtists(ArrayList<FeaturedArtists> featuredArtists) {
        this.featuredArtists = featuredArtists;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public String getArtistThumbBig() {
        return artistThumbBig;
    }

    /**
     * Copies fields one by one, reading them directly rather than through the getters, so a null
     * stream, sas, songPath or featuredArtists passes through as null. id, albumYear, the three
     * slugs, recommended, artistThumbBig, isPremiumOnly and sourceScreen are not copied.
     */
    public DownloadedSong toDownloadedSong() {
        DownloadedSong downloadedSong = new DownloadedSong();
        downloadedSong.setArtistName(this.artistName);
        downloadedSong.setArtistID(this.artistID);
        downloadedSong.setAlbumName(this.albumName);
        downloadedSong.setAlbumID(this.albumID);
        // Packs both thumbnails into one string. "s.jpg" and "b.jpg" give "s.jpg,b.jpg", an empty
        // albumThumbBig gives "s.jpg,", and a null becomes the text null.
        downloadedSong.setAlbumThumb(this.albumThumb + "," + this.albumThumbBig);
        downloadedSong.setSongID(this.songID);
        downloadedSong.setSongName(this.songName);
        // Hands over this song's own list field, not a copy made here.
        downloadedSong.setFeaturedArtists(this.featuredArtists);
        downloadedSong.setSortNo(this.sortNo);
        downloadedSong.setSongPlayedProgress(this.songPlayedProgress);
        downloadedSong.setPublic(this.isPublic);
        downloadedSong.setSongPath(this.songPath);
        downloadedSong.setStream(this.stream);
        downloadedSong.setSas(this.sas);
        downloadedSong.setFavourite(this.isFavourite);
        downloadedSong.setSongComposer(this.songComposer);
        downloadedSong.setAddedBy(this.addedBy);
        downloadedSong.setPublished(this.published);
        downloadedSong.setRightHolderId(this.rightHolderId);
        downloadedSong.setSongShares(this.songShares);
        downloadedSong.setSongTweets(this.songTweets);
        downloadedSong.setSongRating(this.songRating);
        downloadedSong.setSongPlays(this.songPlays);
        downloadedSong.setItemIndex(this.itemIndex);
        return downloadedSong;
    }
}
