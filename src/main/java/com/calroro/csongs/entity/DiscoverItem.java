package com.calroro.csongs.entity;

/**
 * A curated playlist: a PlayListDetail (_id, name, description, thumb, thumbBig, songs) plus the
 * slug of its share link.
 */
public class DiscoverItem extends PlayListDetail {

    private String discoverSlug;

    public String getDiscoverSlug() {
        return discoverSlug;
    }
}
