/*
 * Public data holder for an artist's name, images, description, top songs and albums.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class Artist {
    public String artistID;
    public String artistName;
    public String artistThumbBig;
    public String artistThumb;
    public String artistDescription;
    public ArrayList<Song> topSongs;
    public ArrayList<Album> albums;
    public String _id;

    private String artistSlug;

    /**
     * Turns a null slug into "" and keeps it, so this never returns null.
     */
    public String getArtistSlug() {
        if (artistSlug == null)
            artistSlug = "";
        return artistSlug;
    }

    public void setArtistSlug(String artistSlug) {
        this.artistSlug = artistSlug;
    }
}
