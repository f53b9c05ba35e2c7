/*
 * Shows one album's header, track list and actions, taking the album either as a JSON string in
 * the fragment arguments or by a GET request keyed by the album id. onCreateView reads the
 * arguments, builds the views and their listeners, then calls loadAlbumFromInternet. The network
 * callbacks (onResponse and the failure hooks) set selectedAlbum and call setUpViewsWithData,
 * which binds the adapter and, when no subscription is recorded, loads banner and interstitial
 * ads. Play, shuffle, row taps and the options popup all read selectedAlbum and branch on
 * preference flags for subscription, login and grace period; for non-subscribers they filter
 * premium songs before passing a list to the shared playback helper. A broadcast receiver
 * registered under TAG refreshes the rows, and onDestroy tries to show the interstitial before
 * unregistering that receiver.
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
import com.calroro.csongs.adapter.AlbumSongsListAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.AddSongToPlaylistDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.dialogs.ShowLargeImageDialog;
import com.calroro.csongs.entity.Album;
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
import com.google.gson.reflect.TypeToken;
import com.webengage.sdk.android.WebEngage;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The fragment is at once the adapter's playlist and share callback, the network response listener
 * and the row-click listener, so all three routes act on the same selectedAlbum and adapter
 * fields.
 */
public class AlbumSongListFragment extends Fragment implements AlbumSongsListAdapter.OnAddSongToPlaylist,
        ResponseApi, OnAlbumItemClickListener {
    /**
     * TAG is also the broadcast action that br_updateUI is registered for in onCreateView, so any
     * sender that wants this list refreshed must use this exact string as its action.
     */
    public static final String TAG = "AlbumSongListFragment";
    Context context;
    View rootView;
    private ImageView albumImageView;
    private ProgressBar progressBar;
    /**
     * Taken from the "albumId" argument or copied from the parsed album, so the request URL, the
     * recently played entry and the download dialog all use the same id whichever factory built
     * the fragment.
     */
    private String albumId;
    private RecyclerView songList;
    RelativeLayout layoutMain;
    private TextView albumNameTextView, artistNameTextView;
    private InterstitialAd interstitialAd;
    /**
     * Stays null until either the "album" argument is parsed in onCreateView or onResponse parses
     * the server reply; loadAlbumFromInternet uses this null state to decide whether a request is
     * needed.
     */
    private Album selectedAlbum;
    AlbumSongsListAdapter adapter;
    ImageView imageViewShuffleAll, imageViewPlayAll;
    boolean isHomeItemClicked;

    /**
     * Builds a fragment that must fetch its album, because only the id is stored; the "albumId"
     * key is what later sends onCreateView down the id branch.
     */
    public static AlbumSongListFragment newInstance(String albumId, String title, boolean isHomeItemClicked) {

        Bundle args = new Bundle();

        AlbumSongListFragment fragment = new AlbumSongListFragment();
        args.putString("albumId", albumId);
        args.putString("albumName", title);

        args.putBoolean("isHomeItemClicked", isHomeItemClicked);

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The album argument must be an Album serialized as JSON; no "albumId" key is written, so
     * onCreateView parses this string with Gson and loadAlbumFromInternet skips the request.
     */
    public static AlbumSongListFragment newInstance(String album, String title) {

        Bundle args = new Bundle();

        AlbumSongListFragment fragment = new AlbumSongListFragment();
        args.putString("album", album);
        args.putString("albumName", title);


        args.putBoolean("isHomeItemClicked", false);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The presence of the "albumId" key, not its value, picks the branch; a bundle without
            // it must carry a parsable "album" string, because the parsed album is dereferenced at
            // once.
            if (bundle.containsKey("albumId"))
                albumId = bundle.getString("albumId");
            else {
                String album = bundle.getString("album");
                Gson gson = new Gson();
                selectedAlbum = gson.fromJson(album, Album.class);
                // The id is read back from the parsed album so both construction paths leave
                // albumId set before any URL or analytics call uses it.
                albumId = selectedAlbum.albumID;
            }
            isHomeItemClicked = bundle.getBoolean("isHomeItemClicked");
        }

        // This cast and the later ones require the host activity to be MainActivity; the null
        // check only covers the case where the fragment has no activity.
        if (context != null) {
            ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);
        }
        rootView = inflater.inflate(R.layout.fragment_album, container, false);

        RelativeLayout layoutHeader = (RelativeLayout) rootView.findViewById(R.id.layoutHeader);
        // The header height and every padding and size below go through Utils.getDpiFromPixel, so
        // they all scale by the same rule.
        layoutHeader.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getDpiFromPixel(context, 56)));

        ImageView imageViewOptionAlbumDetails = rootView.findViewById(R.id.imageViewOption);
        imageViewOptionAlbumDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album options popup anchored at the tapped icon; see
                // showDropDownPopUpWindow for how its rows are relabeled.
                showDropDownPopUpWindow(v);
            }
        });
        imageViewOptionAlbumDetails.setPadding(Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 5),
                Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 5));


        ImageView imageViewBack = rootView.findViewById(R.id.imageViewBack);
        imageViewBack.setPadding(Utils.getDpiFromPixel(context, 16),
                0,
                Utils.getDpiFromPixel(context, 16),
                0);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });

        albumImageView = (ImageView) rootView.findViewById(R.id.albumImageView);
        albumNameTextView = (TextView) rootView.findViewById(R.id.albumNameTextView);
        artistNameTextView = (TextView) rootView.findViewById(R.id.artistNameTextView);
        imageViewPlayAll = (ImageView) rootView.findViewById(R.id.imageViewPlayAll);
        imageViewShuffleAll = (ImageView) rootView.findViewById(R.id.imageViewShuffleAll);
        layoutMain = (RelativeLayout) rootView.findViewById(R.id.include);
        imageViewPlayAll.setPadding(Utils.getDpiFromPixel(context, 15),
                Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 7),
                Utils.getDpiFromPixel(context, 10));

        imageViewShuffleAll.setPadding(Utils.getDpiFromPixel(context, 7),
                Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 10));

        albumNameTextView.setTypeface(PFonts.getInstance(context).getFont(3));
        artistNameTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        songList = (RecyclerView) rootView.findViewById(R.id.detail_list);
        songList.setLayoutManager(new LinearLayoutManager(context));
        songList.setHasFixedSize(true);
        ViewCompat.setNestedScrollingEnabled(songList, false);
        songList.setNestedScrollingEnabled(false);

        albumNameTextView.setPadding(0, Utils.getDpiFromPixel(context, 10), 0, 0);
        artistNameTextView.setPadding(0, Utils.getDpiFromPixel(context, 1), 0, Utils.getDpiFromPixel(context, 10));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.getDpiFromPixel(context, 220),
                Utils.getDpiFromPixel(context, 220));
        albumImageView.setLayoutParams(params);

        // Runs only after every view field is assigned, because when the album came from the
        // arguments it binds selectedAlbum to these views at once; on the request path the views
        // are filled later from onResponse.
        loadAlbumFromInternet();


        artistNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the artist id and name from whichever album is held when the tap happens,
                // not from the arguments.
                gotoArtistScreen(selectedAlbum.artistID, selectedAlbum.artistName);
            }
        });

        albumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any album is held does nothing; otherwise the dialog gets the
                // original-size thumbnail path appended to the media base address, whereas the
                // header itself shows the big thumbnail.
                if (selectedAlbum != null) {
                    String url = "https://media.songhub.example/media/" + selectedAlbum.albumThumbOriginal;

                    ShowLargeImageDialog showLargeImageDialog = new ShowLargeImageDialog();
                    Bundle data = new Bundle();
                    data.putSerializable("imageLink", url);
                    showLargeImageDialog.setArguments(data);
                    showLargeImageDialog.show(((MainActivity) context).getSupportFragmentManager(), "showLargeImageDialog");
                }
            }
        });

        imageViewPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty song list makes the button do nothing. The shuffle flag is
                // cleared first so the queue plays in album order. Subscribers get playAllSongs
                // with the full list; others get the filtered list played from its index 0, and an
                // empty filtered result logs the premium popup event and shows the premium alert
                // instead.
                if (selectedAlbum.songs != null && selectedAlbum.songs.size() > 0) {
                    Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false))
                        playAllSongs();
                    else {
                        ArrayList<Song> songList = Utils.filterPremiumSongs(selectedAlbum.songs, 0);
                        if (songList.size() == 0) {
                            AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "albumPagePlayButton", "",
                                    selectedAlbum.artistID, selectedAlbum.albumID, "", "", "", "", null, null, null, null, null, null);
                            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                        } else {
                            playSong(songList, 0);
                        }
                    }
                }
            }
        });
        imageViewShuffleAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shuffle is gated only when neither the grace period nor the subscription
                // applies; then the "SHUFFLE_MODE" preference, true when never saved, decides
                // between the upsell dialog and shuffling. With either the grace period or the
                // subscription, shuffling always runs.
                if (!Utils.isSkipLimitsGracePeriodAvailable(context) &&
                        !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    if (Prefs.getBoolean(context, "SHUFFLE_MODE", true)) {
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 0);
                    } else
                        PerformShuffle();
                } else {
                    PerformShuffle();
                }
            }
        });


        // Registered on the activity rather than the fragment, so it stays active until onDestroy
        // unregisters it; each broadcast with action TAG triggers a row refresh.
        getActivity().registerReceiver(br_updateUI, new IntentFilter(TAG));

        return rootView;
    }

    /**
     * Sets the shuffle flag to true and the "RECOMMENDATIONS" flag to false before any play call,
     * then follows the same subscription and premium-filter split as the play-all button. The
     * add-to-queue analytics event is logged after either branch, including the one that only
     * shows the premium alert.
     */
    private void PerformShuffle() {
        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", true);
        Prefs.saveBoolean(context, "RECOMMENDATIONS", false);
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false))
            playAllSongs();
        else {
            ArrayList<Song> songList = Utils.filterPremiumSongs(selectedAlbum.songs, 0);
            if (songList.size() == 0)
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
            else {
                playSong(songList, 0);
            }
        }
        AnalyticsLogEvents.analyticsOnline(context, "AlbumPageAllAddToQueueButton", "listAddToQueue", "buttonClick",
                selectedAlbum.artistID, selectedAlbum.albumID, "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Plays the whole unfiltered album from index 0; in the code shown it is reached only after
     * the subscription flag was found true. If the music service reports an ad playing, the list
     * goes to the ads alert instead and the event records the deferred action; otherwise recent
     * songs are cleared, the album is recorded as recently played and playback replaces the queue.
     */
    private void playAllSongs() {
        String queueAction = "";
        // A null service instance counts as no ad playing, so playback starts directly when the
        // service is not running.
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            DialogHelper.showAdsAlert(context, selectedAlbum.songs, 0, "AlbumPage", false);
            queueAction = "listAddToQueueDeferredByAd";

        } else {
            Utils.clearRecentlyPlayedSongs();

            Utils.addRecentlyPlayedData(context, albumId, 1, selectedAlbum.albumThumbBig,
                    selectedAlbum.albumName, selectedAlbum.artistName);

            Utils.playSongListAndAddToQueue(context, selectedAlbum.songs, 0,
                    "AlbumPage", true);
            // queueAction exists only to tell the two outcomes apart in the analytics event logged
            // below.
            queueAction = "listReplaceQueue";
        }

        AnalyticsLogEvents.analyticsOnline(context, "AlbumPagePlayButton", queueAction, "buttonClick",
                selectedAlbum.artistID, selectedAlbum.albumID, "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

    }

    /**
     * Logs the two artist-page events first, then asks MainActivity to show the artist fragment
     * with the given id and name.
     */
    private void gotoArtistScreen(String artistID, String artistName) {
        AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "favoritesPageTrackArtistInOptionsButton", "", artistID, "", "", "", "", "", null, null, null, null, null, null);
        AnalyticsLogEvents.analyticsOnline(context, "AlbumPageArtistButton", "artistPageOpened", "buttonClick",
                artistID, "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
        ((MainActivity) context).showArtistFragment(artistID, artistName);

    }

    /**
     * A null album means the fragment was built from an id, so screen-view analytics are sent and
     * the album is requested; the try swallows analytics errors so they cannot stop the request.
     * An album already held skips the network entirely: the spinner is hidden and the views are
     * bound at once.
     */
    private void loadAlbumFromInternet() {
        if (selectedAlbum == null) {
            try {
                WebEngage.get().analytics().screenNavigated("AlbumScreen");
                PatariApplication.tracker.setScreenName("AlbumScreen");
                PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fragment is passed as the ResponseApi listener, so exactly one of onResponse,
            // onFailed, onCrash or onNetworkNotAvailable is expected to end the loading state.
            OKHttpApi call = new OKHttpApi((MainActivity) context, this);
            call.callGetRequest("https://api.songhub.example/site/getAlbum/" + albumId);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            setUpViewsWithData();
        }
    }

    /**
     * Does nothing while selectedAlbum is null, which also covers a reply that Gson turns into
     * null, such as an empty body. Otherwise it reveals the main layout, fills the texts and big
     * thumbnail, and builds the adapter with this fragment as both listeners.
     */
    private void setUpViewsWithData() {
        if (selectedAlbum != null) {
            layoutMain.setVisibility(View.VISIBLE);
            albumNameTextView.setText(selectedAlbum.albumName);
            artistNameTextView.setText(selectedAlbum.artistName);

            Utils.loadImageWithAnimation(context, albumImageView, "https://media.songhub.example/media/" + selectedAlbum.albumThumbBig);

            // Each call replaces the previous adapter, and br_updateUI always refreshes whichever
            // adapter is current.
            adapter = new AlbumSongsListAdapter(context, selectedAlbum.songs);
            adapter.setAddSongPlaylistListner(this);
            adapter.setItemClickListener(this);
            songList.setAdapter(adapter);

            // Ads load only when the subscription flag is false or was never saved; the
            // interstitial also needs a non-null activity, since it is created with the activity
            // as its context.
            if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    interstitialAd = new InterstitialAd(getActivity());
                    interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }
                    });
                    loadGoogleAd();
                }
            }
        }
    }

    /**
     * Starts a request only when the interstitial exists and is neither loading nor loaded, so
     * repeated calls never stack requests.
     */
    private void loadGoogleAd() {
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the ad only once it has finished loading; an ad still loading when this is called is
     * not shown.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

    /**
     * Called from a row's options. A logged-in user gets the playlist dialog with the song passed
     * as a Serializable argument, and both analytics events are sent; a user who is not logged in
     * only sees the sign-up alert and no event is logged.
     */
    @Override
    public void addToPlayList(Song song) {
        if (Prefs.getBoolean(this.context, "KEY_USER_LOGEDIN", false)) {
            AddSongToPlaylistDialog addSongToPlaylistDialog = new AddSongToPlaylistDialog();
            Bundle data = new Bundle();
            data.putSerializable("song", song);
            addSongToPlaylistDialog.setArguments(data);
            addSongToPlaylistDialog.show(((MainActivity) context).getSupportFragmentManager(),
                    "AddSongToPlaylistDialog");
            AnalyticsAmplitude.sendAnalytics(context, "playlistSavePopupOpen", "albumPageTrackAddToPlaylistInOptionsButton", "", "", "", "", "", "", "", song, null, null, null, null, null);
            AnalyticsLogEvents.analyticsOnline(context, "AlbumPageTrackAddToPlaylistInOptionsButton", "playlistSavePopupOpen", "buttonClick", "", "", "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
        } else
            DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
    }

    /**
     * The shared text is the song name, ", a song by ", the artist and the site name, then a
     * newline and a link built from the song slug; for song "Rain" by "Ali" the first line reads
     * "Rain, a song by Ali on" followed by the site name.
     */
    @Override
    public void shareSong(Song song) {
        String shareBody = song.songName + ", a song by " + song.artistName + " on SongHub";
        String sharePath = "https://songhub.example/home/song/" +
                song.getSongSlug();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "\n" + sharePath);
        startActivity(Intent.createChooser(sharingIntent, "Share"));

        AnalyticsLogEvents.analyticsOnline(context, "AlbumPageTrackShareInOptionsButton", "sharePopupOpened", "buttonClick"
                , "", "", "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
    }

    /**
     * Only hides the spinner; unlike onFailed and onCrash, no error dialog is shown.
     */
    @Override
    public void onNetworkNotAvailable() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The type argument is ignored because this fragment issues a single kind of request. The
     * inner catch turns parse or binding errors into the generic error dialog, while the outer
     * catch only prints failures from the spinner call or that dialog.
     */
    @Override
    public void onResponse(String response, String type) {
        try {
            progressBar.setVisibility(View.INVISIBLE);

            Gson gson = new Gson();
            try {
                // Album is not generic, so this token gives the same result as passing
                // Album.class.
                Type resultType = new TypeToken<Album>() {
                }.getType();
                selectedAlbum = gson.fromJson(response, resultType);
                setUpViewsWithData();
            } catch (Exception e) {
                DialogHelper.showDialogError(context, "Something went wrong.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(String response, String url) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    @Override
    public void onCrash(String types) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    /**
     * Row taps are gated only without a grace period and without a subscription; then
     * "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED", true when never saved, shows the premium-feature alert
     * instead of playing.
     */
    @Override
    public void onItemClicked(int position) {

        if (!Utils.isSkipLimitsGracePeriodAvailable(context) &&
                !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            if (Prefs.getBoolean(context, "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED", true)) {
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
            } else
                PlaySong(position);
        } else
            PlaySong(position);
    }

    /**
     * Decides which list and index to play and hands them to playSong. A premium-only row tapped
     * by a non-subscriber logs the popup event and shows the alert. Subscribers play the full
     * album at the tapped index; others play the list returned by filterPremiumSongs for that
     * position, starting at its index 0.
     */
    private void PlaySong(int position) {
        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);

        // The position indexes selectedAlbum.songs directly, which holds because the adapter was
        // built from that same list in setUpViewsWithData.
        if (selectedAlbum.songs.get(position).isPremiumOnly() &&
                !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "albumPageTrackButton", "", "", "", "", "", "", "", selectedAlbum.songs.get(position), null, null, null, null, null);
            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
        } else {
            if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false))
                playSong(selectedAlbum.songs, position);
            else {
                ArrayList<Song> songList = Utils.filterPremiumSongs(selectedAlbum.songs, position);
                playSong(songList, 0);
            }
        }
    }

    /**
     * Records the album as recently played before checking for an ad, unlike playAllSongs, which
     * records it only when playback starts. The play session id is read once so the analytics
     * event carries it, and both events log the song found at the given position in the list that
     * was passed in.
     */
    private void playSong(ArrayList<Song> songsList, int position) {
        Utils.addRecentlyPlayedData(context, albumId, 1, selectedAlbum.albumThumbBig,
                selectedAlbum.albumName, selectedAlbum.artistName);
        String queueAction = "";
        String playSession = Utils.getPlaySessionID();
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            DialogHelper.showAdsAlert(context, songsList, position, "AlbumPage", false);
            queueAction = "addTrackToQueueDeferredByAd";

        } else {
            Utils.clearRecentlyPlayedSongs();

            Utils.playSongListAndAddToQueue(context, songsList, position,
                    "AlbumPage", true);
            queueAction = "startTrackPlayback";
        }

        AnalyticsLogEvents.analyticsOnline(context, "AlbumPageTrackButton", queueAction, "buttonClick",
                "", "", "", "", "", "", songsList.get(position), "", null, "", "", "", "", "", "", "",
                "", "", "", playSession, "", "", false, null, null, "");

        AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "albumPageTrackButton", "", "", "", "", "", "", "", songsList.get(position), null, null, null, null, null);
    }

    /**
     * Reuses the song options layout for album actions: the queue row queues the whole album, the
     * playlist row is relabeled Download, the remove row is relabeled Share, and the other five
     * rows are hidden. The third constructor argument makes the popup focusable, and with outside
     * touch enabled a tap elsewhere dismisses it.
     */
    private void showDropDownPopUpWindow(View anchorView) {
        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView;
        customView = inflater.inflate(R.layout.popup_window_option_song, null);

        // Initialize a new instance of popup window
        final PopupWindow mPopupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // Set a elevation value for popup window
        // Call requires API level 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The shadowed background and elevation need API 21; older versions get a bordered
            // background instead. Both branches set a background drawable, which the outside-touch
            // dismissal relies on.
            mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            mPopupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else
            mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        //  Finally, show the popup window on app
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());
        anchorRect.right = (int) (anchorRect.left - (anchorView.getWidth() * 1.6));
        // Only bottom feeds the position: it is the anchor's top plus half its height. An anchor
        // at screen y 100 with height 40 gives 100 + 20 = 120.
        anchorRect.bottom = anchorRect.top + (anchorView.getHeight() / 2);
        // The popup is placed from the top right corner of the window, inset by 2% of the window
        // width, so with a 1080-pixel width it sits 21 pixels from the right edge and 120 pixels
        // down in the example above.
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.END, (int) (Utils.getWindowWidth(context) * 0.02), anchorRect.bottom /*xOffset, yOffset*/);

        // Get the widgets reference from custom view
        TextView tv_addToNextSongInQueue = customView.findViewById(R.id.addToQueueTextView);
        TextView tv_addToPlaylist = customView.findViewById(R.id.addToPlaylistTextView);
        TextView tv_remove = customView.findViewById(R.id.removeTextView);
        TextView tv_download = customView.findViewById(R.id.downloadTextView);
        TextView tv_share = customView.findViewById(R.id.shareTextView);
        TextView tv_addToFavourite = customView.findViewById(R.id.addToFavouriteTextView);
        TextView tv_goToArtist = customView.findViewById(R.id.gotoArtistTextView);
        TextView tv_goToAlbum = customView.findViewById(R.id.gotoAlbumTextView);

        // The labels are changed in code because the layout is shared with song options; the click
        // handlers below follow these new labels, not the view ids.
        tv_addToPlaylist.setText("Download");
        tv_remove.setText("Share");


        tv_addToNextSongInQueue.setTypeface(PFonts.getInstance(context).getFont(2));
        tv_addToPlaylist.setTypeface(PFonts.getInstance(context).getFont(2));
        tv_remove.setTypeface(PFonts.getInstance(context).getFont(2));


        tv_download.setVisibility(View.GONE);
        tv_share.setVisibility(View.GONE);
        tv_addToFavourite.setVisibility(View.GONE);
        tv_goToArtist.setVisibility(View.GONE);
        tv_goToAlbum.setVisibility(View.GONE);


        // Add the whole album to the queue
        tv_addToNextSongInQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup window
                mPopupWindow.dismiss();
                // Queues the album without replacing the queue, passing false where the play paths
                // pass true. Non-subscribers queue the filtered list or, when it is empty, get the
                // premium popup event and alert; the add-to-queue event is logged after any of
                // these branches.
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false))
                    Utils.playSongListAndAddToQueue(context, selectedAlbum.songs, 0, "AlbumPage", false);
                else {
                    ArrayList<Song> songList = Utils.filterPremiumSongs(selectedAlbum.songs, 0);
                    if (songList.size() == 0) {
                        AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "albumPageAddAllToQueueButton", "",
                                selectedAlbum.artistID, selectedAlbum.albumID, "", "", "", "", null, null, null, null, null, null);
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                    } else
                        Utils.playSongListAndAddToQueue(context, songList, 0, "AlbumPage", false);
                }
                AnalyticsLogEvents.analyticsOnline(context, "AlbumPageAllAddToQueueButton", "listAddToQueue", "buttonClick",
                        selectedAlbum.artistID, selectedAlbum.albumID, "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
            }
        });
        // Download the album
        tv_addToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup window
                mPopupWindow.dismiss();
                // Download requires, in order, the login flag, the subscription flag and the
                // device-authorised flag, which is true when never saved; each failed check has
                // its own dialog, and a missing subscription logs the upsell event before the
                // dialog.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                            ArrayList<Song> notUpload = new ArrayList<>();
                            ArrayList<Song> uploaded = new ArrayList<>();
                            ArrayList<Song> uploading = new ArrayList<>();
                            DownloadedSong dbSong;

                            // Each song is sorted by its database record: no record goes to
                            // notUpload, progress other than 100 goes to uploading and exactly 100
                            // goes to uploaded. Three songs whose records are missing, at 40 and
                            // at 100 give one song in each list, and all three lists go to the
                            // download dialog.
                            for (int i = 0; i < selectedAlbum.songs.size(); i++) {
                                dbSong = DownloadedSongsTableDataManager.getInstance()
                                        .findSong(selectedAlbum.songs.get(i).getSongID());
                                if (dbSong == null) {
                                    notUpload.add(selectedAlbum.songs.get(i));
                                } else if (dbSong.getDownloadProgress() != 100) {
                                    uploading.add(selectedAlbum.songs.get(i));
                                } else {
                                    uploaded.add(selectedAlbum.songs.get(i));
                                }
                            }
                            DialogHelper.showDialog(context, selectedAlbum.albumName, notUpload, uploading, uploaded, "Album", albumId, "");
                            AnalyticsLogEvents.analyticsOnline(context, "AlbumPageHeaderDownloadButton", "listDownloadPopupOpened", "buttonClick",
                                    "", albumId, "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                        } else
                            DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                    } else {
                        AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened", "albumPageHeaderDownloadButton", "",
                                selectedAlbum.artistID, selectedAlbum.albumID, "", "", "", "", null, null, null, null, null, null);
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                    }
                } else
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
            }
        });
        //To share the album
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup window
                mPopupWindow.dismiss();

                // The album share sends only the link built from the album slug, unlike shareSong,
                // which adds a line of text above its link.
                String sharePath = "https://songhub.example/home/album/" +
                        selectedAlbum.getAlbumSlug();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, sharePath);
                startActivity(Intent.createChooser(sharingIntent, "Share"));

                AnalyticsLogEvents.analyticsOnline(context, "AlbumPageShareButton", "sharePopupOpened", "buttonClick"
                        , selectedAlbum.artistID, selectedAlbum.albumID, "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tries to show the interstitial as the fragment is destroyed; it appears only if it
        // finished loading.
        showInterstitial();
        try {
            // The try absorbs the exception that unregisterReceiver throws for a receiver that is
            // not registered, as well as a failure from a missing activity, so destruction still
            // completes.
            if (br_updateUI != null) {
                getActivity().unregisterReceiver(br_updateUI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws every row on each broadcast with action TAG, so rows pick up changed state without
     * the album being reloaded; it does nothing before setUpViewsWithData has created the adapter.
     */
    public BroadcastReceiver br_updateUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
