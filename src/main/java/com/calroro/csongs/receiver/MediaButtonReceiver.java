package com.calroro.csongs.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.Gson;

/**
 * Headset and media buttons. Each press is turned into the command MusicService.onStartCommand
 * understands and sent with FROM_MEDIA_BUTTON set, so the service calls completeWakefulIntent once
 * it has handled it. Play/pause follows MusicService.IS_PLAYING. While the service is not running,
 * play/pause and previous start the last played song (as MusicService.playLastPlayingSong does),
 * next starts the service on the next song, and pause and stop do nothing.
 */
public class MediaButtonReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // One command per press: the key's release and its repeats while held are ignored.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return;
        }

        boolean running = MusicService.getInstance() != null;
        Intent service = new Intent(context, MusicService.class);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (!running) {
                    if (!putLastPlayingSong(context, service)) {
                        return;
                    }
                } else if (MusicService.IS_PLAYING) {
                    service.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG");
                } else {
                    service.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PLAY_SONG");
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (!running) {
                    if (!putLastPlayingSong(context, service)) {
                        return;
                    }
                } else {
                    service.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PLAY_SONG");
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (!running) {
                    return;
                }
                service.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_PAUSE_SONG");
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (!running) {
                    return;
                }
                service.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_STOP_SONG");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                service.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_FORWARD_SONG");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (!running) {
                    if (!putLastPlayingSong(context, service)) {
                        return;
                    }
                } else {
                    service.putExtra("EXTRA_NOTIFICATION_KEY", "EXTRA_NOTIFICATION_CONTROL_REWIND_SONG");
                }
                break;
            default:
                return;
        }
        service.putExtra(MusicService.FROM_MEDIA_BUTTON, true);

        // MusicService goes to the foreground in onCreate. From Android O on, a service started
        // from the background must be started as a foreground service, which the wakeful start
        // does not do; the player then keeps the device awake itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            startWakefulService(context, service);
        }
    }

    /**
     * Adds the "play this song" command for the song saved in KEY_PLAYING_SONG. Returns false when
     * no song was saved.
     */
    private boolean putLastPlayingSong(Context context, Intent service) {
        Song song = new Gson().fromJson(Prefs.getString(context, "KEY_PLAYING_SONG", ""), Song.class);
        if (song == null) {
            return false;
        }
        service.putExtra("Play", "Already_Added");
        service.putExtra("Song", song);
        service.putExtra("playSessionID", Utils.getPlaySessionID());
        return true;
    }
}
