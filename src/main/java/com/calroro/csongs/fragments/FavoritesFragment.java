/*
 * Fetches the signed-in user's favourite songs and shows them in a RecyclerView through
 * FavouriteSongsListAdapter. The fetch posts the stored user ID through OKHttpApi, with this
 * fragment as the ResponseApi callback. onCreateView wires the header buttons and registers the
 * list-refresh receiver. onActivityCreated registers the reload receiver, sends the request and
 * shows any list cached in PatariApplication while it runs; onResponse then parses the JSON,
 * rebuilds the adapter, loads ads for non-subscribers and writes the list back to that cache.
 * Play, shuffle, row taps and the options popup read mFavouriteSongsList and branch on
 * subscription and preference flags before passing a list and start index to Utils for playback.
 * onDestroy shows a loaded interstitial and unregisters both receivers.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.adapter.FavouriteSongsListAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.AddSongToPlaylistDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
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
import com.google.gson.reflect.TypeToken;
import com.webengage.sdk.android.WebEngage;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.FormBody;

/**
 *   FavoritesFragment Extends {@link Fragment}, this Fragment displays
 *   the list of the user's Favourite Songs.
 */

public class FavoritesFragment extends Fragment implements OnAlbumItemClickListener,
        FavouriteSongsListAdapter.OnAddDeleteSongToPlaylist, ResponseApi {


    // Instance Variables For UI Elements
    public static final String TAG = "FavoritesFragment";
    /**
     * Rebuilt by setUpData and onResponse; br_updateUI and deleteFromFavourites only call
     * notifyDataSetChanged on whichever instance is current.
     */
    private FavouriteSongsListAdapter adapter;  // Custom Adapter For Favourite Songs
    private RecyclerView recyclerView; // List view To display Songs
    private ProgressBar progressBar; // Progress Bar For List View

    /**
     * Assigned only in onResponse and cleared by updateReceiver, so it is null before the first
     * response; while null, the header buttons and row taps do nothing.
     */
    private ArrayList<Song> mFavouriteSongsList; // Favourite Songs List Object
    /**
     * Holds this fragment, set in onCreateView, so every OKHttpApi built here delivers its results
     * to onResponse, onFailed, onCrash or onNetworkNotAvailable below.
     */
    private ResponseApi responseApi; // Response Api Object (Using Packege OKhttp)
    Context context; // Hosting activity context
    View rootView; // rootView
    /**
     * Intent action that updateReceiver listens for; the receiver is registered under it in
     * onActivityCreated.
     */
    public final static String NEW_UPDATE_BROADCAST = "NEW_UPDATE_FAVOURITE"; // Broadcast Tag to  (Update the new favoutite Song in List)
    /**
     * Implementation For the Update Broadcast
     *  Listner. It will reload the user's favourite songs from the server
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Clearing the list first makes the header buttons and row taps ignore clicks
                // until onResponse assigns the reloaded list.
                mFavouriteSongsList = null;
                // Create an Api Call to get The User Favourite Songs
            FormBody fbody = new FormBody.Builder()
                    .add("userID", Prefs.getString(context,"KEY_USER_ID",""))
                    .build();
            // The receiver's context is cast to MainActivity, so the cast only succeeds when that
            // context is a MainActivity; the request is the same one onActivityCreated sends, and
            // it shows progress while running.
            OKHttpApi mHttpApi = new OKHttpApi((MainActivity)context, responseApi);
            mHttpApi.setShowProgress(true);
            mHttpApi.callPostRequest("https://api.tunely.example/user/getUserFavorites", fbody);

        }
    };
    TextView textViewTitle;
    ImageView imageViewPlayAll;
    ImageView imageViewShuffleAll;
    ImageView imageViewOptions;
    /**
     * Registered in onCreateView under the TAG action; it only redraws the current adapter and
     * does not fetch anything.
     */
    public android.content.BroadcastReceiver br_updateUI = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

    };


    // Handle the Google Ad Controllers
    private AdView mAdView;
    /**
     * Created in onResponse only for non-subscribers while the fragment is attached, and shown in
     * onDestroy if it has finished loading.
     */
    private InterstitialAd interstitialAd;


    /**
     *      ------------------------------------------------------------------------------------------------
     *      --------------------------- Overrided Callbacks For Fragment -----------------------------------
     *      ------------------------------------------------------------------------------------------------
     */


    /**
     * Static Factory for creating a new Instance of the
     * fragment
     */
    public static FavoritesFragment newInstance() {
        // Takes no arguments; the fragment fetches its data itself once its activity is created.
        return new FavoritesFragment();
    }


    /**
     * @return a Inflated Fragment Layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Screen-view analytics run inside a try block, so a failure there is only logged and
        // cannot stop the layout from inflating.
        try {
            WebEngage.get().analytics().screenNavigated("FavoritesScreen");

            PatariApplication.tracker
                    .setScreenName("FavoritesScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Every later method uses this context, including the network callbacks and
        // onActivityCreated, so it must be set before any of them run.
        context = getActivity();

        rootView = inflater.inflate(R.layout.fragment_favourites,container,false);

        ((MainActivity)context).changeTopColor(R.color.dark_gray_separator);

        imageViewPlayAll = (ImageView)rootView.findViewById(R.id.imageViewPlayAll);
        imageViewShuffleAll = (ImageView)rootView.findViewById(R.id.imageViewShuffleAll);


        // Padding values are passed through Utils.getDpiFromPixel; play gets 15 left and 7 right
        // so the two header icons sit close together.
        imageViewPlayAll.setPadding(Utils.getDpiFromPixel(context,15), Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,7), Utils.getDpiFromPixel(context,10));
        imageViewShuffleAll.setPadding(Utils.getDpiFromPixel(context,7), Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,10));

        imageViewOptions = (ImageView)rootView.findViewById(R.id.imageViewOption);
        imageViewOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The options popup opens only after a response has produced a non-empty list.
                if(mFavouriteSongsList != null) {

                    if (mFavouriteSongsList.size() > 0)
                        showDropDownPopUpWindow(view);


                }

            }
        });


        imageViewOptions.setPadding(Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,5), Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,5));

        textViewTitle = (TextView)rootView.findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));


        // Must be set before onActivityCreated builds its OKHttpApi with responseApi.
        responseApi = this;

        // Assign Views to layout
        recyclerView = (RecyclerView) rootView.findViewById(R.id.detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off both through ViewCompat and on the view itself.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        recyclerView.setNestedScrollingEnabled(false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        imageViewPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mFavouriteSongsList != null) {

                    if(mFavouriteSongsList.size() > 0) {

                        // Play All clears the shuffle flag that PerformShuffle sets, so this path
                        // always starts in order.
                        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                            playAllSongs();
                        }else {

                            // Non-subscribers get the list Utils.filterPremiumSongs builds from
                            // index 0; an empty result shows the premium-only alert and sends an
                            // analytics event instead of playing.
                            ArrayList<Song> temp = Utils.filterPremiumSongs(mFavouriteSongsList,0);

                            if (temp.size() == 0) {
                                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                                AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "favoritesPagePlayButton", "", "", "", "", "", "", "", null, null, null, null, null, null);
                            }else {
                                playSong(temp, 0);
                            }
                        }

                    }

                }


            }
        });


        imageViewShuffleAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shuffle runs at once during the skip grace period or with an active
                // subscription; otherwise the SHUFFLE_MODE preference, which defaults to true,
                // decides whether the premium dialog with mode 0 is shown instead.
                if(Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context,"KEY_SUBSCRIPTION_ACTIVE",false)){

                    PerformShuffle();

                }else {

                    boolean SkipLocked = Prefs.getBoolean(context, "SHUFFLE_MODE", true);

                    if (SkipLocked) {

                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 0);

                    } else {
                       PerformShuffle();
                    }

                }


            }
        });

        // Receiver that refreshes the list UI
        getActivity().registerReceiver(br_updateUI, new IntentFilter(TAG));


        return rootView;
    }

    /**
     * Sets the shuffle flag on and the RECOMMENDATIONS flag off, then follows the same branches as
     * Play All: the full list for subscribers, otherwise the filtered list from index 0, or an
     * alert if it is empty. The analytics event is sent whenever the list is non-empty, whichever
     * branch ran.
     */
    private void PerformShuffle() {

        if(mFavouriteSongsList != null) {

            if (mFavouriteSongsList.size() > 0) {

                Prefs.saveBoolean(context, "RECOMMENDATIONS", false);
                Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", true);

                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    playAllSongs();
                }else {

                    ArrayList<Song> temp = Utils.filterPremiumSongs(mFavouriteSongsList,0);

                    if(temp.size() == 0){
                        DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumOnly));
                    }else {
                        playSong(temp, 0);
                    }

                }


                AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageAddAllToQueueButton", "listAddToQueue", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     *  Starts the new Play Session
     */
    private void playAllSongs() {

        String analyticsString= "";


        // While the music service reports an ad playing, the list is handed to the ad alert dialog
        // instead of starting playback, and the analytics label records the deferral.
        if(MusicService.getInstance()!=null && MusicService.getInstance().isAdPlaying){

            DialogHelper.showAdsAlert(context,mFavouriteSongsList,0,"FavoritesPage",false);

            analyticsString = "listAddToQueueDeferredByAd";


        }else {
            // Clears the recently played songs, records a favourites entry, then queues the whole
            // list from index 0 with the last flag true; the add-to-queue option in the popup
            // passes false for that flag.
            Utils.clearRecentlyPlayedSongs();

           Utils.addRecentlyPlayedData(context, "7",7,"D3Auhnef-2.jpg","Favorites","");

            Utils.playSongListAndAddToQueue(context,mFavouriteSongsList,0,"FavoritesPage",true);

            analyticsString = "listReplaceQueue";

        }


        // A single event is sent after either branch; only its label tells whether playback
        // started or was deferred by an ad.
        AnalyticsLogEvents.analyticsOnline(context, "FavoritesPagePlayButton", analyticsString, "buttonClick", "", "", "", "", "", "",
                null, "", null, "", "", "", "", "", "", "", "",
                "", "", "", "", "", false, null, null, "");


    }


    /**
     * @param savedInstanceState
     *      CALL BACKS FOR FAVOURITES FRAGMENT
     *      Registers the update receiver and loads the favourite songs every time the Fragment is instantiated
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister call in onDestroy; registration uses the activity context
        // that onCreateView stored.
        context.registerReceiver(updateReceiver, new IntentFilter(NEW_UPDATE_BROADCAST));
        // Create an Api Call to get The User Favourite Songs
        FormBody fbody = new FormBody.Builder()
                .add("userID", Prefs.getString(context,"KEY_USER_ID",""))
                .build();
        // The result arrives later in one of the ResponseApi callbacks; until then the cached list
        // below is all that is shown.
        OKHttpApi mHttpApi = new OKHttpApi((MainActivity)context, responseApi);
        mHttpApi.setShowProgress(true);
        mHttpApi.callPostRequest("https://api.tunely.example/user/getUserFavorites", fbody);

        // A list cached by an earlier response is shown at once and the buttons are enabled; the
        // field mFavouriteSongsList stays null until onResponse, so button clicks still do nothing
        // until then.
        if(PatariApplication.mFavouriteSongsList != null && PatariApplication.mFavouriteSongsList.size() != 0){
            progressBar.setVisibility(View.INVISIBLE);
            setUpData(PatariApplication.mFavouriteSongsList);
            imageViewPlayAll.setAlpha(1f);
            imageViewShuffleAll.setAlpha(1f);
            imageViewOptions.setAlpha(1f);

        }else {
            // Alpha 0.3 dims the three header buttons while no data is shown; onResponse sets them
            // again from the new list size.
            imageViewPlayAll.setAlpha(0.3f);
            imageViewShuffleAll.setAlpha(0.3f);
            imageViewOptions.setAlpha(0.3f);

            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void setUpData(ArrayList<Song> mFavouriteSongsList) {
        // A null or empty list returns early and leaves the progress bar as it was.
        if (mFavouriteSongsList == null || mFavouriteSongsList.size() == 0) {
            return;
        }

        // Hide the loading progress
        progressBar.setVisibility(View.INVISIBLE);
        // Assign Custom Adapter to the Favourite Songs
        adapter = new FavouriteSongsListAdapter(context, mFavouriteSongsList);
        // Row taps reach onItemClicked, and per-song menu actions reach addToPlayList,
        // deleteFromFavourites and shareSong.
        adapter.setAddDeleteSongPlaylistListner(this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A loaded interstitial is shown as the fragment is destroyed, before the receivers are
        // removed.
        showInterstitial();
        // Each unregister call has its own try block, so an exception from one, such as the
        // IllegalArgumentException for a receiver that is not registered, does not skip the other.
        try{
            if(updateReceiver != null){
                context.unregisterReceiver(updateReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(br_updateUI != null) {
                getActivity().unregisterReceiver(br_updateUI);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public void addToPlayList(Song song) {

        // The dialog receives the song as a Serializable argument under the "song" key and is
        // shown through the activity's fragment manager.
        AddSongToPlaylistDialog addPlaylistdialogFrag = new AddSongToPlaylistDialog();

        Bundle data = new Bundle();
        data.putSerializable("song", song);

        addPlaylistdialogFrag.setArguments(data);
        addPlaylistdialogFrag.show(((MainActivity)context).getSupportFragmentManager(), "AddSongToPlaylistDialog");


        // Two analytics systems record the same popup opening, each under its own event name.
        AnalyticsAmplitude.sendAnalytics(context, "playlistSavePopupOpen","favoritesPageTrackAddToPlaylistInOptionsButton","","","","","","","",song,null,null,null,null,null);
        AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackAddToPlaylistInOptionsButton", "playlistSavePopupOpen", "buttonClick", "", "", "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
    }


    @Override
    public void deleteFromFavourites(final Song song) {


        try {
            // The Handler posts to the calling thread's looper, so the removal runs 500 ms later
            // on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removes the song from the fetched list, or from the cached application list
                    // if no response has arrived yet; List.remove matches using Song.equals.
                    ArrayList<Song> list = mFavouriteSongsList != null ? mFavouriteSongsList : PatariApplication.mFavouriteSongsList;
                    if (list != null) {
                        list.remove(song);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void shareSong(Song song) {

        // The shared text is the song name and artist on one line, then a page URL built from the
        // song's slug on the next line.
        String songInfo = song.songName + ", a song by " + song.artistName + " on Tunely";

        String songURL = "https://tunely.example/home/song/" +  song.getSongSlug();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The chooser is started from this fragment with the NEW_TASK flag added to the send
        // intent.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, songInfo  + "\n" + songURL);
        startActivity(Intent.createChooser(sendIntent, "Share"));

        AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackShareInOptionsButton", "sharePopupOpened", "buttonClick", "", "", "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
    }


    /**
     *      ----------------------------------------------------------------------------------------------
     *      --------------------------- Callbacks for OkHttp library -------------------------------------
     *      ----------------------------------------------------------------------------------------------
     */

    @Override
    public void onNetworkNotAvailable() {
        // network not available, alert user
        // show error to the user
        DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));
        // Hides the loading indicator so the dimmed buttons and the empty list remain after the
        // error dialog.
        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onResponse(String response, String url) {

        // Only JsonSyntaxException is caught; any other exception thrown while building the list
        // or ads reaches the caller.
        try {
            progressBar.setVisibility(View.INVISIBLE);

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Song>>() {
            }.getType();
            // Gson returns null for empty input, so the null check below replaces it with an empty
            // list and the later size checks can run.
            mFavouriteSongsList = gson
                    .fromJson(response, listType);
            if (mFavouriteSongsList == null) {
                mFavouriteSongsList = new ArrayList<>();
            }

            // Unlike setUpData, the adapter is rebuilt even for an empty list, so rows shown from
            // the cache are replaced.
            adapter = new FavouriteSongsListAdapter(context, mFavouriteSongsList);
            adapter.setAddDeleteSongPlaylistListner(this);
            adapter.setItemClickListener(this);
            recyclerView.setAdapter(adapter);

            // Subscribers get no ads; others get the banner from the layout loaded and shown, plus
            // an interstitial prepared only while the fragment is still attached.
            if(!Prefs.getBoolean(context,"KEY_SUBSCRIPTION_ACTIVE",false)) {
                mAdView = (AdView) rootView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);

                if (getActivity() != null) {
                    interstitialAd = new InterstitialAd(getActivity());
                    interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    // The listener has an empty onAdLoaded, so nothing happens when the ad
                    // finishes loading; it is shown only from onDestroy.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {

                        }
                    });

                    loadGoogleAd();

                }
            }


            // An empty result dims the three header buttons and a non-empty one makes them fully
            // opaque.
            if(mFavouriteSongsList.size() == 0){
                imageViewPlayAll.setAlpha(0.3f);
                imageViewShuffleAll.setAlpha(0.3f);
                imageViewOptions.setAlpha(0.3f);
            }else {
                imageViewPlayAll.setAlpha(1f);
                imageViewShuffleAll.setAlpha(1f);
                imageViewOptions.setAlpha(1f);
            }


            // Caching here lets the next onActivityCreated show the list at once and gives
            // deleteFromFavourites a fallback list.
            PatariApplication.mFavouriteSongsList = mFavouriteSongsList;

        }catch (JsonSyntaxException ex){
            ex.printStackTrace();
        }

    }


    /**
     * Load Google Add from the given key
     *
     */
    private void loadGoogleAd() {
        // Skipped while a load is running or an ad is already loaded, so repeated responses do not
        // start duplicate loads.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }


    /**
     * Show the ad if it's ready.
     */
    private void showInterstitial() {
        // Does nothing unless an ad has finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * After a failed request the progress bar is hidden and an error shown; the dimmed buttons stay
     * as they were.
     */
    @Override
    public void onFailed(String failedRes, String url) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    @Override
    public void onCrash(String url) {
        // A crash is handled like a failed request: the progress bar is hidden and the same
        // generic error dialog is shown.
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    @Override
    public void onItemClicked(int mPos) {


        // Row taps do nothing until a response has set the list.
        if(mFavouriteSongsList != null) {

            // Playback is allowed during the skip grace period or with a subscription; otherwise
            // the SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED preference, which defaults to true, shows the
            // premium-feature alert instead.
            if(Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context,"KEY_SUBSCRIPTION_ACTIVE",false)){

                PlaySong(mPos);

            }else {

                boolean SkipLocked = Prefs.getBoolean(context, "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED", true);

                if (SkipLocked) {

                    DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));

                } else {
                    PlaySong(mPos);
                }

            }

        }

    }

    /**
     * Starts the play session playing clicked Song
     *
     */
    private void PlaySong(int mPos) {

        // Tapping a row always turns shuffle off.
        Prefs.saveBoolean(context,"KEY_IS_LIST_ON_SHUFLE",false);

        // A premium-only song without a subscription shows the alert. A subscriber plays the full
        // list from the tapped position. Any other user plays, from its first entry, the list
        // Utils.filterPremiumSongs builds for that position.
        if(mFavouriteSongsList.get(mPos).isPremiumOnly() && !Prefs.getBoolean(context,"KEY_SUBSCRIPTION_ACTIVE",false)){

            DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumOnly));
            AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened","favoritesPageTrackButton","","","","","","","",mFavouriteSongsList.get(mPos),null,null,null,null,null);
        }else if(Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE",false)){

            playSong(mFavouriteSongsList, mPos);
        }else {
            ArrayList<Song> temp = Utils.filterPremiumSongs(mFavouriteSongsList,mPos);

            playSong(temp, 0);
        }


    }

    /**
     * Shared by the header buttons and row taps; temp.get(mPos) is read for analytics in both
     * branches, so mPos must be a valid index in temp.
     */
    private void playSong(ArrayList<Song> temp, int mPos) {

        Utils.addRecentlyPlayedData(context, "7",7,"D3Auhnef-2.jpg","Favorites","");

        // The session ID is read before playback starts and is sent with the first analytics
        // event.
        String playSession = Utils.getPlaySessionID();

        String analyticsString= "";

        // As in playAllSongs, a playing ad defers playback to the ad alert dialog, and the label
        // records which path ran.
        if(MusicService.getInstance()!=null && MusicService.getInstance().isAdPlaying){

            DialogHelper.showAdsAlert(context,temp,mPos,"FavoritesPage",false);

            analyticsString = "addTrackToQueueDeferredByAd";


        }else {
            Utils.clearRecentlyPlayedSongs();

            Utils.playSongListAndAddToQueue(context,temp,mPos,"FavoritesPage",true);

            analyticsString = "startTrackPlayback";

        }

        AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackButton", analyticsString, "buttonClick", "", "", "", "", "", "",
                temp.get(mPos), "", null, "", "", "", "", "", "", "", "", "",
                "", playSession, "", "", false, null, null, "");
        AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "favoritesPageTrackButton", "", "", "", "", "", "", "", temp.get(mPos), null, null, null, null, null);

    }


    // Show Popup Dialog When user Click on Option Button
    private void showDropDownPopUpWindow(View anchor) {

        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The popup layout is inflated with no parent, so its size comes from the WRAP_CONTENT
        // values given to the PopupWindow.
        View popupView = layoutInflater.inflate(R.layout.popup_window_option_song, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Elevation via setElevation exists only from API 21, so older devices get a background
        // drawable with a drawn line instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }

        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] location = new int[2];
        // Get the View's(the one that was clicked in the Fragment) location
        anchor.getLocationOnScreen(location);
        // Using location, the PopupWindow is placed at the vertical middle of the anchor
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = (int) (anchorRect.left - anchor.getWidth() * 1.6);
        // Only bottom is used below; it is the anchor's top plus half its height, e.g. an anchor
        // at y 200 with height 48 gives 224.
        anchorRect.bottom = anchorRect.top + anchor.getHeight() / 2;

        // The popup is aligned to the right edge with an x offset of 2% of the window width, e.g.
        // 1080 px gives (int)21.6 = 21, and its top sits at anchorRect.bottom.
        popupWindow.showAtLocation(anchor, Gravity.END | Gravity.TOP, (int) (Utils.getWindowWidth(context) * 0.02), anchorRect.bottom);

        TextView addToQueueTextView = (TextView) popupView.findViewById(R.id.addToQueueTextView);
        TextView addToPlaylistTextView = (TextView) popupView.findViewById(R.id.addToPlaylistTextView);
        TextView removeTextView = (TextView) popupView.findViewById(R.id.removeTextView);
        TextView downloadTextView = (TextView)popupView.findViewById(R.id.downloadTextView);
        TextView shareTextView = (TextView)popupView.findViewById(R.id.shareTextView);
        TextView addToFavouriteTextView = (TextView)popupView.findViewById(R.id.addToFavouriteTextView);
        TextView gotoArtistTextView = (TextView)popupView.findViewById(R.id.gotoArtistTextView);
        TextView gotoAlbumTextView = (TextView)popupView.findViewById(R.id.gotoAlbumTextView);



        // The add-to-playlist row is relabelled Download and its click listener below runs the
        // download flow; of the eight rows, only add-to-queue and this one stay visible.
        addToPlaylistTextView.setText("Download");
        removeTextView.setText("Share");

        addToQueueTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeTextView.setTypeface(PFonts.getInstance(context).getFont(2));

        downloadTextView.setVisibility(View.GONE);
        shareTextView.setVisibility(View.GONE);
        addToFavouriteTextView.setVisibility(View.GONE);
        gotoArtistTextView.setVisibility(View.GONE);
        gotoAlbumTextView.setVisibility(View.GONE);
        removeTextView.setVisibility(View.GONE);

        addToQueueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                        // Subscribers queue the whole list from index 0 with the last flag false;
                        // others queue the filtered list, or see the premium alert if filtering
                        // leaves nothing. The analytics event below is sent in every case.
                        if(Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE",false)){

                            Utils.playSongListAndAddToQueue(context,mFavouriteSongsList,0,"AlbumPage",false);

                        }else {

                            // check if there are  premium songs in the list
                            // check if song is premium only

                            ArrayList<Song> temp = Utils.filterPremiumSongs(mFavouriteSongsList,0);

                            if (temp.size() == 0) {
                                AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "favoritesPageAddAllToQueueButton", "", "", "", "", "", "", "", null, null, null, null, null, null);
                                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                            }else {
                                Utils.playSongListAndAddToQueue(context,temp,0,"AlbumPage",false);
                            }

                        }

                AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageAddAllToQueueButton", "listAddToQueue", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");


            }
        });

        addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                // Download Functionality
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {

                            ArrayList<Song> toDownload = new ArrayList<>();
                            ArrayList<Song> downloadedSongs = new ArrayList<>();
                            ArrayList<Song> downloadingSongs = new ArrayList<>();

                            for (int i = 0; i < mFavouriteSongsList.size(); i++) {

                                DownloadedSong mDownloadSong = DownloadedSongsTableDataManager
                                        .getInstance()
                                        .findSong(mFavouriteSongsList.get(i).getSongID());
                                if (mDownloadSong == null) {
                                    toDownload.add(mFavouriteSongsList.get(i));
                                } else {
                                    if (mDownloadSong.getDownloadProgress() != 100) {
                                        downloadingSongs.add(mFavouriteSongsList.get(i));
                                    } else
                                        downloadedSongs.add(mFavouriteSongsList.get(i));
                                }
                            }

                            // All three groups go to one dialog, which receives what still needs
                            // downloading as well as what is in progress or done.
                            DialogHelper.showDialog(context, "Favourite", toDownload, downloadingSongs, downloadedSongs, "Favourite", "", "");
                            AnalyticsLogEvents.analyticsOnline(context, "AlbumPageHeaderDownloadButton", "listDownloadPopupOpened", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                        } else {
                            DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                        }
                    } else {
                        AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened", "favoritesPageHeaderDownloadButton", "", "", "", "", "", "", "", null, null, null, null, null, null);
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                    }

                } else {
                    DialogHelper.showSignUpAlert(context, (context.getResources().getString(R.string.login_signup_dialog_alert)));
                }

            }
        });

    }

}
