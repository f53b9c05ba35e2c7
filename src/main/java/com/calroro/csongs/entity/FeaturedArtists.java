/*
 * Carries a featured artist's id and name, which Gson fills from the JSON keys "_id" and
 * "artistName" into the public fields.
 */
package com.calroro.csongs.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeaturedArtists implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("_id")
    public String _id;

    @SerializedName("artistName")
    public String artistName;
}
