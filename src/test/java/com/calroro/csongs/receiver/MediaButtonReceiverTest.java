/*
 * Feeds ACTION_MEDIA_BUTTON intents straight into MediaButtonReceiver.onReceive and inspects the
 * service start it asks for, as captured by Robolectric's shadow application. A saved playing song
 * under KEY_PLAYING_SONG decides whether a key-down starts anything; a key release starts nothing.
 */
package com.calroro.csongs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Media buttons become MusicService commands that onStartCommand understands, marked as coming
 * from a media button. The service is not running in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class MediaButtonReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the intent a system media button delivers, carrying one key action.
     */
    private void press(int keyCode, int action) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        new MediaButtonReceiver().onReceive(app, intent);
    }

    @Test
    public void playPauseWithTheServiceStoppedPlaysTheLastSong() {
        // A saved song with only its id is enough for the receiver to rebuild a Song.
        Prefs.saveString(app, "KEY_PLAYING_SONG", "{\"songID\":\"s1\"}");

        // The headset hook key counts as play/pause.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals("Already_Added", started.getStringExtra("Play"));
        assertEquals("s1", ((Song) started.getSerializableExtra("Song")).getSongID());
        // The notification key is absent, leaving the media-button flag as the marker of where the
        // command came from.
        assertFalse(started.hasExtra("EXTRA_NOTIFICATION_KEY"));
        assertTrue(started.getBooleanExtra(MusicService.FROM_MEDIA_BUTTON, false));
    }

    @Test
    public void playPauseWithNothingSavedStartsNothing() {
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);

        // With nothing saved under KEY_PLAYING_SONG no service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aKeyReleaseStartsNothing() {
        // A release alone, even of next, starts no service.
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP);

        assertNull(shadowOf(app).getNextStartedService());
    }
}
