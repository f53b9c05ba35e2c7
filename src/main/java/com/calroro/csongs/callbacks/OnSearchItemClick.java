package com.calroro.csongs.callbacks;

import android.view.View;

import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.DiscoverItem;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.RecentSearch;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.entity.TopResult;

import java.util.ArrayList;

/**
 * Each click method hands over the whole result list plus an index into it. The position is only
 * meaningful for that same list, so handlers can reach the clicked item and its neighbours without
 * keeping their own copy.
 */
public interface OnSearchItemClick {

    /**
     * Called when a recent search item is clicked
     * */
    void onRecentSearchItemClicked(ArrayList<RecentSearch> list,int position);

    /**
     * Called when the clear button of recent searches is clicked
     * */
    void onRecentSearchClearClicked();

    /**
     * Called when the options button of a song is clicked
     * */
    void onSearchOptionButtonClicked(View view, Song song);

    /**
     * When user clicks on a top result item
     * */
    void onSearchTopResultItemClicked(ArrayList<TopResult> list,int position);

    /**
     * When user clicks on offline search item i.e song
     * */
    void onSearchOfflineItemClicked(ArrayList<DownloadedSong> list,int position);

    /**
     * When user clicks on Search songs item i.e song
     * */
    void onSearchSongItemClicked(ArrayList<Song> list,int position);

    /**
     * When user clicks on Search playlist item
     * */
    void onSearchPlaylistItemClicked(ArrayList<DiscoverItem> list,int position);

    /**
     * When user clicks on Search album item
     * */
    void onSearchAlbumItemClicked(ArrayList<Album> list,int position);

    /**
     * When user clicks on Search artist item
     * */
    void onSearchArtistItemClicked(ArrayList<Artist> list,int position);

}
