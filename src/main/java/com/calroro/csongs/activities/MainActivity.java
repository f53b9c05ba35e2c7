/*
 * Hosts every screen in one container and keeps the mini player, tab bar and slide menu in step
 * with playback, queue and account state. onCreate binds the views, sets listeners and registers a
 * receiver; the receiver updates those views as MusicService and the dialogs broadcast changes.
 * Navigation goes through showFragment, which replaces the container and adds a back-stack entry;
 * showTab empties the stack first. Requests are posted through OKHttpApi with this activity as
 * callback, and onResponse routes each reply by its URL to MainMenu, to prefs or to the views.
 * updateQueueList rebuilds the drawer's queue list from the queue tables.
 */
package com.calroro.csongs.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calroro.csongs.R;
import com.calroro.csongs.adapter.NavigationQueueSongsListAdapter;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.db.QueueTableDataManager;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Popup;
import com.calroro.csongs.entity.PopupBody;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.AlbumSongListFragment;
import com.calroro.csongs.fragments.ArtistFragment;
import com.calroro.csongs.fragments.BrowseFragment;
import com.calroro.csongs.fragments.DiscoverAlbumFragment;
import com.calroro.csongs.fragments.EventFragment;
import com.calroro.csongs.fragments.FavoritesFragment;
import com.calroro.csongs.fragments.HomeFragment;
import com.calroro.csongs.fragments.LibraryFragment;
import com.calroro.csongs.fragments.PaymentPromoFragment;
import com.calroro.csongs.fragments.PlayListDetailScreenFragment;
import com.calroro.csongs.fragments.PlayerFragment;
import com.calroro.csongs.fragments.PlaylistsFragment;
import com.calroro.csongs.fragments.PremiumFragment;
import com.calroro.csongs.fragments.SavedSongsFragment;
import com.calroro.csongs.fragments.SearchFragment;
import com.calroro.csongs.fragments.SettingFragment;
import com.calroro.csongs.fragments.WebsiteFragment;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.offlinemedia.ScanSavedSong;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * The main screen. Every screen goes into R.id.container; below it lie the mini player and the
 * four tabs (Home, Browse, Search, Library), and a slide menu holds the user, the premium state
 * and the queue. MainMenu holds the logic: the get* calls here fetch what its perform* methods
 * parse. It also receives the player, ad and payment broadcasts, and starts MusicService when a
 * list is to be played.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ResponseApi {

    /**
     * Built in onCreate around this activity. It handles intents and analytics, and parses the
     * replies that the get* calls fetch.
     */
    public MainMenu mainMenu;
    /**
     * After a recreation it is looked up by its class-name tag. findFragmentByTag returns null
     * when no fragment carries that tag.
     */
    public HomeFragment homeFragment;
    /**
     * Genre ids picked in gridViewPopup, comma-joined by MainMenu.performPreference.
     */
    public String preference = "";
    public GridView gridViewPopup;
    /**
     * Last song reported by MusicService. The mini player, the player screen opened from it and
     * the restart in playPauseSong all read it. TAG_MINI_PLAYER shows the mini player only while
     * it is set.
     */
    public Song currentPlayingSong;
    public ImageView imageViewPlayPause;
    public LinearLayout layoutBottom;
    /**
     * Home and Browse are tab labels, Favourite and Playlist rows of the slide menu: the four
     * entries that need the network, dimmed in offline mode.
     */
    public TextView textViewHome, textViewBrowse, textViewFavourite, textViewPlaylist;
    public boolean navigationBackButtonPress = false;
    /**
     * Set by BrowseFragment: false on the root Browse page, true on its sub pages.
     */
    public boolean browseSubPage = false;

    Context context;
    DrawerLayout drawerLayout;
    RelativeLayout layoutMiniPlayer, layoutPopupAd, layoutPreferencePopup;
    ImageView imageViewMiniPlayerThumb, imageViewPopupAd;
    TextView textViewSearch, textViewLibrary, textViewMiniPlayerSongName, textViewMiniPlayerArtistName;
    TextView textViewSlideMenuUser, textViewSlideMenuPremium;
    ProgressBar progressBarMiniPlayer;
    ListView listViewQueue;
    NavigationQueueSongsListAdapter queueAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place. Assigning a new
     * list would leave the adapter showing the old rows.
     */
    ArrayList<Song> queueSongsList = new ArrayList<>();
    /**
     * The first rows of queueSongsList come from SONGS_ADD_TO_QUEUE_TABLE, as MusicService plays
     * them before the main or shuffle queue.
     */
    int addedToQueueCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);
        mainMenu = new MainMenu(this);

        drawerLayout = findViewById(R.id.drawerLayout);
        layoutBottom = findViewById(R.id.layoutBottom);
        layoutMiniPlayer = findViewById(R.id.layoutMiniPlayer);
        layoutPopupAd = findViewById(R.id.layoutPopupAd);
        layoutPreferencePopup = findViewById(R.id.layoutPreferencePopup);
        gridViewPopup = findViewById(R.id.gridViewPopup);
        imageViewPlayPause = findViewById(R.id.imageViewPlayPause);
        imageViewMiniPlayerThumb = findViewById(R.id.imageViewMiniPlayerThumb);
        imageViewPopupAd = findViewById(R.id.imageViewPopupAd);
        progressBarMiniPlayer = findViewById(R.id.progressBarMiniPlayer);
        textViewMiniPlayerSongName = findViewById(R.id.textViewMiniPlayerSongName);
        textViewMiniPlayerArtistName = findViewById(R.id.textViewMiniPlayerArtistName);
        textViewHome = findViewById(R.id.textViewHome);
        textViewBrowse = findViewById(R.id.textViewBrowse);
        textViewSearch = findViewById(R.id.textViewSearch);
        textViewLibrary = findViewById(R.id.textViewLibrary);
        textViewFavourite = findViewById(R.id.textViewFavourite);
        textViewPlaylist = findViewById(R.id.textViewPlaylist);
        textViewSlideMenuUser = findViewById(R.id.textViewSlideMenuUser);
        textViewSlideMenuPremium = findViewById(R.id.textViewSlideMenuPremium);
        listViewQueue = findViewById(R.id.listViewQueue);

        textViewMiniPlayerSongName.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewMiniPlayerArtistName.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewSlideMenuUser.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewSlideMenuPremium.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewFavourite.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPlaylist.setTypeface(PFonts.getInstance(context).getFont(2));

        // Each id here sends its clicks to onClick, which switches on the same ids; a view added
        // to the layout needs both an entry here and a case there.
        int[] clickableIds = {R.id.textViewHome, R.id.textViewBrowse, R.id.textViewSearch, R.id.textViewLibrary,
                R.id.layoutMiniPlayer, R.id.imageViewPlayPause, R.id.textViewMiniPlayerQueue, R.id.imageViewPopupAd,
                R.id.textViewPopupAdClose, R.id.textViewPreferenceSkip, R.id.textViewPreferenceDone,
                R.id.textViewSlideMenuUser, R.id.textViewSlideMenuPremium, R.id.textViewFavourite, R.id.textViewPlaylist};
        for (int id : clickableIds) {
            findViewById(id).setOnClickListener(this);
        }

        queueAdapter = new NavigationQueueSongsListAdapter(context, queueSongsList);
        listViewQueue.setAdapter(queueAdapter);
        listViewQueue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes queueSongsList as updateQueueList built it, which is what
                // playFromQueue relies on to pick the queue table.
                playFromQueue(position);
            }
        });

        // Plain string actions and Utils constants share one filter. An action reaches the screen
        // only if broadcastReceiver's switch has a case for it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Utils.BR_ACTION_PLAY_ALL_ALBUM);
        intentFilter.addAction("TAG_LOADING");
        intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED);
        intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED);
        intentFilter.addAction(Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED);
        intentFilter.addAction(Utils.BR_ACTION_NEW_SONG_PLAYED);
        intentFilter.addAction(Utils.BR_ACTION_RESET_PLAYER_LAYOUT);
        intentFilter.addAction(Utils.BR_ACTION_DB_DATA_SET_CHANGED);
        intentFilter.addAction(Utils.BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST);
        intentFilter.addAction("TAG_ADS");
        intentFilter.addAction("TAG_POPUP_ADS");
        intentFilter.addAction("TAG_MINI_PLAYER");
        intentFilter.addAction("TAG_OFFLINE_MODE");
        intentFilter.addAction("TAG_PROMPT");
        intentFilter.addAction("TAG_PAYMENT_STATUS");
        // Registered as not exported, so broadcasts from other apps are not delivered to it. It is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // A recreated activity gets its fragments back from the fragment manager, and its intent
        // was handled the first time.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, homeFragment, HomeFragment.class.getName())
                    .commit();
        } else {
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        }
        // Fills the user, premium and offline state and the queue list once before any broadcast
        // arrives.
        updateSlideMenu();

        // Start-up clean-up of the saved songs: ScanSavedSong, then RemoveExtraSongs and
        // MoveSaveSong, which restarts unfinished downloads.
        new ScanSavedSong(context).execute();
        getPreference();
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        // A login or sign-up ends here with "updateHomePage": home and the slide menu are built
        // again for the user.
        if (intent.getBooleanExtra("updateHomePage", false)) {
            // The extra is removed, so a later pass over the same stored intent does not rebuild
            // home a second time.
            intent.removeExtra("updateHomePage");
            // An inclusive pop with a null name removes every back-stack entry, so no old screen
            // sits above the new home.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, homeFragment, HomeFragment.class.getName())
                    .commit();
            updateSlideMenu();
            getPreference();
        }
        // Runs for every new intent, whether or not home was rebuilt above.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        mainMenu.handleIntent(intent);
        // A tap on the download notification opens the saved songs.
        if (intent.getBooleanExtra("PatariDownloadService", false)) {
            // Removing the extra keeps the saved songs screen from opening again for the same
            // stored intent.
            intent.removeExtra("PatariDownloadService");
            showSavedSongFragment();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mainMenu.resumedAnalytics();
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the topmost layer: the drawer first, then the genre popup, and
        // only then the fragment back stack.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeSlideMenu();
        } else if (layoutPreferencePopup.getVisibility() == View.VISIBLE) {
            layoutPreferencePopup.setVisibility(View.GONE);
        } else {
            // Read before the pop, so analytics can compare the screen that was left with the one
            // now showing.
            Fragment previousFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            super.onBackPressed();
            // Forces the pop to be applied now, so that findFragmentById returns the screen that
            // is now on top.
            getSupportFragmentManager().executePendingTransactions();
            mainMenu.backButtonHardwareAnalytics(previousFragment, getSupportFragmentManager().findFragmentById(R.id.container));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered; the exception is only
        // logged, so destruction goes on.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread, so it can change views directly. MusicService.getInstance may be
     * null when the service is not running. Every case that reads the instance checks it first.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            MusicService musicService = MusicService.getInstance();
            switch (intent.getAction()) {
                case Utils.BR_ACTION_PLAY_ALL_ALBUM:
                    // The queue tables are filled; MusicService plays their head song.
                    Intent serviceIntent = new Intent(context, MusicService.class);
                    serviceIntent.putExtra("Play", "First");
                    // The session id goes along so that the service can tie this play to Utils'
                    // current play session.
                    serviceIntent.putExtra("playSessionID", Utils.getPlaySessionID());
                    ContextCompat.startForegroundService(context, serviceIntent);
                    break;
                case "TAG_LOADING":
                    // The status extra defaults to false, so a broadcast without it hides the
                    // spinner.
                    progressBarMiniPlayer.setVisibility(intent.getBooleanExtra("status", false) ? View.VISIBLE : View.GONE);
                    break;
                case Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_RESUMED:
                    // Playback goes on, so a seek that waited for an offline song's decryption
                    // is over, also when the player screen is closed.
                    PlayerFragment.IS_PAUSED = false;
                    // The icon shows the action the next tap will perform: pause while playing,
                    // play while stopped.
                    imageViewPlayPause.setImageResource(R.drawable.pause_all);
                    break;
                case Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_STOPPED:
                    imageViewPlayPause.setImageResource(R.drawable.play_all);
                    break;
                case Utils.BR_ACTION_UPDATE_SONG_PLAYERS_SONG_CHANGED:
                case Utils.BR_ACTION_NEW_SONG_PLAYED:
                    if (musicService != null && musicService.getPlayingSong() != null) {
                        currentPlayingSong = musicService.getPlayingSong();
                        // The song is prepared behind a playing ad; TAG_ADS shows it once the ad ends.
                        if (!musicService.isAdPlaying) {
                            setMiniPlayerViews();
                        }
                    }
                    // Runs even when no song is reported, since a song that has played may have
                    // left the queue tables.
                    updateQueueList();
                    break;
                case Utils.BR_ACTION_RESET_PLAYER_LAYOUT:
                    // Only the views are reset. currentPlayingSong is kept, so a later
                    // TAG_MINI_PLAYER or song change can show the mini player again.
                    layoutMiniPlayer.setVisibility(View.GONE);
                    progressBarMiniPlayer.setVisibility(View.GONE);
                    imageViewPlayPause.setImageResource(R.drawable.play_all);
                    break;
                case Utils.BR_ACTION_DB_DATA_SET_CHANGED:
                case Utils.BR_ACTION_UPDATE_NAVDRAWER_SONGS_LIST:
                    updateQueueList();
                    break;
                case "TAG_ADS":
                    // The ad is shown only when the extra says an ad plays and the service holds
                    // ad data. Otherwise the current song is put back, which changes nothing if no
                    // song is known.
                    if (intent.getBooleanExtra("isAdPlaying", false) && musicService != null && musicService.adData != null) {
                        textViewMiniPlayerSongName.setText(R.string.start_advertisement);
                        textViewMiniPlayerArtistName.setText(musicService.adData.getAdTitle());
                        layoutMiniPlayer.setVisibility(View.VISIBLE);
                    } else {
                        setMiniPlayerViews();
                    }
                    break;
                case "TAG_POPUP_ADS":
                    if (intent.getBooleanExtra("isAdPlaying", false) && musicService != null && musicService.adData != null) {
                        // The ad's image path is appended to the media base URL, and the popup is
                        // shown only in the same case as the mini-player ad.
                        Utils.loadImageWithAnimation(context, imageViewPopupAd, "https://media.example/files/" + musicService.adData.getAdImagePath());
                        layoutPopupAd.setVisibility(View.VISIBLE);
                    } else {
                        layoutPopupAd.setVisibility(View.GONE);
                    }
                    break;
                case "TAG_MINI_PLAYER":
                    // The show extra defaults to true, so a broadcast without it shows the mini
                    // player, but only if a song has been reported.
                    if (intent.getBooleanExtra("show", true) && currentPlayingSong != null) {
                        layoutMiniPlayer.setVisibility(View.VISIBLE);
                    } else {
                        layoutMiniPlayer.setVisibility(View.GONE);
                    }
                    break;
                case "TAG_OFFLINE_MODE":
                    // The offline dialog's "Turn off" button.
                    Prefs.saveBoolean(context, "OFFLINE_MODE", false);
                    // The slide menu is refreshed, so the four dimmed network entries return to
                    // full alpha.
                    updateSlideMenu();
                    break;
                case "TAG_PROMPT":
                    DialogHelper.showPrompt(context, getString(R.string.start_save_help_prompt), "IS_FIRST_TIME_DOWNLOADING");
                    break;
                case "TAG_PAYMENT_STATUS":
                    if (intent.getBooleanExtra("success", false)) {
                        DialogHelper.showPremiumSuccess(context, intent.getStringExtra("message"), "Premium");
                        updateSlideMenu();
                    } else {
                        DialogHelper.showDialogError(context, intent.getStringExtra("message"));
                    }
                    // The promo payment screen asks to be closed.
                    if (intent.getBooleanExtra("BackPressed", false)) {
                        onBackPressed();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewHome:
                // Home was placed in onCreate without a back-stack entry, so emptying the stack
                // leaves it on screen.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.textViewBrowse:
                // Browse reopens when another screen shows or a Browse sub page shows, which
                // returns the user to the Browse root. A tap on the root itself does nothing.
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof BrowseFragment) || browseSubPage) {
                    showTab(BrowseFragment.newInstance("", "Browse"));
                }
                break;
            case R.id.textViewSearch:
                // A tap on the tab already showing does nothing, so that screen keeps its state.
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment)) {
                    showTab(new SearchFragment());
                }
                break;
            case R.id.textViewLibrary:
                if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof LibraryFragment)) {
                    showTab(new LibraryFragment());
                }
                break;
            case R.id.layoutMiniPlayer:
                // The player opens only if a song is known and it is not already on screen, so
                // repeated taps don't stack player screens. It slides up on open and slides down
                // on back.
                if (currentPlayingSong != null && !(getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlayerFragment)) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.fadeout, R.anim.fadein, R.anim.slide_out_down)
                            .replace(R.id.container, PlayerFragment.newInstance(currentPlayingSong), PlayerFragment.class.getName())
                            .addToBackStack(PlayerFragment.class.getName()).commit();
                }
                break;
            case R.id.imageViewPlayPause:
                playPauseSong();
                break;
            case R.id.textViewMiniPlayerQueue:
                openSlideMenu();
                break;
            case R.id.imageViewPopupAd:
                layoutPopupAd.setVisibility(View.GONE);
                // The ad's target type and id go to MainMenu.PerformAction. With no ad data the
                // popup only closes.
                if (MusicService.getInstance() != null && MusicService.getInstance().adData != null) {
                    mainMenu.PerformAction(MusicService.getInstance().adData.getTargetTypeId(), MusicService.getInstance().adData.getTargetId(), "");
                }
                break;
            case R.id.textViewPopupAdClose:
                layoutPopupAd.setVisibility(View.GONE);
                break;
            case R.id.textViewPreferenceSkip:
                layoutPreferencePopup.setVisibility(View.GONE);
                break;
            case R.id.textViewPreferenceDone:
                // preference is reset to empty each time the genres arrive, so an empty string is
                // sent if no genre was picked.
                FormBody formBody = new FormBody.Builder()
                        .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                        .add("preference", preference)
                        .build();
                // This activity is both the context and the callback, so the reply arrives in
                // onResponse under this URL.
                OKHttpApi okHttpApi = new OKHttpApi(this, this);
                okHttpApi.setShowProgress(true);
                okHttpApi.callPostRequest("https://api.music-app.example/user/setUserPreference", formBody);
                break;
            case R.id.textViewSlideMenuUser:
                // A tap by a logged-in user does nothing. A guest is sent to LandingActivity,
                // whose skip and back buttons start MainActivity again.
                if (!Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    closeSlideMenu();
                    startActivity(new Intent(context, LandingActivity.class));
                }
                break;
            case R.id.textViewSlideMenuPremium:
                closeSlideMenu();
                // The menu closes either way, but the premium screen opens only without an active
                // subscription.
                if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    showPremiumFragment();
                }
                break;
            case R.id.textViewFavourite:
            case R.id.textViewPlaylist:
                // Both need a logged-in user and the network, as in LibraryFragment.
                closeSlideMenu();
                // Login is checked before offline mode, so a guest sees the sign-up alert even
                // when offline.
                if (!Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    DialogHelper.showSignUpAlert(context, getString(R.string.login_signup_dialog_alert));
                } else if (Prefs.getBoolean(context, "OFFLINE_MODE", false)) {
                    DialogHelper.showDialogOfflineMode(context, "This functionality is not available in offline mode");
                } else if (view.getId() == R.id.textViewFavourite) {
                    showFavouriteFragment();
                } else {
                    showPlaylistsFragment();
                }
                break;
        }
    }

    /**
     * A tab starts from home: the back stack is emptied, then the tab's screen is put over home,
     * so back from any tab returns to home.
     */
    private void showTab(Fragment fragment) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // Only enter and exit animations are set, so a pop runs none. Each screen is tagged and
        // named on the back stack by its class name.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                .replace(R.id.container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    public void showArtistFragment(String artistId, String artistName) {
        showFragment(ArtistFragment.newInstance(artistId, artistName));
    }

    public void showAlbumFragment(String albumId, String title, boolean isHomeItemClicked) {
        showFragment(AlbumSongListFragment.newInstance(albumId, title, isHomeItemClicked));
    }

    public void showAlbumInArtist(String album, String albumName) {
        showFragment(AlbumSongListFragment.newInstance(album, albumName));
    }

    public void showCompilationFragment(String playlistId, String name, boolean isPodcast) {
        showFragment(DiscoverAlbumFragment.newInstance(playlistId, name, isPodcast));
    }

    public void showBrowseFragment(String pageLink, String title) {
        showFragment(BrowseFragment.newInstance(pageLink, title));
    }

    public void showWebViewFragment(String url) {
        // The URL goes into the arguments bundle under WebsiteFragment's key, and the fragment
        // manager keeps arguments when it recreates the fragment.
        WebsiteFragment websiteFragment = new WebsiteFragment();
        Bundle args = new Bundle();
        args.putString(WebsiteFragment.KEY_WEBSITE_URL, url);
        websiteFragment.setArguments(args);
        showFragment(websiteFragment);
    }

    public void showUserPlaylist(String playlistId, String name) {
        showFragment(PlayListDetailScreenFragment.newInstance(playlistId, name));
    }

    public void showFavouriteFragment() {
        showFragment(FavoritesFragment.newInstance());
    }

    public void showSavedSongFragment() {
        showFragment(new SavedSongsFragment());
    }

    public void showPlaylistsFragment() {
        showFragment(PlaylistsFragment.newInstance());
    }

    public void showSettingsFragment() {
        showFragment(new SettingFragment());
    }

    public void showEventFragment() {
        showFragment(new EventFragment());
    }

    /**
     * The promo entry of the payment dialog: the dialog closes, as the promo screen replaces it.
     */
    public void showPaymentPromoFragment() {
        // instanceof is false for null, so nothing is dismissed when the payment dialog is not
        // showing.
        Fragment payment = getSupportFragmentManager().findFragmentByTag("PaymentFragment");
        if (payment instanceof DialogFragment) {
            ((DialogFragment) payment).dismiss();
        }
        showFragment(new PaymentPromoFragment());
    }

    public void showPremiumFragment() {
        showFragment(getPremiumFragment());
    }

    /**
     * A new instance each time: callers put it into a transaction, and an instance that is
     * already added can't be added again.
     */
    public Fragment getPremiumFragment() {
        return new PremiumFragment();
    }

    public void changeTopColor(int colorResId) {
        // colorResId is a resource id, not a color value; ContextCompat resolves it against the
        // current theme.
        getWindow().setStatusBarColor(ContextCompat.getColor(context, colorResId));
    }

    /**
     * tab: 1 Home, 2 Browse, 3 Search, 4 Library.
     */
    public void updateTabsUI(int tab) {
        TextView[] tabs = {textViewHome, textViewBrowse, textViewSearch, textViewLibrary};
        for (int i = 0; i < tabs.length; i++) {
            // Example: tab 3 makes index 2 (Search) use the title color and font 3, while the
            // other three use sub_title and font 2. A value outside 1 to 4 leaves all four tabs
            // unselected.
            tabs[i].setTextColor(ContextCompat.getColor(context, i == tab - 1 ? R.color.title : R.color.sub_title));
            tabs[i].setTypeface(PFonts.getInstance(context).getFont(i == tab - 1 ? 3 : 2));
        }
    }

    public void setMiniPlayerViews() {
        // With no song known, the call leaves the mini player as it is.
        if (currentPlayingSong != null) {
            textViewMiniPlayerSongName.setText(currentPlayingSong.songName);
            textViewMiniPlayerArtistName.setText(currentPlayingSong.artistName);
            // The thumb path from Utils.getAlbumThumb is appended to the media base URL.
            Utils.loadImageWithAnimation(context, imageViewMiniPlayerThumb, "https://media.example/files/" + Utils.getAlbumThumb(currentPlayingSong.albumThumb, false));
            layoutMiniPlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Play/pause of the mini player and the player: the ad while one plays, else the song. Taps
     * while a song loads are ignored. With no service running, the last song is started again.
     */
    public void playPauseSong() {
        MusicService musicService = MusicService.getInstance();
        // The ad branch is checked first, so while an ad plays a tap controls the ad player and
        // not the song.
        if (musicService != null && musicService.isAdPlaying && musicService.playerAudioAds != null) {
            if (musicService.playerAudioAds.isPlaying()) {
                musicService.pauseCurrentSong(musicService.playerAudioAds);
            } else {
                musicService.resumeCurrentSong(musicService.playerAudioAds);
            }
        } else if (musicService != null && PatariSingleton.getInstance().mediaPlayer != null) {
            // A tap during loading is dropped, not queued.
            if (!MusicService.IS_SONG_LOADING) {
                if (PatariSingleton.getInstance().mediaPlayer.isPlaying()) {
                    musicService.pauseCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                } else {
                    musicService.resumeCurrentSong(PatariSingleton.getInstance().mediaPlayer);
                }
            }
        } else if (currentPlayingSong != null) {
            // With no service running, the last known song is started again. With no song known,
            // the tap does nothing.
            startMusicService(currentPlayingSong);
        }
    }

    private void startMusicService(Song song) {
        Intent intent = new Intent(context, MusicService.class);
        // Unlike the "First" request sent for play-all, this intent carries the song itself under
        // "Song".
        intent.putExtra("Play", "Already_Added");
        intent.putExtra("Song", song);
        intent.putExtra("playSessionID", Utils.getPlaySessionID());
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Plays a tapped queue song now and takes it out of its queue table. Like the other single
     * track taps, it needs the grace period, a subscription or an unlocked queue.
     */
    private void playFromQueue(int position) {
        if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)
                || !Prefs.getBoolean(context, "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED_QUEUE", true)) {
            // The position is valid for this list because the adapter shows the same list.
            Song song = queueSongsList.get(position);
            // Example: with 2 added songs, position 1 is deleted from SONGS_ADD_TO_QUEUE_TABLE,
            // while position 2 is looked up by song id in the main and shuffle tables.
            if (position < addedToQueueCount) {
                QueueTableDataManager.getInstance().deleteSongFromQueue(song, "SONGS_ADD_TO_QUEUE_TABLE");
            } else {
                // As the service does with a played song: from the main and the shuffle queue alike.
                for (String table : new String[]{"QUEUE_SONG", "SONGS_QUEUE_SHUFFLE_TABLE"}) {
                    Song row = QueueTableDataManager.getInstance().findSongFromQueue(song.songID, table);
                    if (row != null) {
                        QueueTableDataManager.getInstance().deleteSongFromQueue(row, table);
                    }
                }
            }
            // The drawer closes before playback starts, so the screen underneath is visible.
            closeSlideMenu();
            startMusicService(song);
        } else {
            DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 1);
        }
    }

    private String getQueueTableName() {
        // The shuffle pref picks which table the rest of the queue comes from.
        return Prefs.getBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false) ? "SONGS_QUEUE_SHUFFLE_TABLE" : "QUEUE_SONG";
    }

    /**
     * The songs still to come, in the order MusicService plays them.
     */
    private void updateQueueList() {
        // Example: 2 rows in SONGS_ADD_TO_QUEUE_TABLE and 5 in the main table give 7 rows, with
        // addedToQueueCount set to 2.
        queueSongsList.clear();
        queueSongsList.addAll(QueueTableDataManager.getInstance().getSongsListFromQueue(true, "SONGS_ADD_TO_QUEUE_TABLE"));
        // Counted before the main or shuffle rows are added, so it marks where the added rows end.
        addedToQueueCount = queueSongsList.size();
        queueSongsList.addAll(QueueTableDataManager.getInstance().getSongsListFromQueue(true, getQueueTableName()));
        // The adapter redraws from the refilled shared list.
        queueAdapter.notifyDataSetChanged();
    }

    /**
     * Opens and closes without the slide animation, which runs only while the window is drawn.
     */
    public void openSlideMenu() {
        // Refreshed before opening, so the drawer matches the current tables.
        updateQueueList();
        drawerLayout.openDrawer(GravityCompat.START, false);
    }

    public void closeSlideMenu() {
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }

    /**
     * Refreshes the slide menu after a change of login, premium or offline state.
     */
    public void updateSlideMenu() {
        if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
            textViewSlideMenuUser.setText(getString(R.string.start_logged_in_as, Prefs.getString(context, "KEY_USER_NAME", "")));
        } else {
            textViewSlideMenuUser.setText(R.string.start_log_in_sign_up);
        }
        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            textViewSlideMenuPremium.setText(R.string.start_premium_active);
        } else {
            textViewSlideMenuPremium.setText(R.string.start_premium_inactive);
        }
        // Offline mode dims the four network entries to 0.3 alpha without disabling them; the
        // checks in onClick decide what a tap does.
        float alpha = Prefs.getBoolean(context, "OFFLINE_MODE", false) ? 0.3f : 1f;
        textViewHome.setAlpha(alpha);
        textViewBrowse.setAlpha(alpha);
        textViewFavourite.setAlpha(alpha);
        textViewPlaylist.setAlpha(alpha);
        // Also refreshes the queue, so a state change does not leave stale rows in the drawer.
        updateQueueList();
    }

    /**
     * Posts the toggle that MainMenu builds; the favourites screen reloads once it is stored.
     */
    public void getFavouriteSongToggle(Song song, String locatorName, String locatorNameAmplitude, boolean isArtistTopSongsPage, String artistId, String albumId, String playlistId, boolean isPodcast) {
        // MainMenu builds the whole request body from the song and where it was toggled.
        RequestBody requestBody = mainMenu.getSongsFavoriteToggle(song, locatorName, locatorNameAmplitude, isArtistTopSongsPage, artistId, albumId, playlistId, isPodcast);
        OKHttpApi okHttpApi = new OKHttpApi(this, this);
        okHttpApi.setShowProgress(false);
        // The reply reaches onResponse, which broadcasts FavoritesFragment.NEW_UPDATE_BROADCAST.
        okHttpApi.callPostRequest("https://api.example/user/toggleFavorite", requestBody);
    }

    public void getFavouriteSongsList() {
        FormBody formBody = new FormBody.Builder()
                .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                .build();
        OKHttpApi okHttpApi = new OKHttpApi(this, this);
        okHttpApi.setShowProgress(false);
        // The reply is parsed in onResponse into the app-wide favourite id and song lists.
        okHttpApi.callPostRequest("https://api.tunely.example/user/getUserFavorites", formBody);
    }

    public void getLastSeenUser() {
        FormBody formBody = new FormBody.Builder()
                .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("userTime", System.currentTimeMillis() / 1000 + "")
                .build();
        OKHttpApi okHttpApi = new OKHttpApi(this, this);
        okHttpApi.setShowProgress(false);
        okHttpApi.callPostRequest("https://api.music-app.example/user/updateLastSeen", formBody);
    }

    /**
     * The same form as SettingFragment.getPremiumStatus; the reply may also open the popup.
     */
    public void getPremiumStatus() {
        String token = Prefs.getString(context, "KEY_USER_ID", "");
        String deviceID = Prefs.getString(context, "KEY_DEVICE_ID", "");
        String deviceName = AnalyticsLogEvents.getDeviceName();
        // placeholder values are sent when nothing is stored
        FormBody formBody = new FormBody.Builder()
                .add("userID", token.isEmpty() ? "12345" : token)
                .add("deviceID", deviceID.isEmpty() ? "12345" : deviceID)
                .add("deviceName", deviceName.isEmpty() ? "12345" : deviceName)
                .build();
        OKHttpApi okHttpApi = new OKHttpApi(this, this);
        okHttpApi.setShowProgress(false);
        okHttpApi.callPostRequest("https://api.musicapp.example/premium/getUserPremiumInfo/", formBody);
    }

    public void getSkipLimits() {
        FormBody formBody = new FormBody.Builder()
                .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                .build();
        OKHttpApi okHttpApi = new OKHttpApi(this, this);
        okHttpApi.setShowProgress(false);
        okHttpApi.callPostRequest("https://api.musicapp.example/premium/getSkipLimits", formBody);
    }

    public void getAudioAds() {
        OKHttpApi okHttpApi = new OKHttpApi(this, this);
        okHttpApi.setShowProgress(false);
        // The reply is stored in prefs and then passed to MainMenu.performAudioAds.
        okHttpApi.callGetRequest("https://api.musicapp.example/premium/getAudioAds");
    }

    public void getPopup() {
        OKHttpApi okHttpApi = new OKHttpApi(this, this);
        okHttpApi.setShowProgress(false);
        // Only the first popup body of the reply is shown.
        okHttpApi.callGetRequest("https://api.musicapp.example/site/getPopup");
    }

    /**
     * A logged-in user who has not picked genres yet gets the genre grid.
     */
    private void getPreference() {
        if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false) && !Prefs.getBoolean(context, "KEY_USER_PREFERENCE", false)) {
            OKHttpApi okHttpApi = new OKHttpApi(this, this);
            okHttpApi.setShowProgress(false);
            // The genres fill gridViewPopup through MainMenu.performPreference, and the popup is
            // then shown.
            okHttpApi.callGetRequest("https://api.music-app.example/site/getGenres");
        }
    }

    /**
     * Replies are told apart by the exact URL that was requested.
     */
    @Override
    public void onResponse(String response, String url) {
        try {
            // Each URL must match the requested one exactly, trailing slash included, or no branch
            // handles the reply.
            if (url.equals("https://api.musicapp.example/premium/getUserPremiumInfo/")) {
                mainMenu.performPremium(response, true);
            } else if (url.equals("https://api.musicapp.example/premium/getSkipLimits")) {
                mainMenu.performSkipLimits(response);
            } else if (url.equals("https://api.musicapp.example/premium/getAudioAds")) {
                // MusicService reads the ad list from this pref when it picks an ad.
                Prefs.saveString(context, "KEY_AUDIO_ADS", response);
                mainMenu.performAudioAds(response);
            } else if (url.equals("https://api.musicapp.example/site/getPopup")) {
                Popup popup = new Gson().fromJson(response, Popup.class);
                // A null, failed or empty reply shows nothing.
                if (popup != null && popup.isSuccess() && popup.getBody() != null && popup.getBody().size() > 0) {
                    PopupBody popupBody = popup.getBody().get(0);
                    DialogHelper.showAnnouncementAlert(context, popupBody.getId(), popupBody.getT(), popupBody.getBackgroundImage(), popupBody.getCtaButtonText(), popupBody.getCtaButtonColor());
                }
            } else if (url.equals("https://api.tunely.example/user/getUserFavorites")) {
                // A TypeToken is needed because Gson cannot read a generic list type from a plain
                // class literal.
                ArrayList<Song> favouriteSongs = new Gson().fromJson(response, new TypeToken<ArrayList<Song>>() {
                }.getType());
                // Gson returns null for an empty reply, which leaves the earlier lists in place.
                if (favouriteSongs != null) {
                    ArrayList<String> favouriteSongsIDs = new ArrayList<>();
                    for (Song song : favouriteSongs) {
                        favouriteSongsIDs.add(song.songID);
                    }
                    // Both lists are replaced together, so the ids always match the song list.
                    PatariApplication.mFavouriteSongsIDs = favouriteSongsIDs;
                    PatariApplication.mFavouriteSongsList = favouriteSongs;
                }
            } else if (url.equals("https://api.example/user/toggleFavorite")) {
                sendBroadcast(new Intent(FavoritesFragment.NEW_UPDATE_BROADCAST));
            } else if (url.equals("https://api.music-app.example/site/getGenres")) {
                // Reset before the grid is built, so picks from an earlier popup are not sent.
                preference = "";
                mainMenu.performPreference(response);
                layoutPreferencePopup.setVisibility(View.VISIBLE);
            } else if (url.equals("https://api.music-app.example/user/setUserPreference")) {
                // Once this is stored, getPreference no longer fetches genres for this user.
                Prefs.saveBoolean(context, "KEY_USER_PREFERENCE", true);
                layoutPreferencePopup.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(String response, String url) {

    }

    @Override
    public void onNetworkNotAvailable() {

    }

    @Override
    public void onCrash(String response) {

    }
}
