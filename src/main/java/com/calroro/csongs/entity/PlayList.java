package com.calroro.csongs.entity;

/**
 * A user playlist as listed by getPlaylists. It has the same keys and members as PlayListDetail,
 * which it is.
 */
public class PlayList extends PlayListDetail {
}
