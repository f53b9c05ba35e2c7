/*
 * Shows the user's downloaded songs in a list fed by a cursor loader, with header buttons to play
 * all, shuffle all, or open an options popup. onCreateView wires the buttons and dims them when
 * the data manager reports no songs. It then calls initView, which attaches the adapter and starts
 * the loader; onLoadFinished swaps each delivered cursor into that adapter. A broadcast receiver
 * registered for the TAG action repeats the dimming check and restarts the loader; onDestroyView
 * unregisters it. Play, queue and popup actions read songsList, which getSongList rebuilds from
 * the data manager before each of them.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.adapters.SavedSongsCursorAdapter;
import com.calroro.csongs.loader.SavedSongsLoader;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

/**
 * The adapter reports row taps back through onItemClicked, because this fragment registers itself
 * as the adapter's click listener.
 */
public class SavedSongsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnAlbumItemClickListener {
    /**
     * These three buttons are drawn at alpha 1.0 when there are songs and 0.3 when there are none.
     * Alpha is only visual, so their click listeners still run while dimmed.
     */
    ImageView imageViewPlayAll, imageViewShuffleAll;
    ImageView imageViewOptions;
    Context context;
    TextView textViewTitle;
    public static final String TAG = "SavedSongsFragment";
    private View rootView;

    private DownloadedSongsTableDataManager dataManager;

    /**
     * Stays null until getSongList first runs, which is why the options click checks for null
     * before reading its size.
     */
    private ArrayList<Song> songsList;

    private SavedSongsCursorAdapter mAdapter;
    /**
     * The only loader this fragment starts, so onLoadFinished ignores cursors from any other id.
     */
    private final int LOADER_ID = 0;
    // Fields which needs to show in List
    public String[] mFromColumns = {"songName",
            "downloadingStatus"};

    /**
     * Paired by index with mFromColumns, so "songName" fills songNameTextView and
     * "downloadingStatus" fills artistNameTextView; both arrays must keep the same length and
     * order.
     */
    public int[] mToFields = {
            R.id.songNameTextView,
            R.id.artistNameTextView
    };

    public SavedSongsFragment() {
    }

    /**
     * Runs for intents whose action equals TAG. It repeats the dimming rule from onCreateView and
     * restarts the loader so the list shows current download progress.
     */
    private BroadcastReceiver br_updateDownloadProgress = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Buttons stay opaque if any song is still remaining or any song exists at all.
                // For example, remaining 0 and all 2 gives 1.0, while remaining 0 and all 0 gives
                // 0.3.
                if (dataManager.getAllRemainingSongs().size() > 0) {
                    imageViewPlayAll.setAlpha((float) 1.0);
                    imageViewShuffleAll.setAlpha((float) 1.0);
                    imageViewOptions.setAlpha((float) 1.0);
                } else {
                    if (dataManager.getAllSongs().size() > 0) {
                        imageViewPlayAll.setAlpha((float) 1.0);
                        imageViewShuffleAll.setAlpha((float) 1.0);
                        imageViewOptions.setAlpha((float) 1.0);
                    } else {
                        imageViewPlayAll.setAlpha((float) 0.3);
                        imageViewShuffleAll.setAlpha((float) 0.3);
                        imageViewOptions.setAlpha((float) 0.3);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This sits outside the try block, so the list still reloads even if the data manager
            // threw while the alpha was being chosen.
            getLoaderManager().restartLoader(LOADER_ID, null, SavedSongsFragment.this);

        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Analytics failures are caught here so that they cannot stop the view from being built.
        try{
            WebEngage.get().analytics().screenNavigated("SaveSongScreen");
            PatariApplication.tracker.setScreenName("SaveSongScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e){
            e.printStackTrace();
        }
        this.context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_savedsongs, container, false);
        ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewTitle.setText("Downloads");
        imageViewPlayAll = rootView.findViewById(R.id.imageViewPlayAll);
        imageViewShuffleAll = rootView.findViewById(R.id.imageViewShuffleAll);
        // Each side goes through Utils.getDpiFromPixel, and the facing inner edges of the play and
        // shuffle icons both use 7.
        imageViewPlayAll.setPadding(Utils.getDpiFromPixel(context, 15), Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 7), Utils.getDpiFromPixel(context, 10));
        imageViewShuffleAll.setPadding(Utils.getDpiFromPixel(context, 7), Utils.getDpiFromPixel(context, 10),
                Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 10));
        imageViewOptions = rootView.findViewById(R.id.imageViewOption);
        imageViewOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds the list first, then opens the popup only when at least one downloaded
                // song exists.
                getSongList();
                if (songsList != null) {
                    if (songsList.size() > 0) {
                        showDropDownPopUpWindow(v);

                    }
                }
            }
        });
        imageViewOptions.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5),
                Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));
        dataManager = DownloadedSongsTableDataManager.getInstance();
        // Same three-way alpha rule as the receiver, applied once when the view is created.
        if (dataManager.getAllRemainingSongs().size() > 0) {
            imageViewPlayAll.setAlpha((float) 1.0);
            imageViewShuffleAll.setAlpha((float) 1.0);
            imageViewOptions.setAlpha((float) 1.0);
        } else {
            if (dataManager.getAllSongs().size() > 0) {
                imageViewPlayAll.setAlpha((float) 1.0);
                imageViewShuffleAll.setAlpha((float) 1.0);
                imageViewOptions.setAlpha((float) 1.0);
            } else {
                imageViewPlayAll.setAlpha((float) 0.3);
                imageViewShuffleAll.setAlpha((float) 0.3);
                imageViewOptions.setAlpha((float) 0.3);
            }
        }
        imageViewPlayAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order of checks: an active subscription (false when unset), then device
                // authorisation (true when unset), then at least one song. With no songs, the tap
                // does nothing and shows no dialog.
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                        if (dataManager.getAllSongs().size() > 0) {
                            getSongList();
                            // The shuffle flag is written before playAllSongs, so it is already
                            // stored when the list is handed to playback.
                            Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                            if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                                playAllSongs();
                            } else {
                                ArrayList<Song> songs = Utils.filterPremiumSongs(songsList, 0);
                                if(songs.size() == 0){
                                    DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumOnly));
                                } else {
                                    playAllSongs();
                                }
                            }
                        }
                    } else {
                        DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                    }
                } else {
                    DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                }

            }
        });
        imageViewShuffleAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                        if (dataManager.getAllSongs().size() > 0) {
                            getSongList();
                            // Shuffle also clears the RECOMMENDATIONS preference before setting
                            // the shuffle flag.
                            Prefs.saveBoolean(context, "RECOMMENDATIONS", false);
                            Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", true);
                            if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                                playAllSongs();
                            } else {
                                ArrayList<Song> songs = Utils.filterPremiumSongs(songsList, 0);
                                if(songs.size() == 0){
                                    DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumOnly));
                                } else {
                                    playAllSongs();
                                }
                            }

                            // This analytics event is sent after either branch, including when
                            // only the premium alert was shown.
                            AnalyticsLogEvents.analyticsOnline(context, "SavedTracksPageAddAllToQueueButton",
                                    "listAddToQueue", "buttonClick",
                                    "", "", "", "", "", "", null,
                                    "", null, "", "", "",
                                    "", "", "", "", "",
                                    "", "", "", "", "", false, null, null, "");

                        }
                    } else {
                        DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                    }
                } else {
                    DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                }

            }
        });
        // initView runs before the receiver is registered, so mAdapter already exists when a
        // broadcast's reload reaches onLoadFinished.
        initView();
        // register a broadcast receiver to notify when a song added in download list
        // so that list update itself  for downldowning process.
        context.registerReceiver(br_updateDownloadProgress, new IntentFilter(TAG));
        return rootView;

    }

    // play all songs
    private void playAllSongs() {
        // When the music service reports an ad playing, the list goes to the ad alert from index
        // 0; otherwise recent plays are reset and playback starts from index 0. The label sent to
        // analytics records which path ran.
        String queueAction;
        if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
            DialogHelper.showAdsAlert(context, songsList, 0, "SavedSongPage",false);
            queueAction = "listAddToQueueDeferredByAd";
        } else {
                Utils.clearRecentlyPlayedSongs();
                Utils.addRecentlyPlayedData(context, "8", 8,
                        "4tsSgJti-2.jpg", "Downloads", "");
                Utils.playSongListAndAddToQueue(context, songsList, 0, "SavedSongPage", true);
            queueAction = "listReplaceQueue";
        }
        AnalyticsLogEvents.analyticsOnline(context, "SavedTracksPagePlayButton",
                queueAction, "buttonClick",
                "", "", "", "", "", "", null,
                "", null, "", "", "",
                "", "", "", "", "",
                "", "", "", "", "", false, null, null, "");
    }


    private void getSongList() {
        // A new list on every call means positions match the current downloads. onItemClicked
        // indexes it with the adapter's row position, so this list and the loader's cursor must
        // share the same order.
        songsList = new ArrayList<Song>();
        songsList.addAll(dataManager.getDownloadedSongs(false));
    }

    // metode to init view.
    private void initView() {
        // The adapter starts with a null cursor and shows nothing until the loader delivers one.
        final ListView listViewSavedSongs = (ListView) rootView.findViewById(
                R.id.lv_downloadedSongs);
        mAdapter = new SavedSongsCursorAdapter(context, R.layout.listitem_savedsongs, null,
                mFromColumns, mToFields, 0);
        listViewSavedSongs.setAdapter(mAdapter);
        // initLoader reuses an existing loader with this id if there is one; otherwise it calls
        // onCreateLoader.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        mAdapter.setClickListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are not read, because only one loader is ever created here.
        return new SavedSongsLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == LOADER_ID) {
            // swapCursor does not close the old cursor; closing it is left to the loader that owns
            // it.
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor, so the list never
        // reads a closed cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onDestroyView() {
        try {
            // unregisterReceiver throws when the receiver is not registered, so the failure is
            // caught and logged instead of crashing.
            if (br_updateDownloadProgress != null) context.unregisterReceiver(br_updateDownloadProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    // metode gets called when any item gets clicked
    @Override
    public void onItemClicked(int position) {
        // The shuffle flag is cleared before the gate below, so even a blocked tap turns shuffle
        // off.
        Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);

        // The tap is blocked only when the grace period and the subscription are both absent. For
        // example, a grace period with no subscription still plays.
        if (!Utils.isSkipLimitsGracePeriodAvailable(context)
                && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
        } else {

            if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                getSongList();
                playSong(songsList, position);
            } else {
                DialogHelper.showDialogError(context,
                        context.getResources().getString(R.string.device_authorise_alert));
            }
        }
    }

    // play song and log analytics
    private void playSong(ArrayList<Song> items, int position) {
        String actionType;
        // The Downloads recent-play entry is added before the ad check, so it is recorded on both
        // paths; playAllSongs adds it only when it plays at once.
        Utils.addRecentlyPlayedData(context, "8", 8,
                "4tsSgJti-2.jpg", "Downloads", "");

        // While an ad plays, the tapped position is passed to the ad alert rather than starting
        // playback at once.
        if (MusicService.getInstance() != null && (MusicService.getInstance().isAdPlaying)) {
            DialogHelper.showAdsAlert(context, items, position, "SavedSongPage",false);
            actionType = "addTrackToQueueDeferredByAd";
        } else {
            Utils.clearRecentlyPlayedSongs();
            Utils.playSongListAndAddToQueue(context, items, position, "SavedSongPage", true);
            actionType = "startTrackPlayback";
        }
        // The session id is read after playback was started or deferred.
        String playSessionId = Utils.getPlaySessionID();
        try {
            // The track is read from the songsList field, and the try block keeps an out-of-range
            // position from crashing after playback was already triggered.
            AnalyticsLogEvents.analyticsOnline(context, "SavedSongPageTrackButton",
                    actionType, "",
                    "", "", "", "", "", "", songsList.get(position),
                    "", null, "", "", "",
                    "", "", "", "", "",
                    "", "", playSessionId, "", "", false, null, null, "");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showDropDownPopUpWindow(View anchor) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_window_option_song, null);

        // Passing true for focusable, together with outside touches, lets a tap outside the popup
        // close it.
        final PopupWindow popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Elevation exists only from Lollipop on, so older devices get a background with a drawn
        // line instead of a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }
        // Measured with unspecified limits so the popup takes its natural wrap-content size.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        Rect anchorRect = new Rect();
        anchorRect.left = anchorLocation[0];
        anchorRect.top = anchorLocation[1];
        anchorRect.right = (int) (anchorRect.left - anchor.getWidth() * 1.6);
        // Only bottom is used for placement: the anchor's screen top plus half its height. For
        // example, top 200 and height 48 gives y = 224.
        anchorRect.bottom = anchorRect.top + anchor.getHeight() / 2;
        // The x offset is measured from the end edge because of Gravity.END. For example, a window
        // width of 1080 gives 21.6, which is cast to 21.
        double offsetX = Utils.getWindowWidth(context) * 0.02;
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.END, (int) offsetX, anchorRect.bottom);
        final TextView addToQueueView = (TextView) popupView.findViewById(R.id.addToQueueTextView);
        TextView addToPlaylistView = (TextView) popupView.findViewById(R.id.addToPlaylistTextView);
        TextView removeView = (TextView) popupView.findViewById(R.id.removeTextView);
        TextView downloadView = (TextView) popupView.findViewById(R.id.downloadTextView);
        TextView shareView = (TextView) popupView.findViewById(R.id.shareTextView);
        TextView addToFavouriteView = (TextView) popupView.findViewById(R.id.addToFavouriteTextView);
        TextView gotoArtistView = (TextView) popupView.findViewById(R.id.gotoArtistTextView);
        TextView gotoAlbumView = (TextView) popupView.findViewById(R.id.gotoAlbumTextView);

        // The layout is a general song-options menu that is relabelled here. Of the rows looked
        // up, only add-to-queue and download options stay visible.
        addToPlaylistView.setText("Download Options");
        removeView.setText("Share");

        addToQueueView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylistView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeView.setTypeface(PFonts.getInstance(context).getFont(2));

        downloadView.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
        addToFavouriteView.setVisibility(View.GONE);
        gotoArtistView.setVisibility(View.GONE);
        gotoAlbumView.setVisibility(View.GONE);
        removeView.setVisibility(View.GONE);

        // Dismisses the popup first, then adds every song from index 0. The false argument marks
        // an add to the queue, where the play buttons pass true.
        addToQueueView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    Utils.playSongListAndAddToQueue(context, songsList, 0, "AlbumPage", false);
                } else {
                    ArrayList<Song> songs = Utils.filterPremiumSongs(songsList, 0);
                    if(songs.size() == 0){
                        DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumOnly));
                    } else {
                        Utils.playSongListAndAddToQueue(context, songsList, 0, "AlbumPage", false);
                    }
                }
                AnalyticsLogEvents.analyticsOnline(context, "SavedTracksPageAddAllToQueueButton",
                        "listAddToQueue", "buttonClick",
                        "", "", "", "", "", "", null,
                        "", null, "", "", "",
                        "", "", "", "", "",
                        "", "", "", "", "", false, null, null, "");
            }
        });

        addToPlaylistView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Order of checks: logged in, then subscribed, then device authorised, and each
                // failure shows its own dialog.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                            ArrayList<Song> notDownloadedSong = new ArrayList<Song>();
                            ArrayList<Song> downloadedSong = new ArrayList<Song>();
                            ArrayList<Song> DownloadingSong = new ArrayList<Song>();
                            // This local variable shadows the field, but getInstance returns the
                            // same singleton.
                            DownloadedSongsTableDataManager dataManager = DownloadedSongsTableDataManager.getInstance();
                            // Sorts each song by its record in the data manager: no record means
                            // not downloaded, progress other than 100 means still downloading, and
                            // exactly 100 means downloaded. For example, progress 99 goes to
                            // DownloadingSong.
                            for (int i = 0; i < songsList.size(); i++) {
                                DownloadedSong downloadedSong2 = dataManager.findSong(songsList.get(i).getSongID());

                                if (downloadedSong2 == null) {
                                    notDownloadedSong.add(songsList.get(i));
                                } else {
                                    if (downloadedSong2.getDownloadProgress() != 100) {
                                        DownloadingSong.add(songsList.get(i));
                                    } else {
                                        downloadedSong.add(songsList.get(i));
                                    }
                                }

                            }
                            DialogHelper.showDialog(context, "Downloads", notDownloadedSong, DownloadingSong, downloadedSong, "Favourite", "", "");
                        } else {
                            DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                        }
                    } else {
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                    }
                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }


            }
        });
    }
}
