/*
 * Robolectric tests that browse the catalogue as a guest: home tiles, the browse pages, and the
 * album, artist and curated playlist pages with their play, shuffle, queue and share controls.
 * launch brings MainActivity to a loaded home screen before each test. Tiles and rows are then
 * found by scrolling RecyclerViews until their holders are bound, and conditions are awaited with
 * AppHost.await. Playback is checked through the mini player and the shared MediaPlayer, queues
 * through QueueTableDataManager tables, shares through chooser intents and logging through the
 * events the server has recorded.
 */
package com.calroro.csongs.jobs;

import static com.calroro.csongs.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.AppHost;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.db.QueueTableDataManager;
import com.calroro.csongs.db.RecentlyPlayedTableDataManager;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.AlbumSongListFragment;
import com.calroro.csongs.fragments.ArtistFragment;
import com.calroro.csongs.fragments.BrowseFragment;
import com.calroro.csongs.fragments.DiscoverAlbumFragment;
import com.calroro.csongs.fragments.EventFragment;
import com.calroro.csongs.fragments.FavoritesFragment;
import com.calroro.csongs.fragments.HomeFragment;
import com.calroro.csongs.fragments.LibraryFragment;
import com.calroro.csongs.fragments.SavedSongsFragment;
import com.calroro.csongs.fragments.SearchFragment;
import com.calroro.csongs.fragments.WebsiteFragment;
import com.calroro.csongs.utils.Prefs;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Home tiles, browse pages, album, artist and curated playlist pages and the
 * tabs, run as a guest from the launcher against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {
    /**
     * The activity under test; the login test replaces it with the one started after login, and
     * the helpers always read the current one.
     */
    private MainActivity main;

    /**
     * Turns off image downloads, then launches, so that every test starts from the same loaded
     * home screen.
     */
    @Before
    public void launch() throws Exception {
        AppHost.noImageDownloads();
        main = AppHost.launchToMain();
        // Songs of a minute, so that none ends while a test looks at it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Home shows its sections, and the free user's skip limits (with their grace days) have come.
        await(() -> list(R.id.recyclerViewMusic).getAdapter().getItemCount() > 0
                && Prefs.getInt(main, "SKIP_LIMITS_GRACE_DAYS", 0) > 0);
    }

    @Test
    public void tabsOpenEachScreen() {
        tap(main.findViewById(R.id.textViewBrowse));
        await(() -> screen() instanceof BrowseFragment && shows("Moods and genres"));
        tap(main.findViewById(R.id.textViewSearch));
        await(() -> screen() instanceof SearchFragment);
        tap(main.findViewById(R.id.textViewLibrary));
        await(() -> screen() instanceof LibraryFragment && shows("Favourites"));
        tap(main.findViewById(R.id.textViewHome));
        await(() -> screen() instanceof HomeFragment && shows("Top Songs"));
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        // openHomeTile returns to home first, so the tiles can be opened one after another without
        // navigating back.
        openHomeTile("First Light", AlbumSongListFragment.class, "Morning Rain");
        openHomeTile("Noor Saba", ArtistFragment.class, "Singer and songwriter from Lahore.");
        openHomeTile("Rainy Day", DiscoverAlbumFragment.class, "Songs for a grey afternoon.");
        openHomeTile("Moods", BrowseFragment.class, "Calm");
        openHomeTile("Summer Concert", EventFragment.class, "Line-up");
        openHomeTile("Your Favourites", FavoritesFragment.class, "Favourites");
        openHomeTile("Saved Songs", SavedSongsFragment.class, "Downloads");
        // The podcast tab lists the podcast page; its album opens.
        home();
        // The podcast tab is on the home fragment's own view, not in the tile lists.
        tap(screen().getView().findViewById(R.id.layoutPodcast));
        RecyclerView podcasts = list(R.id.recyclerViewPodcast);
        // The podcast list must be shown and have an adapter before tile() can scroll it.
        await(() -> podcasts.isShown() && podcasts.getAdapter() != null && shows("Talk shows"));
        tap(tile(podcasts, R.id.layoutTile, R.id.textViewTileTitle, "Talk Season One"));
        await(() -> screen() instanceof AlbumSongListFragment && shows("Episode 1: Rain and Rivers"));
    }

    @Test
    public void webPageTileNeedsALoggedInUser() throws Exception {
        // A guest is asked to log in instead.
        home();
        // As a guest, the web page tile opens a login dialog instead of the page; dialogText
        // closes it after reading.
        tap(tile(list(R.id.recyclerViewMusic), R.id.rl_gridItem, R.id.tv_trendingItemTitle, "Summer Campaign"));
        assertEquals("Login Required", dialogText(R.id.textViewTitle));

        // An account made at the server beforehand; the user logs in from the slide menu.
        String email = "reader" + System.nanoTime() + "@example.com";
        // The account exists only on the server; its password is sent as the MD5 hex of the text
        // typed in the login form below.
        AppHost.post("/user/signupUser", "userName=Reader&email=" + email + "&password=" + md5("open sesame"));
        tap(main.findViewById(R.id.textViewSlideMenuUser));
        Activity landing = AppHost.start(shadowOf(main).getNextStartedActivity());
        tap(landing.findViewById(R.id.buttonLandingLogin));
        Activity login = AppHost.start(shadowOf(landing).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("open sesame");
        tap(login.findViewById(R.id.loginButton));
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The activity started by login replaces main, so the rest of the test acts on the
        // logged-in screen.
        main = AppHost.start(shadowOf(login).getNextStartedActivity());
        await(() -> list(R.id.recyclerViewMusic).getAdapter().getItemCount() > 0);

        tap(tile(list(R.id.recyclerViewMusic), R.id.rl_gridItem, R.id.tv_trendingItemTitle, "Summer Campaign"));
        await(() -> screen() instanceof WebsiteFragment);
        // The page URL must carry the stored user id; the default "none" makes the check fail if
        // no id was stored.
        assertEquals("https://campaign.example/summer?user=" + Prefs.getString(main, "KEY_USER_ID", "none"),
                shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void browsePageAndItsSubPages() {
        tap(main.findViewById(R.id.textViewBrowse));
        await(() -> screen() instanceof BrowseFragment && shows("New albums"));
        // The Moods tile opens a nested browse page with its own title and tiles.
        tap(tile(list(R.id.recyclerView), R.id.layoutTile, R.id.textViewTileTitle, "Moods"));
        await(() -> screen() instanceof BrowseFragment && shows("Energy"));
        assertEquals("Moods", ((TextView) screen().getView().findViewById(R.id.textViewBrowseTitle)).getText().toString());
        tap(tile(list(R.id.recyclerView), R.id.layoutTile, R.id.textViewTileTitle, "River Band"));
        await(() -> screen() instanceof ArtistFragment && shows("Four friends playing loud guitars."));
        // Back returns to the Moods page, whose tiles are needed for the next tap.
        back();
        tap(tile(list(R.id.recyclerView), R.id.layoutTile, R.id.textViewTileTitle, "The Old Well"));
        // This tile plays its song instead of opening a page.
        await(() -> playing("The Old Well"));
    }

    @Test
    public void albumPagePlaysShufflesQueuesAndShares() {
        openHomeTile("First Light", AlbumSongListFragment.class, "City Lights");
        tap(view(R.id.imageViewPlayAll));
        await(() -> playing("Morning Rain"));
        // Play All fills the repeat queue table with the album's playable songs in album order.
        assertEquals(ids("song-morning-rain", "song-city-lights"), queue("SONGS_QUEUE_REPEAT_TABLE"));

        tap(view(R.id.imageViewShuffleAll));
        // shuffled checks that the shuffle flag is on and that the playing song plus the shuffle
        // queue are exactly these songs.
        await(() -> shuffled("song-morning-rain", "song-city-lights"));

        tap(row(R.id.detail_list, "City Lights"));
        await(() -> playing("City Lights"));
        // A premium-only track is refused to a free user.
        tap(row(R.id.detail_list, "Last Letter"));
        assertEquals("Subscription Required", dialogText(R.id.textViewTitle));

        tap(view(R.id.imageViewOption));
        tap(popup(R.id.addToQueueTextView));
        // The queue table holds the album's playable songs in order once the add-to-queue entry
        // has run.
        await(() -> queue("SONGS_ADD_TO_QUEUE_TABLE").equals(ids("song-morning-rain", "song-city-lights")));
        tap(view(R.id.imageViewOption));
        // The popup's removeTextView entry here starts a share chooser, whose text must end with
        // the album's path.
        tap(popup(R.id.removeTextView));
        assertTrue(shared().endsWith("/home/album/album-first-light"));

        // The cover opens large, and closes again.
        tap(view(R.id.albumImageView));
        DialogFragment cover = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("showLargeImageDialog");
        assertTrue(cover.getDialog().isShowing() && cover.getView().findViewById(R.id.imageViewOriginal).isShown());
        tap(cover.getView().findViewById(R.id.crossImageView));
        // After the cross is tapped, the large cover's dialog fragment is no longer registered
        // under its tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("showLargeImageDialog"));
        tap(view(R.id.artistNameTextView));
        await(() -> screen() instanceof ArtistFragment && shows("Singer and songwriter from Lahore."));
    }

    @Test
    public void artistPagePlaysTopSongsAndOpensAnAlbum() {
        // The artist page lists the band's popular songs and its albums.
        openHomeTile("River Band", ArtistFragment.class, "Stone Bridge");
        tap(view(R.id.imageViewPlayAll));
        await(() -> playing("Stone Bridge"));
        tap(row(R.id.recyclerViewPopularSongs, "High Water"));
        await(() -> playing("High Water"));
        // In the album list, the title view and the row to tap have their own ids, so the
        // four-argument row is used.
        tap(row(R.id.recyclerViewAlbums, R.id.textViewAlbumName, R.id.layoutMain, "Loud River"));
        await(() -> screen() instanceof AlbumSongListFragment && shows("Night Drive"));
        // Played from the artist page, the album is recorded under its own id.
        tap(view(R.id.imageViewPlayAll));
        await(() -> playing("Stone Bridge"));
        // The recently played record is looked up under the album's own id.
        assertNotNull(RecentlyPlayedTableDataManager.getInstance().findRecentlyPlayedItem("album-loud-river", "1"));
    }

    @Test
    public void curatedPlaylistPagePlaysShufflesQueuesAndShares() {
        openHomeTile("Rainy Day", DiscoverAlbumFragment.class, "The Old Well");
        tap(view(R.id.imageViewPlayAll));
        await(() -> playing("Morning Rain"));
        tap(view(R.id.imageViewShuffleAll));
        await(() -> shuffled("song-morning-rain", "song-high-water", "song-old-well"));
        tap(row(R.id.detail_list, "High Water"));
        await(() -> playing("High Water"));
        // Play (through the free user's filtered list) and the tap are logged with the songs that
        // started, not with the unfiltered list's song at the same index.
        // The app sends its events one at a time, after those still queued from earlier screens.
        assertTrue(AppHost.waitFor(() -> loggedSongs("CuratedPlaylistPageTrackButton").size() == 2, 90000));
        assertEquals(ids("song-morning-rain", "song-high-water"), loggedSongs("CuratedPlaylistPageTrackButton"));
        tap(view(R.id.imageViewOption));
        tap(popup(R.id.addToQueueTextView));
        await(() -> queue("SONGS_ADD_TO_QUEUE_TABLE").equals(ids("song-morning-rain", "song-high-water", "song-old-well")));
        tap(view(R.id.imageViewOption));
        tap(popup(R.id.removeTextView));
        assertTrue(shared().endsWith("/home/playlist/playlist-rainy-day"));
        // The artist name inside a song row opens that artist's page.
        tap(row(R.id.detail_list, R.id.songNameTextView, R.id.artistNameTextView, "High Water"));
        await(() -> screen() instanceof ArtistFragment && shows("Four friends playing loud guitars."));
    }

    // ---------------------------------------------------------------------------------------------

    private void home() {
        // Taps the Home tab only when another screen is on top, then waits for the home fragment.
        if (!(screen() instanceof HomeFragment)) {
            tap(main.findViewById(R.id.textViewHome));
            await(() -> screen() instanceof HomeFragment);
        }
    }

    private void openHomeTile(String title, Class<? extends Fragment> screen, String text) {
        home();
        tap(tile(list(R.id.recyclerViewMusic), R.id.rl_gridItem, R.id.tv_trendingItemTitle, title));
        // A null text skips the text check, so only the type of the screen is awaited.
        await(() -> screen.isInstance(screen()) && (text == null || shows(text)));
    }

    /**
     * The screen on top is the fragment in the container; it is null while nothing is shown there.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        // Looks only inside the top fragment's view and fails at once if the id is missing.
        View v = screen().getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    private RecyclerView list(int id) {
        return (RecyclerView) view(id);
    }

    private boolean shows(String text) {
        // True if the text appears anywhere in the activity's visible text, as AppHost collects
        // it.
        return AppHost.screenText(main).contains(text);
    }

    private void tap(View v) {
        assertNotNull(v);
        // performClick returns true only when a click listener handled the tap, so a view without
        // a listener fails here.
        assertTrue(v.performClick());
        AppHost.idle();
    }

    private void back() {
        main.onBackPressed();
        AppHost.idle();
    }

    /** The tile titled so in a list of sections, each with a horizontal list of tiles. */
    private static View tile(RecyclerView sections, int tileId, int titleId, String title) {
        // Walks the outer list's sections, scrolling each into view, and searches the horizontal
        // tile list inside each one; fails if no section has a tile with this title.
        for (int s = 0; s < sections.getAdapter().getItemCount(); s++) {
            RecyclerView.ViewHolder section = holder(sections, s);
            RecyclerView tiles = section == null ? null : section.itemView.findViewById(R.id.recyclerViewTiles);
            if (tiles != null && tiles.getAdapter() != null) {
                View found = find(tiles, titleId, tileId, title);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private View row(int listId, String title) {
        return row(listId, R.id.songNameTextView, R.id.layoutMain, title);
    }

    private View row(int listId, int titleId, int rowId, String title) {
        View found = find(list(listId), titleId, rowId, title);
        if (found == null) {
            throw new AssertionError("no row " + title);
        }
        return found;
    }

    /**
     * Scrolls through the list, compares each row's title view with contentEquals so styled text
     * matches too, and returns the row itself if its own id is the target, otherwise its
     * descendant with that id; null if no title matches.
     */
    private static View find(RecyclerView list, int titleId, int targetId, String title) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            RecyclerView.ViewHolder h = holder(list, p);
            TextView text = h == null ? null : h.itemView.findViewById(titleId);
            if (text != null && title.contentEquals(text.getText())) {
                return h.itemView.getId() == targetId ? h.itemView : h.itemView.findViewById(targetId);
            }
        }
        return null;
    }

    /** Scrolls the list to a position, as a user would, and returns the row shown there. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = null;
        // Up to ten rounds of scroll and idle, because a holder is bound only after layout; null
        // if the position never binds.
        for (int i = 0; i < 10 && h == null; i++) {
            list.scrollToPosition(position);
            AppHost.idle();
            h = list.findViewHolderForAdapterPosition(position);
        }
        return h;
    }

    private static View popup(int id) {
        // The latest popup window must still be showing before one of its entries is looked up.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView().findViewById(id);
    }

    /**
     * Reads the latest dialog's text and dismisses it, so the dialog is gone for the next step.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(id)).getText().toString();
        dialog.dismiss();
        return text;
    }

    private String shared() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is what a user would share.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The song plays, and the mini player shows it. */
    private boolean playing(String songName) {
        MusicService service = MusicService.getInstance();
        TextView miniPlayer = main.findViewById(R.id.textViewMiniPlayerSongName);
        // All conditions must hold: the mini player is shown with this name, MusicService reports
        // the same song, and the shared player is playing.
        return miniPlayer.isShown() && songName.contentEquals(miniPlayer.getText()) && service != null && service.getPlayingSong() != null && songName.equals(service.getPlayingSong().songName)
                && PatariSingleton.getInstance().mediaPlayer != null && PatariSingleton.getInstance().mediaPlayer.isPlaying();
    }

    /** Shuffle is on, and one of the songs plays while the others wait in the shuffled queue. */
    private boolean shuffled(String... songs) {
        MusicService service = MusicService.getInstance();
        // False unless shuffle is on and the song reported by the service is really playing, as
        // checked by playing.
        if (!Prefs.getBoolean(main, "KEY_IS_LIST_ON_SHUFLE", false) || service == null || service.getPlayingSong() == null
                || !playing(service.getPlayingSong().songName)) {
            return false;
        }
        // The shuffle table lacks the song that is playing, so it is added back. For songs a, b
        // and c, a queue of c and a plus playing b gives the set {a, b, c} and size 3; the size
        // check rejects duplicates.
        ArrayList<String> all = queue("SONGS_QUEUE_SHUFFLE_TABLE");
        all.add(service.getPlayingSong().songID);
        return new java.util.HashSet<>(all).equals(new java.util.HashSet<>(ids(songs))) && all.size() == songs.length;
    }

    private static ArrayList<String> queue(String table) {
        ArrayList<String> out = new ArrayList<>();
        // Collects the song ids of the table's rows in the order the data manager returns them.
        for (Song song : QueueTableDataManager.getInstance().getSongsListFromQueue(true, table)) {
            out.add(song.songID);
        }
        return out;
    }

    /** The songs of this user's logged events from one control. */
    private ArrayList<String> loggedSongs(String locator) {
        String user = Prefs.getString(main, "KEY_USER_ID", "");
        ArrayList<String> out = new ArrayList<>();
        for (JsonObject event : AppHost.server.loggedEvents()) {
            // Keeps only events that carry a song and a user, with this control's locator name and
            // the stored user id.
            if (event.has("song") && locator.equals(event.get("locatorname").getAsString())
                    && event.has("user") && user.equals(event.get("user").getAsString())) {
                out.add(event.get("song").getAsString());
            }
        }
        return out;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two lowercase hex digits, so the 16-byte digest gives a
            // 32-character string.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static ArrayList<String> ids(String... ids) {
        // A mutable ArrayList, so it compares by element order with the lists returned by queue,
        // and shuffled can add to the lists it works with.
        return new ArrayList<>(java.util.Arrays.asList(ids));
    }
}
