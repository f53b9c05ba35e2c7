package com.calroro.csongs.entity;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class SongTest {

    @Test
    public void playbackPrefersStreamThenSasThenSongPath() {
        Gson gson = new Gson();
        Song streamed = gson.fromJson("{\"stream\":\"http://s/1.mp4\",\"sas\":\"http://a/1.mp4\",\"songPath\":\"p/1.mp3\"}", Song.class);
        Song signed = gson.fromJson("{\"stream\":\"\",\"sas\":\"http://a/1.mp4\",\"songPath\":\"p/1.mp3\"}", Song.class);
        Song plain = gson.fromJson("{\"stream\":\"\",\"sas\":\"\",\"songPath\":\"p/1.mp3\"}", Song.class);
        assertEquals("http://s/1.mp4", streamed.getSongPlaybackUrl());
        assertEquals("http://a/1.mp4", signed.getSongPlaybackUrl());
        assertEquals("https://patarimedia.blob.core.windows.net/patari/p/1.mp3", plain.getSongPlaybackUrl());
    }
}
