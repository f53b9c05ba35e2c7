/*
 * Runs a music search screen that queries a backend as the user types, or filters downloaded songs
 * locally when offline mode is on. Typing is debounced by a Timer. The query goes out over a
 * WebSocket when one has answered and over an HTTP request otherwise, and the flags
 * isRequestInProcess and isTextChanged hand the latest text on when a reply arrives, so typing
 * during a query does not start a second one. Every online reply goes through parseResponse, which
 * refills the shared result lists and the Search sections held by SearchItemAdapter. Adapter
 * clicks come back through the OnSearchItemClick callbacks, which play songs or open artist, album
 * and playlist screens, record recent searches and send analytics. Two broadcast receivers rerun
 * the search and reload or upload recent searches.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.adapter.SearchItemAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnSearchItemClick;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.db.RecentlySearchTableDataManager;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.DiscoverItem;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.RecentSearch;
import com.calroro.csongs.entity.Search;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.entity.TopResult;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.networkcalls.WebServices;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.webengage.sdk.android.WebEngage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click callback, as the receiver of OKHttpApi results for the recent-search
 * upload, and as the click listener of the premium banner.
 */
public class SearchFragment extends Fragment implements OnSearchItemClick, ResponseApi, View.OnClickListener {
    public static final String TAG = "SearchFragment";
    public static final String TAG_UPDATE_RECENTLY_SEARCH = "TAG_UPDATE_RECENTLY_SEARCH";
    /**
     * Used both as the POST target and as a switch case label in onResponse and onFailed, so it
     * has to stay a compile-time constant.
     */
    private static final String RECENTLY_SEARCH_URL = "https://api-host.example/user/addToRecentlySearched";
    /**
     * Holds every downloaded song; offline typing filters a copy of it and never shrinks this
     * list, so clearing the box can show the full set again.
     */
    public ArrayList<DownloadedSong> downloadedSongArrayList;
    TextView textViewHomePremium;
    RelativeLayout layoutPremium;

    /**
     * Each result list is created once and then cleared and refilled in place; Search sections
     * keep references to these same lists, and the click handlers index these fields rather than
     * the list they are passed.
     */
    public ArrayList<TopResult> mTopResult;
    public ArrayList<Song> mSongList;
    private ArrayList<Artist> mArtistList;
    private ArrayList<Album> mAlbumList;
    private ArrayList<DiscoverItem> mPlaylist;
    private RecyclerView recyclerViewRecentlySearch;
    public ImageView imageViewSearch;
    TextView textViewTitle;
    public EditText editTextSearch;
    String searchTerm;
    ImageView imageViewCancel;
    public ProgressBar progressBarSearch;
    /**
     * Created anew by each connectWebSocket call in onCreateView and closed in onDestroyView.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * True once the socket has opened with text in the box or has delivered any message; onClose
     * and onError set it false, which sends later queries over HTTP.
     */
    public volatile boolean isSocketWorking;

    /**
     * True while a query awaits its reply; it is read and written on the UI thread and on socket
     * threads, hence volatile.
     */
    public volatile boolean isRequestInProcess = false;
    /**
     * Set when the debounced text changes while a query is still in flight; the reply handler then
     * sends the current text instead of the one that was answered.
     */
    public volatile boolean isTextChanged = false;
    /**
     * Stops broadcastUpdate being registered a second time when the view is recreated, since that
     * receiver lives until onDestroy.
     */
    private boolean isUpdateReceiverRegistered = false;
    /**
     * Replaced on every edit, because a Timer that has been cancelled cannot schedule another
     * task.
     */
    private Timer timer = new Timer();
    /**
     * Debounce interval in milliseconds between the last keystroke and the search.
     */
    private final long DELAY = 300;
    View rootView;
    Context context;

    public ArrayList<RecentSearch> recentSearches;
    ArrayList<Search> searches;
    SearchItemAdapter searchItemAdapter;
    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Screen-view analytics run inside a try so any failure in those SDKs cannot stop the view
        // from being built.
        try {
            WebEngage.get().analytics().screenNavigated("SearchScreen");
            PatariApplication.tracker.setScreenName("SearchScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getActivity() is null when the fragment is detached; the check guards only the colour
        // change, and later calls on context or activity assume an attached MainActivity.
        context = getActivity();
        if (context != null) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.changeTopColor(R.color.dark_gray_separator);
        }
        activity = (MainActivity) context;
        // The lists are created only when null, so a view recreated on the same fragment instance
        // keeps its earlier results and downloaded songs.
        if (searches == null)
            searches = new ArrayList<>();
        if (recentSearches == null)
            recentSearches = new ArrayList<>();
        if (mTopResult == null)
            mTopResult = new ArrayList<>();
        if (mSongList == null)
            mSongList = new ArrayList<>();
        if (mArtistList == null)
            mArtistList = new ArrayList<>();
        if (mAlbumList == null)
            mAlbumList = new ArrayList<>();
        if (mPlaylist == null)
            mPlaylist = new ArrayList<>();
        if (downloadedSongArrayList == null) {
            downloadedSongArrayList = new ArrayList<>();
        }
        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        textViewHomePremium = rootView.findViewById(R.id.textViewHomePremium);
        textViewHomePremium.setTypeface(PFonts.getInstance(context).getFont(2));
        layoutPremium = rootView.findViewById(R.id.layoutPremium);
        layoutPremium.setOnClickListener(this);
        // Subscribers never see the premium banner; onClick hides it as well if the subscription
        // became active after the view was built.
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            layoutPremium.setVisibility(View.GONE);
        }
        imageViewSearch = rootView.findViewById(R.id.imageViewSearch);

        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));

        progressBarSearch = rootView.findViewById(R.id.progressBarSearch);

        imageViewCancel = rootView.findViewById(R.id.imageViewCancel);
        // One button serves two actions: with text it empties the box, which starts an empty
        // search through the watcher, and with an empty box it navigates back.
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editTextSearch.getText().toString().length() > 0) {
                    editTextSearch.setText("");
                } else {
                    activity.onBackPressed();
                }
            }
        });

        editTextSearch = rootView.findViewById(R.id.editTextSearch);
        // The person-name variation combined with NO_SUGGESTIONS keeps the keyboard from offering
        // autocorrect suggestions for search terms.
        editTextSearch.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME |
                EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editTextSearch.setTypeface(PFonts.getInstance(context).getFont(2));
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here on every change discards any task still waiting, so only the
                // task scheduled after the last edit runs; typing a, b, c 100 ms apart yields one
                // search for "abc", 300 ms after the c.
                if (timer != null) {
                    timer.cancel();
                }
            }

            // Search runs once typing has paused for DELAY ms
            @Override
            public void afterTextChanged(final Editable editable) {
                // A fresh Timer is needed because onTextChanged has just cancelled the previous
                // one, and a cancelled Timer throws on schedule.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so all view and list work is
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Offline search is a case-insensitive substring match on song
                                // names over the downloaded list, for example "lo" matching both
                                // "Hello" and "LOVE"; an empty box shows the whole list.
                                if (Prefs.getBoolean(context, "OFFLINE_MODE", false)) {
                                    if (editable.toString().length() == 0) {
                                        showData(downloadedSongArrayList);
                                    } else {
                                        // A new list is built so the full downloadedSongArrayList
                                        // stays intact for later, shorter or different queries.
                                        ArrayList<DownloadedSong> downloadedSongs = new ArrayList<>();
                                        for (int i = 0; i < downloadedSongArrayList.size(); i++) {
                                            if (downloadedSongArrayList.get(i).getSongName().toLowerCase().contains(editable.toString().toLowerCase()))
                                                downloadedSongs.add(downloadedSongArrayList.get(i));
                                        }
                                        showData(downloadedSongs);
                                    }
                                } else {
                                    // The spinner is shown before deciding; parseResponse or the
                                    // error listener hides it later.
                                    progressBarSearch.setVisibility(View.VISIBLE);
                                    // Only one query is sent at a time; an edit made while one is
                                    // in flight only raises isTextChanged, and the reply handler
                                    // then sends whatever the box holds at that moment.
                                    if (!isRequestInProcess) {
                                        isTextChanged = false;
                                        isRequestInProcess = true;
                                        if (isSocketWorking)
                                            sendMessage(editable.toString());
                                        else searchText(editable.toString(), context);
                                    } else {
                                        isTextChanged = true;
                                    }
                                    // An empty box still goes through the send path above, but
                                    // this broadcast makes broadcastUpdate reload the
                                    // recent-search section, and the spinner is hidden because
                                    // parseResponse ignores replies while the box is empty.
                                    if (editable.toString().length() == 0) {
                                        context.sendBroadcast(new Intent(TAG_UPDATE_RECENTLY_SEARCH));
                                        progressBarSearch.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }, DELAY);
            }
        });
        // Loaded after the watcher is attached; the watcher reads the field when its task runs, so
        // it sees this list.
        downloadedSongArrayList = DownloadedSongsTableDataManager.getInstance().getDownloadedSongs(true);

        recyclerViewRecentlySearch = rootView.findViewById(R.id.recyclerViewRecentlySearch);
        recyclerViewRecentlySearch.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewRecentlySearch.setHasFixedSize(true);
        // Touching the list only hides the keyboard; returning false lets the RecyclerView still
        // scroll and handle taps.
        recyclerViewRecentlySearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideKeyBoard(editTextSearch, context);
                return false;

            }
        });
        // In offline mode the screen has exactly one section, of type 2, holding the downloaded
        // songs; showData depends on it being at index 0.
        if (Prefs.getBoolean(context, "OFFLINE_MODE", false)) {
            searches = new ArrayList<>();
            Search search1 = new Search();
            search1.setTitle("Offline Search");
            search1.setType(2);
            search1.setmDownloadedSongs(downloadedSongArrayList);
            searches.add(search1);

        } else if (editTextSearch.getText().toString().isEmpty()) {
            // Online with an empty box, the only possible section is "Recent Searches" of type 0,
            // added only when stored recents exist, so searches may stay empty.
            searches = new ArrayList<>();
            recentSearches = RecentlySearchTableDataManager.getInstance().getRecentlySearchList();
            if (recentSearches != null && recentSearches.size() > 0) {
                Search search1 = new Search();
                search1.setTitle("Recent Searches");
                search1.setType(0);
                search1.setRecentSearch(recentSearches);
                searches.add(search1);
            }
        }
        searchTerm = editTextSearch.getText().toString();


        // The adapter gets the EditText itself along with the text captured at creation.
        searchItemAdapter = new SearchItemAdapter(context, searches, searchTerm, editTextSearch);
        recyclerViewRecentlySearch.setAdapter(searchItemAdapter);
        searchItemAdapter.setItemClickListener(this);
        // br_updateUI follows the view's lifetime (it is unregistered in onDestroyView), while
        // broadcastUpdate follows the fragment's (it is unregistered in onDestroy).
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
        ContextCompat.registerReceiver(context, br_updateUI, new IntentFilter("SearchFragment"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        if (!isUpdateReceiverRegistered) {
            ContextCompat.registerReceiver(context, broadcastUpdate, new IntentFilter(TAG_UPDATE_RECENTLY_SEARCH),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            isUpdateReceiverRegistered = true;
        }

        // connect() is asynchronous, so isSocketWorking stays false until a callback sets it, and
        // the first searches may go over HTTP.
        connectWebSocket();
        MainActivity mainActivity = (MainActivity) context;
        // Highlights tab index 3 in the hosting activity.
        mainActivity.updateTabsUI(3);

        return rootView;
    }


    /**
     * Plays the first song of a non-empty list. While an ad plays, the request is handed to an ads
     * alert dialog and logged as deferred; otherwise recently played songs are cleared, the song
     * is stored as a type 2 recent search with its JSON, and the list is played and queued from
     * index 0.
     */
    private void playSong(ArrayList<Song> mSongList) {
        String eventType = "startTrackPlayback";
        // With no MusicService instance, the song is played directly, the same as the no-ad
        // branch.
        if (MusicService.getInstance() != null) {
            if (MusicService.getInstance().isAdPlaying) {
                eventType = "addTrackToQueueDeferredByAd";
                DialogHelper.showAdsAlert(context, mSongList, 0, "SearchPage", false);
            } else {
                Utils.clearRecentlyPlayedSongs();
                String json = new Gson().toJson(mSongList.get(0));
                Utils.addRecentlySearchData(context, mSongList.get(0).getSongID(), 2, json);
                Utils.playSongListAndAddToQueue(context, mSongList, 0, "SearchPage", true);
            }
        } else {
            Utils.clearRecentlyPlayedSongs();
            String json = new Gson().toJson(mSongList.get(0));
            Utils.addRecentlySearchData(context, mSongList.get(0).getSongID(), 2, json);
            Utils.playSongListAndAddToQueue(context, mSongList, 0, "SearchPage", true);
        }
        // The event type sent here reflects the branch taken above; analytics errors are swallowed
        // so they cannot undo or block playback.
        String playSessionID = Utils.getPlaySessionID();
        try {
            AnalyticsLogEvents.analyticsOnline(context, "SearchTrackButton", eventType,
                    "buttonClick", "", "",
                    "", editTextSearch.getText().toString(), "", "", mSongList.get(0), "", null, "",
                    "", "", "", "", "",
                    "", "", "", "", playSessionID, "", "", false, null, null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //show offline data
    public void showData(ArrayList<DownloadedSong> downloadedSongArrayList) {
        // Swaps the song list of the offline section in place and refreshes the adapter; this
        // needs searches.get(0) to be the type 2 section built in onCreateView.
        searches.get(0).setmDownloadedSongs(downloadedSongArrayList);
        editTextSearch.requestFocus();
        searchItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer stops a pending debounce task from touching views that are being
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        // Closing the socket ends its callbacks for this view; a fresh client is made when the
        // view is recreated.
        try {
            if (mWebSocketClient != null)
                mWebSocketClient.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.hideKeyBoard(editTextSearch, context);

        // Unregistering can throw if the receiver was never registered, so the error is only
        // logged.
        try {
            if (br_updateUI != null)
                context.unregisterReceiver(br_updateUI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // broadcastUpdate is registered once per fragment instance, so it is released here and not
        // in onDestroyView.
        try {
            if (broadcastUpdate != null)
                context.unregisterReceiver(broadcastUpdate);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * HTTP path of the search; Volley delivers both listeners on the main thread, and each one
     * clears isRequestInProcess before possibly sending the newer text.
     */
    public void searchText(String searchText, final Context context) {
        WebServices.getInstance(context).searchText(searchText, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // parseResponse posts its work to the UI thread, so the list rebuild happens after
                // this listener returns.
                parseResponse(response);
                isRequestInProcess = false;
                // Example: "ab" is in flight when the user types "c"; the debounce sets
                // isTextChanged, and when the "ab" reply arrives it is shown and "abc" is sent at
                // once with the flag set again.
                if (isTextChanged) {
                    isTextChanged = false;
                    isRequestInProcess = true;
                    searchText(editTextSearch.getText().toString(), context);
                    progressBarSearch.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is parsed, so the previous results stay visible; a pending
                // newer text is still sent.
                isRequestInProcess = false;
                progressBarSearch.setVisibility(View.INVISIBLE);
                if (isTextChanged) {
                    isTextChanged = false;
                    isRequestInProcess = true;
                    searchText(editTextSearch.getText().toString(), context);
                }
            }
        });
    }


    /**
     * Sends the query over the socket as a JSON object with command "search" and the text as
     * message; the reply arrives in onMessage, and send errors, including a socket that is not
     * connected, are only logged.
     */
    public synchronized void sendMessage(String searchText) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", "search");
            jsonObject.put("message", searchText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mWebSocketClient.send(jsonObject.toString());
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every result section from a reply of the form {"data": {...}} holding optional
     * topResults, album, song, artist and playlist arrays. Callers reach it from the main thread,
     * from Volley or from onMessage, yet it still posts its work through runOnUiThread.
     */
    private synchronized void parseResponse(final String response) {
        MainActivity activity = (MainActivity) context;

        activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    // A reply that lands after the box was emptied is dropped, so it cannot
                    // replace the recent-search section.
                    if (editTextSearch.getText().toString().isEmpty()) {
                        return;
                    }
                    progressBarSearch.setVisibility(View.INVISIBLE);
                    // The lists are cleared in place because the existing sections and the adapter
                    // hold these same list objects.
                    mTopResult.clear();
                    mSongList.clear();
                    mAlbumList.clear();
                    mArtistList.clear();
                    mPlaylist.clear();
                    searches.clear();
                    // Notifying right after clearing keeps the adapter in step with the now empty
                    // lists before they are refilled.
                    searchItemAdapter.notifyDataSetChanged();
                    // A malformed body or a missing "data" object throws JSONException; the catch
                    // leaves the screen with the cleared lists and no sections.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObjectResponse = jsonObject.getJSONObject("data");
                    Gson gson = new Gson();

                    // Each array is optional; Gson maps each one to its entity type through a
                    // TypeToken, because a generic list type cannot be passed as a class.
                    if (jsonObjectResponse.has("topResults")) {
                        JSONArray jsonArray = jsonObjectResponse.getJSONArray("topResults");
                        if (!jsonArray.toString().isEmpty()) {
                            ArrayList<TopResult> topResult = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<ArrayList<TopResult>>() {
                                    }.getType());
                            mTopResult.addAll(topResult);
                            PLog.showLog("mTopResult.size() : " + mTopResult.size());
                        }
                    }
                    if (jsonObjectResponse.has("album")) {
                        JSONArray jsonArray = jsonObjectResponse.getJSONArray("album");
                        if (!jsonArray.toString().isEmpty()) {
                            ArrayList<Album> albumList = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<ArrayList<Album>>() {
                                    }.getType());
                            mAlbumList.addAll(albumList);
                            PLog.showLog("albumList.size() : " + mAlbumList.size());
                        }
                    }
                    if (jsonObjectResponse.has("song")) {
                        JSONArray jsonArray = jsonObjectResponse.getJSONArray("song");
                        if (!jsonArray.toString().isEmpty()) {
                            ArrayList<Song> songList = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<ArrayList<Song>>() {
                                    }.getType());
                            mSongList.addAll(songList);
                            PLog.showLog("songList.size() : " + mSongList.size());
                        }
                    }

                    if (jsonObjectResponse.has("artist")) {
                        JSONArray jsonArray = jsonObjectResponse.getJSONArray("artist");
                        if (!jsonArray.toString().isEmpty()) {
                            ArrayList<Artist> artistList = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<ArrayList<Artist>>() {
                                    }.getType());
                            mArtistList.addAll(artistList);
                            PLog.showLog("artistList.size() : " + mArtistList.size());
                        }
                    }

                    // Playlists are parsed by hand because entries may use either naming style for
                    // id, name and thumbnail.
                    if (jsonObjectResponse.has("playlist")) {
                        JSONArray jsonArray = jsonObjectResponse.getJSONArray("playlist");
                        if (!jsonArray.toString().isEmpty()) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DiscoverItem discoverItem = new DiscoverItem();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // For each field the plain key wins over the prefixed one; for
                                // example {"playlistID":"p1","playlistName":"Mix"} gives id "p1"
                                // and name "Mix".
                                if (jsonObject1.has("_id")) {
                                    discoverItem.set_id(jsonObject1.getString("_id"));
                                } else if (jsonObject1.has("playlistID")) {
                                    discoverItem.set_id(jsonObject1.getString("playlistID"));
                                }
                                if (jsonObject1.has("name")) {
                                    discoverItem.setName(jsonObject1.getString("name"));
                                } else if (jsonObject1.has("playlistName")) {
                                    discoverItem.setName(jsonObject1.getString("playlistName"));
                                }
                                if (jsonObject1.has("thumb")) {
                                    discoverItem.setThumb(jsonObject1.getString("thumb"));
                                } else if (jsonObject1.has("playlistThumb")) {
                                    discoverItem.setThumb(jsonObject1.getString("playlistThumb"));
                                }
                                mPlaylist.add(discoverItem);
                            }

                            PLog.showLog("Playlist.size() : " + mPlaylist.size());
                        }

                    }
                    // Sections are appended in display order: Top Results, Songs, Artists, Albums,
                    // Playlists, and every online section uses type 1.
                    if (mTopResult.size() > 0) {
                        Search search = new Search();
                        search.setTitle("Top Results");
                        search.setType(1);
                        search.setmTopResult(mTopResult);
                        searches.add(search);

                        // Drop items that already appear among the top results
                        for (int i = 0; i < mTopResult.size(); i++) {
                            // Each top result removes its matching entry from the list of its
                            // category, so an item does not appear twice; the category compare
                            // ignores case, and any other category leaves the lists unchanged.
                            if (mTopResult.get(i).getCategory().equalsIgnoreCase("song")) {
                                filterSong(mTopResult.get(i).getSongID());

                            } else if (mTopResult.get(i).getCategory().equalsIgnoreCase("artist")) {
                                filterArtist(mTopResult.get(i).getArtistID());
                            } else if (mTopResult.get(i).getCategory().equalsIgnoreCase("album")) {
                                filterAlbum(mTopResult.get(i).getAlbumID());
                            } else if (mTopResult.get(i).getCategory().equalsIgnoreCase("playlist")) {
                                // A playlist top result is matched by _id when that is non-empty
                                // and by playlistID otherwise.
                                if (mTopResult.get(i).get_id() != null && !mTopResult.get(i).get_id().isEmpty())
                                    filterPlaylist(mTopResult.get(i).get_id());
                                else
                                    filterPlaylist(mTopResult.get(i).getPlaylistID());
                            }

                        }
                    }
                    // A section is added only for a non-empty list, checked after the top-result
                    // filtering; a category whose items were all top results gets no section.
                    if (mSongList.size() > 0) {
                        Search search = new Search();
                        search.setTitle("Songs");
                        search.setType(1);
                        search.setmSongList(mSongList);
                        searches.add(search);
                    }
                    if (mArtistList.size() > 0) {
                        Search search = new Search();


                        search.setTitle("Artists");
                        search.setType(1);
                        search.setmArtistList(mArtistList);
                        searches.add(search);
                    }
                    if (mAlbumList.size() > 0) {
                        Search search = new Search();


                        search.setTitle("Albums");
                        search.setType(1);
                        search.setmAlbumList(mAlbumList);
                        searches.add(search);
                    }
                    if (mPlaylist.size() > 0) {
                        Search search = new Search();
                        search.setTitle("Playlists");
                        search.setType(1);
                        search.setmPlaylist(mPlaylist);
                        searches.add(search);
                    }
                    // The adapter receives the rebuilt section list for rendering.
                    searchItemAdapter.setNewData(searches);
                    // Focus and cursor are restored so the user can keep typing after the list
                    // refreshes.
                    editTextSearch.setCursorVisible(true);
                    editTextSearch.setFocusableInTouchMode(true);
                    editTextSearch.requestFocus();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });


    }


    /**
     * Removes the first song whose id equals songID exactly; the break ends the loop right after
     * the removal, which would otherwise shift later indices.
     */
    private void filterSong(String songID) {

        if (mSongList != null) {
            for (int i = 0; i < mSongList.size(); i++) {
                if (mSongList.get(i).getSongID().equals(songID)) {
                    mSongList.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * Removes the first artist whose id matches; unlike the song and album filters, the compare
     * ignores case.
     */
    private void filterArtist(String artistID) {

        if (mArtistList != null && mArtistList.size() > 0) {
            for (int i = 0; i < mArtistList.size(); i++) {
                if (mArtistList.get(i).artistID.equalsIgnoreCase(artistID)) {
                    mArtistList.remove(i);
                    break;
                }
            }
        }


    }

    /**
     * Removes the first album whose id equals albumID exactly, then stops.
     */
    private void filterAlbum(String albumID) {
        if (mAlbumList != null) {
            for (int i = 0; i < mAlbumList.size(); i++) {
                if (mAlbumList.get(i).albumID.equals(albumID)) {
                    mAlbumList.remove(i);
                    break;
                }

            }
        }

    }

    /**
     * Unlike the other filters, this one has no break and keeps scanning after a removal.
     */
    private void filterPlaylist(String playlistID) {
        if (mPlaylist != null) {
            for (int i = 0; i < mPlaylist.size(); i++) {
                if (mPlaylist.get(i).get_id().equals(playlistID)) {
                    mPlaylist.remove(i);
                }
            }
        }
    }

    /**
     * Builds and starts the realtime search client. A URI syntax error returns with no client,
     * leaving isSocketWorking false, so every search uses HTTP.
     */
    private void connectWebSocket() {
        URI uri;
        try {
            // The address goes through Backend.url before it is parsed.
            uri = new URI(Backend.url("ws://realtime-host.example:80/realtime"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }

        try {
            // WebSocketClient calls these overrides on its own thread, so any view work inside
            // them is posted to the UI thread.
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.i("Websocket", "Opened");
                    // With no sections yet, a single-space search is sent without setting
                    // isRequestInProcess; otherwise the socket is marked working only when the box
                    // has text, and onMessage marks it working in every case.
                    if (searches.size() == 0)
                        sendMessage(" ");
                    else if (!editTextSearch.getText().toString().isEmpty())
                        isSocketWorking = true;
                }

                @Override
                public synchronized void onMessage(final String s) {
                    // Reads of the EditText and the flag handoff run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With an empty box the reply is discarded; only the flags are
                            // updated, so the next edit can send.
                            if (editTextSearch.getText().toString().isEmpty()) {
                                isSocketWorking = true;
                                isRequestInProcess = false;
                            } else {
                                isSocketWorking = true;
                                Log.i("onMessage", "onMessage :" + s.length());
                                // Same handoff as the HTTP path: parse, clear the in-flight flag,
                                // then send the current text if it changed while waiting.
                                parseResponse(s);
                                isRequestInProcess = false;
                                if (isTextChanged) {
                                    isTextChanged = false;
                                    isRequestInProcess = true;
                                    sendMessage(editTextSearch.getText().toString());
                                }
                            }
                        }
                    });
                }

                @Override
                public void onClose(int i, String s, boolean b) {
                    Log.i("Websocket", "Closed " + s);
                    // Once the socket closes or fails, the next debounced search uses HTTP, and
                    // the cleared in-flight flag lets it be sent.
                    isRequestInProcess = false;
                    isSocketWorking = false;
                }

                @Override
                public void onError(Exception e) {
                    Log.i("Websocket", "Error " + e.getMessage());
                    isSocketWorking = false;
                    isRequestInProcess = false;
                }
            };
            try {
                // The failure of connect() is only logged; an asynchronous connection failure
                // arrives through onError instead.
                mWebSocketClient.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // A failure while creating the client resets both flags so typing falls back to HTTP.
            e.printStackTrace();
            isRequestInProcess = false;
            isSocketWorking = false;
        }
    }


    /**
     * Posts the clicked item's id and type to the recent-search endpoint without a progress
     * dialog; results come back to onResponse and onFailed.
     */
    private void uploadRecentlySearchItem(String id, String itemType) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A missing user id pref is sent as an empty string.
            jsonObject.put("userId", Prefs.getString(context, "KEY_USER_ID", ""));
            jsonObject.put("itemId", id);
            jsonObject.put("itemType", itemType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The context is cast to MainActivity here because OKHttpApi takes the activity along with
        // this fragment as the result callback.
        OKHttpApi httpApi = new OKHttpApi((MainActivity) context, this);
        httpApi.setShowProgress(false);
        httpApi.callPostRequest(RECENTLY_SEARCH_URL, jsonObject);
    }

    /**
     * Each time the screen resumes, the keyboard is shown and the cursor is placed after the last
     * character, so typing appends to the current query.
     */
    @Override
    public void onResume() {
        Utils.showKeyBoard(editTextSearch, context);
        editTextSearch.setCursorVisible(true);
        editTextSearch.setFocusableInTouchMode(true);
        editTextSearch.requestFocus();
        editTextSearch.setVisibility(View.VISIBLE);
        editTextSearch.bringToFront();
        editTextSearch.setSelection(editTextSearch.getText().length());
        super.onResume();
    }


    @Override
    public void onResponse(String response, String url) {
        // The upload result is not acted on: the only case is this endpoint and it just breaks.
        switch (url) {
            case RECENTLY_SEARCH_URL:
                break;
        }
    }

    @Override
    public void onFailed(String response, String url) {
        // A failed upload is likewise only matched and skipped, with no retry.
        switch (url) {
            case RECENTLY_SEARCH_URL:
                break;
        }
    }

    @Override
    public void onCrash(String url) {

    }

    @Override
    public void onNetworkNotAvailable() {

    }


    @Override
    public void onSearchOfflineItemClicked(final ArrayList<DownloadedSong> downloadedSongs, int pos) {
        try {
            if (downloadedSongs.get(pos).isPremiumOnly() &&
                    !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "searchPageTrackButton",
                        "", "", "",
                        "", "",
                        "", "",
                        downloadedSongs.get(pos), null, null, null, null,
                        null);
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
            } else {
                // A one-item list, so playSong starts from and records this song only.
                ArrayList<Song> mSongList = new ArrayList<>();
                mSongList.add(downloadedSongs.get(pos));
                playSong(mSongList);
                AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "searchTrackButton", "",
                        "", "",
                        "", "",
                        "", editTextSearch.getText().toString(), mSongList.get(0), null, null, null, null,
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchOptionButtonClicked(View view, Song song) {
        // The adapter passes the tapped option view, which anchors the popup.
        showDropDownPopUpWindow(view, song);
    }

    @Override
    public void onRecentSearchItemClicked(ArrayList<RecentSearch> recentSearches, int pos) {
        // Recent-search type codes: 0 playlist, 1 album, 2 song, 4 artist; any other code does
        // nothing. Stored item data is the JSON written by addRecentlySearchData and is read back
        // as TopResult or Song.
        if (recentSearches.get(pos).getType() == 0) {
            //Playlist
            TopResult topResult = new Gson().fromJson(recentSearches.get(pos).getItemData(), TopResult.class);
            // The playlist branch opens and re-records the stored itemId, while the album and
            // artist branches take the id from the parsed JSON.
            Utils.addRecentlySearchData(context, recentSearches.get(pos).getItemId(), 0, recentSearches.get(pos).getItemData());
            activity.showCompilationFragment(recentSearches.get(pos).getItemId(), topResult.getName(), false);
            AnalyticsAmplitude.sendAnalytics(context, "playlistPageOpened", "recentlySearchedPlaylistButton", "",
                    "", "", topResult.getPlaylistID(), "", "", "", null, null, null, null, null,
                    null);
            AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "recentlySearchedPlaylistButton", "playlistPageOpened",
                    "", "", topResult.get_id(), "", "", editTextSearch.getText().toString(),
                    null, null, null, null, null,
                    null);
        } else if (recentSearches.get(pos).getType() == 1) {
            //Album
            TopResult topResult = new Gson().fromJson(recentSearches.get(pos).getItemData(), TopResult.class);
            Utils.addRecentlySearchData(context, topResult.getAlbumID(), 1, recentSearches.get(pos).getItemData());
            activity.showAlbumFragment(topResult.getAlbumID(), topResult.getAlbumName(), false);
            AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "recentlySearchedAlbumButton", "",
                    topResult.getArtistID(), topResult.getAlbumID(), "", "", "",
                    "", null, null, null, null, null,
                    null);
            AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "recentlySearchedAlbumButton", "albumPageOpened",
                    topResult.getArtistID(), topResult.getAlbumID(), "", "", "",
                    editTextSearch.getText().toString(), null, null, null, null, null,
                    null);
        } else if (recentSearches.get(pos).getType() == 2) {
            //Song
            Song song = new Gson().fromJson(recentSearches.get(pos).getItemData(), Song.class);
            // No separate record call here, because playSong itself stores the song as a type 2
            // recent search.
            ArrayList<Song> mSongList = new ArrayList<>();
            mSongList.add(song);
            playSong(mSongList);
            AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "recentlySearchedTrackButton", "",
                    "", "",
                    "", "",
                    "", "", mSongList.get(0), null, null, null, null,
                    null);
            AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "recentlySearchedTrackButton", "startTrackPlayback",
                    "", "",
                    "", "", "",
                    "", mSongList.get(0), null, null, null, null,
                    null);
        } else if (recentSearches.get(pos).getType() == 4) {
            //Artist
            TopResult topResult = new Gson().fromJson(recentSearches.get(pos).getItemData(), TopResult.class);
            // The artist is recorded with type 4, the code this method checks for artists.
            Utils.addRecentlySearchData(context, topResult.getArtistID(), 4, recentSearches.get(pos).getItemData());
            activity.showArtistFragment(topResult.getArtistID(), topResult.getArtistName());
            AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "recentlySearchedArtistButton", "",
                    topResult.getArtistID(), "", "", "", "",
                    "", null, null, null, null, null,
                    null);
            AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "recentlySearchedArtistButton", "artistPageOpened",
                    topResult.getArtistID(), "", "", "", "",
                    "", null, null, null, null, null,
                    null);
        }

    }


    @Override
    public void onSearchTopResultItemClicked(ArrayList<TopResult> mTopResult, int pos) {

        // Every branch reads this.mTopResult, not the argument, so pos must index the fragment's
        // current top-result list.
        if (this.mTopResult.get(pos).getCategory().equalsIgnoreCase("song")) {
            // A top result is turned into a Song by copying its track fields, and its source
            // screen is set to "SearchPage".
            ArrayList<Song> mSongList = new ArrayList<>();
            Song song = new Song();
            song.setSongID(this.mTopResult.get(pos).getSongID());
            song.setSongName(this.mTopResult.get(pos).getSongName());
            song.setAlbumID(this.mTopResult.get(pos).getAlbumID());
            song.setAlbumName(this.mTopResult.get(pos).getAlbumName());
            song.setAlbumThumb(this.mTopResult.get(pos).getAlbumThumb());
            song.setAlbumThumbBig(this.mTopResult.get(pos).getAlbumThumbBig());
            song.setArtistID(this.mTopResult.get(pos).getArtistID());
            song.setArtistName(this.mTopResult.get(pos).getArtistName());
            song.setStream(this.mTopResult.get(pos).getStream());
            song.setSongPlays(this.mTopResult.get(pos).getSongPlays());
            song.setSongSlug(this.mTopResult.get(pos).getSongSlug());
            song.setRightHolderId(this.mTopResult.get(pos).getRightholderid());
            song.setSas(this.mTopResult.get(pos).getSas());
            song.setSongPath(this.mTopResult.get(pos).getSongPath());
            song.setPremiumOnly(this.mTopResult.get(pos).isPremiumOnly);
            song.setSourceScreen("SearchPage");
            mSongList.add(song);

            try {
                // Non-subscribers get an alert for premium-only songs instead of playback; the
                // surrounding catch only logs failures.
                if (mSongList.get(0).isPremiumOnly() &&
                        !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "searchPageTrackButton",
                            "", "", "",
                            "", "",
                            "", "",
                            mSongList.get(0), null, null, null, null,
                            null);
                    DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                } else {
                    playSong(mSongList);
                    AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "searchTrackButton", "",
                            "", "",
                            "", "",
                            "", editTextSearch.getText().toString(), mSongList.get(0), null, null, null, null,
                            null);
                    AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "searchTrackButton", "startTrackPlayback",
                            "", "",
                            "", "", "",
                            editTextSearch.getText().toString(), mSongList.get(0), null, null, null, null,
                            null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.mTopResult.get(pos).getCategory().equalsIgnoreCase("artist")) {
            try {
                // Navigation is wrapped separately so a failure to open the screen still records
                // the recent search and sends analytics.
                activity.showArtistFragment(this.mTopResult.get(pos).getArtistID(), this.mTopResult.get(pos).getArtistName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The whole TopResult is stored as JSON, which onRecentSearchItemClicked reads back as
            // a TopResult.
            String json = new Gson().toJson(this.mTopResult.get(pos));
            Utils.addRecentlySearchData(context, this.mTopResult.get(pos).getArtistID(), 4, json);
            AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "searchArtistButton", "",
                    this.mTopResult.get(pos).getArtistID(), "", "", "", "",
                    editTextSearch.getText().toString(), null, null, null, null, null,
                    null);
            AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "searchArtistButton", "artistPageOpened",
                    this.mTopResult.get(pos).getArtistID(), "", "", "", "",
                    "", null, null, null, null, null,
                    null);
        } else if (this.mTopResult.get(pos).getCategory().equalsIgnoreCase("album")) {
            try {
                // Opens the album screen, and the album is then recorded with type 1.
                activity.showAlbumFragment(this.mTopResult.get(pos).getAlbumID(), this.mTopResult.get(pos).getAlbumName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String json = new Gson().toJson(this.mTopResult.get(pos));
            Utils.addRecentlySearchData(context, this.mTopResult.get(pos).getAlbumID(), 1, json);
            AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "searchAlbumButton", "",
                    this.mTopResult.get(pos).getArtistID(), this.mTopResult.get(pos).getAlbumID(), "", "", "",
                    editTextSearch.getText().toString(), null, null, null, null, null,
                    null);
            AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "searchAlbumButton", "albumPageOpened",
                    this.mTopResult.get(pos).getArtistID(), this.mTopResult.get(pos).getAlbumID(), "", "", "",
                    editTextSearch.getText().toString(), null, null, null, null, null,
                    null);
        } else if (this.mTopResult.get(pos).getCategory().equalsIgnoreCase("playlist")) {
            try {
                // Playlist top results navigate and record by playlistID, while duplicate
                // filtering in parseResponse prefers _id.
                activity.showCompilationFragment(this.mTopResult.get(pos).getPlaylistID(), this.mTopResult.get(pos).getName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String json = new Gson().toJson(this.mTopResult.get(pos));
            // Recorded with type 0, the playlist code read by onRecentSearchItemClicked.
            Utils.addRecentlySearchData(context, this.mTopResult.get(pos).getPlaylistID(), 0, json);
            AnalyticsAmplitude.sendAnalytics(context, "playlistPageOpened", "searchPlaylistButton", "",
                    "", "", this.mTopResult.get(pos).getPlaylistID(), "", "",
                    editTextSearch.getText().toString(), null, null, null, null, null,
                    null);
            AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "searchPlaylistButton", "playlistPageOpened",
                    "", "", this.mTopResult.get(pos).getPlaylistID(), "", "",
                    editTextSearch.getText().toString(), null, null, null, null, null,
                    null);
        }
    }


    @Override
    public void onSearchSongItemClicked(ArrayList<Song> mSongList, int pos) {
        try {
            // Indexes this.mSongList, which is the list the Songs section shows, already stripped
            // of songs listed in Top Results.
            if (this.mSongList.get(pos).isPremiumOnly() &&
                    !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "searchPageTrackButton",
                        "", "", "",
                        "", "",
                        "", "",
                        this.mSongList.get(pos), null, null, null, null,
                        null);
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
            } else {
                // A new one-item list is passed so playSong records and plays only the tapped
                // song.
                ArrayList<Song> mSongs = new ArrayList<>();
                mSongs.add(this.mSongList.get(pos));
                playSong(mSongs);
                AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "searchTrackButton", "",
                        "", "",
                        "", "",
                        "", editTextSearch.getText().toString(), mSongs.get(0), null, null, null, null,
                        null);
                AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "searchTrackButton", "startTrackPlayback",
                        "", "",
                        "", "", "",
                        editTextSearch.getText().toString(), mSongs.get(0), null, null, null, null,
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSearchArtistItemClicked(ArrayList<Artist> mArtistList, int pos) {
        try {
            // Only the navigation is guarded; the recording and analytics below run even if
            // opening the artist screen fails.
            activity.showArtistFragment(this.mArtistList.get(pos).artistID, this.mArtistList.get(pos).artistName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Artist entity is stored as JSON with type 4; the recent-search handler later reads
        // this JSON as a TopResult.
        String json = new Gson().toJson(this.mArtistList.get(pos));
        Utils.addRecentlySearchData(context, this.mArtistList.get(pos).artistID, 4, json);
        AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "searchArtistButton", "",
                this.mArtistList.get(pos).artistID, "", "", "", "",
                editTextSearch.getText().toString(), null, null, null, null, null,
                null);
        AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "searchArtistButton", "artistPageOpened",
                this.mArtistList.get(pos).artistID, "", "", "", "",
                "", null, null, null, null, null,
                null);
        // Unlike the top-result path, artist list clicks also send the online analytics event.
        AnalyticsLogEvents.analyticsOnline(context, "SearchArtistButton", "artistPageOpened",
                "buttonClick", this.mArtistList.get(pos).artistID, "",
                "", editTextSearch.getText().toString(), "", "", null, "", null, "",
                "", "", "", "",
                "", "", "", "", "", "",
                "", "", false, null, null, "");
    }


    @Override
    public void onSearchAlbumItemClicked(ArrayList<Album> mAlbumList, int pos) {
        try {
            // Only navigation is guarded; the album is then stored as a type 1 recent search and
            // logged to both analytics services.
            activity.showAlbumFragment(this.mAlbumList.get(pos).albumID, this.mAlbumList.get(pos).albumName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = new Gson().toJson(this.mAlbumList.get(pos));
        Utils.addRecentlySearchData(context, this.mAlbumList.get(pos).albumID, 1, json);
        AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "searchAlbumButton", "",
                this.mAlbumList.get(pos).artistID, this.mAlbumList.get(pos).albumID, "", "", "",
                editTextSearch.getText().toString(), null, null, null, null, null,
                null);
        AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "searchAlbumButton", "albumPageOpened",
                this.mAlbumList.get(pos).artistID, this.mAlbumList.get(pos).albumID, "", "", "",
                editTextSearch.getText().toString(), null, null, null, null, null,
                null);
        AnalyticsLogEvents.analyticsOnline(context, "SearchAlbumButton", "albumPageOpened",
                "buttonClick", this.mAlbumList.get(pos).artistID, this.mAlbumList.get(pos).albumID,
                "", editTextSearch.getText().toString(), "", "", null, "", null, "",
                "", "", "", "",
                "", "", "", "", "", "",
                "", "", false, null, null, "");
    }

    @Override
    public void onSearchPlaylistItemClicked(ArrayList<DiscoverItem> playlist, int pos) {
        try {
            // Playlists from this list are opened and recorded by the _id that parseResponse
            // filled from either key.
            activity.showCompilationFragment(this.mPlaylist.get(pos).get_id(), this.mPlaylist.get(pos).getName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String json = new Gson().toJson(this.mPlaylist.get(pos));
        Utils.addRecentlySearchData(context, this.mPlaylist.get(pos).get_id(), 0, json);
        AnalyticsAmplitude.sendAnalytics(context, "playlistPageOpened", "searchPlaylistButton", "",
                "", "", this.mPlaylist.get(pos).get_id(), "", "",
                editTextSearch.getText().toString(), null, null, null, null, null,
                null);
        // The playlist id goes in the argument slot after the two null ids, unlike the artist and
        // album calls.
        AnalyticsLogEvents.analyticsOnline(context, "SearchPlaylistButton", "playlistsPageOpened",
                "buttonClick", null, null,
                this.mPlaylist.get(pos).get_id(), editTextSearch.getText().toString(), "", "", null, "", null, "",
                "", "", "", "",
                "", "", "", "", "", "",
                "", "", false, null, null, "");
        AnalyticsAmplitude.sendAnalytics(context, "aSearchResultClicked", "searchPlaylistButton", "playlistPageOpened",
                "", "", this.mPlaylist.get(pos).get_id(), "", "",
                editTextSearch.getText().toString(), null, null, null, null, null,
                null);
    }

    @Override
    public void onRecentSearchClearClicked() {
        // Deletes every stored recent search and empties the sections on screen at the same time.
        RecentlySearchTableDataManager.getInstance().deleteRecentlySearchTableData();
        searches.clear();
        searchItemAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // The premium event is sent on every banner tap, before the subscription check.
        AnalyticsWebEngage.sendAnalyticsPremium();
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            layoutPremium.setVisibility(View.GONE);
        } else {
            activity.showPremiumFragment();
        }
    }

    /**
     * Reruns the current search on a "SearchFragment" broadcast: it empties all lists and
     * sections, then sets the box to its own text, which fires the TextWatcher and starts a fresh
     * debounced query.
     */
    public BroadcastReceiver br_updateUI = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Clearing first means the adapter shows nothing stale while the new query runs.
                mTopResult.clear();
                mSongList.clear();
                mArtistList.clear();
                mAlbumList.clear();
                mPlaylist.clear();
                searches.clear();
                // Example: with "rock" in the box, setText("rock") triggers afterTextChanged, and
                // a search for "rock" goes out after 300 ms.
                editTextSearch.setText(editTextSearch.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles TAG_UPDATE_RECENTLY_SEARCH: it reloads the recent-search section when online with an
     * empty box, and uploads the item when the user is logged in and the intent has extras.
     */
    public BroadcastReceiver broadcastUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The context parameter shadows the field; both are used only for prefs here.
            if (!Prefs.getBoolean(context, "OFFLINE_MODE", false)
                    && editTextSearch.getText().toString().isEmpty()) {
                recentSearches = RecentlySearchTableDataManager.getInstance().getRecentlySearchList();
                // The old list is emptied in place, since the adapter may still hold it, before a
                // new one replaces it.
                searches.clear();
                if (recentSearches != null && recentSearches.size() > 0) {
                    // With no stored recents, searches stays the cleared list and the adapter is
                    // given an empty list.
                    searches = new ArrayList<>();
                    Search search = new Search();
                    search.setTitle("Recent Searches");
                    search.setType(0);
                    search.setRecentSearch(recentSearches);
                    searches.add(search);
                }
                // The adapter receives the rebuilt list, holding at most the one recent-search
                // section.
                searchItemAdapter.setNewData(searches);
            }
            // The broadcast sent by the TextWatcher carries no extras, so it only refreshes the
            // list and never uploads.
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false) && intent.getExtras() != null) {
                uploadRecentlySearchItem(intent.getExtras().getString("itemId"),
                        intent.getExtras().getString("itemType"));
            }
        }
    };

    /**
     * Shows a song options popup anchored near the tapped view, in which only the add-to-queue
     * action is visible.
     */
    private void showDropDownPopUpWindow(View view, Song song) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_window_option_song, null);
        // The final true makes the popup focusable, so it takes input and closes on back or
        // outside touches.
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        // Outside touches dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // On API 21 and above the popup gets elevation with its background; older versions use a
        // line-style background without elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable drawableBackground = ContextCompat.getDrawable(context, R.drawable.popup_window_bg);
            popupWindow.setBackgroundDrawable(drawableBackground);
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else {
            Drawable drawableBackground = ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line);
            popupWindow.setBackgroundDrawable(drawableBackground);
        }


        // Both measure specs are UNSPECIFIED, so the popup is measured at its natural size.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Only the bottom of this rect is used: the view's top on screen plus half its height.
        Rect anchorRect = new Rect(location[0], location[1],
                (int) (location[0] - view.getWidth() * 1.6),
                location[1] + (view.getHeight() / 2));

        // Example: a view at screen y 800 with height 60 gives a top offset of 830.
        int topOffset = anchorRect.bottom;
        // Two percent of the window width, so 21 px on a 1080 px window.
        int rightOffset = (int) (0.02 * Utils.getWindowWidth(context));

        // With TOP|END gravity the offsets are measured from the top edge and from the end edge of
        // the screen.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, rightOffset, topOffset);


        TextView addToQueueTextView = popupView.findViewById(R.id.addToQueueTextView);
        TextView addToPlaylistTextView = popupView.findViewById(R.id.addToPlaylistTextView);
        TextView removeTextView = popupView.findViewById(R.id.removeTextView);
        TextView downloadTextView = popupView.findViewById(R.id.downloadTextView);
        TextView shareTextView = popupView.findViewById(R.id.shareTextView);
        TextView addToFavouriteTextView = popupView.findViewById(R.id.addToFavouriteTextView);
        TextView gotoArtistTextView = popupView.findViewById(R.id.gotoArtistTextView);
        TextView gotoAlbumTextView = popupView.findViewById(R.id.gotoAlbumTextView);

        addToQueueTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeTextView.setTypeface(PFonts.getInstance(context).getFont(2));

        // Every option except add to queue is hidden for search results.
        addToPlaylistTextView.setVisibility(View.GONE);
        removeTextView.setVisibility(View.GONE);
        downloadTextView.setVisibility(View.GONE);
        shareTextView.setVisibility(View.GONE);
        addToFavouriteTextView.setVisibility(View.GONE);
        gotoArtistTextView.setVisibility(View.GONE);
        gotoAlbumTextView.setVisibility(View.GONE);


        addToQueueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, whichever branch follows.
                popupWindow.dismiss();
                // Subscribers always add directly. For others, a premium-only song shows the
                // premium content alert; otherwise the SKIP_LIMITS_ADD_TO_QUEUE pref, true by
                // default, decides between a premium-feature alert and adding the song.
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    Utils.addSongToQueue(context, "SearchTrackAddToQueueButton", "addTrackToQueue",
                            "buttonClick", song, "", false, editTextSearch.getText().toString());
                } else {
                    // The premium content alert is preceded by an analytics event naming the
                    // add-to-queue button.
                    if (song.isPremiumOnly()) {
                        AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened",
                                "searchPageAddTrackToQueueButton", "", "", "",
                                "", "", "",
                                "", song, null, null, null, null,
                                null);
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                    } else if (Prefs.getBoolean(context, "SKIP_LIMITS_ADD_TO_QUEUE", true)) {
                        // Example: a non-subscriber taps a free song with the pref never set; the
                        // default of true makes this alert appear and nothing is queued.
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
                    } else {
                        Utils.addSongToQueue(context, "SearchTrackAddToQueueButton", "addTrackToQueue",
                                "buttonClick", song, "", false, editTextSearch.getText().toString());
                    }
                }
            }
        });

    }
}
