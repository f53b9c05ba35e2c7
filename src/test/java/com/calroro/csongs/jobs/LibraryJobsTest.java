/*
 * Robolectric tests that drive the music app's MainActivity through its real screens (search over
 * the socket and over HTTP, favourites and playlists) against the backend reached through
 * AppHost.server, and check what is on screen, which song is playing and what the queue tables
 * hold. Each test begins with launch or signUp, then uses helpers that find text across the
 * visible windows, tap the nearest clickable ancestor and call AppHost.idle, and wait on
 * conditions with await. The helpers share static state: current is the activity whose page is
 * searched, STARTED holds the screens opened from it, and phone gives each sign-up its own number.
 * After each test the music service is stopped and the database singleton is closed and cleared. A
 * BroadcastReceiver shadow makes a receiver registered by an activity get that activity as its
 * context.
 */
package com.calroro.csongs.jobs;

import static com.calroro.csongs.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calroro.csongs.AppHost;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.db.DatabaseHelper;
import com.calroro.csongs.db.QueueTableDataManager;
import com.calroro.csongs.db.RecentlySearchTableDataManager;
import com.calroro.csongs.fragments.AlbumSongListFragment;
import com.calroro.csongs.fragments.ArtistFragment;
import com.calroro.csongs.fragments.DiscoverAlbumFragment;
import com.calroro.csongs.fragments.FavoritesFragment;
import com.calroro.csongs.fragments.LibraryFragment;
import com.calroro.csongs.fragments.PlayListDetailScreenFragment;
import com.calroro.csongs.fragments.PlaylistsFragment;
import com.calroro.csongs.fragments.SearchFragment;
import com.calroro.csongs.fragments.SearchMoreFragment;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * The qualifiers give every test a narrow, very tall display, and the RegisteringContext shadow
 * replaces Robolectric's BroadcastReceiver shadow for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp", shadows = LibraryJobsTest.RegisteringContext.class)
public class LibraryJobsTest {
    private static final long WAIT = 20000;
    /**
     * Activities opened through next since the last launch; windows skips their decor views, so
     * only their dialogs and popups are searched. launch clears the list.
     */
    private static final List<Activity> STARTED = new ArrayList<>();
    /**
     * The MainActivity set by launch; windows always skips its decor view and appends its
     * container last, so every lookup ends on the page it shows.
     */
    private static MainActivity current;
    /**
     * Seeded from System.nanoTime and incremented by each signUp, so every sign-up in a run gets a
     * different phone number and email; with phone at 1234 the number typed is "300" + 1001234,
     * that is "3001001234".
     */
    private static int phone = (int) (System.nanoTime() % 9000000);

    /**
     * The next test starts as a fresh install: the player stops (MusicService resets its static state) and the
     * app's database helper, a process-wide singleton that outlives Robolectric's per-test data folder, is let go.
     */
    @After
    public void endTheProcess() {
        // The service is stopped and AppHost.idle is run before the helper is closed, so the
        // service's shutdown work runs while the database is still open.
        RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), MusicService.class));
        AppHost.idle();
        DatabaseHelper.getInstance().close();
        // Closing alone would leave the closed helper in the private static field; setting the
        // field to null through reflection drops that reference.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    // ---------------------------------------------------------------------------------------------
    // 9. Search

    @Test
    public void searchAsYouTypeOverTheSocketOpensEachKindOfResult() throws Exception {
        MainActivity main = launch();
        SearchFragment search = openSearchOverSocket(main);
        type(search, "a");
        // One typed letter over the socket is expected to fill all five sections; the wait ends
        // only once every heading is on screen together.
        await("each section", () -> shows("Top Results") && shows("Songs") && shows("Artists") && shows("Albums") && shows("Playlists"));
        // Checked after the results appear, so the flag reflects the socket that delivered them.
        assertTrue("results came over the socket", search.isSocketWorking);
        // result looks for the name only inside the Artists section's list, so a match in Top
        // Results or another section cannot be tapped by mistake.
        tap(result("Artists", "Kamal Dilshad"));
        await("the artist page", () -> shown(main) instanceof ArtistFragment && shows("Village Songs"));

        // Each kind again from the search tab (recent searches listed: over HTTP).
        search(main, "a", "Albums");
        tap(result("Albums", "Village Songs"));
        await("the album page", () -> shown(main) instanceof AlbumSongListFragment && shows("The Old Well"));
        search(main, "a", "Playlists");
        tap(result("Playlists", "Road Trip"));
        await("the playlist page", () -> shown(main) instanceof DiscoverAlbumFragment && shows("Stone Bridge"));
        search(main, "a", "Songs");
        tap(result("Songs", "Wheat Fields"));
        // playing needs both the service's current song and a media player that is actually
        // playing, so a song that only got queued does not pass.
        await("the song playing", () -> playing("Wheat Fields"));
    }

    @Test
    public void searchFallsBackToHttpWhenTheServerRefusesTheSocketAndOpensTopResults() throws Exception {
        AppHost.startBackend();
        // With the socket refused, every search in this test has to take the HTTP path.
        AppHost.server.refuseWebSockets(true);
        try {
            MainActivity main = launch();
            SearchFragment search = search(main, "loud", "Loud River");
            type(search, "river");
            await("top results for river", () -> shows("River Band") && shows("Episode 1: Rain and Rivers") && shows("Loud River"));
            // The flag stays false because the server refused the socket, so the results above can
            // only have come over HTTP.
            assertFalse("the socket was refused", search.isSocketWorking);
            tap(result("Top Results", "River Band"));
            await("the artist page", () -> shown(main) instanceof ArtistFragment && shows("Loud River"));
            // search reopens the search tab and retypes the term, so each kind of Top Results row
            // is opened from a fresh result list.
            search(main, "river", "Top Results");
            tap(result("Top Results", "Loud River"));
            await("the album page", () -> shown(main) instanceof AlbumSongListFragment && shows("Night Drive"));
            search(main, "river", "Top Results");
            tap(result("Top Results", "Episode 1: Rain and Rivers"));
            await("the episode playing", () -> playing("Episode 1: Rain and Rivers"));
        } finally {
            // Restored in finally so that a failed assertion still leaves the shared server
            // accepting sockets for later tests.
            AppHost.server.refuseWebSockets(false);
        }
    }

    @Test
    public void seeAllOpensEachCategoryInFull() throws Exception {
        MainActivity main = launch();
        // Each row holds a section heading, the See All page title and one name expected there;
        // for example, Songs leads to a SearchMoreFragment titled "a" in Songs that lists Morning
        // Rain.
        String[][] categories = {{"Songs", "\"a\" in Songs", "Morning Rain"}, {"Artists", "\"a\" in Artists", "Evening Talk"},
                {"Albums", "\"a\" in Albums", "Talk Season One"}, {"Playlists", "\"a\" in Playlists", "Rainy Day"}};
        for (String[] category : categories) {
            // Each pass reopens search over the socket; openSearchOverSocket clears any recent
            // searches first, so the socket path is taken every time.
            type(openSearchOverSocket(main), "a");
            await("the " + category[0] + " section", () -> shows(category[0]));
            // See All sits in the same row as the heading, so inRow starts from the heading's text
            // to reach it.
            tap(inRow(text(category[0]), R.id.textViewSeeAll));
            await(category[1], () -> shown(main) instanceof SearchMoreFragment && shows(category[1]) && shows(category[2]));
        }
        // Songs that the top results took from the section are all there in See All.
        type(openSearchOverSocket(main), "a");
        await("the Songs section", () -> shows("Songs"));
        tap(inRow(text("Songs"), R.id.textViewSeeAll));
        // The wait needs all five names at once, so a song shown only in Top Results would fail
        // it.
        await("all songs with a", () -> shows("Morning Rain") && shows("Last Letter") && shows("High Water")
                && shows("Wheat Fields") && shows("Episode 1: Rain and Rivers"));
    }

    @Test
    public void recentSearchesReopenATopResultPlaylistAndClearAll() throws Exception {
        MainActivity main = launch();
        type(openSearchOverSocket(main), "rainy");
        await("the top result", () -> shows("Top Results") && shows("Rainy Day"));
        tap(result("Top Results", "Rainy Day"));
        await("the playlist page", () -> shown(main) instanceof DiscoverAlbumFragment && shows("The Old Well"));

        // Opening search again without clearing lists the recent searches, in which the playlist
        // tapped above now appears.
        openSearch(main);
        await("the recent searches", () -> shows("Recent Searches") && shows("Rainy Day"));
        tap(result("Recent Searches", "Rainy Day"));
        await("the playlist page again", () -> shown(main) instanceof DiscoverAlbumFragment && shows("The Old Well"));

        openSearch(main);
        // Clear All is tapped on the recent list opened here, which at this point holds Rainy Day.
        tap(text("Clear All"));
        await("no recent searches", () -> !shows("Rainy Day"));
        // Beyond the screen, the recent-search table itself must be empty.
        assertTrue(RecentlySearchTableDataManager.getInstance().getRecentlySearchList().isEmpty());
    }

    // ---------------------------------------------------------------------------------------------
    // 10. Favourites

    @Test
    public void favouriteFromASongsOptionsListPlayAndUnfavourite() throws Exception {
        MainActivity main = signUp();
        openAlbum(main, "First Light");
        // Each song row has its own options button; the menu it opens holds the favourite entry
        // tapped next.
        tap(inRow(text("City Lights"), R.id.layoutOptionButton));
        tap(view(R.id.addToFavouriteTextView));
        tap(inRow(text("Morning Rain"), R.id.layoutOptionButton));
        tap(view(R.id.addToFavouriteTextView));

        openLibrary(main, "Favourites");
        await("the favourites", () -> shown(main) instanceof FavoritesFragment && shows("City Lights") && shows("Morning Rain"));
        // Play All is expected to start with the first favourite, City Lights.
        tap(main.findViewById(R.id.imageViewPlayAll));
        await("the first favourite playing", () -> playing("City Lights"));

        tap(inRow(text("City Lights"), R.id.layoutOptionButton));
        // With the song already a favourite, the same menu entry now reads as its removal.
        assertEquals("Remove from Favourites", ((TextView) view(R.id.addToFavouriteTextView)).getText().toString());
        tap(view(R.id.addToFavouriteTextView));
        await("City Lights gone", () -> !shows("City Lights") && shows("Morning Rain"));
        // Reopening the page reloads the list, so City Lights must be gone from what is loaded,
        // not only from the page on screen.
        openLibrary(main, "Favourites");
        await("the favourites from the server", () -> shown(main) instanceof FavoritesFragment && shows("Morning Rain"));
        assertFalse(shows("City Lights"));
    }

    @Test
    public void aGuestIsAskedToSignUpBeforeFavouriting() throws Exception {
        MainActivity main = launch();
        // The last recorded toggle request is kept before the attempt; assertSame later shows that
        // no newer request replaced it.
        JsonObject toggled = AppHost.server.lastRequest("/user/toggleFavorite");
        openAlbum(main, "First Light");
        tap(inRow(text("City Lights"), R.id.layoutOptionButton));
        tap(view(R.id.addToFavouriteTextView));
        // A guest gets the sign-up alert in place of the favourite being toggled.
        await("the sign-up alert", () -> shows("Please log in or sign up to continue."));
        assertSame("no toggle was sent", toggled, AppHost.server.lastRequest("/user/toggleFavorite"));
    }

    // ---------------------------------------------------------------------------------------------
    // 11. Playlists

    @Test
    public void playlistsCreateAddOpenRemoveAndDelete() throws Exception {
        MainActivity main = signUp();
        openLibrary(main, "Playlists");
        await("the playlists page", () -> shown(main) instanceof PlaylistsFragment);
        tap(text("+ Create new playlist"));
        // performClick is called directly and idled, and the dialog title is then checked to still
        // be on screen, so the dialog staying open with no name is what the test asserts.
        view(R.id.savePlaylistButton).performClick();
        AppHost.idle();
        assertTrue("an empty name is not saved", shows("Create Playlist"));
        ((EditText) view(R.id.playlistNameEditText)).setText("Evening");
        tap(view(R.id.savePlaylistButton));
        await("the new playlist", () -> !shows("Create Playlist") && shows("Evening"));

        openAlbum(main, "First Light");
        // false picks Evening from the dialog's list; the next call passes true to create Drive
        // from within the dialog.
        addToPlaylist("Morning Rain", "Evening", false);
        addToPlaylist("City Lights", "Drive", true);

        openLibrary(main, "Playlists");
        await("both playlists", () -> shows("Evening") && shows("Drive"));
        tap(text("Evening"));
        await("the playlist's song", () -> shown(main) instanceof PlayListDetailScreenFragment && shows("Morning Rain"));
        tap(inRow(text("Morning Rain"), R.id.layoutOptionButton));
        tap(view(R.id.removeTextView));
        // The row must vanish and the toast must confirm the removal together.
        await("the song removed", () -> !shows("Morning Rain") && "Song Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Back returns from the playlist detail to the playlists page that opened it.
        main.onBackPressed();
        await("the playlists", () -> shown(main) instanceof PlaylistsFragment && shows("Drive"));
        tap(inRow(text("Drive"), R.id.layoutOptionButton));
        tap(text("Delete Playlist"));
        // The question shows the playlist's name on a second line.
        await("the question", () -> shows("Do you want to delete this playlist?\nDrive"));
        tap(view(R.id.textViewYes));
        await("Drive deleted", () -> !shows("Drive") && shows("Evening"));

        // What the server keeps: Evening, now empty.
        openLibrary(main, "Playlists");
        await("the playlists again", () -> shown(main) instanceof PlaylistsFragment && shows("Evening"));
        assertFalse(shows("Drive"));
        tap(text("Evening"));
        await("the empty playlist", () -> shown(main) instanceof PlayListDetailScreenFragment && shows("Evening"));
        assertFalse(shows("Morning Rain"));
    }

    /** A free user's play of a playlist with a premium song plays the others, started once. */
    @Test
    public void playingAPlaylistPlaysItsFreeSongsStartedOnce() throws Exception {
        MainActivity main = signUp();
        openAlbum(main, "First Light");
        // Evening is created with Morning Rain, and the next two songs are added to it, so the
        // playlist holds three songs in this order.
        addToPlaylist("Morning Rain", "Evening", true);
        addToPlaylist("Last Letter", "Evening", false);
        addToPlaylist("City Lights", "Evening", false);

        openLibrary(main, "Playlists");
        await("the playlist", () -> shown(main) instanceof PlaylistsFragment && shows("Evening"));
        // A count taken before the tap, so only broadcasts caused by the play button are measured.
        int before = playBroadcasts();
        tap(inRow(text("Evening"), R.id.playImageView));
        // Last Letter is left out of the repeat queue, so only Morning Rain and City Lights are
        // queued, with Morning Rain playing.
        await("the free songs queued, the first playing", () -> playing("Morning Rain")
                && names("SONGS_QUEUE_REPEAT_TABLE").equals(Arrays.asList("Morning Rain", "City Lights")));
        // The condition never holds, so this waits the full second, giving any further play
        // broadcast time to arrive before the count.
        AppHost.waitFor(() -> false, 1000);
        // Exactly one play broadcast: the playlist was started once, not once per song.
        assertEquals("play broadcasts", 1, playBroadcasts() - before);
        assertTrue(playing("Morning Rain"));
        // QUEUE_SONG holds only what comes after the playing song.
        assertEquals(Arrays.asList("City Lights"), names("QUEUE_SONG"));
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    static int playBroadcasts() {
        // Counts, across every broadcast the application shadow has recorded, those whose action
        // is BR_ACTION_PLAY_ALL_ALBUM; callers compare two counts, since earlier plays stay
        // recorded.
        return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Utils.BR_ACTION_PLAY_ALL_ALBUM.equals(i.getAction())).count();
    }

    /** The song names in a queue table, in order. */
    static List<String> names(String table) {
        // The rows are read straight from the named table, in the order the manager returns them,
        // and mapped to song names.
        return QueueTableDataManager.getInstance().getSongsListFromQueue(true, table).stream().map(song -> song.songName)
                .collect(Collectors.toList());
    }

    /** Song options → Add to Playlist → a listed playlist, or a new one named in the dialog. */
    static void addToPlaylist(String song, String playlist, boolean create) {
        tap(inRow(text(song), R.id.layoutOptionButton));
        tap(view(R.id.addToPlaylistTextView));
        // Waiting for both the title and the create entry ensures the dialog has finished
        // appearing before anything in it is used.
        await("the add-to-playlist dialog", () -> shows("Add to Playlist") && shows("Create new playlist"));
        if (create) {
            ((EditText) view(R.id.playlistNameEditText)).setText(playlist);
            tap(view(R.id.savePlaylistButton));
            await(song + " in a new playlist", () -> "Playlist Created Successfully".equals(ShadowToast.getTextOfLatestToast()));
        } else {
            await("the user's playlists", () -> shows(playlist));
            ListView list = (ListView) view(R.id.playlistListView);
            // The text view sits inside the row, but performItemClick needs the ListView's direct
            // child and its position, so the loop climbs from the text to that child.
            View row = text(playlist);
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            // indexOfChild gives the index among the list's attached children, which is the
            // adapter position only while the list is not scrolled.
            list.performItemClick(row, list.indexOfChild(row), 0);
            await(song + " added", () -> "Song Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        }
        await("the dialog closed", () -> !shows("Create new playlist"));
        // Clearing the toasts keeps the next call's wait on toast text from passing on this call's
        // toast.
        ShadowToast.reset();
    }

    /**
     * As Android does: a receiver that an activity registered gets that activity as onReceive's context
     * (Robolectric passes the sender's ContextImpl; FavoritesFragment:96 and PlaylistsFragment's delete receiver
     * cast it to MainActivity).
     */
    @Implements(BroadcastReceiver.class)
    public static class RegisteringContext extends ShadowBroadcastReceiver {
        /**
         * The receiver being handled, used to find its registration among the application's
         * registered receivers.
         */
        @RealObject
        private BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                // Only a registration of this same receiver with a context is taken; its context's
                // outer context is the activity that launch set on it. If several registrations
                // match, the last one wins.
                if (w.broadcastReceiver == real && w.context != null) {
                    context = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
                }
            }
            // Delivery then goes on as usual, with the swapped context when one was found.
            super.onReceive(context, intent, abort);
        }
    }

    static void openLibrary(MainActivity main, String entry) {
        // The library tab is tapped and the LibraryFragment waited for before the entry's text is
        // looked for.
        tap(main.findViewById(R.id.textViewLibrary));
        await("the library", () -> shown(main) instanceof LibraryFragment);
        tap(text(entry));
    }

    static void openAlbum(MainActivity main, String album) {
        tap(main.findViewById(R.id.textViewBrowse));
        await("the browse page", () -> shows(album));
        tap(text(album));
        // The wait also needs Morning Rain, so it holds only for albums that list that song, such
        // as First Light.
        await("the album " + album, () -> shown(main) instanceof AlbumSongListFragment && shows(album) && shows("Morning Rain"));
    }

    /** The shown view with this id in the newest window that has one. */
    static View view(int id) {
        // windows lists dialogs before the page, so a dialog's view wins over a page view with the
        // same id; isShown skips views that are hidden or sit in hidden parents.
        for (View root : windows()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " on screen:\n" + everything());
    }

    static SearchFragment openSearch(MainActivity main) {
        // The search tab is tapped, and the shown fragment is returned once it is a
        // SearchFragment.
        tap(main.findViewById(R.id.textViewSearch));
        await("the search screen", () -> shown(main) instanceof SearchFragment);
        return (SearchFragment) shown(main);
    }

    /** The search screen once its socket answers: it tries it only with no recent searches listed (SearchFragment:627). */
    static SearchFragment openSearchOverSocket(MainActivity main) {
        SearchFragment search = openSearch(main);
        // A visible Clear All means recent searches are listed; they are cleared and the screen
        // left and reopened so that it starts with none.
        if (shows("Clear All")) {
            tap(text("Clear All"));
            main.onBackPressed();
            search = openSearch(main);
        }
        // A final copy, because the lambda cannot capture search, which may be reassigned above.
        SearchFragment shown = search;
        await("the search socket", () -> shown.isSocketWorking);
        return search;
    }

    static void type(SearchFragment search, String text) {
        // The text is set in one step, so listeners on the field see one change, not one per
        // keystroke.
        search.editTextSearch.setText(text);
    }

    /** The search tab, the term typed and its results shown. */
    static SearchFragment search(MainActivity main, String term, String shown) {
        SearchFragment search = openSearch(main);
        type(search, term);
        // Returns as soon as the expected text appears anywhere on screen; it need not come from
        // this search's results.
        await("results for " + term, () -> shows(shown));
        return search;
    }

    static boolean playing(String songName) {
        MusicService service = MusicService.getInstance();
        // Each link is checked for null, because between tests the service, its song or the player
        // may not exist yet.
        return service != null && service.currentPlayingSong != null && songName.equals(service.currentPlayingSong.songName)
                && PatariSingleton.getInstance().mediaPlayer != null && PatariSingleton.getInstance().mediaPlayer.isPlaying();
    }

    /** The app started from the launcher; its songs last ten minutes, so the one a test started is still playing. */
    static MainActivity launch() throws Exception {
        // STARTED is cleared so that windows no longer skips screens started by an earlier test's
        // activity.
        STARTED.clear();
        MainActivity main = AppHost.launchToMain();
        current = main;
        // As on a device, the activity's ContextImpl has the activity as its outer context.
        ReflectionHelpers.callInstanceMethod(main.getBaseContext(), "setOuterContext", ClassParameter.from(Context.class, main));
        // 600000 ms is ten minutes; the zero is the preparation delay Robolectric's MediaInfo
        // takes as its second argument.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        return main;
    }

    /**
     * A new user, signed up by phone through the app's screens (drawer → Landing → Sign up → the SMS OTP, which
     * the server's reply carries): MainActivity (singleTask) gets the sign-up's intent, Landing its result.
     */
    static MainActivity signUp() throws Exception {
        MainActivity main = launch();
        tap(main.findViewById(R.id.textViewSlideMenuUser));
        // next waits until the drawer's tap has asked for a new activity, then starts it and
        // returns it.
        Activity landing = next(main);
        tap(landing.findViewById(R.id.buttonLandingSignUp));
        Activity signUp = next(landing);
        ((EditText) signUp.findViewById(R.id.editTextUserName)).setText("Lena Kaur");
        ((EditText) signUp.findViewById(R.id.editTextUserEmail)).setText("lena" + phone + "@mail.example");
        ((EditText) signUp.findViewById(R.id.editTextPhone)).setText("300" + (1000000 + phone++));
        ((EditText) signUp.findViewById(R.id.editTextPin)).setText("4321");
        tap(signUp.findViewById(R.id.signUpButton));
        await("the OTP step", () -> signUp.findViewById(R.id.layoutSignUpFinish).isShown());
        ((EditText) signUp.findViewById(R.id.editTextOtp)).setText(Prefs.getString(signUp, "KEY_SIGN_UP_OTP", ""));
        tap(signUp.findViewById(R.id.buttonSubmitOtp));
        await("the sign-up to finish", signUp::isFinishing);
        // Robolectric does not pass a finished activity's result back by itself, so the sign-up's
        // result code is delivered to Landing here.
        shadowOf(landing).receiveResult(new Intent(landing, signUp.getClass()), shadowOf(signUp).getResultCode(), null);
        // The activity the sign-up asked for is handed to the existing MainActivity as a new
        // intent, not started as a new instance.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(signUp).getNextStartedActivity());
        AppHost.idle();
        // Landing must have finished on the result, and the login flag must be saved.
        assertTrue(landing.isFinishing() && Prefs.getBoolean(main, "KEY_USER_LOGEDIN", false));
        await("the genre question for the new user", () -> main.findViewById(R.id.layoutPreferencePopup).isShown());
        // Skipping the genre question leaves the new user on MainActivity's page.
        tap(main.findViewById(R.id.textViewPreferenceSkip));
        return main;
    }

    static <T extends Activity> T next(Activity from) throws Exception {
        // Waits for the shadow to record a started intent, then pops it, so each call uses each
        // intent once.
        await(from.getClass().getSimpleName() + " starting the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        T next = AppHost.start(shadowOf(from).getNextStartedActivity());
        // Recorded so that windows skips this screen's own page and searches only its dialogs.
        STARTED.add(next);
        return next;
    }

    static Fragment shown(MainActivity main) {
        // Pending transactions run first, so a fragment committed by the last tap is the one found
        // in the container.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Where a user looks: the dialogs and popups on screen, newest first (not those of finished screens), then the
     * page shown in MainActivity (not its drawer, whose queue lists the playing song).
     */
    static List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            Context context = root.getContext();
            // Wrappers are unwrapped until an activity or a plain context is reached, so a
            // dialog's themed context leads back to the activity that owns it.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Decor views of current and of the screens in STARTED are skipped; current's page is
            // added through its container below.
            boolean decor = root == current.getWindow().getDecorView() || STARTED.stream().anyMatch(a -> a.getWindow().getDecorView() == root);
            if (!decor && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                // Each kept root goes to the front, so roots are searched in reverse of the order
                // the window manager lists them.
                roots.add(0, root);
            }
        }
        // Added last, so the page in MainActivity is searched only after every dialog.
        roots.add(current.findViewById(R.id.container));
        return roots;
    }

    static String everything() {
        StringBuilder out = new StringBuilder();
        MusicService service = MusicService.getInstance();
        if (service != null && service.currentPlayingSong != null) {
            // Names the current song, marked stopped when playing reports false, ahead of the text
            // of each window.
            out.append("-- player: ").append(service.currentPlayingSong.songName).append(playing(service.currentPlayingSong.songName) ? "\n" : " (stopped)\n");
        }
        for (View root : windows()) {
            out.append("-- window\n");
            // Each window's text is appended by AppHost.appendText, starting from depth 0.
            AppHost.appendText(root, 0, out);
        }
        return out.toString();
    }

    /** The shown TextView with exactly this text, in the newest window that has one. */
    static TextView text(String text) {
        // Windows are tried in the order windows gives, so a dialog's text is found before the
        // page's.
        for (View root : windows()) {
            TextView found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen:\n" + everything());
    }

    static boolean shows(String text) {
        // Unlike text, this only answers whether any window shows the text, and never throws.
        return windows().stream().anyMatch(root -> find(root, text) != null);
    }

    private static TextView find(View view, String text) {
        return AppHost.findText(view, text);
    }

    /** A row of a search section. */
    static TextView result(String section, String name) {
        // The list is taken from the section heading's row, so a name is matched only within that
        // section.
        TextView found = find(inRow(text(section), R.id.recyclerView), name);
        assertTrue("no " + name + " in " + section + ":\n" + everything(), found != null);
        return found;
    }

    /** A tap on the view: the nearest view up from it that listens for clicks gets the click. */
    static void tap(View view) {
        View v = view;
        // Climbing stops at the first ancestor with a click listener, or at the root if none has
        // one.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // performClick returns false when no listener was found, so the assertion fails on a tap
        // that reached nothing.
        assertTrue(v.performClick());
        AppHost.idle();
    }

    /** The view with this id in the same row (the nearest ancestor that holds one). */
    static View inRow(View view, int id) {
        // Ancestors are tried from the nearest up; since findViewById searches a whole subtree, a
        // row without the id leads to a larger ancestor, which may return the id from another row.
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            View found = ((View) p).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " near " + view);
    }
}
