/*
 * Shows one curated playlist. The screen fetches the playlist JSON by id through OKHttpApi, parses
 * it with Gson into a DiscoverItem, and fills a header, a description, a cover image and a
 * RecyclerView of songs. The parsed item is kept in selectedDiscoverItem, which the play, shuffle,
 * popup-menu and per-song handlers read, so those actions only work once a response has arrived.
 * Playback is gated on preference flags: subscribers get the full song list, while others get a
 * list from Utils.filterPremiumSongs or a premium alert. A broadcast receiver registered under TAG
 * refreshes the list while the screen exists, and onDestroy shows any interstitial ad preloaded
 * for non-subscribers.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.adapter.DiscoverAlbumSongsListAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.AddSongToPlaylistDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.dialogs.ShowLargeImageDialog;
import com.calroro.csongs.entity.DiscoverItem;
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
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

/**
 * Fragment for a single curated playlist; it is also the ResponseApi for its own fetch and the
 * click, add-to-playlist and share listener for its song adapter.
 */
public class DiscoverAlbumFragment extends Fragment implements OnAlbumItemClickListener, DiscoverAlbumSongsListAdapter.OnAddSongToPlaylist, ResponseApi {


    /**
     * Also used as the broadcast action that br_updateUI listens for, so a sender must use this
     * exact string as the intent action.
     */
    public final static String TAG = DiscoverAlbumFragment.class.getSimpleName();
    private RecyclerView list;
    private DiscoverAlbumSongsListAdapter adapter;

    private ImageView albumImageView;
    private TextView albumNameTextView;
    private TextView artistNameTextView;
    private TextView textViewDescription;
    private ProgressBar progressBar;
    Context context;

    ImageView imageViewPlayAll, imageViewShuffleAll;

    /**
     * Null until onResponse parses the fetch; onCreateView checks it, so a view rebuilt on the
     * same fragment instance reuses the loaded data instead of fetching again.
     */
    private DiscoverItem selectedDiscoverItem;
    RelativeLayout layoutMain;

    /**
     * Only created in onResponse for non-subscribers; shown from onDestroy if it finished loading
     * by then.
     */
    private InterstitialAd interstitialAd;
    /**
     * Arguments go into the Bundle so they survive fragment recreation; onCreateView reads the id
     * and the podcast flag back from it.
     */
    public static DiscoverAlbumFragment newInstance(String discoverItemId, String discoverItemName, boolean isPodcast) {
        DiscoverAlbumFragment discoverAlbumFragment = new DiscoverAlbumFragment();
        Bundle args = new Bundle();
        args.putString("discoverItemId", discoverItemId);
        args.putString("discoverItemName", discoverItemName);
        args.putBoolean("isPodcast", isPodcast);
        discoverAlbumFragment.setArguments(args);
        return discoverAlbumFragment;
    }

    View rootView;
    private boolean isPodcast;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to MainActivity throughout this class, so the fragment must be attached
        // to that activity.
        context = getActivity();
        // Stays empty when no arguments were set, and the fetch URL then ends with no id.
        String discoverItemId = "";
        if (getArguments() != null) { // if arguments is not null
            discoverItemId = getArguments().getString("discoverItemId");
            isPodcast = getArguments().getBoolean("isPodcast");
        }

        if (context != null)
            ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);

        rootView = inflater.inflate(R.layout.fragment_discover_album, container, false);
        RelativeLayout header = (RelativeLayout) rootView.findViewById(R.id.layoutHeader);
        // Header height is 56 converted by Utils.getDpiFromPixel; the same helper sizes every
        // padding and the 220 by 220 cover below.
        header.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 56)));


        ImageView imageViewOption = (ImageView) rootView.findViewById(R.id.imageViewOption);
        imageViewOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDownPopUpWindow(v);
            }
        });

        imageViewOption.setPadding(Utils.getDpiFromPixel(context,10),Utils.getDpiFromPixel(context,5),Utils.getDpiFromPixel(context,10),Utils.getDpiFromPixel(context,5));


        ImageView imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
        imageViewBack.setPadding( Utils.getDpiFromPixel(context,16),0,Utils.getDpiFromPixel(context,16),0);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });

        albumImageView = (ImageView) rootView.findViewById(R.id.albumImageView);
        albumNameTextView = (TextView) rootView.findViewById(R.id.albumNameTextView);
        artistNameTextView = (TextView) rootView.findViewById(R.id.artistNameTextView);
        textViewDescription = (TextView) rootView.findViewById(R.id.textViewDescription);
        imageViewPlayAll = (ImageView) rootView.findViewById(R.id.imageViewPlayAll);
        imageViewShuffleAll = (ImageView) rootView.findViewById(R.id.imageViewShuffleAll);
        layoutMain = rootView.findViewById(R.id.include);

        imageViewPlayAll.setPadding(Utils.getDpiFromPixel(context,15), Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,7), Utils.getDpiFromPixel(context,10));
        imageViewShuffleAll.setPadding( Utils.getDpiFromPixel(context,7), Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,10));
        albumNameTextView.setTypeface(PFonts.getInstance(context).getFont(3));
        artistNameTextView.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewDescription.setTypeface(PFonts.getInstance(context).getFont(2));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        list = (RecyclerView) rootView.findViewById(R.id.detail_list);

        list.setLayoutManager(new LinearLayoutManager(context));
        // The list size does not depend on adapter contents, letting RecyclerView skip relayout
        // when items change.
        list.setHasFixedSize(true);

        // Nested scrolling is turned off in both ways so the list scrolls with its enclosing
        // scroll container instead of on its own.
        ViewCompat.setNestedScrollingEnabled(list, false);
        list.setNestedScrollingEnabled(false);

        albumNameTextView.setPadding(0,Utils.getDpiFromPixel(context,10),0,0);
        artistNameTextView.setPadding(0,Utils.getDpiFromPixel(context,1),0,Utils.getDpiFromPixel(context,5));
        textViewDescription.setPadding(Utils.getDpiFromPixel(context,16),Utils.getDpiFromPixel(context,1),0,Utils.getDpiFromPixel(context,5));

        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams( Utils.getDpiFromPixel(context,220), Utils.getDpiFromPixel(context,220));
        albumImageView.setLayoutParams(params);
        // First view creation fetches the playlist; a later view for the same instance already
        // holds selectedDiscoverItem and rebuilds the UI from it directly.
        if (selectedDiscoverItem == null) {

            // Screen-tracking failures are caught so they can never stop the playlist request
            // below.
            try {
                WebEngage.get().analytics().screenNavigated("PlaylistScreen");
                PatariApplication.tracker.setScreenName("PlaylistScreen");
                PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }

            /** Make Http request to get song list of selected playlist */
            new OKHttpApi((MainActivity) context, this).callGetRequest("https://api.musicapp.example/site/getPlaylist/" + discoverItemId);

        } else {
            // Same UI population as onResponse, minus the ad loading and the viewed-playlist
            // analytics, which stay one-time per fetch.
            layoutMain.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            albumNameTextView.setText(selectedDiscoverItem.getName());
            artistNameTextView.setText("By MusicApp");
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(selectedDiscoverItem.getDescription());

            String imageUrl = "https://media.musicapp.example/images/" + selectedDiscoverItem.getThumbBig();
            Utils.loadImageWithAnimation(context, albumImageView, imageUrl);

            // The adapter gets the playlist id and podcast flag; this fragment handles its row
            // taps and add-to-playlist and share callbacks.
            adapter = new DiscoverAlbumSongsListAdapter(context, selectedDiscoverItem.getSongs(), selectedDiscoverItem.get_id(), isPodcast);
            adapter.setAddSongPlaylistListner(this);
            adapter.setItemClickListener(this);
            list.setAdapter(adapter);
        }


        albumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // A tap before the response arrives has no item to enlarge and is ignored.
                    if (selectedDiscoverItem != null) {
                        String imageUrl = "https://media.musicapp.example/images/" + selectedDiscoverItem.getThumbBig();
                        ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog();
                        Bundle args = new Bundle();
                        args.putSerializable("imageLink", imageUrl);
                        showLargeImageDialog.setArguments(args);
                        showLargeImageDialog.show(((MainActivity) context).getSupportFragmentManager(), "showLargeImageDialog");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        imageViewPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is played for a null or empty song list.
                if (selectedDiscoverItem.getSongs() == null || selectedDiscoverItem.getSongs().size() <= 0)
                    return;
                // Clears the shuffle flag so this button always starts an in-order play.
                Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    playAllSongs();
                } else {
                    // Non-subscribers get the list filtered from index 0; if every song is premium
                    // the filtered list is empty and the premium alert is shown instead.
                    ArrayList<Song> songs = Utils.filterPremiumSongs(selectedDiscoverItem.getSongs(), 0);
                    if (songs.size() == 0) {
                        AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "playlistPagePlayButton",
                                "", "", "", "", "", "", "", null, null, null, null, null, null);
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));

                    } else {
                        playSong(songs, 0);
                    }
                }
            }
        });

        imageViewShuffleAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the grace period and without a subscription, the SHUFFLE_MODE preference
                // (default true) decides: true shows the premium skip/shuffle alert in mode 0,
                // false lets the shuffle run.
                if (!Utils.isSkipLimitsGracePeriodAvailable(context) && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    boolean isShuffled = Prefs.getBoolean(context, "SHUFFLE_MODE", true);

                    if (isShuffled) {
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 0);
                    } else {
                        PerformShuffle();
                    }
                } else {
                    PerformShuffle();
                }

            }
        });




        // Registered on the activity with TAG as the only action; onDestroy unregisters it.
        getActivity().registerReceiver(br_updateUI, new IntentFilter(TAG));
        return rootView;
    }

    /**
     * Sets the shuffle flag and clears RECOMMENDATIONS before playing. The list handed to
     * playAllSongs is the playlist itself, so any reordering depends on whoever reads
     * KEY_IS_LIST_ON_SHUFLE. For non-subscribers the filtered list only decides whether the
     * premium alert appears.
     */
    private void PerformShuffle() {

        Prefs.saveBoolean(context, "RECOMMENDATIONS", false);
        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", true);
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            playAllSongs();
        } else {
            ArrayList<Song> songs = Utils.filterPremiumSongs(selectedDiscoverItem.getSongs(), 0);
            if (songs.size() == 0) {
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
            } else {
                playAllSongs();
            }
        }

        // Logged after either branch, including when the premium alert was shown.
        AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageAddAllToQueueButton", "listAddToQueue",
                "buttonClick", "", "", selectedDiscoverItem.get_id(), "", "", "", null, "", null, "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                isPodcast, null, null, "");


    }

    /**
     * If MusicService reports an ad playing, the whole list goes to the ads alert and the action
     * is recorded as deferred. Otherwise the recent-songs list is cleared, the playlist is
     * recorded as a recent "Compilations" entry, and the queue is rebuilt from index 0. The
     * analytics action names which path ran.
     */
    private void playAllSongs() {
        String action = "";
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            DialogHelper.showAdsAlert(context, selectedDiscoverItem.getSongs(), 0, "CuratedPlaylistPage", false);
            action = "listAddToQueueDeferredByAd";
        } else {
            Utils.clearRecentlyPlayedSongs();
            Utils.addRecentlyPlayedData(context, selectedDiscoverItem.get_id(), 0, selectedDiscoverItem.getThumbBig(), selectedDiscoverItem.getName(), "Compilations");
            Utils.playSongListAndAddToQueue(context, selectedDiscoverItem.getSongs(), 0, "CuratedPlaylistPage", true);
            action = "listReplaceQueue";
        }

        AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPagePlayButton", action,
                "buttonClick", "", "", selectedDiscoverItem.get_id(), "", "", "", null, "", null, "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                isPodcast, null, null, "");
    }

    /**
     * Gson maps the JSON fields onto DiscoverItem. Malformed JSON throws and an empty string
     * yields null; both end in the catch in onResponse.
     */
    private DiscoverItem paserResponse(String response) {
        Gson gson = new Gson();
        DiscoverItem item = gson.fromJson(response, DiscoverItem.class);
        return item;
    }

    /**
     * Only logged-in users get the add-to-playlist dialog and its analytics; others see the
     * sign-up alert. Any exception is printed and swallowed.
     */
    @Override
    public void addToPlayList(Song s) {
        try {
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                AddSongToPlaylistDialog dialog = new AddSongToPlaylistDialog();
                Bundle args = new Bundle();
                args.putSerializable("song", s);
                dialog.setArguments(args);
                dialog.show(((MainActivity) context).getSupportFragmentManager(), "AddSongToPlaylistDialog");
                AnalyticsAmplitude.sendAnalytics(context, "playlistSavePopupOpen", "playlistPageTrackAddToPlaylistInOptionsButton",
                        "", "", "", "", "", "", "", s, null, null, null, null, null);
                AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackAddToPlaylistInOptionsButton", "playlistSavePopupOpen",
                        "buttonClick", "", "", selectedDiscoverItem.get_id(), "", "", "", s, "", null, "",
                        "", "", "", "", "", "", "", "", "", "", "", "",
                        isPodcast, null, null, "");

            } else {
                DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a text that joins the song and artist names with a song link from its slug, then
     * opens a system chooser.
     */
    @Override
    public void shareSong(Song s) {

        String textToSend = s.songName + ", a song by " + s.artistName + " on MusicApp";
        String url = "https://musicapp.example/home/song/" + s.getSongSlug();
        String shareText = textToSend + "\n" + url;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Share"));

        AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackShareInOptionsButton", "sharePopupOpened",
                "buttonClick", "", "", selectedDiscoverItem.get_id(), "", "", "", s, "", null, "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                isPodcast, null, null, "");

    }


    /**
     * Hides the spinner but leaves layoutMain as it was, then shows a generic error.
     */
    @Override
    public void onCrash(String error) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    /**
     * Unlike the other failure callbacks, this also hides the content area, so only the header and
     * the connectivity alert remain.
     */
    @Override
    public void onNetworkNotAvailable() {
        layoutMain.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));

    }

    @Override
    public void onFailed(String error, String url) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }


    /**
     * The spinner is hidden before parsing so it goes away even if parsing or population throws.
     */
    @Override
    public void onResponse(String response, String url) {

        progressBar.setVisibility(View.INVISIBLE);

        // Any exception in this block, including a null parse result, shows the "doesn't exist"
        // dialog; fields set before the throw stay on screen.
        try {
            layoutMain.setVisibility(View.VISIBLE);
            selectedDiscoverItem = paserResponse(response);
            albumNameTextView.setText(selectedDiscoverItem.getName());
            artistNameTextView.setText("By MusicApp");
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(selectedDiscoverItem.getDescription());
            String imageUrl = "https://media.musicapp.example/images/" + selectedDiscoverItem.getThumbBig();
            Utils.loadImageWithAnimation(context, albumImageView, imageUrl);


            adapter = new DiscoverAlbumSongsListAdapter(context, selectedDiscoverItem.getSongs(), selectedDiscoverItem.get_id(), isPodcast);
            adapter.setAddSongPlaylistListner(this);
            adapter.setItemClickListener(this);
            list.setAdapter(adapter);

            // Ads only for non-subscribers: the banner loads at once, and the interstitial is
            // created and preloaded here to be shown later from onDestroy.
            if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                AdView adView =  rootView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
                // The callback can arrive after the fragment is detached, when getActivity returns
                // null and no interstitial is built.
                if (getActivity() != null) {
                    interstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    // The listener does nothing on load; showing is left to showInterstitial.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }
                    });

                    loadGoogleAd();
                }

            }

            // Song names are joined with no separator, for example "Alpha" and "Beta" give
            // "AlphaBeta".
            String name = "";
            if (selectedDiscoverItem.getSongs() != null && selectedDiscoverItem.getSongs().size() > 0) {
                for (int i=0;i<selectedDiscoverItem.getSongs().size();i++){
                    name+=selectedDiscoverItem.getSongs().get(i).getSongName();
                }
            }

            // The count is sent as a string, "0" when the song list is null.
            AnalyticsWebEngage.sendAnalyticsUserPlaylistViewed("Curated Playlist Viewed",selectedDiscoverItem.getName(),""+(selectedDiscoverItem.getSongs() != null ? selectedDiscoverItem.getSongs().size() : 0),"",name);
        } catch (Exception ex)
        {

            DialogHelper.showDialogError(context,"Compilation Doesn't exist");


        }

    }



    /**
     * Skips the request while one is loading or an ad is already loaded, so repeated calls never
     * stack requests.
     */
    private void loadGoogleAd() {
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

        }

    }

    /**
     * Shows nothing if the ad has not finished loading.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();

        }
    }

    /**
     * Grace period or subscription plays directly. Otherwise the
     * SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED preference (default true) decides between the
     * premium-feature alert and playing.
     */
    @Override
    public void onItemClicked(int pos) {

        if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            PlaySong(pos);
        } else {
            boolean isLocked = Prefs.getBoolean(context, "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED", true);
            if (isLocked) {
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
            } else {
                PlaySong(pos);
            }
        }

    }

    /**
     * Clears the shuffle flag first. A premium song tapped by a non-subscriber only shows the
     * alert. Subscribers play the full list at pos. Non-subscribers get filterPremiumSongs(list,
     * pos) played from index 0, for example tapping row 3 calls the filter with 3 and starts at 0
     * of its result.
     */
    private void PlaySong(int pos) {
        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
        if (selectedDiscoverItem.getSongs().get(pos).isPremiumOnly() && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "playlistPageTrackButton",
                    "", "", "", "", "", "", "", null, null, null, null, null, null);
            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
        } else {
            if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                playSong(selectedDiscoverItem.getSongs(), pos);
            } else {
                playSong(Utils.filterPremiumSongs(selectedDiscoverItem.getSongs(), pos), 0);
            }
        }
    }


    /**
     * Records the playlist as recently played before branching, and takes a play session id that
     * goes only into the analytics.
     */
    private void playSong(ArrayList<Song> songs, int pos) {

        Utils.addRecentlyPlayedData(context, selectedDiscoverItem.get_id(), 0, selectedDiscoverItem.getThumbBig(), selectedDiscoverItem.getName(), "Compilations");
        String playSessionID= Utils.getPlaySessionID();
        String action = "";
        // Same ad check as playAllSongs: while an ad plays, the list and position go to the ads
        // alert instead of the queue.
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            DialogHelper.showAdsAlert(context, songs, pos, "CuratedPlaylistPage", false);
            action = "addTrackToQueueDeferredByAd";
        } else {
            Utils.clearRecentlyPlayedSongs();
            Utils.playSongListAndAddToQueue(context, songs, pos, "CuratedPlaylistPage", true);
            action = "startTrackPlayback";
        }
        // This event uses the same name in both branches; only the logged action below tells
        // deferred from started playback.
        AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "playlistPageTrackButton",
                "", "", "", "", "", "", "", null, null, null, null, null, null);
        // songs.get(pos) is the song at the start position in the list actually used, which for
        // non-subscribers is the filtered list.
        AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackButton", action,
                "buttonClick", "", "", selectedDiscoverItem.get_id(), "", "", "",
                songs.get(pos), "", null, "",
                "", "", "", "", "", "", "", "", "", playSessionID, "",
                "", isPodcast, null, null, "");

    }

    /**
     * Builds the header overflow menu. The popup is focusable (last constructor argument), so
     * touching outside or pressing back dismisses it. It is placed relative to the anchor's screen
     * position, and three entries trigger queue-all, download-all and share-playlist.
     */
    private void showDropDownPopUpWindow(View v) {

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_window_option_song, null);

        // create the popup window
        int width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        // WRAP_CONTENT in both directions lets the popup size itself from its inflated layout.
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Elevation exists only from Lollipop on; older devices get a background with a drawn line
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));

        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }
        // Measured with unspecified constraints so the view has its natural size before it is
        // shown.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] location = new int[2];

        // Get the View's(the one that was clicked in the Fragment) location
        v.getLocationOnScreen(location);

        // Place the popup to the left of the clicked view, half its height below its top
        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        // The rect fields hold coordinates, not bounds: right is the popup x, left minus 1.6 times
        // the anchor width. For example an anchor at x 1000 and width 50 gives 1000 - 80 = 920.
        anchorRect.right = (int) (anchorRect.left - v.getWidth() * 1.6);
        // bottom is the popup y, half the anchor height below its top, for example top 200 and
        // height 60 give 230.
        anchorRect.bottom = anchorRect.top + v.getHeight() / 2;

        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, anchorRect.right, anchorRect.bottom);

        TextView addToQueue = (TextView) popupView.findViewById(R.id.addToQueueTextView);
        TextView addToPlayList = (TextView) popupView.findViewById(R.id.addToPlaylistTextView);
        TextView removePlayList = (TextView) popupView.findViewById(R.id.removeTextView);
        TextView download = (TextView) popupView.findViewById(R.id.downloadTextView);
        TextView share = (TextView) popupView.findViewById(R.id.shareTextView);
        TextView addToFavourite = (TextView) popupView.findViewById(R.id.addToFavouriteTextView);
        TextView gotoArtist = (TextView) popupView.findViewById(R.id.gotoArtistTextView);
        TextView gotoAlbum = (TextView) popupView.findViewById(R.id.gotoAlbumTextView);

        // The add-to-playlist and remove views are relabelled and act as Download and Share; their
        // listeners below do those actions, and the layout's own download and share entries are
        // hidden.
        addToPlayList.setText("Download");
        removePlayList.setText("Share");
        addToQueue.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlayList.setTypeface(PFonts.getInstance(context).getFont(2));
        removePlayList.setTypeface(PFonts.getInstance(context).getFont(2));
        download.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        addToFavourite.setVisibility(View.GONE);
        gotoArtist.setVisibility(View.GONE);
        gotoAlbum.setVisibility(View.GONE);
        addToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Before the response there are no songs, so the tap only closes the popup.
                if (selectedDiscoverItem == null)
                    return;
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    // The last argument is false here while the play paths pass true, and the
                    // logged action names this as adding to the queue rather than replacing it.
                    Utils.playSongListAndAddToQueue(context, selectedDiscoverItem.getSongs(), 0, "CuratedPlaylistPage", false);
                } else {
                    ArrayList<Song> songs = Utils.filterPremiumSongs(selectedDiscoverItem.getSongs(), 0);
                    // An empty filtered list means every song is premium, so the alert is shown
                    // instead of queuing.
                    if (songs.size() == 0) {
                        AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened",
                                "playlistPageAddAllToQueueButton", "", "", "",
                                selectedDiscoverItem.get_id(), "", "", "", null, null, null, null, null, null);
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));

                    } else {
                        Utils.playSongListAndAddToQueue(context, songs, 0, "CuratedPlaylistPage", false);
                    }
                }
                AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageAddAllToQueueButton", "listAddToQueue",
                        "buttonClick", "", "", selectedDiscoverItem.get_id(), "", "", "", null, "", null, "",
                        "", "", "", "", "", "", "", "", "", "", "", "",
                        isPodcast, null, null, "");

            }
        });
        addToPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Download needs three checks in order: logged in, subscribed, then device
                // authorised (default true). Each failing check shows its own alert.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                            ArrayList<Song> newSongs = new ArrayList<>();
                            ArrayList<Song> fullDownloadedSongs = new ArrayList<>();
                            ArrayList<Song> pendingSongs = new ArrayList<>();
                            // Sorts songs by the local download table: no record goes to new,
                            // progress other than 100 to pending, 100 to fully downloaded. For
                            // example five songs with two unknown, one at 40 and two at 100 give
                            // lists of 2, 1 and 2.
                            for (int i = 0; i < selectedDiscoverItem.getSongs().size(); i++) {
                                DownloadedSong downloadedSong = DownloadedSongsTableDataManager.getInstance().findSong(selectedDiscoverItem.getSongs().get(i).getSongID());
                                if (downloadedSong == null) {
                                    newSongs.add(selectedDiscoverItem.getSongs().get(i));
                                } else {
                                    if (downloadedSong.getDownloadProgress() != 100) {
                                        pendingSongs.add(selectedDiscoverItem.getSongs().get(i));
                                    } else {
                                        fullDownloadedSongs.add(selectedDiscoverItem.getSongs().get(i));
                                    }
                                }
                            }
                            // The dialog receives all three groups with the playlist name and id.
                            DialogHelper.showDialog(context, selectedDiscoverItem.getName(), newSongs, pendingSongs, fullDownloadedSongs, "CuratedPlaylist", "",selectedDiscoverItem.get_id());

                            AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageHeaderDownloadButton", "listDownloadPopupOpened",
                                    "buttonClick", "", "", selectedDiscoverItem.get_id(), "", "", "", null, "", null, "",
                                    "", "", "", "", "", "", "", "", "", "", "", "",
                                    isPodcast, null, null, "");


                        } else {
                            DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                        }

                    } else {
                        AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened",
                                "playlistPageHeaderDownloadButton", "", "", "", selectedDiscoverItem.get_id(), "", "", "", null, null, null, null, null, null);

                        // Non-subscribers get the premium feature alert in mode 2.
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                    }


                } else {

                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));

                }
            }
        });
        removePlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Shares only a playlist link built from the item's slug.
                String textToSend = "https://musicapp.example/home/playlist/" + selectedDiscoverItem.getDiscoverSlug();
                Intent sharePlayListIntent = new Intent(Intent.ACTION_SEND);
                sharePlayListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharePlayListIntent.setType("text/plain");
                sharePlayListIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                startActivity(Intent.createChooser(sharePlayListIntent, "Share"));

                AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageShareButton", "sharePopupOpened",
                        "buttonClick", "", "", selectedDiscoverItem.get_id(), "", "", "", null, "", null, "",
                        "", "", "", "", "", "", "", "", "", "", "", "",
                        isPodcast, null, null, "");
            }
        });
    }

    /**
     * The interstitial preloaded in onResponse is shown as the screen is destroyed. Unregistering
     * is wrapped in try because Android throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        showInterstitial();
        try {
            if (br_updateUI != null)
                getActivity().unregisterReceiver(br_updateUI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws every row from the adapter's existing list on any matching broadcast; it does
     * nothing before the first response, while adapter is still null.
     */
    public BroadcastReceiver br_updateUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

}
