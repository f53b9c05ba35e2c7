/*
 * Sends events to WebEngage, with each method pairing one event name with a map of attributes. The
 * first block of constants names the attribute keys and the second names the events. Each method
 * fetches the analytics object from WebEngage.get() and fills a fresh HashMap with song, playlist,
 * plan or content details. It then calls track with either a fixed event constant or the event
 * string its caller supplies. Several methods leave out an attribute whose string is empty instead
 * of sending a blank value, and no method keeps state between calls.
 */
package com.calroro.csongs.analytics;

import com.calroro.csongs.entity.Song;
import com.webengage.sdk.android.Analytics;
import com.webengage.sdk.android.WebEngage;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsWebEngage {

    /**
     * Map keys for event attributes; PLAN_PROMO and PROMO_CODE are different keys, "Promo Code"
     * and "Promo Code Name".
     */
    public static final String ARTIST_NAME = "Artist Name";
    public static final String ALBUM_NAME = "Album Name";
    public static final String SONG_NAME = "Song Name";
    public static final String PLAYLIST_NAME = "Playlist Name";
    public static final String NO_OF_TRACKS = "No Of Tracks";
    public static final String CREATOR_TAG = "Creator Tag";
    public static final String CREATION_YEAR = "Creation Year";
    public static final String CATEGORY_NAME = "Category Name";
    public static final String SUBSCRIPTION_PROMO_CODE = "Promocode";
    public static final String BANNER_NAME = "Banner Name";
    public static final String KEYWORD = "Keyword";
    public static final String BROWSE_NAME = "Browse Name";
    public static final String PLAN_NAME = "Plan Name";
    public static final String PLAN_DAYS = "No of Days";
    public static final String PLAN_AMOUNT = "Amount";
    public static final String PLAN_PROMO = "Promo Code";
    public static final String CONTENT_ID = "Content Id";
    public static final String CONTENT_NAME = "Content Name";
    public static final String PROMO_CODE = "Promo Code Name";
    public static final String TOTAL_TIME = "Total Time";
    public static final String PLAYED_TIME = "Played Time";

    /**
     * Event names passed to track, either fixed inside a method below or chosen by the caller of a
     * method that takes an event parameter.
     */
    public static final String ADD_TO_FAVOURITE = "Added To favorite";
    public static final String ADD_TO_PLAYLIST = "Added To Playlist";
    public static final String ADD_TO_QUEUE = "Added To Queue";
    public static final String NEW_PLAYLIST_CREATED = "New Playlist Created";
    public static final String USER_PLAYLIST_VIEWED = "User Playlist Viewed";
    public static final String CURATED_PLAYLIST_VIEWED = "Curated Playlist Viewed";
    public static final String BANNER_CLICKED = "Banner Clicked";
    public static final String SEARCH = "Search";
    public static final String BROWSE = "Browse";
    public static final String SUBSCRIPTION_PLAN_PURCHASED = "Subscription plan purchased";
    public static final String SUBSCRIPTION_PLAN_SELECTED = "Subscription Plan Selected";
    public static final String PREMIUM = "Get Patari Premium";
    public static final String CONTENT_PLAYING = "Content Playing";
    public static final String CONTENT_PLAYED_25 = "Content Played 25%";
    public static final String CONTENT_PLAYED_50 = "Content Played 50%";
    public static final String CONTENT_PLAYED_75 = "Content Played 75%";
    public static final String CONTENT_COMPLETED = "Content Completed";
    public static final String CONTENT_PAUSED = "Content Paused";
    public static final String CONTENT_SHARE = "Saved Shared";
    public static final String CONTENT_SAVED = "Saved Offline";
    public static final String CATEGORY_VIEW = "Category View";

    /**
     * Every string parameter must be non-null because isEmpty is called on it directly; empty ones
     * are left out of the attributes, and event is tracked as given.
     */
    public static void sendAnalyticsUserPlaylistViewed(String event,
                                                       String playlistName,
                                                       String noOfTracks,
                                                       String creationYear,
                                                       String creatorTag) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        if (!playlistName.isEmpty())
            eventAttributes.put(PLAYLIST_NAME, playlistName);
        if (!noOfTracks.isEmpty())
            eventAttributes.put(NO_OF_TRACKS, noOfTracks);
        if (!creationYear.isEmpty())
            eventAttributes.put(CREATION_YEAR, creationYear);
        // creatorTag is recorded under the ARTIST_NAME key, not CREATOR_TAG.
        if (!creatorTag.isEmpty())
            eventAttributes.put(ARTIST_NAME, creatorTag);
// send event
        analytics.track(event, eventAttributes);
    }

    /**
     * song and playlistName must be non-null, since the song's getters and playlistName.isEmpty
     * are called without a check.
     */
    public static void sendAnalyticsAddToQueue(Song song, String playlistName) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(SONG_NAME, song.getSongName());
        eventAttributes.put(ARTIST_NAME, song.getArtistName());
        eventAttributes.put(ALBUM_NAME, song.getAlbumName());
        // One song is added per call, so the track count is always the string "1".
        eventAttributes.put(NO_OF_TRACKS, "1");
        if (!playlistName.isEmpty())
            eventAttributes.put(PLAYLIST_NAME, playlistName);
        // send event
        analytics.track(ADD_TO_QUEUE, eventAttributes);
    }

    /**
     * Sends the same attributes as sendAnalyticsAddToQueue under the ADD_TO_PLAYLIST event, with
     * the same non-null rules.
     */
    public static void sendAnalyticsAddToPlaylist(Song song, String playlistName) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(SONG_NAME, song.getSongName());
        eventAttributes.put(ARTIST_NAME, song.getArtistName());
        eventAttributes.put(ALBUM_NAME, song.getAlbumName());
        eventAttributes.put(NO_OF_TRACKS, "1");
        if (!playlistName.isEmpty())
            eventAttributes.put(PLAYLIST_NAME, playlistName);
// send event
        analytics.track(ADD_TO_PLAYLIST, eventAttributes);
    }

    /**
     * The name is stored as given, with no empty check, so an empty or null name still becomes the
     * attribute value.
     */
    public static void sendAnalyticsNewPlaylistCreated(String playlistName) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(PLAYLIST_NAME, playlistName);
// send event
        analytics.track(NEW_PLAYLIST_CREATED, eventAttributes);
    }

    /**
     * song may be null, in which case only PLAYLIST_NAME can be sent; add_to_fav must be non-null
     * and is stored under PLAYLIST_NAME when non-empty.
     */
    public static void sendAnalyticsFavourite(Song song, String add_to_fav) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        if (song != null) {
            eventAttributes.put(SONG_NAME, song.getSongName());
            eventAttributes.put(ARTIST_NAME, song.getArtistName());
            eventAttributes.put(ALBUM_NAME, song.getAlbumName());
            eventAttributes.put(NO_OF_TRACKS, "1");
        }
        if (!add_to_fav.isEmpty())
            eventAttributes.put(PLAYLIST_NAME, add_to_fav);
        // send event
        analytics.track(ADD_TO_FAVOURITE, eventAttributes);
    }

    /**
     * bannerName is put unchecked, and HashMap allows a null value, so a null name is placed in
     * the map as is.
     */
    public static void sendAnalyticsBanner(String bannerName) {

        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(BANNER_NAME, bannerName);

        // send event
        analytics.track(BANNER_CLICKED, eventAttributes);

    }

    public static void sendAnalyticsSearch(String query) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(KEYWORD, query);

        // send event
        analytics.track(SEARCH, eventAttributes);
    }

    /**
     * category and title map to CATEGORY_NAME and BROWSE_NAME, and neither is checked for empty.
     */
    public static void sendAnalyticsBrowse(String category, String title) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(CATEGORY_NAME, category);
        eventAttributes.put(BROWSE_NAME, title);

        // send event
        analytics.track(BROWSE, eventAttributes);
    }

    /**
     * Tracks PREMIUM with an empty attribute map rather than null.
     */
    public static void sendAnalyticsPremium() {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();

        // send event
        analytics.track(PREMIUM, eventAttributes);
    }

    public static void sendAnalyticsSubscriptionPlanSelected(String name) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(PLAN_NAME, name);
        // send event
        analytics.track(SUBSCRIPTION_PLAN_SELECTED, eventAttributes);
    }

    /**
     * name, days and amount are always sent as given; promoCode must be non-null and is dropped
     * when empty, so a plan bought with promoCode "" carries three attributes.
     */
    public static void sendAnalyticsSubscriptionPlanPurchased(String name, String days, String amount, String promoCode) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(PLAN_NAME, name);
        eventAttributes.put(PLAN_DAYS, days);
        eventAttributes.put(PLAN_AMOUNT, amount);
        if (!promoCode.isEmpty())
            eventAttributes.put(PLAN_PROMO, promoCode);

        // send event
        analytics.track(SUBSCRIPTION_PLAN_PURCHASED, eventAttributes);
    }

    /**
     * Uses SUBSCRIPTION_PROMO_CODE, declared among the attribute keys, as the event name, with the
     * code stored under PROMO_CODE.
     */
    public static void sendAnalyticsSubscriptionPromoCode(String promocode) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        eventAttributes.put(PROMO_CODE, promocode);

        // send event
        analytics.track(SUBSCRIPTION_PROMO_CODE, eventAttributes);
    }

    /**
     * event comes from the caller, so one attribute layout serves each playback event it passes.
     * With a null song only the two time attributes are sent, and both are strings taken as given,
     * never parsed or compared.
     */
    public static void sendAnalyticsStreaming(String event, Song song, String totalDuration, String currentPos) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        if (song != null) {
            eventAttributes.put(CONTENT_ID, song.getSongID());
            eventAttributes.put(CONTENT_NAME, song.getSongName());
            eventAttributes.put(ALBUM_NAME, song.getAlbumName());
            // The artist name goes under CREATOR_TAG here, not ARTIST_NAME.
            eventAttributes.put(CREATOR_TAG, song.getArtistName());
        }
        eventAttributes.put(TOTAL_TIME, totalDuration);
        eventAttributes.put(PLAYED_TIME, currentPos);
// send event
        analytics.track(event, eventAttributes);
    }

    /**
     * Sends the same content attributes as sendAnalyticsStreaming but without the times; a null
     * song sends event with an empty map.
     */
    public static void sendAnalyticsSaveSong(String event, Song song) {
        Analytics analytics = WebEngage.get().analytics();
        Map<String, Object> eventAttributes = new HashMap<>();
        //event attributes
        if (song != null) {
            eventAttributes.put(CONTENT_ID, song.getSongID());
            eventAttributes.put(CONTENT_NAME, song.getSongName());
            eventAttributes.put(ALBUM_NAME, song.getAlbumName());
            eventAttributes.put(CREATOR_TAG, song.getArtistName());
        }

// send event
        analytics.track(event, eventAttributes);
    }
}
