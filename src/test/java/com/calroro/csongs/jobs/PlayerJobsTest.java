/*
 * Robolectric tests that drive the app's real screens and MusicService end to end. Each test
 * launches MainActivity through AppHost and starts a song from the "First Light" album. It then
 * checks the mini player, full player, notification, media-button broadcasts, queue tables and
 * dialogs. The shared MediaPlayer lives in PatariSingleton and MusicService exposes static flags
 * (IS_PAUSED, IS_SONG_LOADING), so the helpers read those directly. Every UI action is followed by
 * AppHost.idle() so posted work runs before an assertion, and the @After hook undoes service and
 * server state between tests.
 */
package com.calroro.csongs.jobs;

import static com.calroro.csongs.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.calroro.csongs.AppHost;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.db.QueueTableDataManager;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player, recommendations, audio ads and skip limits, and an album song into the mini player.
 * A song lasts ten minutes
 * here, so it ends only where a test lets it end (shadowOf(player).invokeCompletionListener()).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Duration every shadow player reports once launch installs its media info provider; seek-bar
     * and position checks compare against it, e.g. a midpoint drag must land between 270000 and
     * 330000 ms.
     */
    private static final int SONG_MS = 600_000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch; every view helper reads it, so launch must run first in each test.
     */
    private MainActivity main;

    @After
    public void stopPlayer() {
        // Leaves no running service or player behind for the next test (as closing the app would).
        app.stopService(new Intent(app, MusicService.class));
        // Runs the stop callbacks before the next test starts.
        AppHost.idle();
        // The server may be absent; resetting the guest age keeps the ten-day age set by the
        // grace-period test from carrying over.
        if (AppHost.server != null) {
            AppHost.server.setGuestAge(Duration.ZERO);
        }
    }

    @Test
    public void anAlbumSongPlaysInTheMiniPlayerAndThePlayerPausesSeeksAndSkips() throws Exception {
        launch();
        playFromAlbum("Morning Rain");
        assertEquals("Noor Saba", text(R.id.textViewMiniPlayerArtistName));

        // The mini player's toggle is checked against both the player and the service's static
        // flag, since either could change alone.
        click(R.id.imageViewPlayPause);
        await(() -> !player().isPlaying() && MusicService.IS_PAUSED);
        click(R.id.imageViewPlayPause);
        await(() -> playing("Morning Rain"));

        // Tapping the mini player opens the full player, whose own controls are then exercised.
        click(R.id.layoutMiniPlayer);
        await(() -> visible(R.id.textViewPlayerSongName) && text(R.id.textViewPlayerSongName).equals("Morning Rain"));
        click(R.id.imageViewPlayerPlayPause);
        await(() -> !player().isPlaying());
        click(R.id.imageViewPlayerPlayPause);
        await(() -> playing("Morning Rain"));

        SeekBar seekBar = main.findViewById(R.id.seekBarPlayer);
        // The seek bar's max is set only once the song is prepared; dragging before that would map
        // the touch onto the wrong range.
        await(() -> seekBar.getMax() == SONG_MS);
        drag(seekBar, 0.5f);
        int position = player().getCurrentPosition();
        assertTrue("at " + position, position > SONG_MS * 0.45 && position < SONG_MS * 0.55);
        assertTrue(player().isPlaying());

        // City Lights follows Morning Rain in the album, so next lands on it.
        click(R.id.imageViewPlayerNext);
        await(() -> playing("City Lights") && text(R.id.textViewPlayerSongName).equals("City Lights"));
        // One press within the first 1.5 s of a song goes back to the song before.
        click(R.id.imageViewPlayerPrevious);
        // Both the full player and the mini player must show the song returned to.
        await(() -> playing("Morning Rain") && text(R.id.textViewPlayerSongName).equals("Morning Rain"));
        assertEquals("Morning Rain", text(R.id.textViewMiniPlayerSongName));
    }

    @Test
    public void repeatShuffleAndTheQueueInTheSlideMenu() throws Exception {
        launch();
        playFromAlbum("Morning Rain");
        click(R.id.layoutMiniPlayer);
        await(() -> visible(R.id.textViewPlayerRepeat));

        // Repeat cycles off, all, song, off, one step per click, as the three clicks and their
        // labels show.
        click(R.id.textViewPlayerRepeat);
        assertEquals(string(R.string.start_repeat_all), text(R.id.textViewPlayerRepeat));
        click(R.id.textViewPlayerRepeat);
        assertEquals(string(R.string.start_repeat_song), text(R.id.textViewPlayerRepeat));
        SeekBar seekBar = main.findViewById(R.id.seekBarPlayer);
        await(() -> seekBar.getMax() == SONG_MS);
        // 99% of the bar is about 594000 ms, so the song is at its end when completion fires.
        drag(seekBar, 0.99f);
        MediaPlayer first = player();
        assertTrue(first.getCurrentPosition() > SONG_MS * 0.9);
        endSong(first);
        // With repeat-song the same MediaPlayer object restarts from near zero instead of a new
        // player or the next song.
        await(() -> playing("Morning Rain") && player() == first && first.getCurrentPosition() < 60_000);
        click(R.id.textViewPlayerRepeat);
        assertEquals(string(R.string.start_repeat_off), text(R.id.textViewPlayerRepeat));

        // Turning shuffle on fills the shuffle table with the album's other song, City Lights,
        // while Morning Rain plays.
        click(R.id.textViewPlayerShuffle);
        assertEquals(string(R.string.start_shuffle_on), text(R.id.textViewPlayerShuffle));
        await(() -> queueTable("SONGS_QUEUE_SHUFFLE_TABLE").equals(List.of("City Lights")));

        click(R.id.textViewPlayerQueue);
        await(() -> slideMenuOpen());
        assertEquals(List.of("City Lights"), slideMenuQueue());
        // Picking from the queue plays that song, closes the drawer and leaves the queue empty.
        tapQueueRow("City Lights");
        await(() -> playing("City Lights") && text(R.id.textViewPlayerSongName).equals("City Lights"));
        assertFalse(slideMenuOpen());
        assertEquals(List.of(), slideMenuQueue());

        click(R.id.textViewPlayerShuffle);
        assertEquals(string(R.string.start_shuffle_off), text(R.id.textViewPlayerShuffle));
        // With shuffle off again the ordinary queue is empty too, City Lights having already been
        // played.
        assertEquals(List.of(), queueTable("QUEUE_SONG"));
    }

    /** The small notification's pause control pauses. */
    @Test
    public void theNotificationControlsAndAMediaButtonDriveTheService() throws Exception {
        launch();
        playFromAlbum("Morning Rain");

        // contentView is the small notification and bigContentView the expanded one; both carry
        // the play toggle under the same id.
        tapNotification(notification().contentView, R.id.playSongImageView);
        await(() -> !player().isPlaying() && MusicService.IS_PAUSED);
        tapNotification(notification().bigContentView, R.id.playSongImageView);
        await(() -> playing("Morning Rain"));
        tapNotification(notification().bigContentView, R.id.nextSongImageView);
        await(() -> playing("City Lights") && text(R.id.textViewMiniPlayerSongName).equals("City Lights"));
        // The small view's title follows the song change made from the expanded view.
        assertEquals("City Lights", shownText(notification().contentView, R.id.songNameTextView));

        // Each press goes out as a key-down and key-up broadcast, handled by the app's
        // media-button receiver.
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        await(() -> !player().isPlaying() && MusicService.IS_PAUSED);
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        await(() -> playing("City Lights"));
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        await(() -> playing("Morning Rain") && text(R.id.textViewMiniPlayerSongName).equals("Morning Rain"));
        // The song left by going back is next again.
        await(() -> queueTable("QUEUE_SONG").indexOf("City Lights") == 0);

        // Paused, the small view offers play, next and close; close stops the service.
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        await(() -> MusicService.IS_PAUSED);
        // Kept before the tap because the final check needs this instance after the service has
        // stopped itself.
        MusicService service = MusicService.getInstance();
        tapNotification(notification().contentView, R.id.nextSongImageView);
        // Passes only once the service called stopSelf and the singleton's player is cleared.
        await(() -> shadowOf(service).isStoppedBySelf() && player() == null);
    }

    /** After the WebSocket's reply the suggestions are queued once. */
    @Test
    public void atTheEndOfTheQueueSuggestedSongsAreQueuedOnceAndPlay() throws Exception {
        launch();
        playFromAlbum("City Lights");
        // City Lights is the album's last song, so nothing is queued after it.
        assertEquals(List.of(), queueTable("QUEUE_SONG"));

        // Ending the last song triggers the recommendation fetch; the first suggestion plays
        // marked as recommended and the rest are queued.
        endSong(player());
        await(() -> playing("Morning Rain") && text(R.id.textViewMiniPlayerSongName).equals("Morning Rain"));
        assertEquals("Fetching Recommendations. Please wait", ShadowToast.getTextOfLatestToast());
        assertTrue(MusicService.getInstance().getPlayingSong().isRecommended());
        click(R.id.textViewMiniPlayerQueue);
        await(() -> slideMenuQueue().equals(List.of("Stone Bridge", "High Water")));
        // A second copy would come from the HTTP fetch that followed the socket's close.
        assertFalse(AppHost.waitFor(() -> queueTable("QUEUE_SONG").size() != 2 || !playing("Morning Rain"), 3000));
        assertEquals(List.of("Stone Bridge", "High Water"), slideMenuQueue());
    }

    /** After three songs the cached audio ad plays before the fourth song. */
    @Test
    public void aFreeUserHearsTheCachedAudioAdBeforeTheFourthSong() throws Exception {
        launch();
        File adFile = Utils.file(app, "ads", "ad-tea");
        // Launch caches both ad files; playing before they are written would leave no ad to play.
        await(() -> adFile.length() > 0 && Utils.file(app, "ads", "ad-radio").length() > 0);
        playFromAlbum("City Lights");
        endSong(player());
        await(() -> playing("Morning Rain"));
        endSong(player());
        await(() -> playing("Stone Bridge"));
        // Three songs have now ended, so High Water becomes the playing song but waits behind the
        // ad.
        endSong(player());

        // The ad runs on its own player, playerAudioAds, separate from the song player.
        await(() -> MusicService.getInstance().playerAudioAds != null && MusicService.getInstance().playerAudioAds.isPlaying()
                && "High Water".equals(MusicService.getInstance().getPlayingSong().songName) && !MusicService.IS_SONG_LOADING);
        MusicService service = MusicService.getInstance();
        assertTrue(service.isAdPlaying);
        // Comparing data sources shows the ad is read from the cached file, not streamed.
        assertEquals("the ad plays from " + adFile, DataSource.toDataSource(adFile.getAbsolutePath()), shadowOf(service.playerAudioAds).getDataSource());
        assertFalse("the song waits for the ad", player().isPlaying());
        // While the ad plays the mini player shows the advertisement label, with the ad's name
        // where the artist goes.
        await(() -> text(R.id.textViewMiniPlayerSongName).equals(string(R.string.start_advertisement))
                && text(R.id.textViewMiniPlayerArtistName).equals("Morning Tea"));
        assertEquals("Morning Tea", shownText(notification().contentView, R.id.songNameTextView));

        // Ending the ad player resumes the waiting song and clears the ad flag.
        endSong(service.playerAudioAds);
        await(() -> playing("High Water") && !service.isAdPlaying && text(R.id.textViewMiniPlayerSongName).equals("High Water"));
    }

    /** Past the grace period a free user can't skip, shuffle or pick single tracks. */
    @Test
    public void pastTheGracePeriodSkipsAndShuffleAreStopped() throws Exception {
        // Set before launch so the skip-limit fetch at start already treats the guest as ten days
        // old.
        AppHost.server.setGuestAge(Duration.ofDays(10));
        launch();
        assertFalse(Utils.isSkipLimitsGracePeriodAvailable(app));
        openAlbum();
        // A single track is refused with the premium-only dialog, while play-all below still
        // starts playback.
        tap("Morning Rain");
        assertDialogShows(string(R.string.isPremiumFeatureOnly));
        click(R.id.imageViewShuffleAll);
        assertDialogShows("SHUFFLE PLAYLIST");
        click(R.id.imageViewPlayAll);
        await(() -> playing("Morning Rain"));

        click(R.id.layoutMiniPlayer);
        await(() -> visible(R.id.imageViewPlayerNext));
        click(R.id.imageViewPlayerNext);
        // Next in the full player shows the skip dialog, and the shuffle toggle is refused and
        // stays off.
        assertDialogShows("SKIP A SONG");
        click(R.id.textViewPlayerShuffle);
        assertDialogShows("SHUFFLE PLAYLIST");
        assertEquals(string(R.string.start_shuffle_off), text(R.id.textViewPlayerShuffle));

        View next = applied(notification().bigContentView).findViewById(R.id.nextSongImageView);
        // In the notification the next control gets no click handler at all.
        assertFalse("next is disabled in the notification", next.hasOnClickListeners());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        // The media NEXT key is ignored too: Morning Rain is still playing after 2 s.
        assertFalse(AppHost.waitFor(() -> !playing("Morning Rain"), 2000));
        assertEquals("Morning Rain", text(R.id.textViewPlayerSongName));
    }

    // ---------------------------------------------------------------------------------------------

    private void launch() throws Exception {
        main = AppHost.launchToMain();
        // Every data source reports SONG_MS duration and no preparation delay, so songs are ready
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        // Home is up once the skip limits that the start fetches are stored.
        await(() -> find(main, "Featured") != null && Prefs.getInt(app, "SKIP_LIMITS_GRACE_DAYS", 0) != 0);
    }

    /**
     * Goes through Browse to the album and waits until its tracks are listed.
     */
    private void openAlbum() {
        click(R.id.textViewBrowse);
        await(() -> find(main, "First Light") != null);
        tap("First Light");
        await(() -> find(main, "City Lights") != null);
    }

    private void playFromAlbum(String song) {
        openAlbum();
        tap(song);
        // Waits until the service plays the song, the mini player is shown and its title matches.
        await(() -> playing(song) && visible(R.id.layoutMiniPlayer) && text(R.id.textViewMiniPlayerSongName).equals(song));
    }

    /**
     * Null once the service has stopped and released the player, as the notification test checks.
     */
    private static MediaPlayer player() {
        return PatariSingleton.getInstance().mediaPlayer;
    }

    /**
     * Null-safe at each step; a song still loading does not count as playing.
     */
    private static boolean playing(String songName) {
        MusicService service = MusicService.getInstance();
        return service != null && service.getPlayingSong() != null && songName.equals(service.getPlayingSong().songName)
                && player() != null && player().isPlaying() && !MusicService.IS_SONG_LOADING;
    }

    /** The song (or ad) has played to its end. */
    private static void endSong(MediaPlayer mediaPlayer) {
        shadowOf(mediaPlayer).invokeCompletionListener();
        AppHost.idle();
    }

    /**
     * Song names of a queue table, read in the order QueueTableDataManager returns them.
     */
    private static List<String> queueTable(String table) {
        List<String> names = new ArrayList<>();
        for (Song song : QueueTableDataManager.getInstance().getSongsListFromQueue(true, table)) {
            names.add(song.songName);
        }
        return names;
    }

    private boolean slideMenuOpen() {
        return main.<DrawerLayout>findViewById(R.id.drawerLayout).isDrawerOpen(Gravity.START);
    }

    /**
     * Reads the adapter rather than the visible rows, so rows scrolled out of view are counted
     * too.
     */
    private List<String> slideMenuQueue() {
        ListView list = main.findViewById(R.id.listViewQueue);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Song) list.getAdapter().getItem(i)).songName);
        }
        return names;
    }

    private void tapQueueRow(String songName) {
        ListView list = main.findViewById(R.id.listViewQueue);
        int position = slideMenuQueue().indexOf(songName);
        // Child views are indexed from the first visible row; a row not laid out yet is built from
        // the adapter instead.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        assertTrue(list.performItemClick(row, position, position));
        AppHost.idle();
    }

    private Notification notification() {
        // Fails the test at once if the service has posted no notification under this id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(150);
        assertNotNull("the player's notification", notification);
        return notification;
    }

    /** The notification's views as the status bar shows them. */
    private View applied(RemoteViews views) {
        // Applying inflates the RemoteViews into real views with their pending-intent click
        // handlers attached, so performClick fires them.
        return views.apply(app, new FrameLayout(app));
    }

    private void tapNotification(RemoteViews views, int id) {
        View button = applied(views).findViewById(id);
        // Asserted first because clicking a view without a listener would do nothing and the await
        // would just time out.
        assertTrue(button.hasOnClickListeners());
        button.performClick();
        AppHost.idle();
    }

    private String shownText(RemoteViews views, int id) {
        return ((TextView) applied(views).findViewById(id)).getText().toString();
    }

    private void pressMediaButton(int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Aimed at the app's own package so its media-button receiver gets the key.
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        AppHost.idle();
    }

    /** A finger put down on the seek bar at that share of its width and lifted. */
    private static void drag(SeekBar seekBar, float share) {
        // The touch is mapped inside the padded track: with width 1000 and padding 16 on each
        // side, 0.5 gives 16 + 0.5 × 968 = 500.
        float x = seekBar.getPaddingLeft() + share * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        float y = seekBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the press at the same point, which the seek bar handles as a
        // tap.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    private void assertDialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing and contain the text; it is dismissed so the next
        // check sees a newer dialog.
        assertTrue(dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null);
        dialog.dismiss();
        AppHost.idle();
    }

    private String string(int id) {
        return app.getString(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        View view = main.findViewById(id);
        return view != null && view.isShown();
    }

    private void click(int id) {
        assertTrue(main.findViewById(id).performClick());
        AppHost.idle();
    }

    private void tap(String text) {
        View view = find(main, text);
        assertNotNull(text, view);
        // The text itself is often inside a row; the nearest ancestor with a click listener gets
        // the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Returns null when the text is absent, which the awaits use as not yet shown.
        return AppHost.findText(view, text);
    }
}
