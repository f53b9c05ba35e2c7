/*
 * Shows the full result list for one search category, named by title, for the query in searchTerm.
 * setData must run before the view is built, because onCreateView reads the lists, title and
 * searchTerm and hands them to SearchMoreAdapter. onCreateView opens a WebSocket that sends the
 * query once the handshake completes. Every reply, and the HTTP fallback reply from
 * WebServices.searchText, goes through parseResponse, which refills the shared lists in place on
 * the UI thread and refreshes the adapter. Taps are routed by title to playback, album, artist or
 * compilation screens, and each tap also logs analytics and a recent-search entry.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.adapter.SearchMoreAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.dialogs.AddSongToPlaylistDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.DiscoverItem;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.networkcalls.WebServices;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.webengage.sdk.android.WebEngage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter's item-click and row-menu listener, so every tap and menu action in the
 * list comes back here.
 */
public class SearchMoreFragment extends Fragment implements OnAlbumItemClickListener, SearchMoreAdapter.onMenuOptions {

    public static final String TAG = "SearchMoreFragment";
    /**
     * Hosting activity, set in onCreateView and cast to MainActivity wherever navigation or
     * UI-thread work is needed.
     */
    Context context;
    View rootView;
    /**
     * The four lists come from setData and are refilled in place by parseResponse; a null list is
     * never touched, so that category is simply not updated.
     */
    public ArrayList<Song> mSongList;
    private ArrayList<Artist> mArtistList;
    private ArrayList<Album> mAlbumList;
    private ArrayList<DiscoverItem> mPlaylist;

    private SearchMoreAdapter adapter;
    private ProgressBar progressBar;

    /**
     * title is the category compared case-insensitively with "song", "album", "artist" or
     * "playlist" in onItemClicked, sent as the only category in sendMessage, and shown capitalised
     * in the heading.
     */
    String title, searchTerm;

    private WebSocketClient mWebSocketClient;
    /**
     * Set true by any incoming message and cleared on error or close; onClose reads it to choose
     * between reconnecting and the HTTP fallback.
     */
    public boolean isSocketWorking;
    /**
     * Raised in onDestroyView before the socket is closed, so the resulting onClose does not open
     * a new socket for a view that is gone.
     */
    private boolean viewDestroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Screen-view analytics are wrapped so that a failure in either tracker cannot stop the
        // view from being built.
        try {
            WebEngage.get().analytics().screenNavigated("SearchDetailScreen");


            PatariApplication.tracker.setScreenName("SearchDetailScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // getActivity can be null while detached, but only the colour change is guarded; the later
        // casts assume a MainActivity host.
        context = getActivity();
        if (context != null) {
            ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);
        }


        rootView = inflater.inflate(R.layout.layout_serach_more, container, false);
        // Reset on each new view, because the same fragment instance may come back after
        // onDestroyView set the flag to true; left true, the next close would take the fallback
        // branch instead of reconnecting.
        viewDestroyed = false;
        connectWebSocket();
        progressBar = rootView.findViewById(R.id.progressBar);
        TextView tvPlaylistName = (TextView) rootView.findViewById(R.id.textViewSearchTitle);
        try {
            // Builds the heading from the query and the capitalised, pluralised category:
            // searchTerm "love" and title "song" give "love" in quotes followed by "in Songs"; a
            // null or empty title throws and the heading is left unset.
            tvPlaylistName.setText("\"" + searchTerm + "\" in " + title.substring(0, 1).toUpperCase() + title.substring(1) + "s");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvPlaylistName.setTypeface(PFonts.getInstance(this.context).getFont(3));
        // Applies horizontal padding of 16 and vertical padding of 8, each converted through
        // Utils.getDpiFromPixel.
        tvPlaylistName.setPadding(Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 8), Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 8));

        RecyclerView detail_list = (RecyclerView) rootView.findViewById(R.id.detail_list);
        detail_list.setLayoutManager(new LinearLayoutManager(context));
        detail_list.setHasFixedSize(true);

        // Nested scrolling is turned off both through ViewCompat and directly on the view, so the
        // list does not take part in nested scrolling.
        ViewCompat.setNestedScrollingEnabled(detail_list, false);
        detail_list.setNestedScrollingEnabled(false);
        // The adapter receives the same list objects that parseResponse later clears and refills,
        // so notifyDataSetChanged is enough to show new results.
        adapter = new SearchMoreAdapter(context, mSongList, mAlbumList, mArtistList, mPlaylist, title);
        adapter.setItemClickListener(this);
        adapter.setMenuOptions(this);
        detail_list.setAdapter(adapter);
        try {
            // Listens for broadcasts with the action "SearchMoreFragment" for as long as the view
            // exists; onDestroyView removes it, and both steps swallow failures.
            this.context.registerReceiver(br_updateUI, new IntentFilter("SearchMoreFragment"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivity) context).updateTabsUI(3);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            this.context.unregisterReceiver(br_updateUI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewDestroyed = true;
        if (mWebSocketClient != null)
            mWebSocketClient.close();
    }

    /**
     * Builds the endpoint through Backend.url and gives up quietly on a malformed URI. connect()
     * returns at once, and the callbacks below run on the library's own thread, not on the UI
     * thread.
     */
    private void connectWebSocket() {
        URI uri;
        try {
            uri = new URI(Backend.url("wss://search-0-0.melodia.example/realtime"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        try {
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.i("Websocket", "Opened");
                    // The query is sent only after the handshake, so send is not called on a
                    // socket that is still connecting.
                    sendMessage(searchTerm);
                    // onOpen runs off the main thread, so the spinner is shown through
                    // runOnUiThread.
                    if (context != null)
                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                }

                @Override
                public synchronized void onMessage(String s) {
                    // The flag is set before parsing, so a close after any delivered message leads
                    // to a reconnect rather than the HTTP fallback.
                    isSocketWorking = true;
                    Log.i("onMessage", "onMessage :" + s.length());
                    parseResponse(s);
                }

                @Override
                public void onClose(int i, String s, boolean b) {
                    Log.i("Websocket", "Closed " + s);
                    // Reconnect while the socket was delivering results, otherwise fall back to the HTTP search
                    if (viewDestroyed || !isSocketWorking) {
                        searchText();
                    } else {
                        // Each reconnect builds a fresh client, replaces mWebSocketClient and
                        // sends searchTerm again once the new socket opens.
                        connectWebSocket();
                    }
                    // Cleared after the branch is chosen, so a new socket must deliver a message
                    // first: message, close, reconnect, then a close with no message falls back to
                    // HTTP.
                    isSocketWorking = false;
                }

                @Override
                public void onError(Exception e) {
                    Log.i("Websocket", "Error " + e.getMessage());
                    isSocketWorking = false;
                }
            };
            mWebSocketClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
            isSocketWorking = false;
        }
    }

    /**
     * Produces a payload such as command "search", message "love", categories ["song"],
     * category_limits [20]; a JSONException leaves whatever keys were already added, and a
     * not-connected socket only logs the exception.
     */
    public synchronized void sendMessage(String text) {
        // Search request limited to the current category, at most 20 results
        JSONObject obj = new JSONObject();
        try {
            obj.put("command", "search");
            obj.put("message", text);
            JSONArray limits = new JSONArray();
            limits.put(20);
            JSONArray categories = new JSONArray();
            categories.put(title);
            obj.put("categories", categories);
            obj.put("category_limits", limits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            mWebSocketClient.send(obj.toString());
        } catch (WebsocketNotConnectedException w) {
            w.printStackTrace();
        }
    }

    /**
     * Shared by the socket and the HTTP paths. The work is posted to the UI thread because it
     * mutates the lists the adapter displays. The reply must hold a "data" object; without it a
     * JSONException is caught after the spinner has already been hidden, and no list changes.
     */
    private synchronized void parseResponse(final String message) {
        if (context != null)
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                        JSONObject rootObj = new JSONObject(message);
                        JSONObject data = rootObj.getJSONObject("data");
                        Gson g = new Gson();
                        // Each category key present in data replaces that list's contents; an
                        // absent key or a null list leaves it as it was.
                        if (data.has("song") && mSongList != null) {
                            String songTextJson = data.getJSONArray("song").toString();
                            // The anonymous TypeToken subclass keeps the generic ArrayList<Song>
                            // type for Gson, which would otherwise lose it at runtime.
                            ArrayList<Song> alSongs = g.fromJson(songTextJson, new TypeToken<ArrayList<Song>>() {
                            }.getType());
                            // An empty "song" array clears the list, so the screen shows no songs
                            // rather than stale ones.
                            mSongList.clear();
                            mSongList.addAll(alSongs);
                        }
                        if (data.has("album") && mAlbumList != null) {
                            String albumTextJson = data.getJSONArray("album").toString();
                            ArrayList<Album> alAlbums = g.fromJson(albumTextJson, new TypeToken<ArrayList<Album>>() {
                            }.getType());
                            mAlbumList.clear();
                            mAlbumList.addAll(alAlbums);
                        }
                        if (data.has("artist") && mArtistList != null) {
                            String artistTextJson = data.getJSONArray("artist").toString();
                            ArrayList<Artist> alArtists = g.fromJson(artistTextJson, new TypeToken<ArrayList<Artist>>() {
                            }.getType());
                            mArtistList.clear();
                            mArtistList.addAll(alArtists);
                        }
                        if (data.has("playlist") && mPlaylist != null) {
                            JSONArray jsonArray = data.getJSONArray("playlist");
                            String playlistTextJson = jsonArray.toString();
                            if (!playlistTextJson.isEmpty()) {
                                // Unlike the other categories, an empty playlist array keeps the
                                // earlier items, because the list is cleared only when at least
                                // one entry arrives.
                                if (jsonArray.length() > 0) {

                                    mPlaylist.clear();
                                    // Playlists are mapped by hand because entries may use either
                                    // "_id", "name" and "thumb" or "playlistID", "playlistName"
                                    // and "playlistThumb"; the first form wins when both exist,
                                    // and a field missing in both forms stays unset.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DiscoverItem item = new DiscoverItem();
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        if (object.has("_id"))
                                            item.set_id(object.getString("_id"));
                                        else if (object.has("playlistID"))
                                            item.set_id(object.getString("playlistID"));
                                        if (object.has("name"))
                                            item.setName(object.getString("name"));
                                        else if (object.has("playlistName"))
                                            item.setName(object.getString("playlistName"));
                                        if (object.has("thumb"))
                                            item.setThumb(object.getString("thumb"));
                                        else if (object.has("playlistThumb"))
                                            item.setThumb(object.getString("playlistThumb"));

                                        mPlaylist.add(item);
                                    }
                                }


                            }
                        }
                        // One refresh after all four lists are updated, so the adapter redraws
                        // once per reply.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

    }


    /**
     * HTTP fallback through the Volley-based WebServices; it passes only searchTerm, and its reply
     * is parsed like a socket message. Errors are ignored, so the spinner and lists stay as they
     * were.
     */
    public void searchText() {
        WebServices.getInstance(context).searchText(searchTerm, new Response.Listener<String>() {
            @Override
            public void onResponse(final String message) {
                parseResponse(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public void onItemClicked(int pos) {
        // For songs, the shuffle preference is turned off first; a premium-only song without an
        // active subscription opens the premium popup instead of playing.
        if (title.equalsIgnoreCase("song") && mSongList.size() > 0) {
            Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
            if (mSongList.get(pos).isPremiumOnly() && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {

                AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened",
                        "searchDetailPageTrackButton", "", "", "",
                        "",
                        "",
                        "",
                        "",
                        mSongList.get(pos),
                        null,
                        null,
                        null,
                        null,
                        null);
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
            } else {
                // Subscribers play the full list from the tapped position; others play the list
                // from Utils.filterPremiumSongs starting at index 0.
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false))
                    playSong(mSongList, pos);
                else
                    playSong(Utils.filterPremiumSongs(mSongList, pos), 0);
            }
        } else if (title.equalsIgnoreCase("album")) {
            ((MainActivity) context).showAlbumFragment(mAlbumList.get(pos).albumID, mAlbumList.get(pos).albumName, false);
            // The album is stored in recent searches as Gson JSON under its album ID, with its own
            // type code; artists, playlists and songs pass different codes.
            String songJson = new Gson().toJson(mAlbumList.get(pos));
            Utils.addRecentlySearchData(context, mAlbumList.get(pos).albumID, 1, songJson);

            // Each album tap sends one Amplitude event and one online log event; both carry the
            // artist and album IDs and the query.
            AnalyticsAmplitude.sendAnalytics(context,
                    "albumPageOpened",
                    "albumDetailSearchButton", "",
                    mAlbumList.get(pos).artistID, //artistID
                    mAlbumList.get(pos).albumID,//albumId
                    "",
                    "",
                    "",
                    searchTerm,//searchQuery
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            AnalyticsLogEvents.analyticsOnline(context,
                    "AlbumDetailSearchButton",
                    "albumPageOpened",
                    "buttonClick",
                    mAlbumList.get(pos).artistID,//artistId
                    mAlbumList.get(pos).albumID,//albumID
                    "",//songId
                    searchTerm,//queryTxt
                    "",//searchTabName
                    "",//searchResultName
                    null,//song object
                    "",//trackImgURL
                    null,//Context content
                    "",//genreID
                    "",//genreLabel
                    "",//relatedContentName
                    "",//relatedContentID
                    "",//relatedContentType
                    "",//adId
                    "",//adUrl
                    "",//adTitle
                    "",//campaignId
                    "",//campaignName
                    "",
                    "",
                    "",
                    false,
                    null,
                    null,
                    "");
        } else if (title.equalsIgnoreCase("artist")) {
            ((MainActivity) context).showArtistFragment(mArtistList.get(pos).artistID, mArtistList.get(pos).artistName);
            // The artist is stored in recent searches as Gson JSON under its artist ID before the
            // two analytics events.
            String songJson = new Gson().toJson(mArtistList.get(pos));
            Utils.addRecentlySearchData(context, mArtistList.get(pos).artistID, 4, songJson);

            AnalyticsAmplitude.sendAnalytics(context,
                    "artistPageOpened",
                    "artistDetailSearchButton", "",
                    mArtistList.get(pos).artistID, //artistID
                    "",//albumId
                    "",
                    "",
                    "",
                    searchTerm,//searchQuery
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            AnalyticsLogEvents.analyticsOnline(context,
                    "ArtistDetailSearchButton",
                    "artistPageOpened",
                    "buttonClick",
                    mArtistList.get(pos).artistID,//artistId
                    "",//albumID
                    "",//songId
                    searchTerm,//queryTxt
                    "",//searchTabName
                    "",//searchResultName
                    null,//song object
                    "",//trackImgURL
                    null,//Context content
                    "",//genreID
                    "",//genreLabel
                    "",//relatedContentName
                    "",//relatedContentID
                    "",//relatedContentType
                    "",//adId
                    "",//adUrl
                    "",//adTitle
                    "",//campaignId
                    "",//campaignName
                    "",
                    "",
                    "",
                    false,
                    null,
                    null,
                    "");
        } else if (title.equalsIgnoreCase("playlist")) {
            // Playlist taps record the recent search and log analytics first, then navigate; a
            // failure in navigation is caught so the recorded entries stand.
            String songJson = new Gson().toJson(mPlaylist.get(pos));
            Utils.addRecentlySearchData(context, mPlaylist.get(pos).get_id(), 0, songJson);

            AnalyticsAmplitude.sendAnalytics(context,
                    "playlistPageOpened",
                    "playlistDetailSearchButton", "",
                    "", //artistID
                    "",//albumId
                    mPlaylist.get(pos).get_id(),//playlistId
                    "",
                    "",
                    searchTerm,//searchQuery
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            AnalyticsLogEvents.analyticsOnline(context,
                    "PlaylistDetailSearchButton",
                    "playlistsPageOpened",
                    "buttonClick",
                    null,//artistId
                    "",//albumID
                    "",//songId
                    searchTerm,//queryTxt
                    "",//searchTabName
                    "",//searchResultName
                    null,//song object
                    "",//trackImgURL
                    null,//Context content
                    "",//genreID
                    "",//genreLabel
                    "",//relatedContentName
                    "",//relatedContentID
                    "",//relatedContentType
                    "",//adId
                    "",//adUrl
                    "",//adTitle
                    "",//campaignId
                    "",//campaignName
                    "",
                    "",
                    "",
                    false,
                    null,
                    null,
                    "");

            try {
                ((MainActivity) context).showCompilationFragment(mPlaylist.get(pos).get_id(),
                        mPlaylist.get(pos).getName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter hides the field, so the list that may have been filtered in onItemClicked is
     * the one played and logged.
     */
    private void playSong(ArrayList<Song> mSongList, int pos) {
        String amplitude = "";
        // While an ad is playing, the ads alert is shown with the list and position instead of
        // starting playback, and the online event name becomes "addTrackToQueueDeferredByAd".
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            DialogHelper.showAdsAlert(context, mSongList, pos, "SearchMorePage", false);
            amplitude = "addTrackToQueueDeferredByAd";
        } else {
            // Recently played songs are cleared, the tapped song is recorded as a recent search,
            // and then the list is played and queued from pos.
            Utils.clearRecentlyPlayedSongs();
            String songJson = new Gson().toJson(mSongList.get(pos));
            Utils.addRecentlySearchData(context, mSongList.get(pos).getSongID(), 2, songJson);
            Utils.playSongListAndAddToQueue(context, mSongList, pos, "SearchMorePage", true);

            amplitude = "startTrackPlayback";
        }

        // The play session ID is read after playback may have started and goes only into the
        // online event; the Amplitude event name stays "startTrackPlayback" in both branches.
        String trackID = Utils.getPlaySessionID();
        AnalyticsAmplitude.sendAnalytics(context,
                "startTrackPlayback",
                "songDetailSearchTrackButton", "",
                "",//artistID
                "",//albumId
                "",//playlistId
                "",
                "",
                searchTerm,//searchQuery
                mSongList.get(pos),
                null,
                null,
                null,
                null,
                null);

        AnalyticsLogEvents.analyticsOnline(context,
                "SongDetailSearchTrackButton",
                amplitude,
                "buttonClick",
                "",//artistId
                "",//albumID
                "",//songId
                searchTerm,//queryTxt
                "",//searchTabName
                "",//searchResultName
                mSongList.get(pos),//song object
                "",//trackImgURL
                null,//Context content
                "",//genreID
                "",//genreLabel
                "",//relatedContentName
                "",//relatedContentID
                "",//relatedContentType
                "",//adId
                "",//adUrl
                "",//adTitle
                "",//campaignId
                "",//campaignName
                trackID,
                "",
                "",
                false,
                null,
                null,
                "");
    }

    /**
     * Any broadcast with the action registered in onCreateView simply redraws the current lists.
     */
    public BroadcastReceiver br_updateUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Must be called before the view is created; it stores the given list references, and
     * parseResponse later refills those same lists in place.
     */
    public void setData(ArrayList<Song> mSongList, ArrayList<Artist> mArtistList, ArrayList<Album> mAlbumList,
                        ArrayList<DiscoverItem> mPlaylist, String title, String searchTerm) {

        this.mSongList = mSongList;
        this.mArtistList = mArtistList;
        this.mAlbumList = mAlbumList;
        this.mPlaylist = mPlaylist;
        this.title = title;
        this.searchTerm = searchTerm;
    }

    @Override
    public void addToPlayList(Song song) {
        AddSongToPlaylistDialog addToPlayList = new AddSongToPlaylistDialog();

        Bundle args = new Bundle();
        args.putSerializable("song", song);
        addToPlayList.setArguments(args);
        addToPlayList.show(((MainActivity) context).getSupportFragmentManager(), "AddSongToPlaylistDialog");

        AnalyticsLogEvents.analyticsOnline(context,
                "",
                "playlistSavePopupOpen",
                "buttonClick",
                "",//artistId
                "",//albumID
                "",//songId
                "",//queryTxt
                "",//searchTabName
                "",//searchResultName
                song,//song object
                "",//trackImgURL
                null,//Context content
                "",//genreID
                "",//genreLabel
                "",//relatedContentName
                "",//relatedContentID
                "",//relatedContentType
                "",//adId
                "",//adUrl
                "",//adTitle
                "",//campaignId
                "",//campaignName
                "",
                "",
                "",
                false,
                null,
                null,
                "");
    }

    @Override
    public void shareSong(Song song) {
        // Share text is the song name and artist on one line and a web link built from the song
        // slug on the next, for example "Song, a song by Artist" plus the app's name.
        String shareTxt = song.songName + ", a song by " + song.artistName + " on Melodia";
        String webLink = "https://melodia.example/home/song/" + song.getSongSlug();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        // NEW_TASK lets the chooser start from any context; the chooser lets the user pick which
        // app receives the plain-text share.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareTxt + "\n" + webLink);
        startActivity(Intent.createChooser(sharingIntent, "Share"));

        AnalyticsLogEvents.analyticsOnline(context,
                "FavoritesPageTrackShareInOptionsButton",
                "sharePopupOpened",
                "buttonClick",
                "",//artistId
                "",//albumID
                "",//songId
                "",//queryTxt
                "",//searchTabName
                "",//searchResultName
                song,//song object
                "",//trackImgURL
                null,//Context content
                "",//genreID
                "",//genreLabel
                "",//relatedContentName
                "",//relatedContentID
                "",//relatedContentType
                "",//adId
                "",//adUrl
                "",//adTitle
                "",//campaignId
                "",//campaignName
                "",
                "",
                "",
                false,
                null,
                null,
                "");
    }
}
