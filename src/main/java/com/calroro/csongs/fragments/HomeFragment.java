/*
 * Runs the home screen as two tabs: a music list of home sections and a podcast list of page
 * sections. The flow starts in initUi, which requests the home sections only when homeItems is
 * empty. A successful reply is cached, parsed, sorted and shown. It then triggers several
 * MainActivity calls and the page-sections request, whose reply is filtered, sorted, given native
 * ad placeholders and bound to the podcast list. Three broadcast receivers registered in
 * onCreateView later rebuild one home section from the recently played table or remove ad
 * placeholders, and tile clicks are routed to MainActivity or to PerformAction.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calroro.csongs.adapter.PodcastItemAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnCustomItemClickListener;
import com.calroro.csongs.callbacks.OnHomeItemClickListener;
import com.calroro.csongs.db.RecentlyPlayedTableDataManager;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Browse;
import com.calroro.csongs.entity.BrowseSection;
import com.calroro.csongs.entity.BrowseTile;
import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.adapters.HomeItemRecyclerAdapter;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.networkcalls.WebServices;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment implements OnHomeItemClickListener, ResponseApi, View.OnClickListener, OnCustomItemClickListener {
    /**
     * Broadcast action for broadcastUpdate, which rebuilds the section matched by the fixed id
     * from RecentlyPlayedTableDataManager and, for logged-in users, uploads the played item.
     */
    public static final String TAG_UPDATE_RECENTLY_PLAYED = "TAG_UPDATE_RECENTLY_PLAYED";
    /**
     * Broadcast action for broadcastNativeUpdateMusic, which removes a native ad placeholder at
     * the broadcast position from homeItems.
     */
    public static final String TAG_UPDATE_NATIVE_AD = "TAG_UPDATE_NATIVE_AD";
    /**
     * Broadcast action for broadcastNativeUpdatePodcast, which does the same for the page sections
     * in browse.
     */
    public static final String TAG_UPDATE_SECTION_NATIVE_AD = "TAG_UPDATE_SECTION_NATIVE_AD";


    View rootView;

    /**
     * Sections shown in the music list, ordered by sectionIndex. It is replaced by parseResponse
     * and emptied by onFailed, and initUi requests the home sections again only while it is empty.
     */
    public ArrayList<HomeItem> homeItems;

    Context context;
    /**
     * Server copy of the section matched by the fixed id in parseResponse. broadcastUpdate uses it
     * to re-insert that section after it has left the list.
     */
    HomeItem item;
    /**
     * Page sections for the podcast tab, kept to visual types 0 to 2 in onResponse. Ad
     * placeholders in it are removed by broadcastNativeUpdatePodcast.
     */
    public Browse browse;
    RelativeLayout layoutMusic, layoutPodcast, layoutPremium;
    TextView textViewMusic, textViewPodcast, textViewHomePremium;
    View viewMusic, viewPodcast;
    private ProgressBar progressBar;
    /**
     * Selects the tab that updateSelectedView shows; false means the music list.
     */
    boolean podcastView;
    /**
     * Limits onFailed to one re-request of the home sections; cleared by initUi before a fresh
     * load and by a successful reply.
     */
    private boolean homeRetried;
    /**
     * Limits the song-detail error listener in loadSong to one retry; cleared on success and after
     * the final error.
     */
    private boolean songRetried;
    private RecyclerView recyclerViewMusic;
    private RecyclerView recyclerViewPodcast;
    private PodcastItemAdapter podcastItemAdapter;
    /**
     * Created once in initUi and reattached to each new music RecyclerView, so the list survives
     * view recreation.
     */
    public HomeItemRecyclerAdapter snapAdapter;


    AdView mAdView;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * The host activity is kept in context and cast to MainActivity throughout, so this fragment
     * only works inside MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerViewMusic = rootView.findViewById(R.id.recyclerViewMusic);
        recyclerViewMusic.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewMusic.setHasFixedSize(true);
        recyclerViewPodcast = rootView.findViewById(R.id.recyclerViewPodcast);
        recyclerViewPodcast.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewPodcast.setHasFixedSize(true);

        // A failure in initUi is only logged, so the receivers are still registered and the view
        // is still returned.
        try {
            initUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter intentFilter = new IntentFilter(TAG_UPDATE_RECENTLY_PLAYED);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app. All three
        // receivers are registered on the activity context and are unregistered only in onDestroy.
        ContextCompat.registerReceiver(context, broadcastUpdate, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilterMusic = new IntentFilter(TAG_UPDATE_NATIVE_AD);
        ContextCompat.registerReceiver(context, broadcastNativeUpdateMusic, intentFilterMusic, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter intentFilterPodcast = new IntentFilter(TAG_UPDATE_SECTION_NATIVE_AD);
        ContextCompat.registerReceiver(context, broadcastNativeUpdatePodcast, intentFilterPodcast, ContextCompat.RECEIVER_NOT_EXPORTED);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the views of the current layout and reattaches the adapters, then either starts the
     * home load or hides the progress bar when sections are already present.
     */
    public void initUi() {
        ((MainActivity) context).updateTabsUI(1);
        ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);
        mAdView = rootView.findViewById(R.id.adView);
        // homeItems must exist before the adapter is built, because the adapter is constructed
        // over it.
        if (homeItems == null) {
            homeItems = new ArrayList<>();
        }
        if (snapAdapter == null) {
            snapAdapter = new HomeItemRecyclerAdapter(context, homeItems);
        }
        recyclerViewMusic.setAdapter(snapAdapter);
        snapAdapter.setItemClickListener(this);

        // The progress bar stays visible until parseResponse or the page-sections reply hides it.
        progressBar.setVisibility(View.VISIBLE);

        layoutMusic = rootView.findViewById(R.id.layoutMusic);
        layoutPodcast = rootView.findViewById(R.id.layoutPodcast);
        layoutPremium = rootView.findViewById(R.id.layoutPremium);
        layoutMusic.setOnClickListener(this);
        layoutPodcast.setOnClickListener(this);
        layoutPremium.setOnClickListener(this);

        textViewMusic = rootView.findViewById(R.id.textViewMusic);
        textViewPodcast = rootView.findViewById(R.id.textViewPodcast);
        textViewHomePremium = rootView.findViewById(R.id.textViewHomePremium);

        textViewMusic.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewPodcast.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewHomePremium.setTypeface(PFonts.getInstance(context).getFont(2));

        viewMusic = rootView.findViewById(R.id.viewMusic);
        viewPodcast = rootView.findViewById(R.id.viewPodcast);

        // An empty list means a first load or a load after a failure: log the screen view, then
        // request the sections. Analytics errors are caught so they cannot stop the request.
        if (homeItems.size() <= 0) {
            try {
                WebEngage.get().analytics().screenNavigated("HomeScreen");
                PatariApplication.tracker.setScreenName("HomeScreen");
                PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressBar.setVisibility(View.VISIBLE);
            // Clears the retry flag so onFailed may re-request once for this load.
            homeRetried = false;
            getTrendingList();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // The podcast adapter is rebuilt from page sections loaded earlier, so that tab needs no
        // new request after the view is recreated.
        if (browse != null && browse.getPageSection().size() > 0) {
            podcastItemAdapter = new PodcastItemAdapter(context, browse.getPageSection());
            recyclerViewPodcast.setAdapter(podcastItemAdapter);
            podcastItemAdapter.setItemClickListener(this);
        }
        // Subscribers do not see the premium entry.
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            layoutPremium.setVisibility(View.GONE);
        }

    }


    /**
     * Requests the page sections for the podcasts page slug. The reply reaches onResponse, matched
     * by the request path.
     */
    private void getBrowseList() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pageSlug", "podcasts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
        okHttpApi.setShowProgress(false);
        okHttpApi.callPostRequest("https://api.music-app.example/site/getAllPageSections", jObj);
    }

    /**
     * Builds the home-sections request. userID is sent only for logged-in users, and the reply
     * arrives in onResponse, onFailed or onNetworkNotAvailable.
     */
    private void getTrendingList() {
        JSONObject jObj = new JSONObject();
        try {
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                jObj.put("userID", Prefs.getString(context, "KEY_USER_ID", ""));
            }
            // Integer division by 1000 and string concatenation give seconds as text, for example
            // 1700000123456 ms becomes "1700000123".
            jObj.put("userTime", System.currentTimeMillis() / 1000 + "");
            jObj.put("hasSetPreference", Prefs.getBoolean(context, "KEY_USER_PREFERENCE", false));
            jObj.put("getLeaderboardTiles", true);
            jObj.put("api_version", "3.2.4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
        okHttpApi.setShowProgress(false);
        okHttpApi.callPostRequest("https://api.music-app.example/site/getAllHomeSections", jObj);
    }


    /**
     * pos indexes the tiles of the clicked section. Featured sections also send banner analytics,
     * and offline the tap only shows an error dialog.
     */
    @Override
    public void onItemClicked(HomeItem homeItems, int pos) {
        if (Utils.isOnline(context)) {
            if (homeItems.isFeatured()) {
                AnalyticsWebEngage.sendAnalyticsBanner(homeItems.getTiles().get(pos).getTitle());
            }
            ((MainActivity) context).mainMenu.PerformAction(homeItems.getTiles().get(pos).getType(), homeItems.getTiles().get(pos).getItemID(), homeItems.getTiles().get(pos).getTitle(), "HomePageTileButton", "homePageTileButton", homeItems, homeItems.getTiles().get(pos), "NewPageTile");
        } else {
            DialogHelper.showDialogError(context, getString(R.string.internet_required_alert));
        }
    }

    @Override
    public void onCrash(String result) {

    }

    /**
     * Falls back to the home sections cached by onResponse. The error dialog appears when
     * MusicService has no instance, or when the cached text does not parse as a JSON array.
     */
    @Override
    public void onNetworkNotAvailable() {
        try {
            parseResponse(new JSONArray(Prefs.getTrendingListItems(context)));
            if (MusicService.getInstance() == null) {
                DialogHelper.showDialogError(context, getString(R.string.internet_required_alert));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogHelper.showDialogError(context, getString(R.string.internet_required_alert));
        }
    }

    /**
     * Dispatches on the request path. The home sections path is matched with startsWith and the
     * others with equalsIgnoreCase.
     */
    @Override
    public void onResponse(String result, String path) {
        if (path.startsWith("https://api.music-app.example/site/getAllHomeSections")) {
            // A successful reply clears the retry flag, and updateSelectedView applies the current
            // tab styling.
            homeRetried = false;
            updateSelectedView();

            try {
                try {
                    // A caching failure does not block parsing. The cached text is what
                    // onNetworkNotAvailable shows later.
                    Prefs.setTrendingListItems(result, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A body that is not a JSON array is only logged, so the list keeps its old
                // content while the follow-up calls below still run.
                parseResponse(new JSONArray(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Each MainActivity call has its own try block, so one failing call cannot skip the
            // others or the page-sections request.
            try {
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    ((MainActivity) context).getLastSeenUser();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    ((MainActivity) context).getFavouriteSongsList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                ((MainActivity) context).getPremiumStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Page sections are requested only after the home sections succeed, so the podcast tab
            // fills after the music tab.
            getBrowseList();
        } else if (path.equalsIgnoreCase("https://api.music-app.example/user/addToRecentlyPlayed")) {
            // nothing to do once a recently played item is uploaded
        } else if (path.equalsIgnoreCase("https://api.music-app.example/site/getAllPageSections")) {
            Gson gson = new Gson();
            browse = gson.fromJson(result, Browse.class);
            if (browse != null) {
                // Keeps only sections whose visual type is 0, 1 or 2 in their original order. For
                // example, types [0, 3, 2] become [0, 2].
                ArrayList<BrowseSection> pageSection = new ArrayList<>();
                for (int x = 0; x < browse.getPageSection().size(); x++) {
                    if (browse.getPageSection().get(x).getVisualType() == 0 ||
                            browse.getPageSection().get(x).getVisualType() == 1 ||
                            browse.getPageSection().get(x).getVisualType() == 2) {
                        pageSection.add(browse.getPageSection().get(x));
                    }
                }
                // Sections are ordered by ascending itemIndex through BrowseComparator before
                // loadNativeAd adds placeholders.
                browse.setPageSections(pageSection);
                Collections.sort(browse.getPageSection(), new BrowseComparator());
                loadNativeAd(pageSection);
                // A new adapter is built on every reply, over the list that
                // broadcastNativeUpdatePodcast later edits.
                podcastItemAdapter = new PodcastItemAdapter(context, browse.getPageSection());
                recyclerViewPodcast.setAdapter(podcastItemAdapter);
                podcastItemAdapter.setItemClickListener(this);
                progressBar.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void onFailed(String error, String path) {
        try {
            // An API_EXCEPTION body on any path shows error_body and ends handling without a
            // retry; a body that is not JSON falls through.
            JSONObject jObj = new JSONObject(error);
            if (jObj.getString("error_type").equalsIgnoreCase("API_EXCEPTION")) {
                DialogHelper.showDialogError(context, jObj.getString("error_body"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any other failure of the home sections request, including a body that is not JSON,
        // clears the list and requests the home sections again, once.
        if (!path.startsWith("https://api.music-app.example/site/getAllHomeSections") || homeRetried) {
            return;
        }
        // The flag is set before the request, so a second failure returns at the check above.
        homeRetried = true;
        try {
            // The empty list makes initUi treat the next created view as a first load.
            homeItems = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getTrendingList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each array element into a HomeItem, drops items whose tiles are null and sorts the
     * rest by sectionIndex. It then swaps the section matching the fixed id for the recently
     * played version at the same index. For example, with [A, B, R, C] and R at 2, index 2 is
     * saved, R is removed and the manager's section is inserted at 2; if that section is null or
     * has no tiles, the list stays [A, B, C].
     */
    private void parseResponse(JSONArray jsonArray) throws JsonSyntaxException, JSONException {
        ArrayList<HomeItem> homeList = new ArrayList<>();
        for (int x = 0; x < jsonArray.length(); x++) {
            Gson gson = new Gson();
            HomeItem item = gson.fromJson(jsonArray.getJSONObject(x).toString(), HomeItem.class);
            if (item.getTiles() != null) {
                homeList.add(item);
            }
        }
        // Collections.sort is stable, so sections with equal sectionIndex keep the server order.
        Collections.sort(homeList, new MyComparator());
        homeItems = homeList;
        boolean objFound = false;
        int pos = 0;

        for (int i = 0; i < homeItems.size(); i++) {
            if (homeItems.get(i).get_id().equals("5c231d5d60f76330f05925e7")) {
                objFound = true;
                pos = i;
                break;
            }
        }
        if (objFound) {
            Prefs.saveInt(context, "KEY_RECENTLY_PLAYED_INDEX", pos);
            // The saved index and item are reused by broadcastUpdate when it rebuilds this section
            // later.
            item = homeItems.get(pos);
            homeItems.remove(pos);
            snapAdapter.notifyDataSetChanged();
            // The manager is queried separately for the null check, the tiles check and the
            // insert; the third result is the one inserted.
            if (RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, item) != null) {
                if (RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, item).getTiles() != null) {
                    homeItems.add(pos, RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, item));

                }
            }

        }
        // The adapter receives the final list, and only then is the progress bar hidden.
        snapAdapter.setNewData(homeItems);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Orders sections by ascending sectionIndex using comparisons rather than subtraction, so
     * equal values return 0.
     */
    private class MyComparator implements Comparator<HomeItem> {

        @Override
        public int compare(HomeItem a, HomeItem b) {
            return a.getSectionIndex() < b.getSectionIndex() ? -1 : a.getSectionIndex() > b.getSectionIndex() ? 1 : 0;
        }
    }

    /**
     * Orders page sections by ascending itemIndex in the same way.
     */
    private class BrowseComparator implements Comparator<BrowseSection> {
        @Override
        public int compare(BrowseSection a, BrowseSection b) {
            return a.getItemIndex() < b.getItemIndex() ? -1 : a.getItemIndex() > b.getItemIndex() ? 1 : 0;
        }
    }

    /**
     * Hides the progress bar, then loads and shows the banner for non-subscribers and hides it for
     * subscribers.
     */
    public void loadBannerAd() {
        progressBar.setVisibility(View.INVISIBLE);
        if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * For non-subscribers, inserts a native ad placeholder at index 2 and then at every third
     * index of the growing list. For example, six sections a to f become [a, b, P, c, d, P, e, f].
     * For subscribers, placeholders are removed instead, and an empty list reruns initUi.
     */
    public void loadNativeAd() {
        if (homeItems != null && homeItems.size() > 0) {
            try {
                if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    HomeItem homeItem = new HomeItem();
                    homeItem.setNativeAd(true);

                    int sectionIndex = 2;
                    for (int i = 0; i < homeItems.size(); i++) {
                        // If the target index already holds a placeholder, nothing is inserted and
                        // the target does not advance, so a repeated call adds no more
                        // placeholders after that point.
                        if (i == sectionIndex && !homeItems.get(sectionIndex).isNativeAd()) {
                            homeItem.setSectionIndex(sectionIndex);
                            homeItems.add(i, homeItem);
                            sectionIndex = sectionIndex + 3;
                        }
                    }
                } else {
                    for (int i = 0; i < homeItems.size(); i++) {
                        if (homeItems.get(i).isNativeAd()) {
                            homeItems.remove(homeItems.get(i));
                        }
                    }
                }
                // The adapter is given the edited list and redrawn in both cases.
                snapAdapter.setNewData(homeItems);
                snapAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                initUi();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For non-subscribers, inserts a native ad placeholder section with visual type 1 at index 1,
     * then at every third index, skipping any index that already holds a placeholder.
     */
    private void loadNativeAd(ArrayList<BrowseSection> pageSection) {
        if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            BrowseSection section = new BrowseSection();
            section.setVisualType(1);
            section.setNativeAd(true);
            int sectionIndex = 1;
            for (int i = 0; i < browse.getPageSection().size(); i++) {
                if (i == sectionIndex && !pageSection.get(sectionIndex).isNativeAd()) {
                    pageSection.add(i, section);
                    sectionIndex = sectionIndex + 3;
                }
            }
        }
    }


    /**
     * Needs a non-empty homeItems. If the fixed-id section is in the list, it is replaced at its
     * index with the manager's fresh version; otherwise the remembered item is used to insert one
     * at the index saved last time. Logged-in users then upload the itemId and itemType extras.
     */
    public BroadcastReceiver broadcastUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            try {
                if (homeItems != null && homeItems.size() > 0) {

                    boolean objFound = false;
                    int pos = 0;

                    for (int i = 0; i < homeItems.size(); i++) {
                        if (homeItems.get(i).get_id().equals("5c231d5d60f76330f05925e7")) {
                            objFound = true;
                            pos = i;
                            break;
                        }
                    }
                    if (objFound) {
                        Prefs.saveInt(context1, "KEY_RECENTLY_PLAYED_INDEX", pos);
                        HomeItem item1 = homeItems.get(pos);
                        homeItems.remove(pos);
                        snapAdapter.notifyDataSetChanged();

                        // The index was saved just above, so the fresh section goes back at the
                        // same position it was removed from.
                        homeItems.add(Prefs.getInt(context1, "KEY_RECENTLY_PLAYED_INDEX", 1), RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, item1));
                        snapAdapter.notifyDataSetChanged();
                        item = item1;

                    } else {
                        if (item != null) {
                            try {
                                // The saved index comes from the last parseResponse or broadcast,
                                // with 1 as the default. An index past the end of the list throws
                                // and is caught here.
                                homeItems.add(Prefs.getInt(context1, "KEY_RECENTLY_PLAYED_INDEX", 1), RecentlyPlayedTableDataManager.getInstance().getRecentlyPlayedList(false, item));
                                snapAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The upload reply lands in the onResponse branch that does nothing.
                    if (Prefs.getBoolean(context1, "KEY_USER_LOGEDIN", false)) {
                        uploadRecentlyPlayedItem(intent.getExtras().getString("itemId"), intent.getExtras().getString("itemType"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Acts only when the nativeAd extra is true and the user is not subscribed. The bounds and
     * type checks remove the entry at the position extra only when it is a placeholder, so a
     * content section is never dropped.
     */
    public BroadcastReceiver broadcastNativeUpdateMusic = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context1, Intent intent) {
            boolean isNative = intent.getExtras().getBoolean("nativeAd");
            if (isNative && !Prefs.getBoolean(context1, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                int pos = intent.getExtras().getInt("position");
                if (homeItems != null) {
                    if (pos < homeItems.size() && homeItems.get(pos).isNativeAd()) {
                        homeItems.remove(pos);
                        snapAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Same as broadcastNativeUpdateMusic, but for the page sections in browse, redrawn through
     * podcastItemAdapter.
     */
    public BroadcastReceiver broadcastNativeUpdatePodcast = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context1, Intent intent) {
            boolean isNative = intent.getExtras().getBoolean("nativeAd");
            if (isNative && !Prefs.getBoolean(context1, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                int pos = intent.getExtras().getInt("position");
                if (browse != null && browse.getPageSection() != null) {
                    if (pos < browse.getPageSection().size() && browse.getPageSection().get(pos).isNativeAd()) {
                        browse.getPageSection().remove(pos);
                        podcastItemAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };


    /**
     * Calls cancelCurrentRequest on WebServices and dismisses both progress dialogs before the
     * view is destroyed.
     */
    @Override
    public void onDestroyView() {
        WebServices.getInstance(context).cancelCurrentRequest();
        DialogHelper.dismissFullScreenProgressDialog();
        DialogHelper.dismissProgressDialog();
        System.gc();
        super.onDestroyView();
    }

    /**
     * Unregisters the three receivers registered in onCreateView. unregisterReceiver throws for a
     * receiver that is not registered, which the catch logs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (broadcastUpdate != null) {
                context.unregisterReceiver(broadcastUpdate);
            }

            if (broadcastNativeUpdateMusic != null) {
                context.unregisterReceiver(broadcastNativeUpdateMusic);
            }

            if (broadcastNativeUpdatePodcast != null) {
                context.unregisterReceiver(broadcastNativeUpdatePodcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two tab layouts set podcastView and restyle the tabs. Premium sends analytics, then
     * hides itself for subscribers or opens the premium screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutMusic:
                podcastView = false;
                updateSelectedView();
                break;
            case R.id.layoutPodcast:
                podcastView = true;
                updateSelectedView();
                break;
            case R.id.layoutPremium:
                AnalyticsWebEngage.sendAnalyticsPremium();
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    layoutPremium.setVisibility(View.GONE);
                } else {
                    ((MainActivity) context).showPremiumFragment();
                }
                break;
        }
    }

    /**
     * Styles the selected tab title larger and in the title colour and shows its underline and
     * list. The other tab is dimmed and its list set to GONE, and any exception is only logged.
     */
    private void updateSelectedView() {
        try {
            if (podcastView) {
                textViewMusic.setTextColor(ContextCompat.getColor(context, R.color.sub_title));
                textViewPodcast.setTextColor(ContextCompat.getColor(context, R.color.title));
                textViewMusic.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_page_normal));
                textViewPodcast.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_page_selected));
                viewMusic.setVisibility(View.INVISIBLE);
                viewPodcast.setVisibility(View.VISIBLE);
                recyclerViewMusic.setVisibility(View.GONE);
                recyclerViewPodcast.setVisibility(View.VISIBLE);
            } else {
                textViewMusic.setTextColor(ContextCompat.getColor(context, R.color.title));
                textViewPodcast.setTextColor(ContextCompat.getColor(context, R.color.sub_title));
                textViewMusic.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_page_selected));
                textViewPodcast.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_page_normal));
                viewMusic.setVisibility(View.VISIBLE);
                viewPodcast.setVisibility(View.INVISIBLE);
                recyclerViewMusic.setVisibility(View.VISIBLE);
                recyclerViewPodcast.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tile tap in the podcast list; pos indexes the section's tiles, and offline only an
     * error dialog is shown.
     */
    @Override
    public void onItemClicked(BrowseSection browseSection, int pos) {
        if (Utils.isOnline(context)) {
            AnalyticsWebEngage.sendAnalyticsBrowse(browseSection.getTitle(), browseSection.getTiles().get(pos).getTitle());
            PerformAction(browseSection.getTiles().get(pos).getType(), browseSection.getTiles().get(pos).getItemID(),
                    browseSection.getTiles().get(pos).getTitle(), "HomePageTileButton", browseSection, browseSection.getTiles().get(pos), "BrowsePageTile");
        } else {
            DialogHelper.showDialogError(context, getString(R.string.internet_required_alert));
        }

    }

    /**
     * Dispatches on the tile type: 0 compilation, 1 album, 2 song playback, 3 web view for
     * logged-in users (others get a sign-up alert), 4 artist and 5 browse, each with its analytics
     * event. Any other type does nothing.
     */
    public void PerformAction(int type, String id, String title, String locatorName, BrowseSection tiles, BrowseTile homeTiles, String sourceScreen) {
        if (type == 0) {
            AnalyticsAmplitude.sendAnalytics(context, "playlistPageOpened",
                    "browsePageTileButton", "", "", "",
                    id, "", "", "", null, null,
                    null, null, tiles, homeTiles);

            ((MainActivity) context).showCompilationFragment(id, title, false);
        } else if (type == 1) {
            AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened",
                    "browsePageTileButton", "", "", id,
                    "", "", "", "", null,
                    null, null, null, tiles, homeTiles);
            ((MainActivity) context).showAlbumFragment(id, title, true);
        } else if (type == 2) {
            // No Song is passed, so loadSong fetches the details by id before playing.
            loadSong(locatorName, "startTrackPlayback", "buttonClick", id, null, tiles, homeTiles, "", sourceScreen);
        } else if (type == 3) {
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                ((MainActivity) context).showWebViewFragment(id);
            } else {
                DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
            }
        } else if (type == 4) {
            AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened",
                    "browsePageTileButton", "", id, "",
                    "", "", "", "", null,
                    null, null, null, tiles, homeTiles);
            (((MainActivity) context)).showArtistFragment(id, title);
        } else if (type == 5) {
            AnalyticsAmplitude.sendAnalytics(context, "browsePageOpened",
                    "browsePageTileButton", "", "", "", "", "",
                    id, "", null, null,
                    null, null, tiles, homeTiles);
            ((MainActivity) context).showBrowseFragment(id, title);
        }
    }

    /**
     * A given Song is played at once. Otherwise a full-screen progress dialog is shown while the
     * song details are fetched by id, parsed with Gson and passed to playSong.
     */
    private void loadSong(final String locatorName, final String eventType, final String locatorType, final String id, Song song, final BrowseSection tiles, final BrowseTile homeTiles, final String referral, final String sourceScreen) {

        if (song != null) {
            song.setSourceScreen(sourceScreen);
            playSong(locatorName, eventType, locatorType, song, tiles, homeTiles, referral);
        } else {
            DialogHelper.showFullScreenProgressDialog(context);
            WebServices.getInstance(context).getSongDetail(id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Success clears the flag so the next load may retry once again.
                    songRetried = false;
                    try {
                        DialogHelper.dismissFullScreenProgressDialog();
                        // A body that fails to parse is only logged; the dialog has already been
                        // dismissed.
                        Song song = new Gson().fromJson(response, Song.class);
                        song.setSourceScreen(sourceScreen);
                        playSong(locatorName, eventType, locatorType, song, tiles, homeTiles, referral);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error with a message retries the same request once while the device is
                    // online. Otherwise the dialog is closed, and offline an error is shown.
                    if (error != null && error.getMessage() != null && Utils.isOnline(context) && !songRetried) {
                        songRetried = true;
                        loadSong(locatorName, eventType, locatorType, id, null, tiles,
                                homeTiles, referral, sourceScreen);
                    } else {
                        songRetried = false;
                        DialogHelper.dismissFullScreenProgressDialog();
                        if (!Utils.isOnline(context)) {
                            DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));
                        }
                    }
                }
            });

        }

    }

    /**
     * Non-subscribers get a premium alert for premium-only songs. Otherwise the song is wrapped in
     * a one-item list and either handed to the ads alert while an ad is playing or played with
     * shuffle cleared.
     */
    private void playSong(String locatorName, String eventType, String locatorType, Song song, BrowseSection tiles, BrowseTile homeTiles, String referral) {
        if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false) && song.isPremiumOnly()) {
            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
        } else {
            ArrayList<Song> songArrayList = new ArrayList<Song>();
            songArrayList.add(song);

            if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
                DialogHelper.showAdsAlert(context, songArrayList, 0, song.getSourceScreen(), false);
            } else {
                // Shuffle is turned off before the one-song list starts playing.
                Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                Utils.playSongListAndAddToQueue(context, songArrayList, 0, song.getSourceScreen(), true);
            }
        }

        // The analytics event is sent in every case, including when playback is blocked by the
        // premium alert.
        AnalyticsAmplitude.sendAnalytics(context, eventType,
                "browsePageTileButton", "", "", "", "",
                "", "", "", song, null,
                null, null, tiles, homeTiles);

    }

    /**
     * Posts the user id, item id and item type. A failure reaches onFailed, which re-requests only
     * the home sections path.
     */
    private void uploadRecentlyPlayedItem(String itemId, String itemType) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("userId", Prefs.getString(context, "KEY_USER_ID", ""));
            jObj.put("itemId", itemId);
            jObj.put("itemType", itemType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
        okHttpApi.setShowProgress(false);
        okHttpApi.callPostRequest("https://api.music-app.example/user/addToRecentlyPlayed", jObj);
    }

}
