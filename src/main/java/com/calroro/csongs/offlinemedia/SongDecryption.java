/*
 * Builds a playable copy of a downloaded song and starts playback while decoding is still going
 * on. The background step reads the song's manifest from songsManifest and turns its
 * comma-separated numbers into absolute byte offsets. It copies the encoded file from songs to a
 * fixed file name under purchases, then XORs four bytes in place at each offset in that copy. Once
 * more than 5% of the offsets are done, it asks MusicService to play the copy, and on later
 * offsets it may seek and resume a paused player. Work stops whenever MusicService's current song
 * no longer has this song's ID.
 */
package com.calroro.csongs.offlinemedia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.PlayerFragment;
import com.calroro.csongs.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The arguments passed to execute are never read; the song comes from the constructor, and the
 * String result is the decoded copy's path or null.
 */
public class SongDecryption extends
        AsyncTask<Song, Song, String> {

    private Context context;
    private Song song;
    /**
     * Static, so it is shared by every instance: reset to 0 at the start, updated to the percent
     * of offsets decoded, and set to 100 after the loop. It is compared with
     * PlayerFragment.seekbarPercentage to decide when a paused player may resume.
     */
    public static int percentage = 0;

    public SongDecryption(Context context, Song song) {
        this.context = context;
        this.song = song;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Tells TAG_LOADING receivers that loading has begun; status false follows when playback
        // starts during decoding and again when the task ends.
        context.sendBroadcast(new Intent("TAG_LOADING").putExtra("status", true));
        context.sendBroadcast(new Intent("TAG_LOADING").putExtra("status", true));
    }

    @Override
    protected String doInBackground(Song... params) {
        return getEncryptedSongPath();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        context.sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
        context.sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));

        // A null result from the current song means the offsets, copy or decode did not finish, so
        // loading is shown again and startPlayingSong is called with a null path at position 0.
        if (MusicService.getInstance() != null) {
            if (MusicService.getInstance().currentPlayingSong != null) {
                if (MusicService.getInstance().currentPlayingSong.getSongID()
                        .equalsIgnoreCase(song.getSongID())) {
                    if (result == null) {

                        context.sendBroadcast(new Intent("TAG_LOADING").putExtra("status", true));
                        context.sendBroadcast(new Intent("TAG_LOADING").putExtra("status", true));

                        MusicService.getInstance().startPlayingSong(song,
                                null, 0);
                    }
                }
            }
        }
    }

    /**
     * Offsets are read before copying, so a bad or unreadable manifest returns null without
     * writing the copy.
     */
    public String getEncryptedSongPath() {
        percentage = 0;
        String decryptedPath = context.getExternalFilesDir("purchases")
                + File.separator + "Morwen";
        ArrayList<Integer> ofPointers = getOffsetPointers();
        if (ofPointers == null) {
            return null;
        } else {
            boolean isCopied = copyFile(decryptedPath);
            if (isCopied) {
                return decodeFile(decryptedPath, ofPointers);
            } else {
                return null;
            }
        }

    }

    /**
     * Copies in 1 KB chunks and checks before each write that this song is still current. It
     * returns false as soon as another song takes over, or on any exception, which also covers a
     * missing service instance or current song.
     */
    private boolean copyFile(String newFilePath) {
        try (InputStream in = new FileInputStream(Utils.file(context, "songs", song.getSongID()));
             OutputStream out = new FileOutputStream(newFilePath)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {

                // stop copying once another song has started playing
                if (!MusicService.getInstance().currentPlayingSong
                        .getSongID().equalsIgnoreCase(song.getSongID())) {
                    return false;
                }

                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private String decodeFile(String fileName,
                              ArrayList<Integer> ofPointers) {
        boolean isStarted = false;
        // Opened in rw mode because the copy is decoded in place: each four-byte group is read and
        // then overwritten at the same offset.
        try (RandomAccessFile filso = new RandomAccessFile(fileName, "rw")) {
            byte[] bs = new byte[4];
            int filesize = ofPointers.size();
            // playback starts once 5% of the offsets have been decoded
            int percentageLimit = (int) ((double) filesize * 0.05);
            int caount = 0;
            for (Integer ofpointer : ofPointers) {
                // Cancellation breaks to the post-loop steps, so percentage still becomes 100 and
                // the path can still be returned.
                if (isCancelled()){
                    break;
                }
                caount++;
                if (!isStarted) {
                    if (caount > percentageLimit) {

                        context.sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));
                        context.sendBroadcast(new Intent("TAG_LOADING").putExtra("status", false));

                        try {
                            if (MusicService.getInstance() != null) {
                                if (MusicService.SERVICE_IS_RUNNING) {
                                    MusicService
                                            .getInstance()
                                            .startPlayingSong(
                                                    song,
                                                    context.getExternalFilesDir(
                                                            "purchases")
                                                            + File.separator
                                                            + "Morwen", 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        isStarted = true;
                    }
                } else {
                    // After playback has started, each iteration checks whether the player is
                    // paused and decoding has passed the seek bar's percentage; if so it seeks to
                    // the saved position and resumes.
                    if (PlayerFragment.IS_PAUSED) {
                        if (percentage > PlayerFragment.seekbarPercentage) {
                            if (MusicService.getInstance() != null) {
                                if (MusicService.SERVICE_IS_RUNNING) {
                                    // seek to the saved position
                                    PatariSingleton.getInstance().mediaPlayer
                                            .seekTo(PlayerFragment.songSeekPostion);
                                    // then will go resume state
                                    MusicService.getInstance()
                                            .resumeCurrentSong(PatariSingleton
                                                    .getInstance().mediaPlayer);
                                }
                            }
                        }
                    }
                }
                // The read moves the file pointer forward by four bytes, so the second seek
                // returns to the same offset before the decoded bytes are written back.
                filso.seek(ofpointer.intValue());
                filso.read(bs, 0, 4);
                filso.seek(ofpointer.intValue());
                filso.write(decodeBytes(bs), 0, 4);
                // Example: the 3rd of 200 offsets gives 1.5, which is truncated to 1.
                percentage = getPercentage(caount, ofPointers.size());

                // stop decoding once this song is no longer the one playing
                if (MusicService.getInstance() == null
                        || MusicService.getInstance().currentPlayingSong == null
                        || !MusicService.getInstance().currentPlayingSong
                        .getSongID()
                        .equalsIgnoreCase(song.getSongID())) {
                    // Returning null here does not trigger a restart, because onPostExecute only
                    // acts when the current song still has this song's ID.
                    return null;
                }
            } // end for

            percentage = 100;


            // When the device name contains the checked vendor string, the player is stopped and
            // restarted on the fully decoded copy at its current position.
            if (AnalyticsLogEvents.getDeviceName().toLowerCase().contains("huawei")) {
                int songSeedkPosition = PatariSingleton.getInstance().mediaPlayer.getCurrentPosition();
                MusicService.getInstance().stopMusicPlayer();
                MusicService.getInstance().startPlayingSong(song, context.getExternalFilesDir("purchases") + File.separator + "Morwen", songSeedkPosition);
            }


            // A final chance to resume a paused player, now that percentage is 100.
            if (PlayerFragment.IS_PAUSED) {
                if (percentage > PlayerFragment.seekbarPercentage) {
                    if (MusicService.getInstance() != null) {
                        if (MusicService.SERVICE_IS_RUNNING) {
                            // seek to the saved position
                            PatariSingleton
                                    .getInstance().mediaPlayer
                                    .seekTo(PlayerFragment.songSeekPostion);
                            // then will go resume state
                            MusicService
                                    .getInstance()
                                    .resumeCurrentSong(PatariSingleton
                                            .getInstance().mediaPlayer);
                        }
                    }
                }
            }

            filso.close();
            // The path is returned only when the service instance exists and is marked running; in
            // every other case the result is null.
            if (MusicService.getInstance() != null) {
                if (MusicService.SERVICE_IS_RUNNING) {
                    return new File(context.getExternalFilesDir("purchases")
                            + File.separator + "Morwen").getPath();
                }
            } else {
                return null;
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses float division and truncates. Example: 1 of 3 gives 33.
     */
    private int getPercentage(int anInt, int anInt2) {

        return (int) (((float) anInt / (float) anInt2) * 100);

    }

    // method for decoding bytes for encoded file
    private byte[] decodeBytes(byte[] bs) {
        // Each of the four bytes is XORed with 42 (42 & 255 is still 42); XOR with the same value
        // is its own inverse, so applying it twice gives back the input.
        byte[] decodedBytes = new byte[4];
        decodedBytes[0] = (byte) (bs[0] ^ (42 & 255));

        decodedBytes[1] = (byte) (bs[1] ^ (42 & 255));

        decodedBytes[2] = (byte) (bs[2] ^ (42 & 255));

        decodedBytes[3] = (byte) (bs[3] ^ (42 & 255));
        return decodedBytes;
    }

    // method for reading all offset pointers from the list of encrypted file
    private ArrayList<Integer> getOffsetPointers() {
        // The manifest lines are joined with the system line separator, and the whole text is
        // later split on commas.
        StringBuilder text = new StringBuilder();
        BufferedReader breaden = null;
        try {
            FileInputStream fiss = new FileInputStream(Utils
                    .file(context, "songsManifest",
                            song.getSongID()));
            breaden = new BufferedReader(new InputStreamReader(fiss));

            String lines = breaden.readLine();
            while (lines != null) {

                text.append(lines).append(System.lineSeparator());
                lines = breaden.readLine();

            }

        } catch (Exception e) {
            e.printStackTrace();
            // On a read failure the reader is closed here and again in finally, and null is
            // returned so no copy is made.
            if (breaden != null) // close the breaden
            {
                try {
                    breaden.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null; // exit the method now
        } finally {
            if (breaden != null) // close the breaden
            {
                try {
                    breaden.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // putting our offsets into our array list
        String[] temps = text.toString().split(",");
        // The first value is an absolute offset and each later value is added to the running
        // total. Example: 100,4,8 gives offsets 100, 104 and 112.
        int currentByterPointer = -1;
        ArrayList<Integer> arrayList = new ArrayList<>();
        try {
            for (String temp : temps) {
                // give up once another song has started playing
                if (!MusicService.getInstance().currentPlayingSong
                        .getSongID().equalsIgnoreCase(song.getSongID())) {
                    return null;
                }

                if (currentByterPointer == -1) {
                    // Only later values are trimmed, so whitespace around the first value makes
                    // parseInt fail and the method returns null.
                    currentByterPointer = Integer.parseInt(temp);
                } else {
                    currentByterPointer += Integer.parseInt(temp.trim());
                }
                arrayList.add(currentByterPointer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return arrayList;
    }
}
