/*
 * Shows one browse page of sections fetched from the server for the page slug given in the
 * arguments, lists them in a RecyclerView, and turns a tile tap into navigation or playback
 * depending on the tile type. onCreateView sets up the views and calls initUi, which either binds
 * a Browse already placed in the public field or posts a request whose reply arrives in
 * onResponse, where sections are filtered, sorted, given ad placeholders and bound. A broadcast
 * receiver, registered in onCreateView and unregistered in onDestroy, removes an ad placeholder
 * when asked. The stored subscription flag hides the premium banner and skips banner, native and
 * interstitial ads.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnCustomItemClickListener;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Browse;
import com.calroro.csongs.entity.BrowseSection;
import com.calroro.csongs.entity.BrowseTile;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.adapters.BrowseItemAdapter;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.networkcalls.WebServices;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls onItemClicked; the request made in getBrowseList reports back through
 * onResponse, onFailed, onCrash and onNetworkNotAvailable.
 */
public class BrowseFragment extends Fragment implements ResponseApi , OnCustomItemClickListener {

    View rootView;
    Context context;
    /**
     * When this is set before the view is created and has at least one section, initUi binds it
     * directly and makes no request.
     */
    public Browse browse;
    /**
     * Stays empty until getBrowseList copies the argument into it.
     */
    String pageLink = "";
    RecyclerView browseList;
    TextView textViewHomePremium, textViewBrowseTitle;
    RelativeLayout layoutPremium;
    private BrowseItemAdapter browseItemAdapter;
    private ProgressBar progressBar;
    /**
     * Limits loadSong to one retry per tap; both the success listener and the final failure branch
     * reset it.
     */
    private boolean songRetried;
    /**
     * Created in loadInterstitialAd and shown only from onDestroy.
     */
    private InterstitialAd interstitialAd;
    /**
     * Used as the action of the receiver's IntentFilter; the receiver reads the extras "nativeAd"
     * and "position".
     */
    public static final String TAG_UPDATE_SECTION_NATIVE_AD = "TAG_UPDATE_SECTION_NATIVE_AD";

    /**
     * onCreateView capitalises the first letter of the title, so pageTitle must be non-null and
     * non-empty.
     */
    public static BrowseFragment newInstance(String pageLink, String pageTitle) {
        BrowseFragment f = new BrowseFragment();
        Bundle args = new Bundle();
        args.putString("pageLink", pageLink);
        args.putString("title", pageTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later cast of context is to MainActivity, so the fragment must be hosted by that
        // activity.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);

        // Analytics failures are caught and printed so setting up the view still finishes.
        try {
            WebEngage.get().analytics().screenNavigated("BrowseScreen");
            PatariApplication.tracker.setScreenName("BrowseScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            e.printStackTrace();
        }
        ((MainActivity) context).updateTabsUI(2);
        ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);

        textViewBrowseTitle = rootView.findViewById(R.id.textViewBrowseTitle);
        // For example "moods" becomes "Moods"; the rest of the title is left as it is.
        textViewBrowseTitle.setText(getArguments().getString("title").substring(0, 1).toUpperCase() + getArguments().getString("title").substring(1));

        // The check runs on the capitalised, case-insensitive title: "Browse" marks the top-level
        // page and any other title sets browseSubPage to true.
        if(textViewBrowseTitle.getText().toString().equalsIgnoreCase("Browse"))
            ((MainActivity) context).browseSubPage = false;
        else
            ((MainActivity) context).browseSubPage = true;
        textViewBrowseTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewBrowseTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
        layoutPremium = rootView.findViewById(R.id.layoutPremium);
            layoutPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsWebEngage.sendAnalyticsPremium();
                    ((MainActivity) context).showPremiumFragment();
                }
            });

        textViewHomePremium = rootView.findViewById(R.id.textViewHomePremium);
        textViewHomePremium.setTypeface(PFonts.getInstance(context).getFont(2));
        progressBar = rootView.findViewById(R.id.progressBar);
        browseList = rootView.findViewById(R.id.recyclerView);
        browseList.setLayoutManager(new LinearLayoutManager(context));
        // Lets the RecyclerView skip resizing itself when the adapter's contents change.
        browseList.setHasFixedSize(true);
        // Must come after browseList and progressBar are looked up, because both paths in initUi
        // use them.
        initUi();
        // Registered on the activity each time the view is created; onDestroy unregisters it.
        context.registerReceiver(broadcastNativeUpdate, new IntentFilter(TAG_UPDATE_SECTION_NATIVE_AD));

        // The flag defaults to false, so the banner stays visible until a subscription is stored.
        if(Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE",false))
            layoutPremium.setVisibility(View.GONE);

        return rootView;
    }


    public void initUi() {
        // This path binds the sections as they are; the filtering, sorting and ad insertion in
        // onResponse are not applied here.
        if (browse != null && browse.getPageSection().size() > 0) {
            browseItemAdapter = new BrowseItemAdapter(context, browse.getPageSection());
            browseList.setAdapter(browseItemAdapter);
            browseItemAdapter.setItemClickListener(this);
            progressBar.setVisibility(View.INVISIBLE);
            loadInterstitialAd();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            getBrowseList();

        }

    }


    /**
     * Posts a JSON body that holds pageSlug only when the argument is non-empty; otherwise an
     * empty object is sent. The reply comes back through this fragment's ResponseApi methods.
     */
    private void getBrowseList() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (getArguments() != null) {
                pageLink = getArguments().getString("pageLink");
                if (pageLink != null && !pageLink.isEmpty()) {
                    jsonObject.put("pageSlug", getArguments().getString("pageLink"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpApi okHttpApi = new OKHttpApi(((MainActivity) context), this);
        // Loading is shown by this fragment's own progressBar, which initUi made visible.
        okHttpApi.setShowProgress(false);
        okHttpApi.callPostRequest("https://api.music.example/site/getAllPageSections", jsonObject);

    }

    /**
     * position indexes the section's tiles. When offline only the error dialog is shown and no
     * analytics are sent.
     */
    @Override
    public void onItemClicked(BrowseSection section, int position) {
        if (Utils.isOnline(context)) {
            AnalyticsWebEngage.sendAnalyticsBrowse(section.getTitle(), section.getTiles().get(position).getTitle());
            // "HomePageTileButton" reaches loadSong as songTitle, and "BrowsePageTile" becomes the
            // source screen stored on the song.
            PerformAction(section.getTiles().get(position).getType(), section.getTiles().get(position).getItemID(), section.getTiles().get(position).getTitle(),
                    "HomePageTileButton", section, section.getTiles().get(position), "BrowsePageTile");
        } else {
            DialogHelper.showDialogError(context, getString(R.string.internet_required_alert));
        }
    }

    /**
     * Dispatches on tile type: 0 compilation, 1 album, 2 song playback, 3 web view for logged-in
     * users, 4 artist, 5 a nested browse page. Any other type does nothing. itemID goes into a
     * different argument slot of sendAnalytics for each type.
     */
    public void PerformAction(int type, String itemID, String itemTitle, String buttonName, BrowseSection tileSection,
                              BrowseTile tile, String screenNameHomePage) {
        if (type == 0) {
            AnalyticsAmplitude.sendAnalytics(context, "playlistPageOpened", "browsePageTileButton",
                    "", "", "", itemID, "", "", "", null, null, null,
                    null, tileSection, tile);
            ((MainActivity) context).showCompilationFragment(itemID, itemTitle,false);
        } else if (type == 1) {
            AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "browsePageTileButton",
                    "", "", itemID, "", "", "", "", null, null, null,
                    null, tileSection, tile);
            ((MainActivity) context).showAlbumFragment(itemID, itemTitle,true);
        } else if (type == 2) {
            // songObj is null here, so loadSong always fetches the song details by itemID before
            // playing.
            loadSong(buttonName, "startTrackPlayback", "buttonClick", itemID, null, tileSection, tile, "", screenNameHomePage);
        } else if (type == 3) {
            // Type 3 sends no analytics event; without a stored login a sign-up alert is shown.
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false))
                ((MainActivity) context).showWebViewFragment(itemID);
            else
                DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
        } else if (type == 4) {
            AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "browsePageTileButton",
                    "", itemID, "", "", "", "", "",null, null, null,
                    null, tileSection, tile);
            ((MainActivity) context).showArtistFragment(itemID, itemTitle);
        } else if (type == 5) {
            AnalyticsAmplitude.sendAnalytics(context, "browsePageOpened", "browsePageTileButton",
                    "", "", "", "", "", itemID, "", null, null, null,
                    null, tileSection, tile);
            ((MainActivity) context).showBrowseFragment(itemID,itemTitle);
        }
    }

    /**
     * With a Song already in hand it plays at once; otherwise it fetches the details by songId
     * behind a full-screen progress dialog and plays from the success listener.
     */
    private void loadSong(final String songTitle, final String eventName, final String screenName, final String songId,
                          final Song songObj, final BrowseSection tileSection, final BrowseTile tile, final String source, final String screenNameHomePage) {

        if (songObj != null) {
            songObj.setSourceScreen(screenNameHomePage);
            playSong(songTitle, eventName, screenName, songObj, tileSection, tile, source);
        } else {
            DialogHelper.showFullScreenProgressDialog(context);
            WebServices.getInstance(context).getSongDetail(songId, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Reset on success so the next tap again gets one retry.
                            songRetried = false;
                            try {
                                // Dismissed before parsing so that a parse failure does not leave
                                // the dialog on screen.
                                DialogHelper.dismissFullScreenProgressDialog();
                                Gson gson = new Gson();
                                Song song = gson.fromJson(response, Song.class);
                                song.setSourceScreen(screenNameHomePage);
                                playSong(songTitle, eventName, screenName, song, tileSection, tile, source);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error with a message retries the same request once while the
                            // device is online. Otherwise the dialog is closed, and offline an
                            // error is shown.
                            if (error != null && error.getMessage() != null && Utils.isOnline(context) && !songRetried) {
                                // Example: the first error (with a message, while online) sets the
                                // flag and calls loadSong again; an error on that second call
                                // takes the else branch and clears the flag.
                                songRetried = true;
                                loadSong(songTitle, eventName, screenName, songId, null, tileSection, tile, source, screenNameHomePage);
                            } else {
                                songRetried = false;
                                DialogHelper.dismissFullScreenProgressDialog();
                                if (!Utils.isOnline(context)) {
                                    DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));
                                }
                            }

                        }
                    }
            );
        }
    }


    /**
     * Plays only when the user is subscribed or the song is not premium-only; otherwise a premium
     * alert is shown. The song is wrapped in a one-item list, so index 0 is always that song.
     */
    private void playSong(final String songTitle, final String eventName, final String screenName, Song song,
                          BrowseSection section, BrowseTile tile, String source) {
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false) || !song.isPremiumOnly()) {
            ArrayList<Song> songList = new ArrayList<>();
            songList.add(song);
            // While a playback ad is running, the list is passed to the ads alert instead of
            // starting at once.
            if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying)
                DialogHelper.showAdsAlert(context, songList, 0, song.getSourceScreen(),false);
            else {
                // Shuffle is turned off only on this direct path; the ads-alert path leaves the
                // stored flag unchanged.
                Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                Utils.playSongListAndAddToQueue(context, songList, 0, song.getSourceScreen(),true);
            }
        } else {
            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
        }
        // The playback event is sent in every branch, including when the premium alert blocked
        // playback.
        AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "browsePageTileButton", "",
                "", "", "", "", "", "", song, null, null,
                null, section, tile);
    }


    @Override
    public void onResponse(String response, String endpoint) {
        Gson gson = new Gson();
        browse = gson.fromJson(response, Browse.class);
        if (browse != null) {
            // keep only sections with visual type 0, 1 or 2
            ArrayList<BrowseSection> browseSections = new ArrayList<>();
            for (int i = 0; i < browse.getPageSection().size(); i++) {
                if (browse.getPageSection().get(i).getVisualType() == 0 || browse.getPageSection().get(i).getVisualType() == 1 ||
                        browse.getPageSection().get(i).getVisualType() == 2) {
                    browseSections.add(browse.getPageSection().get(i));
                }
            }
            browse.setPageSections(browseSections);
            // Sorting runs before ad insertion, so the ad placeholders are not reordered by
            // itemIndex.
            Collections.sort(browse.getPageSection(), new MyComparator());
            // Ad placeholders are added only on this network path, never when initUi binds an
            // existing Browse.
            loadNativeAd(browseSections);

            // The same binding steps as the reuse path in initUi.
            browseItemAdapter = new BrowseItemAdapter(context, browse.getPageSection());
            browseList.setAdapter(browseItemAdapter);
            browseItemAdapter.setItemClickListener(this);
            progressBar.setVisibility(View.INVISIBLE);
            loadInterstitialAd();
        }
    }

    // inserts a native ad section at position 1 and then after every third section
    private void loadNativeAd(ArrayList<BrowseSection> browseSections) {
        // Example with five sections S0 to S4: k steps through 1, 4 and 7, and the list becomes
        // S0, ad, S1, S2, ad, S3, S4. The same adSection object fills every ad slot, and a slot
        // that already holds an ad gets no second one.
        if(!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE",false)) {
            int k = 1;
            BrowseSection adSection = new BrowseSection();
            adSection.setVisualType(1);
            adSection.setNativeAd(true);
            for (int i = 0; i < browse.getPageSection().size(); i++) {
                if (i == k && !browseSections.get(k).isNativeAd()) {
                    browseSections.add(i, adSection);
                    k += 3;
                }
            }
        }

    }

    /**
     * Without a network nothing is done, so the progress bar stays visible; a failed fetch hides it
     * and shows an error.
     */
    @Override
    public void onNetworkNotAvailable() {

    }

    /**
     * cause and endpoint are not shown; the user always gets the same generic message.
     */
    @Override
    public void onFailed(String cause, String endpoint) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    @Override
    public void onCrash(String error) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen shows the interstitial only if it has already loaded, then unregisters
     * the receiver added in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        showInterstitial();
        if (broadcastNativeUpdate != null)
            context.unregisterReceiver(broadcastNativeUpdate);

    }

    /**
     * Runs every time the list is bound. For non-subscribers it loads and shows the banner in the
     * layout, then builds a new interstitial, which needs an attached activity.
     */
    private void loadInterstitialAd(){
        if(!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE",false)){
            AdView mAdView = rootView.findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                interstitialAd = new InterstitialAd(getActivity());
                // set the ad unit ID
                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                // The listener does nothing on load; the ad waits until showInterstitial runs in
                // onDestroy.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }
                });

                // Load ads into Interstitial Ads
                loadGoogleAd();
            }
        }
    }

    private void loadGoogleAd() {
        // Skips the request while a load is in progress or an ad is already loaded, so repeated
        // calls do not stack requests.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest1 = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest1);
        }
    }

    /**
     * An interstitial that has not finished loading by then is never shown.
     */
    private void showInterstitial() {
        // Show the ad if it's ready
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Orders sections by ascending itemIndex; for indexes 3 and 1 compare returns 1, so the
     * section with index 1 comes first. Collections.sort is stable, so sections with equal indexes
     * keep the server's order.
     */
    private class MyComparator implements Comparator<BrowseSection> {

        @Override
        public int compare(BrowseSection song, BrowseSection song1) {
            if (song.getItemIndex() < song1.getItemIndex()) {
                return -1;
            } else if (song.getItemIndex() > song1.getItemIndex()) {
                return 1;
            } else {
                return 0;
            }

        }
    }


    /**
     * Removes the section at the broadcast position only when that entry is an ad placeholder, so
     * a position that now points at a content section is ignored. Subscribers' broadcasts are
     * ignored, and the Prefs check uses the broadcast's own context.
     */
    public BroadcastReceiver broadcastNativeUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getBoolean("nativeAd")) {
                if(!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE",false)) {
                    int position = intent.getExtras().getInt("position");
                    if (browse != null && browse.getPageSection() != null && position < browse.getPageSection().size() && browse.getPageSection().get(position).isNativeAd()) {
                        browse.getPageSection().remove(position);
                        browseItemAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
}
