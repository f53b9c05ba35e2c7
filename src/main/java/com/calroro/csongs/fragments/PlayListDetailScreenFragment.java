/*
 * Shows one user playlist: it fetches the playlist over HTTP, parses the reply with Gson into a
 * PlayListDetail, and fills a header, a song list adapter and, for users without an active
 * subscription, banner and interstitial ads. Control moves from onCreateView, which builds the
 * views and calls loadPlaylist, to onResponse, which is the only place playListDetail and adapter
 * are set; click handlers that can fire earlier check that field first. Play, shuffle, per-item
 * play, queue, download, share and delete actions read the subscription, grace-period and lock
 * flags in Prefs before handing songs to Utils, and log each action to analytics. A broadcast
 * receiver registered in onCreateView and unregistered on teardown refreshes the list, and a
 * loaded interstitial is shown when the fragment is destroyed.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.calroro.csongs.adapter.PlayListDetailAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.AddSongToPlaylistDialog;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.dialogs.ShowLargeImageDialog;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.PlayListDetail;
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

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter callback target (item clicks and add, share and delete) and as the
 * ResponseApi receiver for both HTTP calls, so onResponse has to tell the two calls apart by URL.
 */
public class PlayListDetailScreenFragment extends Fragment implements OnAlbumItemClickListener, PlayListDetailAdapter.OnAddDeleteSongToPlaylist, ResponseApi {
    public static final String TAG = PlayListDetailScreenFragment.class.getSimpleName();
    /**
     * Set from getActivity in onCreateView and cast to MainActivity in several places, so the
     * fragment must be hosted by MainActivity.
     */
    Context context;
    View rootView;
    /**
     * Read from the arguments; sent with the load and modify requests and recorded in recently
     * played entries.
     */
    private String playlistID;
    private RecyclerView listView;
    private ProgressBar progressBar;
    private PlayListDetailAdapter adapter;
    private ImageView albumImageView;
    private TextView albumNameTextView, artistNameTextView;
    ImageView imageViewPlayAll, imageViewShuffleAll;
    private InterstitialAd interstitialAd;
    /**
     * Null until the getPlaylistData response is parsed. The adapter is built from this object,
     * and deleteFromPlayList changes its song list directly before notifying the adapter.
     */
    private PlayListDetail playListDetail;
    RelativeLayout layoutMain;

    /**
     * Stores the arguments under the keys playlistID and playlistName, which onCreateView reads
     * back.
     */
    public static PlayListDetailScreenFragment newInstance(String playlistID, String playlistname) {
        PlayListDetailScreenFragment frag = new PlayListDetailScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playlistID", playlistID);
        bundle.putString("playlistName", playlistname);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Screen tracking sits in its own try, so a failure there only prints a stack trace and does
     * not stop the view from being built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        try
        {
            WebEngage.get().analytics().screenNavigated("UserPlaylistDetailScreen");

            PatariApplication.tracker.setScreenName("UserPlaylistDetailScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        context = getActivity();
        if (bundle != null) {
            playlistID = bundle.getString("playlistID");
            String playlistName = bundle.getString("playlistName");
        }
        // The null check covers a detached fragment; when an activity is present it is assumed to
        // be MainActivity.
        if (context != null) {
            ((MainActivity) context).changeTopColor(R.color.app_level_top_bar);
        }
        rootView = inflater.inflate(R.layout.fragment_user_playlist_detail, container, false);
        albumImageView = (ImageView) rootView.findViewById(R.id.albumImageView);
        albumNameTextView = (TextView) rootView.findViewById(R.id.albumNameTextView);
        artistNameTextView = (TextView) rootView.findViewById(R.id.artistNameTextView);
        imageViewPlayAll = (ImageView) rootView.findViewById(R.id.imageViewPlayAll);
        imageViewShuffleAll = (ImageView) rootView.findViewById(R.id.imageViewShuffleAll);
        layoutMain = rootView.findViewById(R.id.include);
        imageViewPlayAll.setPadding(Utils.getDpiFromPixel(context, 15), Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 7), Utils.getDpiFromPixel(context, 10));
        imageViewShuffleAll.setPadding(Utils.getDpiFromPixel(context, 7), Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 10));

        ImageView imageViewOption = (ImageView) rootView.findViewById(R.id.imageViewOption);
        imageViewOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDropDownPopUpWindow(view);
            }
        });
        imageViewOption.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5),
                Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));


        albumNameTextView.setTypeface(PFonts.getInstance(context).getFont(3));
        artistNameTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        albumNameTextView.setPadding(0, Utils.getDpiFromPixel(context, 10), 0, 0);
        artistNameTextView.setPadding(0, Utils.getDpiFromPixel(context, 1), 0, Utils.getDpiFromPixel(context, 10));

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        listView = (RecyclerView) rootView.findViewById(R.id.detail_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setHasFixedSize(true);
        ViewCompat.setNestedScrollingEnabled(listView, false);
        listView.setNestedScrollingEnabled(false);

        // Tapping the header image opens the first song's large album art in a dialog; nothing
        // happens before the playlist loads or when it has no songs.
        albumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imagUrl;
                if (playListDetail != null && playListDetail.getSongs().size() > 0) {
                    String baseImageUrl = "https://media.songbox.example/media/";
                    imagUrl = baseImageUrl + playListDetail.getSongs().get(0).getAlbumThumbBig();
                    ShowLargeImageDialog largeImageDialog = new ShowLargeImageDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("imageLink", imagUrl);
                    largeImageDialog.setArguments(bundle);
                    largeImageDialog.show(((MainActivity) context).getSupportFragmentManager(), "showLargeImageDialog");
                }
            }
        });

        // Play all resets the shuffle flag. Subscribers then get the whole list through
        // playAllSongs, while others get the premium-filtered list started at its index 0 through
        // playSong, or a premium alert when filtering leaves nothing. For example, a five-song
        // list in which every song is premium yields an empty filtered list and so the alert.
        imageViewPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListDetail != null && playListDetail.getSongs().size() > 0) {
                    Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        playAllSongs();
                    } else {
                        ArrayList<Song> filteredSong = Utils.filterPremiumSongs(playListDetail.getSongs(), 0);
                        if (filteredSong.size() == 0) {
                            AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened",
                                    "userPlaylistPagePlayButton", "", "", "",
                                    "", "", "", "", null,
                                    null, null, null,
                                    null, null);
                            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                        } else {
                            playSong(filteredSong, 0);
                        }
                    }
                }
            }
        });

        // Shuffle is allowed outright during the skip-limits grace period or with a subscription.
        // Otherwise the SHUFFLE_MODE preference, true by default, decides between the premium
        // alert and shuffling anyway.
        imageViewShuffleAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    PerformShuffle();
                } else {
                    if (Prefs.getBoolean(context, "SHUFFLE_MODE", true)) {
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 0);
                    } else {
                        PerformShuffle();
                    }

                }

            }
        });

        // Starts the asynchronous fetch whose result arrives in onResponse, then registers
        // br_updateUI for broadcasts with the action PlayListDetailScreenFragment; onDestroyView
        // unregisters it.
        loadPlaylist();
        //Register intent filter
        getActivity().registerReceiver(br_updateUI, new IntentFilter("PlayListDetailScreenFragment"));


        return rootView;
    }

    /**
     * Marks the queue as shuffled and clears the RECOMMENDATIONS flag before playing. For
     * non-subscribers the premium filter is used only to decide whether anything is playable;
     * playAllSongs itself queues the full song list from playListDetail.
     */
    private void PerformShuffle() {
        if (playListDetail != null && playListDetail.getSongs().size() > 0) {
            Prefs.saveBoolean(context, "RECOMMENDATIONS", false);
            Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", true);

            if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {

                playAllSongs();

            } else {
                ArrayList<Song> filteredSong = Utils.filterPremiumSongs(playListDetail.getSongs(), 0);
                if (filteredSong.size() == 0) {
                    DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                } else {
                    playAllSongs();
                }
            }
            // Logged whenever the list is non-empty, including when the premium alert was shown
            // instead of playback.
            AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageAddAllToQueueButton",
                    "listAddToQueue", "buttonClick", "", "", playListDetail.get_id(), "", "",
                    "", null, "", null, "", "", "", "", "",
                    "", "", "", "", "", "", "", "", false, null, null, "");


        }
    }

    /**
     * Redraws every row on any matching broadcast; the adapter check covers broadcasts that arrive
     * before the playlist response has created it.
     */
    public BroadcastReceiver br_updateUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Precondition: playListDetail is loaded and non-empty, because the recently played entry
     * reads the first song's artwork. While an audio ad plays, the songs go to the ads alert and
     * playback is deferred; otherwise recently played songs are cleared, a playlist entry is
     * recorded and the list plays from index 0. The branch taken sets the analytics action name.
     */
    private void playAllSongs() {

        String action = "";
        // MusicService may have no instance, so it is checked before isAdPlaying is read.
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            DialogHelper.showAdsAlert(context, playListDetail.getSongs(), 0, "UserPlaylistPage", false);
            action = "listAddToQueueDeferredByAd";
        } else {
            Utils.clearRecentlyPlayedSongs();
            Utils.addRecentlyPlayedData(context, playlistID, 9, playListDetail.getSongs().get(0).getAlbumThumbBig(),
                    playListDetail.getName(), Prefs.getString(context, "KEY_USER_NAME", ""));
            Utils.playSongListAndAddToQueue(context, playListDetail.getSongs(), 0, "UserPlaylistPage", true);
            action = "listReplaceQueue";
        }

        AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPagePlayButton", action,
                "buttonClick", "", "", playListDetail.get_id(), "", "",
                "", null, "", null, "", "", "", "", "", "",
                "", "", "", "", "", "", "", false, null, null, "");
    }

    private void loadPlaylist() {

        // Posts the user ID from Prefs, empty when absent, with the playlist ID. This fragment is
        // the callback, so the reply reaches onResponse and is matched there by its URL prefix.
        FormBody formBody = new FormBody.Builder()
                .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("playlistID", playlistID)
                .build();
        OKHttpApi httpApi = new OKHttpApi((MainActivity) context, this);
        httpApi.callPostRequest("https://api.songbox.example/user/getPlaylistData", formBody);
    }


    /**
     * Loads the first song's large thumbnail as the header art. On an empty list get(0) throws and
     * the catch leaves the previous image in place; the fixed size is applied either way.
     */
    private void setAlbumPic() {
        try {

            String baseImageUrl = "https://media.songbox.example/media/";
            String imageUrl = baseImageUrl + playListDetail.getSongs().get(0).getAlbumThumbBig();

            Utils.loadImageWithAnimation(context, albumImageView, imageUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FrameLayout.LayoutParams paramss = new FrameLayout.LayoutParams(Utils.getDpiFromPixel(context, 220),
                Utils.getDpiFromPixel(context, 220));
        albumImageView.setLayoutParams(paramss);
    }

    /**
     * Adapter callback: opens the add-to-playlist dialog with the song passed as a serializable
     * argument, then logs the popup opening to both analytics services.
     */
    @Override
    public void addToPlayList(Song song) {
        AddSongToPlaylistDialog addSongToPlaylistDialog = new AddSongToPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        addSongToPlaylistDialog.setArguments(bundle);
        addSongToPlaylistDialog.show(((MainActivity) context).getSupportFragmentManager(), "AddSongToPlaylistDialog");

        AnalyticsAmplitude.sendAnalytics(context, "playlistSavePopupOpen",
                "userPlaylistPageTrackAddToPlaylistInOptionsButton", "", "", "",
                "", "", "",
                "", song, null, null,
                null, null,
                null);
        AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackAddToPlaylistInOptionsButton",
                "playlistSavePopupOpen", "buttonClick", "", "", playlistID, "", "",
                "", song, "", null, "", "", "", "", "",
                "", "", "", "", "", "", "", "", false, null, null, "");
    }

    /**
     * Builds a plain-text share of the song name, the artist and a slug-based link, separated by a
     * newline, and opens the system chooser.
     */
    @Override
    public void shareSong(Song song) {
        String body = song.songName + ", a song by "
                + song.artistName + " on SongBox";

        String shareLink = "https://songbox.example/home/song/" + song.getSongSlug();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, body + "\n" + shareLink);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
        AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackShareInOptionsButton",
                "sharePopupOpened", "buttonClick", "", "", playlistID, "", "",
                "", song, "", null, "", "", "", "", "",
                "", "", "", "", "", "", "", "", false, null, null, "");
    }

    /**
     * Updates the screen before the server replies. The song is removed locally, play and shuffle
     * dim to 0.3 alpha when the list becomes empty, the adapter redraws and the header art reloads
     * from the new first song. Only then is the removal posted as JSON, and onResponse reports the
     * result as a toast. Only reachable after loading, since the adapter that calls it is created
     * in onResponse.
     */
    @Override
    public void deleteFromPlayList(Song song) {
        // List.remove(Object) drops the first element equal to song; if none matches, the list is
        // unchanged but the request is still sent.
        playListDetail.getSongs().remove(song);

        if (playListDetail.getSongs().size() == 0) {
            imageViewPlayAll.setAlpha(0.3f);
            imageViewShuffleAll.setAlpha(0.3f);
        } else {
            imageViewPlayAll.setAlpha(1.0f);
            imageViewShuffleAll.setAlpha(1.0f);
        }

        adapter.notifyDataSetChanged();
        setAlbumPic();

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject songObj = new JSONObject();
            // Each entry in the songs array carries the song ID and the item index; the array
            // holds only this one song.
            songObj.put("songID", song.songID);
            songObj.put("itemIndex", song.getItemIndex());
            jsonArray.put(songObj);

            jsonObject.put("userID", Prefs.getString(context, "KEY_USER_ID", ""));
            jsonObject.put("playlistID", playlistID);
            jsonObject.put("songs", jsonArray);
            jsonObject.put("remove", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpApi httpApi = new OKHttpApi((MainActivity) context, this);
        httpApi.callPostRequest("https://api.songbox.example/user/modifyPlaylist", jsonObject);
        AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackDeleteInOptionsButton",
                "removeTrackFromPlaylist", "buttonClick", "", "", playlistID, "", "",
                "", song, "", null, "", "", "", "", "",
                "", "", "", "", "", "", "", "", false, null, null, "");
    }

    /**
     * Hides the spinner and shows the no-internet alert; the list stays empty because no data was
     * parsed.
     */
    @Override
    public void onNetworkNotAvailable() {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));
    }

    /**
     * Dispatches on the request URL because both requests share this callback.
     */
    @Override
    public void onResponse(String response, String url) {
        if (url.startsWith("https://api.songbox.example/user/getPlaylistData")) {
            try {

                // The whole load branch sits in one try. A malformed body, a null song list or an
                // empty name therefore aborts the rest of the setup and only prints the stack
                // trace, leaving the adapter unset.
                layoutMain.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                Gson gson = new Gson();
                playListDetail = gson.fromJson(response, PlayListDetail.class);

                // Play and shuffle dim to 0.3 alpha for an empty playlist; their handlers also
                // check the song count, so the dimming is only a visual cue.
                if (playListDetail.getSongs().size() == 0) {
                    imageViewPlayAll.setAlpha(0.3f);
                    imageViewShuffleAll.setAlpha(0.3f);
                } else {
                    imageViewPlayAll.setAlpha(1.0f);
                    imageViewShuffleAll.setAlpha(1.0f);
                }
                // Capitalizes only the first letter, and the same text goes to both header lines.
                // For a name of rock mix the header reads Rock mix; an empty name makes
                // substring(0,1) throw, which the surrounding catch absorbs.
                albumNameTextView.setText(playListDetail.getName().substring(0,1).toUpperCase()+playListDetail.getName().substring(1));
                artistNameTextView.setText(playListDetail.getName().substring(0,1).toUpperCase()+playListDetail.getName().substring(1));
                setAlbumPic();
                adapter = new PlayListDetailAdapter(context, playListDetail);
                adapter.setAddDeleteSongPlaylistListner(this);
                adapter.setItemClickListener(this);
                listView.setAdapter(adapter);
                // Ads are set up only for users without an active subscription. The banner loads
                // at once, and the interstitial is created and preloaded here so that
                // showInterstitial can display it later in onDestroy.
                if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        // Created only when an activity is attached; if it stays null,
                        // loadGoogleAd and showInterstitial do nothing.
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
                // Joins every song name with no separator into one string for the playlist-viewed
                // event; it stays empty for an empty list.
                String songDetail = "";
                if (playListDetail.getSongs() != null
                        && playListDetail.getSongs().size() > 0) {

                    for (int i = 0; i < playListDetail.getSongs().size(); i++) {
                        songDetail = songDetail + playListDetail.getSongs().get(i).getSongName();
                    }

                }


                AnalyticsWebEngage.sendAnalyticsUserPlaylistViewed("User Playlist Viewed",
                        playListDetail.getName(),
                        "" + playListDetail.getSongs().size(),
                        playListDetail.getCreationDate(),
                        songDetail
                );

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (url.startsWith("https://api.songbox.example/user/modifyPlaylist")) {
            // A plain OK body and a JSON body whose message contains Operation Complete both count
            // as success. Any other reply shows nothing, and a non-JSON reply only prints the
            // parse error.
            if (response.equals("OK")) {
                AppDialog.showToast(context, "Song Deleted Successfully");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("message")) {
                        String message = jsonObject.getString("message");
                        if (message.contains("Operation Complete")) {
                            AppDialog.showToast(context, "Song Deleted Successfully");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handled like onFailed: hides the spinner and shows a generic error dialog.
     */
    @Override
    public void onCrash(String e) {
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    @Override
    public void onFailed(String error, String url) {
        Log.e("", "");
        progressBar.setVisibility(View.INVISIBLE);
        DialogHelper.showDialogError(context, "Something went wrong.");
    }

    /**
     * Requests an interstitial only when one exists and is neither loading nor already loaded, so
     * repeated calls do not stack requests.
     */
    private void loadGoogleAd() {
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);

        }
    }

    /**
     * Shows the interstitial only once loading has finished; otherwise it does nothing and the ad
     * is skipped.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();

        }

    }

    /**
     * Per-item playback is open during the grace period or with a subscription. Otherwise
     * SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED, true by default, decides between the premium-feature
     * alert and playing the tapped position.
     */
    @Override
    public void onItemClicked(int position) {

        if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            PlaySong(position);
        } else {
            if (Prefs.getBoolean(context, "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED", true)) {
                //premium feature alert
                DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
            } else {
                PlaySong(position);
            }
        }
    }

    /**
     * Resets the shuffle flag, then blocks a premium-only song for non-subscribers with an alert.
     * Subscribers play the full list from the tapped position; for others,
     * Utils.filterPremiumSongs is called with that position and the result plays from its index 0.
     */
    private void PlaySong(int position) {

        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
        if (playListDetail.getSongs().get(position).isPremiumOnly() && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened",
                    "userPlaylistPageTrackButton", "", "", "",
                    "", "", "", "", playListDetail.getSongs().get(position), null,
                    null, null, null,
                    null);
            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
        } else {
            if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                playSong(playListDetail.getSongs(), position);
            } else {
                ArrayList<Song> filtered = Utils.filterPremiumSongs(playListDetail.getSongs(), position);
                playSong(filtered, 0);
            }
        }
    }

    /**
     * Shared final step for play-all and item taps. The song at position must exist in songs,
     * since it is read for the recently played artwork and for both analytics events. An ad in
     * progress defers playback through the ads alert; otherwise recently played songs are cleared
     * and the list plays from position.
     */
    private void playSong(ArrayList<Song> songs, int position) {

        Utils.addRecentlyPlayedData(context, playlistID, 9, songs.get(position).getAlbumThumbBig(),
                playListDetail.getName(), Prefs.getString(context, "KEY_USER_NAME", ""));

        // Fetched once so the track analytics event carries the session ID.
        String playSessionID = Utils.getPlaySessionID();


        String action = "";
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            DialogHelper.showAdsAlert(context, songs, position, "UserPlaylistPage", false);
            action = "addTrackToQueueDeferredByAd";
        } else {
            Utils.clearRecentlyPlayedSongs();
            Utils.playSongListAndAddToQueue(context, songs, position, "UserPlaylistPage", true);
            action = "startTrackPlayback";
        }

        AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackButton", action,
                "buttonClick", "", "", playListDetail.get_id(), "", "",
                "", songs.get(position), "", null, "", "", "", "", "",
                "", "", "", "", "", playSessionID, "", "", false, null, null, "");

        AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback",
                "userPlaylistPageTrackButton", "", "", "",
                "", "", "", "", songs.get(position), null,
                null, null, null,
                null);
    }
    //Drop Down Pop Window

    private void showDropDownPopUpWindow(View view) {
        // Builds the header's option menu from the shared song-option layout as a focusable popup
        // that closes on outside touches. It wires three entries: add all to queue, download and
        // share.
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_window_option_song, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                true);


        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Set background drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The elevated background is used from API 21, where PopupWindow.setElevation exists;
            // older versions get the bordered drawable instead.
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));

            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }


        //For height width
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        //For location
        int[] location = new int[2];

        // Get the View's(the one that was clicked in the Fragment) location
        view.getLocationOnScreen(location);

        // Place the popup to the left of the anchor view, half way down it
        Rect anchorRect = new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());

        // Shifts the popup 1.6 anchor widths to the left and half the anchor height down. For an
        // anchor at x 900, y 200 that is 50 wide and 60 tall, the popup's top-left lands at 820,
        // 230.
        anchorRect.left = (int) (anchorRect.left - view.getWidth() * 1.6);
        anchorRect.bottom = anchorRect.top + view.getHeight() / 2;


        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, anchorRect.left, anchorRect.bottom);
        TextView addToQueue = (TextView) popupView.findViewById(R.id.addToQueueTextView);
        TextView addToPlaylist = (TextView) popupView.findViewById(R.id.addToPlaylistTextView);
        TextView remove = (TextView) popupView.findViewById(R.id.removeTextView);
        TextView downloadTextview = (TextView) popupView.findViewById(R.id.downloadTextView);
        TextView shareTextview = (TextView) popupView.findViewById(R.id.shareTextView);
        TextView addTofavTextview = (TextView) popupView.findViewById(R.id.addToFavouriteTextView);
        TextView addToArtisTextview = (TextView) popupView.findViewById(R.id.gotoArtistTextView);
        TextView addToAlbumTextview = (TextView) popupView.findViewById(R.id.gotoAlbumTextView);
        // The layout's playlist and remove entries are relabelled Download and Share and take
        // those roles in their click handlers below; the other entries are hidden.
        addToPlaylist.setText("Download");
        remove.setText("Share");

        addToQueue.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylist.setTypeface(PFonts.getInstance(context).getFont(2));
        remove.setTypeface(PFonts.getInstance(context).getFont(2));
        downloadTextview.setVisibility(View.GONE);
        shareTextview.setVisibility(View.GONE);
        addTofavTextview.setVisibility(View.GONE);
        addToArtisTextview.setVisibility(View.GONE);
        addToAlbumTextview.setVisibility(View.GONE);

        // Adds the whole list to the queue with false as the final argument, where the play paths
        // pass true. Non-subscribers get the premium-filtered list, or the premium alert when
        // nothing is left.
        addToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if (playListDetail != null && playListDetail.getSongs().size() > 0) {
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        Utils.playSongListAndAddToQueue(context, playListDetail.getSongs(), 0, "UserPlaylistPage", false);
                    } else {
                        ArrayList<Song> filteredSong = Utils.filterPremiumSongs(playListDetail.getSongs(), 0);
                        if (filteredSong.size() == 0) {
                            AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened",
                                    "userPlaylistPageAddAllToQueueButton", "", "", "",
                                    "", "", "", "", null,
                                    null, null, null,
                                    null, null);
                            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                        } else {
                            Utils.playSongListAndAddToQueue(context, filteredSong, 0, "UserPlaylistPage", false);
                        }
                    }
                    AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageAddAllToQueueButton", "listAddToQueue",
                            "buttonClick", "", "", playListDetail.get_id(), "", "",
                            "", null, "", null,
                            "", "", "", "", "",
                            "", "", "", "", "", "",
                            "", "", false, null, null, "");


                }

            }
        });
        // Download needs, in order, a logged-in user, an active subscription and an authorised
        // device, which is taken as authorised when the flag is absent; each failed check shows
        // its own dialog.
        addToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                            if (playListDetail == null) {
                                return;
                            }

                            ArrayList<Song> notDownloaded = new ArrayList<>();
                            ArrayList<Song> downloaded = new ArrayList<>();
                            ArrayList<Song> inProgress = new ArrayList<>();
                            // Sorts songs by their download record. No record means not
                            // downloaded, progress 100 means downloaded, and any other progress
                            // counts as in progress; for example, progress 40 goes to inProgress.
                            for (int i = 0; i < playListDetail.getSongs().size(); i++) {
                                DownloadedSong downloadedSong = DownloadedSongsTableDataManager.getInstance().findSong(playListDetail.getSongs().get(i).getSongID());
                                if (downloadedSong == null) {
                                    notDownloaded.add(playListDetail.getSongs().get(i));
                                } else {
                                    if (downloadedSong.getDownloadProgress() != 100) {
                                        inProgress.add(playListDetail.getSongs().get(i));
                                    } else {
                                        downloaded.add(playListDetail.getSongs().get(i));
                                    }
                                }
                            }
                            DialogHelper.showDialog(context, playListDetail.getName(), notDownloaded, inProgress, downloaded, "UserPlaylist", "", "");
                            AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageHeaderDownloadButton",
                                    "listDownloadPopupOpened", "buttonClick", "", "", "", "", "", "", null, "",
                                    null, "", "", "", "", "", "", "", "", "", "",
                                    "", "", "", false, null, null, "");
                        } else {
                            DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                        }
                    } else {
                        AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened",
                                "userPlaylistPageTrackDownloadButton", "", "", "",
                                "", "", "", "", null,
                                null, null, null,
                                null, null);
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                    }

                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }


            }
        });

        // Shares the whole playlist using its share ID and the stored user name, with user as the
        // fallback name.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (playListDetail == null) {
                    return;
                }
                String body = playListDetail.getName() + ", A Playlist by "
                        + Prefs.getString(context, "KEY_USER_NAME", "user") + " on SongBox";
                String baseUlr = "https://songbox.example/home/userPlayDetail/" + playListDetail.getShareId();

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_TEXT, body + "\n" + baseUlr);
                startActivity(Intent.createChooser(sharingIntent, "Share"));
                AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageShareButton",
                        "sharePopupOpened", "buttonClick", "", "", playListDetail.get_id(),
                        "", "", "", null,
                        "", null, "", "",
                        "", "", "", "",
                        "", "", "", "", "", "", "", false, null, null, "");
            }
        });


    }

    /**
     * Pairs with the registration in onCreateView, which runs again whenever the view is
     * recreated. The catch absorbs the IllegalArgumentException thrown if the receiver is not
     * registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(br_updateUI);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a preloaded interstitial as the screen goes away, then tries to unregister again; when
     * onDestroyView already did so, the resulting exception is caught and printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        showInterstitial();
        if (br_updateUI != null) {
            try {
                getActivity().unregisterReceiver(br_updateUI);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
