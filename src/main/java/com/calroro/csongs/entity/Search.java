/*
 * Holds one entry of search output: an int type, a title and seven optional lists of songs,
 * albums, artists, playlists, top results, recent searches and downloaded songs. The title starts
 * as an empty string rather than null, while every list starts null until its setter is called.
 * Nothing here links the type value to which list is filled; both are stored exactly as given.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class Search {
    /**
     * The type has no fixed range here and defaults to 0 when never set.
     */
    private int type;
    private String title ="";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private ArrayList<Song> mSongList;
    private ArrayList<Album> mAlbumList;
    private ArrayList<Artist> mArtistList;
    /**
     * Playlists are held as DiscoverItem objects rather than as a dedicated playlist type.
     */
    private ArrayList<DiscoverItem> mPlaylist;
    private ArrayList<TopResult> mTopResult;
    /**
     * The accessors use the singular name, getRecentSearch and setRecentSearch, but read and write
     * this plural field.
     */
    private ArrayList<RecentSearch> recentSearches;
    private ArrayList<DownloadedSong> mDownloadedSongs;

    public ArrayList<TopResult> getmTopResult() {
        return mTopResult;
    }

    public void setmTopResult(ArrayList<TopResult> mTopResult) {
        this.mTopResult = mTopResult;
    }
    public ArrayList<Song> getmSongList() {
        return mSongList;
    }

    public void setmSongList(ArrayList<Song> mSongList) {
        this.mSongList = mSongList;
    }

    public ArrayList<Artist> getmArtistList() {
        return mArtistList;
    }

    public void setmArtistList(ArrayList<Artist> mArtistList) {
        this.mArtistList = mArtistList;
    }

    public ArrayList<Album> getmAlbumList() {
        return mAlbumList;
    }

    public void setmAlbumList(ArrayList<Album> mAlbumList) {
        this.mAlbumList = mAlbumList;
    }

    public ArrayList<DiscoverItem> getmPlaylist() {
        return mPlaylist;
    }

    public void setmPlaylist(ArrayList<DiscoverItem> mPlaylist) {
        this.mPlaylist = mPlaylist;
    }

    public ArrayList<RecentSearch> getRecentSearch() {
        return recentSearches;
    }

    public void setRecentSearch(ArrayList<RecentSearch> recentSearch) {
        this.recentSearches = recentSearch;
    }

    public ArrayList<DownloadedSong> getmDownloadedSongs() {
        return mDownloadedSongs;
    }

    public void setmDownloadedSongs(ArrayList<DownloadedSong> mDownloadedSongs) {
        this.mDownloadedSongs = mDownloadedSongs;
    }

}
