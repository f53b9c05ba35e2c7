/*
 * Shows one artist's page. The artist id from the fragment arguments is fetched once over the
 * network, and the JSON reply is parsed into an Artist that fills the header, a top-songs list and
 * a two-column album grid. Song taps and the play-all and shuffle buttons pass through
 * subscription and skip-limit flags stored in Prefs before reaching the shared playSong helper,
 * which either starts playback or defers it while an ad plays. The fragment is its own network
 * callback, the adapters' listener and a broadcast receiver, and for non-subscribers it loads a
 * banner ad and an interstitial that it shows in onDestroy.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnArtistItemClick;
import com.calroro.csongs.dialogs.AddSongToPlaylistDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Album;
import com.calroro.csongs.entity.Artist;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.adapters.ArtistAlbumAdapter;
import com.calroro.csongs.fragments.adapters.PopularSongsAdapter;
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

import java.util.ArrayList;

/**
 * Implements the adapter and network callback interfaces so that every result and click comes back
 * to this instance. The artist field stays null until onResponse parses a reply, and the click
 * handlers read it.
 */
public class ArtistFragment extends Fragment implements OnArtistItemClick, PopularSongsAdapter.OnAddSongToPlaylist, ResponseApi {

    /**
     * Also used as the broadcast action that br_updateUI is registered for in onCreateView.
     */
    public static final String TAG = "ArtistFragment";
    RelativeLayout layoutMain;
    Context context;
    ImageView imageViewShuffleAll, imageViewPlayAll;
    /**
     * Set only in onResponse. loadFromInternet checks it, so a recreated view reuses the parsed
     * artist instead of requesting it again.
     */
    private Artist artist;
    RecyclerView recyclerViewPopularSongs;
    View rootView;
    ArtistAlbumAdapter artistAlbumAdapter;
    PopularSongsAdapter adapter;
    private String artistId;
    private TextView textViewArtistName, textViewPopularSongs, textViewAlbums, textViewAbout, textViewArtistDescription;
    private ImageView imageViewArtist, imageViewDefault;
    private ProgressBar progressBar;
    RecyclerView recyclerViewAlbums;
    private InterstitialAd interstitialAd;

    /**
     * Any broadcast with action TAG redraws the top-songs rows. The null check covers a broadcast
     * that arrives before setUpViewsWithData has created the adapter.
     */
    public BroadcastReceiver br_updateUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * Stores the id under "artistId" and the name under "artistName". onCreateView reads back only
     * the id.
     */
    public static ArtistFragment newInstance(String word, String title) {
        ArtistFragment frag = new ArtistFragment();
        Bundle args = new Bundle();
        args.putString("artistId", word);
        args.putString("artistName", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is the hosting activity and is later cast to MainActivity in several handlers,
        // so the fragment must be hosted by a MainActivity.
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            artistId = args.getString("artistId");
        }

        if (context != null)
            ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);

        rootView = inflater.inflate(R.layout.fragment_artist, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        imageViewPlayAll = (ImageView) rootView.findViewById(R.id.imageViewPlayAll);
        imageViewShuffleAll = (ImageView) rootView.findViewById(R.id.imageViewShuffleAll);
        // Utils.getDpiFromPixel scales each literal for the screen. The inner edges of play (right
        // 7) and shuffle (left 7) get less padding than the outer edges, which keeps the two icons
        // close together.
        imageViewPlayAll.setPadding(Utils.getDpiFromPixel(context, 15), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 7), Utils.getDpiFromPixel(context, 10));
        imageViewShuffleAll.setPadding(Utils.getDpiFromPixel(context, 7), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 10));
        imageViewPlayAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Play all clears the shuffle flag first, so the player queues the list in order.
                Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                // Subscribers get the full top-songs list. Others get the result of
                // Utils.filterPremiumSongs, and if that is empty a premium alert is shown and
                // logged instead of playing.
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {

                    playSong(artist.topSongs, 0);
                } else {
                    ArrayList<Song> filteredList = Utils.filterPremiumSongs(artist.topSongs, 0);
                    if (filteredList.size() == 0) {
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                        AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "favoritesPagePlayButton", "", "", "", "", "", "", "", null, null, null, null, null, null);
                    } else
                        playSong(filteredList, 0);
                }

            }
        });

        imageViewShuffleAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shuffle runs when a skip-limit grace period is active or a subscription is
                // active. Otherwise the SHUFFLE_MODE pref decides: true, which is also the
                // default, shows the premium shuffle alert, and false shuffles anyway.
                if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    PerformShuffle();
                } else if (Prefs.getBoolean(context, "SHUFFLE_MODE", true))
                    DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 0);
                else {
                    PerformShuffle();

                }
            }
        });
        ImageView imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
        imageViewBack.setPadding(Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 16));
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });

        layoutMain = (RelativeLayout) rootView.findViewById(R.id.include);
        imageViewArtist = (ImageView) rootView.findViewById(R.id.imageViewArtist);
        imageViewDefault = (ImageView) rootView.findViewById(R.id.imageViewDefault);
        textViewArtistName = (TextView) rootView.findViewById(R.id.textViewArtistName);
        textViewPopularSongs = (TextView) rootView.findViewById(R.id.textViewPopularTracks);
        textViewAlbums = (TextView) rootView.findViewById(R.id.textViewAlbums);
        textViewAbout = (TextView) rootView.findViewById(R.id.textViewAbout);
        textViewArtistDescription = (TextView) rootView.findViewById(R.id.textViewArtistDescription);
        textViewAlbums.setPadding(Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 26), 0, Utils.getDpiFromPixel(context, 18));
        textViewAbout.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
        textViewArtistDescription.setPadding(Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 27));
        textViewArtistName.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewPopularSongs.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewAlbums.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewAbout.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewArtistDescription.setTypeface(PFonts.getInstance(context).getFont(2));
        // Fixes the artist image at 220 by 220 scaled units, centred horizontally, with 24 above
        // and 21 below.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getDpiFromPixel(context, 220), Utils.getDpiFromPixel(context, 220));
        lp.setMargins(0, Utils.getDpiFromPixel(context, 24), 0, Utils.getDpiFromPixel(context, 21));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageViewArtist.setLayoutParams(lp);

        recyclerViewAlbums = (RecyclerView) rootView.findViewById(R.id.recyclerViewAlbums);
        // Two columns per row. Nested scrolling is off and auto-measure is on, so the grid
        // measures all its rows and leaves scrolling to its parent.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerViewAlbums.setHasFixedSize(false);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewAlbums.setLayoutManager(gridLayoutManager);
        recyclerViewAlbums.setNestedScrollingEnabled(false);


        // Vertical list of top songs, also without nested scrolling, so it sizes to its rows
        // inside the same parent.
        recyclerViewPopularSongs = (RecyclerView) rootView.findViewById(R.id.recyclerViewPopularSongs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerViewPopularSongs.setLayoutManager(layoutManager);
        recyclerViewPopularSongs.setHasFixedSize(true);
        recyclerViewPopularSongs.setNestedScrollingEnabled(false);

        // Either issues the artist request or fills the views from the already parsed artist. The
        // receiver is registered here and unregistered in onDestroy.
        loadFromInternet();
        getActivity().registerReceiver(br_updateUI, new IntentFilter(ArtistFragment.TAG));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only when no artist is parsed yet does this log a screen view and send a GET for the current
     * artistId. The reply arrives through onResponse, onFailed, onCrash or onNetworkNotAvailable.
     * Errors from the analytics calls are caught and printed so that they cannot stop the request.
     */
    private void loadFromInternet() {
        if (artist == null) {
            try {
                WebEngage.get().analytics().screenNavigated("ArtistScreen");
                PatariApplication.tracker.setScreenName("ArtistScreen");
                PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());

            } catch (Exception e) {
                e.printStackTrace();
            }

            new OKHttpApi(((MainActivity) context), this).callGetRequest("https://api.tunebox.example/site/getArtist/" + artistId);
        } else
            setUpViewsWithData();
    }

    /**
     * Requires a non-null artist and the views found in onCreateView. It hides the progress bar
     * and then fills every section from the artist object.
     */
    private void setUpViewsWithData() {
        progressBar.setVisibility(View.INVISIBLE);
        textViewArtistName.setText(artist.artistName);
        textViewArtistDescription.setText(artist.artistDescription);
        // A circular default image, 200 scaled units wide, goes into imageViewDefault, while the
        // artist thumbnail is downloaded into imageViewArtist at the same size.
        imageViewDefault.setImageBitmap(Utils.getCircularBitmap(BitmapFactory
                .decodeResource(context.getResources(), R.drawable.default_image), Utils.getDpiFromPixel(context, 200), false));
        Utils.downloadAndShowCircularImageInImageView(context, imageViewArtist, Utils.getDpiFromPixel(context, 200), "https://media.tunebox.example/media/" + artist.artistThumbBig);
        // The popular-songs header, the list and the play and shuffle buttons appear only when
        // topSongs is non-empty. Otherwise the list is GONE and the buttons are INVISIBLE, so the
        // buttons still keep their layout space.
        if (artist.topSongs != null && artist.topSongs.size() > 0) {
            textViewPopularSongs.setPadding(Utils.getDpiFromPixel(context, 16), Utils.getDpiFromPixel(context, 8), 0, 0);
            adapter = new PopularSongsAdapter(context, artist.topSongs);
            adapter.setAddSongPlaylistListner(this);
            adapter.setItemClickListener(this);
            recyclerViewPopularSongs.setAdapter(adapter);
            textViewPopularSongs.setVisibility(View.VISIBLE);
            recyclerViewPopularSongs.setVisibility(View.VISIBLE);
            imageViewPlayAll.setVisibility(View.VISIBLE);
            imageViewShuffleAll.setVisibility(View.VISIBLE);
        } else {
            textViewPopularSongs.setVisibility(View.GONE);
            recyclerViewPopularSongs.setVisibility(View.GONE);
            imageViewPlayAll.setVisibility(View.INVISIBLE);
            imageViewShuffleAll.setVisibility(View.INVISIBLE);
        }
        layoutMain.setVisibility(View.VISIBLE);
        textViewAlbums.setVisibility(View.VISIBLE);
        textViewAbout.setVisibility(View.VISIBLE);
        textViewArtistDescription.setVisibility(View.VISIBLE);
        // The albums section is made visible and bound to artist.albums whatever the top-songs
        // branch chose.
        artistAlbumAdapter = new ArtistAlbumAdapter(context, artist.albums);
        artistAlbumAdapter.setItemClickListener(this);
        recyclerViewAlbums.setAdapter(artistAlbumAdapter);

        // Non-subscribers get a banner ad at once. An interstitial is also prepared here, so
        // showInterstitial in onDestroy can find a loaded ad.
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

    private void loadGoogleAd() {

        // Starts a load only when none is pending and no ad is already loaded, which avoids a
        // duplicate request.
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest1 = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest1);
        }
    }

    /**
     * Does nothing unless an ad has finished loading.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Hides the spinner and shows the internet-required alert. The artist stays null, so later
     * calls to loadFromInternet will request it again.
     */
    @Override
    public void onNetworkNotAvailable() {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, getString(R.string.internet_required_alert));
    }

    /**
     * Parses the reply into an Artist and fills the views. Errors from parsing or from
     * setUpViewsWithData show a generic dialog, and the outer catch prints anything thrown while
     * showing that dialog.
     */
    @Override
    public void onResponse(String response, String apiHeader) {
        try {
            progressBar.setVisibility(View.INVISIBLE);

            try {


                artist = new Gson().fromJson(response, new TypeToken<Artist>() {
                }.getType());
                setUpViewsWithData();
            } catch (Exception ex) {
                DialogHelper.showDialogError(context, "Something went wrong.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Server or request failure: hides the spinner and shows the same generic error as a parse
     * failure.
     */
    @Override
    public void onFailed(String msg, String api) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    /**
     * Same handling as onFailed, for a crash reported by the network layer.
     */
    @Override
    public void onCrash(String msg) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    /**
     * Only a logged-in user, per KEY_USER_LOGEDIN, gets the playlist dialog, which receives the
     * song as a Serializable argument under "song". Others get the sign-up alert.
     */
    @Override
    public void addToPlayList(Song song) {
        if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
            AddSongToPlaylistDialog addSongToPLylistDialog = new AddSongToPlaylistDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("song", song);
            addSongToPLylistDialog.setArguments(bundle);
            addSongToPLylistDialog.show(((MainActivity) context).getSupportFragmentManager(), "AddSongToPlaylistDialog");
            AnalyticsAmplitude.sendAnalytics(context, "playlistSavePopupOpen", "artistPageTrackAddToPlaylistInOptionsButton", "", "", "", "", "", "", "", song, null, null, null, null, null);
            AnalyticsLogEvents.analyticsOnline(context, "ArtistTopSongsPageTrackAddToPlaylistInOptionsButton"
                    , "playlistSavePopupOpen", "buttonClick", "", "", "", "", "", "", song
                    , "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
        } else {
            DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
        }
    }

    /**
     * Builds plain-text share content from the song name, the artist name and a newline-separated
     * song page link built from the song slug, then opens the system chooser.
     */
    @Override
    public void shareSong(Song s) {

        String shareBody1 = s.songName + ", a song by " + s.artistName + " on Tunebox";
        String SongURL = "https://tunebox.example/home/song/" + s.getSongSlug();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody1 + "\n" + SongURL);

        startActivity(Intent.createChooser(shareIntent, "Share"));
        AnalyticsLogEvents.analyticsOnline(context, "ArtistTopSongsPageTrackShareInOptionsButton"
                , "sharePopupOpened", "buttonClick", "", "", "", "", "", "", s
                , "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
    }

    /**
     * With isAlbum true, position indexes artist.albums: the album is serialized to JSON and
     * handed to MainActivity for display. With isAlbum false, position indexes artist.topSongs and
     * goes through the same grace-period and subscription gate as shuffle, with
     * SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED, default true, choosing the alert over playback.
     */
    @Override
    public void onItemClicked(boolean isAlbum, int position) {
        if (isAlbum) {
            AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "artistPageAlbumButton", "", artist.albums.get(position).artistID, artist.albums.get(position).albumID, "", "", "", "", null, null, null, null, null, null);
            AnalyticsLogEvents.analyticsOnline(context, "ArtistPageAlbumButton"
                    , "albumPageOpened", "buttonClick", artist.albums.get(position).artistID, artist.albums.get(position).albumID, "", "", "", "", null
                    , "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
            Album userPlayList = artist.albums.get(position);
            Gson gson = new Gson();
            ((MainActivity) context).showAlbumInArtist(gson.toJson(userPlayList), artist.albums.get(position).albumName);

        } else {
            if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                PlaySong(position);
            } else {
                if (Prefs.getBoolean(context, "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED", true))
                    DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
                else
                    PlaySong(position);

            }
        }
    }

    /**
     * Records the artist as recently played with type 4 and clears the shuffle flag. A
     * premium-only song tapped by a non-subscriber shows an alert. A subscriber plays the full
     * list from position. Any other user plays the filtered list from index 0; for example,
     * tapping position 2 sends Utils.filterPremiumSongs(topSongs, 2) and starts at 0 of its
     * result.
     */
    private void PlaySong(int position) {
        Utils.addRecentlyPlayedData(context, artistId, 4, artist.topSongs.get(position).getAlbumThumbBig(), artist.artistName, "");
        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
        if (artist.topSongs.get(position).isPremiumOnly() && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
            AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "artistPageTrackButton", "", "", "", "", "", "", "", artist.topSongs.get(position), null, null, null, null, null);
        } else if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            playSong(artist.topSongs, position);
        } else {
            playSong(Utils.filterPremiumSongs(artist.topSongs, position), 0);
        }
    }

    /**
     * Callers pass index 0 or the tapped position, and songList.get(pos) must be valid for the
     * analytics calls at the end.
     */
    private void playSong(ArrayList<Song> songList, int pos) {
        String sessionID = Utils.getPlaySessionID();
        String EventName = "";
        // While the music service reports an ad playing, the list and position go to the ads alert
        // instead of the queue. Otherwise the recently played songs are cleared and playback
        // starts from pos.
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            EventName = "addTrackToQueueDeferredByAd";
            DialogHelper.showAdsAlert(context, songList, pos, "ArtistPage", false);
        } else {
            EventName = "startTrackPlayback";
            Utils.clearRecentlyPlayedSongs();
            Utils.playSongListAndAddToQueue(context, songList, pos, "ArtistPage", true);
        }
        // Logs the event name chosen by the branch above with the play session id. The second call
        // always logs startTrackPlayback, even when playback was deferred.
        AnalyticsLogEvents.analyticsOnline(context, "ArtistTopSongsPageTrackButton"
                , EventName, "buttonClick", "", "", "", "", "", "", songList.get(pos)
                , "", null, "", "", "", "", "", "", "", "", "", "", sessionID, "", "", false, null, null, "");
        AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", "artistPageTrackButton", "", "", "", "", "", "", "", songList.get(pos), null, null, null, null, null);

    }

    /**
     * Sets the shuffle flag and clears RECOMMENDATIONS before queueing. The list itself is passed
     * in order from index 0, so the shuffle request reaches the player only through
     * KEY_IS_LIST_ON_SHUFLE.
     */
    private void PerformShuffle() {
        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", true);
        Prefs.saveBoolean(context, "RECOMMENDATIONS", false);
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {

            playSong(artist.topSongs, 0);
        } else {
            ArrayList<Song> filteredList = Utils.filterPremiumSongs(artist.topSongs, 0);
            if (filteredList.size() == 0)
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
            else
                playSong(filteredList, 0);
        }
    }

    /**
     * Shows the interstitial as the page closes. unregisterReceiver throws if the receiver is not
     * registered, and getActivity can be null here, so the call is wrapped in try.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        showInterstitial();
        try {
            if (br_updateUI != null)
                getActivity().unregisterReceiver(br_updateUI);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
