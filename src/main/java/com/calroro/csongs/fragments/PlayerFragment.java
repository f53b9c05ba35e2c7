/*
 * Shows the song MusicService is playing, or the audio ad that is running, and turns taps into
 * calls on the service, MainActivity, the preference store and the downloads table. onCreateView
 * builds the view once and registers a broadcast receiver that stays until onDestroyView. onResume
 * makes this fragment the service's update listener and starts a once-a-second progress poll, and
 * onPause undoes both. Song changes arrive by two paths, broadcasts and listener callbacks, and
 * both end in updateSongViews. isAdMode switches the song controls to their ad look and makes the
 * song actions do nothing, while skips, seeks, shuffle and downloads are gated by the
 * isSkipAllowed test.
 */
package com.calroro.csongs.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.callbacks.OnMusicUpdateListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.db.QueueTableDataManager;
import com.calroro.csongs.dialogs.AddSongToPlaylistDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.offlinemedia.ManifestDownloader;
import com.calroro.csongs.offlinemedia.SongDecryption;
import com.calroro.csongs.offlinemedia.SongsDownloader;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

/**
 * Full-screen player over MusicService: play/pause, next, previous, seek, shuffle, repeat,
 * favourite, download, add to playlist and the queue. Skips, seeks and shuffle follow the skip
 * limits that MainMenu.performSkipLimits stores, as the other screens do.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, OnMusicUpdateListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Read by SongDecryption: while IS_PAUSED is set, playback waits for the decryption of an
     * offline song to pass seekbarPercentage, then seeks to songSeekPostion (ms) and resumes.
     */
    public static boolean IS_PAUSED = false;
    /**
     * A percent from 0 to 100, worked out in onStopTrackingTouch from the seek bar's progress over
     * its max.
     */
    public static int seekbarPercentage = 0;
    /**
     * Set together with seekbarPercentage and IS_PAUSED, and only in the branch that defers a
     * seek.
     */
    public static int songSeekPostion = 0;

    Context context;
    View rootView;
    Song song;
    ImageView imageViewAlbumArt, imageViewPrevious, imageViewPlayPause, imageViewNext, imageViewDownload;
    TextView textViewSongName, textViewArtistName, textViewAdTime, textViewCurrentTime, textViewTotalTime;
    TextView textViewShuffle, textViewRepeat, textViewFavourite, textViewAddToPlaylist, textViewQueue, textViewClose;
    SeekBar seekBar;
    ProgressBar progressBar;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, progressUpdater
     * leaves the bar and the current time alone, so the user's drag is not overwritten.
     */
    boolean isSeeking = false;
    /**
     * Taken from MusicService when the view is built, then kept current by TAG_ADS broadcasts.
     */
    boolean isAdMode = false;
    /**
     * A main-thread handler, used both for the progress poll and to move listener callbacks onto
     * the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The song given here is only a fallback: onCreateView replaces it with the service's playing
     * song when there is one.
     */
    public static PlayerFragment newInstance(Song song) {
        PlayerFragment f = new PlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("song", song);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, because several taps cast context to it.
        context = getActivity();
        ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);
        rootView = inflater.inflate(R.layout.fragment_player, container, false);

        imageViewAlbumArt = rootView.findViewById(R.id.imageViewPlayerAlbumArt);
        imageViewPrevious = rootView.findViewById(R.id.imageViewPlayerPrevious);
        imageViewPlayPause = rootView.findViewById(R.id.imageViewPlayerPlayPause);
        imageViewNext = rootView.findViewById(R.id.imageViewPlayerNext);
        imageViewDownload = rootView.findViewById(R.id.imageViewPlayerDownload);
        textViewSongName = rootView.findViewById(R.id.textViewPlayerSongName);
        textViewArtistName = rootView.findViewById(R.id.textViewPlayerArtistName);
        textViewAdTime = rootView.findViewById(R.id.textViewPlayerAdTime);
        textViewCurrentTime = rootView.findViewById(R.id.textViewPlayerCurrentTime);
        textViewTotalTime = rootView.findViewById(R.id.textViewPlayerTotalTime);
        textViewShuffle = rootView.findViewById(R.id.textViewPlayerShuffle);
        textViewRepeat = rootView.findViewById(R.id.textViewPlayerRepeat);
        textViewFavourite = rootView.findViewById(R.id.textViewPlayerFavourite);
        textViewAddToPlaylist = rootView.findViewById(R.id.textViewPlayerAddToPlaylist);
        textViewQueue = rootView.findViewById(R.id.textViewPlayerQueue);
        textViewClose = rootView.findViewById(R.id.textViewPlayerClose);
        seekBar = rootView.findViewById(R.id.seekBarPlayer);
        progressBar = rootView.findViewById(R.id.progressBarPlayer);

        textViewSongName.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewArtistName.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewShuffle.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewRepeat.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewFavourite.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewAddToPlaylist.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewQueue.setTypeface(PFonts.getInstance(context).getFont(2));

        imageViewPrevious.setOnClickListener(this);
        imageViewPlayPause.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);
        imageViewDownload.setOnClickListener(this);
        textViewShuffle.setOnClickListener(this);
        textViewRepeat.setOnClickListener(this);
        textViewFavourite.setOnClickListener(this);
        textViewAddToPlaylist.setOnClickListener(this);
        textViewQueue.setOnClickListener(this);
        textViewClose.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Start from the argument, but prefer what the service is actually playing, since the
        // queue may have moved on after the fragment was created.
        song = (Song) getArguments().getSerializable("song");
        MusicService musicService = MusicService.getInstance();
        if (musicService != null && musicService.getPlayingSong() != null) {
            song = musicService.getPlayingSong();
        }
        // With no service there is no ad.
        isAdMode = musicService != null && musicService.isAdPlaying;
        // The icon is switched to pause only here. If nothing is playing, it keeps the image the
        // layout gives it.
        if (PatariSingleton.getInstance().mediaPlayer != null && PatariSingleton.getInstance().mediaPlayer.isPlaying()) {
            imageViewPlayPause.setImageResource(R.drawable.pause_button);
        }
        // Picks up a load already in progress, since the TAG_LOADING broadcast for it may have
        // been sent before this receiver existed.
        progressBar.setVisibility(MusicService.IS_SONG_LOADING ? View.VISIBLE : View.GONE);

        // The receiver is registered here and not in onResume, so the download icon, spinner and
        // ad state keep updating while the screen is paused. RECEIVER_NOT_EXPORTED means only this
        // app's own broadcasts reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PlayerFragment");
        intentFilter.addAction("TAG_LOADING");
        intentFilter.addAction("TAG_ADS");
        intentFilter.addAction(Utils.BR_ACTION_NEW_SONG_PLAYED);
        intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED);
        intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED);
        intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED);
        ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Both refreshes run before the view is returned, so the first frame already shows the
        // right song and modes.
        updateSongViews();
        updateControls();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MusicService.getInstance() != null) {
            // If the service does not exist yet, a later NEW_SONG_PLAYED or SONG_CHANGED broadcast
            // attaches this fragment instead.
            MusicService.getInstance().setOnMusicUpdateListener(this);
        }
        // Starts the poll now. Each run reposts itself, so one chain runs from here until onPause.
        handler.post(progressUpdater);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared only if it is still this fragment, so a screen that registered
        // after it keeps its callbacks.
        if (MusicService.getInstance() != null && MusicService.getInstance().getMusicUpdateListener() == this) {
            MusicService.getInstance().setOnMusicUpdateListener(null);
        }
        // Drops the pending repost, which ends the poll chain.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            context.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "PlayerFragment" is sent when the download state of a song changes.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            switch (intent.getAction()) {
                case "PlayerFragment":
                    updateDownloadIcon();
                    break;
                case "TAG_LOADING":
                    // A status of true shows the spinner. A missing extra counts as false and
                    // hides it.
                    progressBar.setVisibility(intent.getBooleanExtra("status", false) ? View.VISIBLE : View.GONE);
                    break;
                case "TAG_ADS":
                    // A missing extra counts as no ad. updateSongViews then swaps the controls
                    // between their ad and song looks.
                    isAdMode = intent.getBooleanExtra("isAdPlaying", false);
                    updateSongViews();
                    break;
                case Utils.BR_ACTION_NEW_SONG_PLAYED:
                case Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED:
                    // The service may have been started anew since this screen opened.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setOnMusicUpdateListener(PlayerFragment.this);
                        if (MusicService.getInstance().getPlayingSong() != null) {
                            song = MusicService.getInstance().getPlayingSong();
                        }
                    }
                    updateSongViews();
                    break;
                case Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED:
                    // Resumed playback ends any deferred seek, as onPlayerIconChanged does for
                    // "Playing".
                    IS_PAUSED = false;
                    imageViewPlayPause.setImageResource(R.drawable.pause_button);
                    break;
                case Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED:
                    imageViewPlayPause.setImageResource(R.drawable.play_button);
                    break;
            }
        }
    };

    /**
     * Refreshes the times and the seek bar once a second from the values MusicService keeps, or the
     * time left of an audio ad.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // During an ad, this line shows the text Utils builds for the ad, and the seek bar and
            // times are left as they are.
            if (isAdMode && MusicService.getInstance() != null && MusicService.getInstance().playerAudioAds != null) {
                textViewAdTime.setText(Html.fromHtml(Utils.getDualColorString()));
            } else if (!isSeeking) {
                seekBar.setMax(MusicService.songMaxProgress);
                seekBar.setProgress(MusicService.songProgress);
                textViewCurrentTime.setText(MusicService.currentTime);
                textViewTotalTime.setText(MusicService.totalTime);
            }
            // Reposts itself one second later. onPause removes the pending run.
            handler.postDelayed(this, 1000);
        }
    };

    private void updateSongViews() {
        // The ad look needs both isAdMode and ad data. With no ad data, the song views are shown
        // even in ad mode.
        if (isAdMode && MusicService.getInstance() != null && MusicService.getInstance().adData != null) {
            textViewSongName.setText(R.string.start_advertisement);
            textViewArtistName.setText(MusicService.getInstance().adData.getAdTitle());
            Utils.loadImageWithAnimation(context, imageViewAlbumArt, "https://media.example/files/" + MusicService.getInstance().adData.getAdImagePath());
            textViewAdTime.setVisibility(View.VISIBLE);
            imageViewNext.setImageResource(R.drawable.forward_ads);
            imageViewPrevious.setImageResource(R.drawable.rewind_ads);
            // Seeking is turned off during an ad and turned back on in the song branch below.
            seekBar.setEnabled(false);
            return;
        }
        textViewAdTime.setVisibility(View.GONE);
        imageViewNext.setImageResource(R.drawable.next_button);
        imageViewPrevious.setImageResource(R.drawable.previous_button);
        seekBar.setEnabled(true);
        // With no song, the earlier texts and art stay as they were.
        if (song != null) {
            textViewSongName.setText(song.songName);
            textViewArtistName.setText(song.artistName);
            Utils.loadImageWithAnimation(context, imageViewAlbumArt, "https://media.example/files/" + Utils.getAlbumThumb(song.albumThumb, true));
            // Once the shared favourite id list is loaded, it overrides the song's own flag, so a
            // change made on another screen shows here. Before it loads, the flag is kept as it
            // is.
            song.isFavourite = PatariApplication.mFavouriteSongsIDs != null ? PatariApplication.mFavouriteSongsIDs.contains(song.songID) : song.isFavourite;
            textViewFavourite.setText(song.isFavourite ? R.string.unfavourite : R.string.Add_to_Favourites);
            updateDownloadIcon();
        }
    }

    private void updateControls() {
        textViewShuffle.setText(Prefs.getBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false) ? R.string.start_shuffle_on : R.string.start_shuffle_off);
        // Any value other than the two known ones, the default included, shows as repeat off.
        String repeat = Prefs.getString(context, "KEY_IS_SONG_REPEAT_STATUS", "REPEAT_OFF");
        if (repeat.equals("REPEAT_SONG")) {
            textViewRepeat.setText(R.string.start_repeat_song);
        } else if (repeat.equals("REPEAT_ALL")) {
            textViewRepeat.setText(R.string.start_repeat_all);
        } else {
            textViewRepeat.setText(R.string.start_repeat_off);
        }
    }

    private void updateDownloadIcon() {
        if (song == null) {
            return;
        }
        // The downloads table is looked up by song id on each call, so the icon follows the table
        // and not any state kept in this fragment.
        DownloadedSong downloadedSong = DownloadedSongsTableDataManager.getInstance().findSong(song.getSongID());
        if (downloadedSong == null) {
            imageViewDownload.setImageResource(R.drawable.cloud_download);
        } else if (downloadedSong.getDownloadProgress() == 100) {
            imageViewDownload.setImageResource(R.drawable.cloud_download_complete);
        } else if (downloadedSong.getDownloadingStatus().equals("Queued")) {
            imageViewDownload.setImageResource(R.drawable.cloud_download_queue);
        } else {
            // Any other row counts as in progress. The animated drawable has to be started after
            // it is set, or it shows a still frame.
            imageViewDownload.setImageResource(R.drawable.downloading_anim);
            ((AnimationDrawable) imageViewDownload.getDrawable()).start();
        }
    }

    private boolean isSkipAllowed() {
        // True during the skip-limit grace period or with an active subscription. This one test
        // unlocks skips, shuffle, seeking and downloads.
        return Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false);
    }

    @Override
    public void onClick(View view) {
        // May be null if the service has not started. Each branch that uses it checks first.
        MusicService musicService = MusicService.getInstance();
        switch (view.getId()) {
            case R.id.textViewPlayerClose:
                ((MainActivity) context).onBackPressed();
                break;
            case R.id.imageViewPlayerPlayPause:
                ((MainActivity) context).playPauseSong();
                break;
            case R.id.imageViewPlayerNext:
            case R.id.imageViewPlayerPrevious:
                // The same skip rule as the notification buttons in MusicService: free during the
                // grace period or with a subscription, else only while skips are unlocked and the
                // counter is below SKIP_LIMITS_TRACKS. Ads can't be skipped.
                if (musicService == null || isAdMode) {
                    break;
                }
                if (isSkipAllowed()) {
                    skip(musicService, view.getId() == R.id.imageViewPlayerNext);
                } else if (!Prefs.getBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", true) &&
                        Prefs.getInt(context, "SKIP_LIMITS_TRACKS", 0) != musicService.skipLimitsCounter) {
                    // The count goes up before the skip. For example, with a limit of 6 and a
                    // counter starting at 0, six taps skip and raise it to 6, and the seventh tap
                    // fails the != test and opens the dialog.
                    musicService.skipLimitsCounter++;
                    skip(musicService, view.getId() == R.id.imageViewPlayerNext);
                } else {
                    // This screen passes 1 here, 0 for shuffle, and 2 for seeking and downloads.
                    DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 1);
                }
                break;
            case R.id.textViewPlayerShuffle:
                // Turning shuffle off is always allowed. Only turning it on is gated.
                if (Prefs.getBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false)) {
                    Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                } else if (isSkipAllowed() || !Prefs.getBoolean(context, "SHUFFLE_MODE", true)) {
                    // The rest of the main queue is shuffled into the shuffle table, which
                    // MusicService plays from while the flag is set.
                    Utils.shuffleList(context, QueueTableDataManager.getInstance(),
                            QueueTableDataManager.getInstance().getSongsListFromQueue(true, "QUEUE_SONG"), false);
                    Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", true);
                } else {
                    DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 0);
                }
                // The label and the queue drawer are refreshed in every branch, even when the
                // dialog was shown and nothing changed.
                updateControls();
                context.sendBroadcast(new Intent(Utils.BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST));
                break;
            case R.id.textViewPlayerRepeat:
                // off -> all -> song -> off
                String repeat = Prefs.getString(context, "KEY_IS_SONG_REPEAT_STATUS", "REPEAT_OFF");
                if (repeat.equals("REPEAT_OFF")) {
                    Prefs.saveString(context, "KEY_IS_SONG_REPEAT_STATUS", "REPEAT_ALL");
                } else if (repeat.equals("REPEAT_ALL")) {
                    Prefs.saveString(context, "KEY_IS_SONG_REPEAT_STATUS", "REPEAT_SONG");
                } else {
                    Prefs.saveString(context, "KEY_IS_SONG_REPEAT_STATUS", "REPEAT_OFF");
                }
                updateControls();
                break;
            case R.id.textViewPlayerFavourite:
                // Song actions do nothing during an ad or when there is no song.
                if (song == null || isAdMode) {
                    break;
                }
                // The login check comes before the offline check, so a logged-out user offline
                // gets the sign-up alert.
                if (!Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    DialogHelper.showSignUpAlert(context, getString(R.string.login_signup_dialog_alert));
                } else if (Prefs.getBoolean(context, "OFFLINE_MODE", false)) {
                    DialogHelper.showDialogOfflineMode(context, "This functionality is not available in offline mode");
                } else {
                    ((MainActivity) context).getFavouriteSongToggle(song, "PlayerPageFavoriteButton", "playerPageFavoriteButton", false, "", "", "", false);
                    // The label is read from song.isFavourite right after the toggle call, so it
                    // shows whatever that call left in the field.
                    textViewFavourite.setText(song.isFavourite ? R.string.unfavourite : R.string.Add_to_Favourites);
                }
                break;
            case R.id.imageViewPlayerDownload:
                if (song != null && !isAdMode) {
                    downloadSong();
                }
                break;
            case R.id.textViewPlayerAddToPlaylist:
                if (song == null || isAdMode) {
                    break;
                }
                if (Prefs.getBoolean(context, "OFFLINE_MODE", false)) {
                    DialogHelper.showDialogOfflineMode(context, "This functionality is not available in offline mode");
                } else if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    AddSongToPlaylistDialog addSongToPlaylistDialog = new AddSongToPlaylistDialog();
                    Bundle args = new Bundle();
                    args.putSerializable(AddSongToPlaylistDialog.SONG_KEY, song);
                    addSongToPlaylistDialog.setArguments(args);
                    // The dialog gets the song through its arguments, which the fragment manager
                    // keeps if it recreates the dialog.
                    addSongToPlaylistDialog.show(getActivity().getSupportFragmentManager(), "AddSongToPlaylistDialog");
                } else {
                    DialogHelper.showSignUpAlert(context, getString(R.string.login_signup_dialog_alert));
                }
                break;
            case R.id.textViewPlayerQueue:
                ((MainActivity) context).openSlideMenu();
                break;
        }
    }

    /**
     * Called only after the skip checks in onClick have passed.
     */
    private void skip(MusicService musicService, boolean next) {
        if (next) {
            musicService.playNextSong();
        } else {
            musicService.playPreviousSong();
        }
    }

    /**
     * The download button of the song lists: download (grace period or subscription, authorised
     * device, at most three at once), else cancel or remove by the stored status.
     */
    private void downloadSong() {
        DownloadedSongsTableDataManager downloadedSongsTable = DownloadedSongsTableDataManager.getInstance();
        DownloadedSong isDownloaded = downloadedSongsTable.findSong(song.getSongID());
        if (isDownloaded == null) {
            if (isSkipAllowed()) {
                if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                    // At most three rows download at once. Below that, the song is stored as
                    // Downloading and its manifest fetch starts now. Otherwise it is stored as
                    // Queued and nothing starts, so with three already downloading, a fourth tap
                    // queues.
                    if (downloadedSongsTable.getAllDownloadingSongs().size() < 3) {
                        SongsDownloader.queuedSong(context, song, "Downloading", "PlayerPageTrackDownloadButton", "playerPageTrackDownloadButton", "");
                        new ManifestDownloader(context, song).execute();
                    } else {
                        SongsDownloader.queuedSong(context, song, "Queued", "PlayerPageTrackDownloadButton", "playerPageTrackDownloadButton", "");
                    }
                    // Refreshes the icon now instead of waiting for the PlayerFragment broadcast.
                    updateDownloadIcon();
                } else {
                    DialogHelper.showDialogError(context, getString(R.string.device_authorise_alert));
                }
            } else {
                DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
            }
        } else if (isDownloaded.getDownloadingStatus().equals("Downloaded")) {
            DialogHelper.showDialogOptionCancelSong(context, getString(R.string.track_remove), song, "TrackDownloadRemoveYesButton", "trackRemove", "");
        } else if (isDownloaded.getDownloadingStatus().equals("Queued")) {
            DialogHelper.showDialogOptionCancelSong(context, getString(R.string.track_queue), song, "TrackDownloadCancelYesButton", "trackDownloadCancel", "");
        } else {
            // Only the in-progress case passes the row's session id. The removed and queued cases
            // pass an empty string.
            DialogHelper.showDialogOptionCancelSong(context, getString(R.string.track_cancel), song, "TrackDownloadCancelYesButton", "trackDownloadCancel", isDownloaded.getDownloadingSessionId());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user rewrite the time label, so it follows the thumb before the seek
        // is made on release.
        if (fromUser) {
            textViewCurrentTime.setText(Utils.getCurrentSeekTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    /**
     * Seeking is free during the grace period, with a subscription, or while the seek bar is not
     * locked. An offline song is decrypted while it plays: a seek past the decrypted part pauses
     * and leaves SongDecryption to seek and resume.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared first, so the poll takes over the bar again even on the early returns below.
        isSeeking = false;
        MediaPlayer mediaPlayer = PatariSingleton.getInstance().mediaPlayer;
        // No seek is made while there is no player or a song is loading. The bar stays where it
        // was dropped until the next poll moves it back.
        if (MusicService.getInstance() == null || mediaPlayer == null || MusicService.IS_SONG_LOADING) {
            return;
        }
        if (isSkipAllowed() || !Prefs.getBoolean(context, "SKIP_LIMITS_SEEK_BAR_MODE", true)) {
            int position = seekBar.getProgress();
            // For example, progress 90000 of a max of 180000 gives 50. The long product keeps
            // large progress values from overflowing an int, and a max of 0 gives 0.
            int percentage = seekBar.getMax() > 0 ? (int) ((long) position * 100 / seekBar.getMax()) : 0;
            // For example, releasing at 50 when SongDecryption.percentage is 30 pauses playback
            // and stores 50 and the position. Releasing at 20 seeks at once.
            if (MusicService.getInstance().isOffline && percentage > SongDecryption.percentage) {
                seekbarPercentage = percentage;
                songSeekPostion = position;
                IS_PAUSED = true;
                MusicService.getInstance().pauseCurrentSong(mediaPlayer);
            } else {
                mediaPlayer.seekTo(position);
            }
        } else {
            // A refused seek snaps the bar back to the playing position before the dialog opens.
            seekBar.setProgress(MusicService.songProgress);
            DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
        }
    }

    // MusicService calls these from its own threads, so views are touched on the main thread.

    @Override
    public void onMusicStarted(MediaPlayer mediaPlayer, final Song currentSong) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The new song replaces the fragment's copy, so later favourite, download and
                // playlist taps act on it.
                song = currentSong;
                updateSongViews();
            }
        });
    }

    /**
     * Progress comes from the once-a-second poll instead, so this callback does nothing.
     */
    @Override
    public void onMusicProgressUpdate(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onMusicEnded(MediaPlayer mediaPlayer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An ended song only flips the icon back to play. The song views stay until the
                // next song starts.
                imageViewPlayPause.setImageResource(R.drawable.play_button);
            }
        });
    }

    @Override
    public void onPlayerIconChanged(final int iconResId, String name) {
        // Playback resumed, so a seek that waited for the decryption is done.
        if (name.equals("Playing")) {
            // IS_PAUSED is cleared at once on the calling thread. Only the icon change waits for
            // the main thread.
            IS_PAUSED = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageViewPlayPause.setImageResource(iconResId);
            }
        });
    }

    @Override
    public void onPrepared(final Song currentSong) {
        // A newly prepared song leaves no deferred seek pending, so the flag is cleared before the
        // views are refreshed.
        IS_PAUSED = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                song = currentSong;
                updateSongViews();
            }
        });
    }
}
