/*
 * Sends one app event to three analytics back ends with a shared set of properties. sendAnalytics
 * first copies each non-empty string and the identifiers of each non-null entity into a
 * JSONObject. It sends that object to Amplitude and then to the Mixpanel instance held by
 * PatariApplication. Finally it rebuilds the same keys as String values in a Bundle for Firebase
 * Analytics. Each back-end call sits in its own try block, so a failure in one still lets the
 * later ones run.
 */
package com.calroro.csongs.analytics;

import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.entity.AdData;
import com.calroro.csongs.entity.BrowseSection;
import com.calroro.csongs.entity.BrowseTile;
import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.HomeTiles;
import com.calroro.csongs.entity.Song;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAmplitude {

    /**
     * Pass null or empty for any field that does not apply. locatorName and targetEvent must be
     * non-null, because isEmpty is called on them directly. The resulting NullPointerException is
     * not a JSONException, so it escapes the method and no event is sent at all.
     */
    public static void sendAnalytics(Context ctx,
                                     String eventName,
                                     String locatorName,
                                     String targetEvent,
                                     String artistName,
                                     String albumName,
                                     String playlist, String progress,
                                     String browseSlug,
                                     String searchTerm,
                                     Song song, AdData adData,
                                     HomeTiles homeTiles,
                                     HomeItem homeItem,
                                     BrowseSection browseSection,
                                     BrowseTile browseTile) {

    JSONObject properties = new JSONObject();

    try {
        if (!locatorName.isEmpty())
            properties.put("locatorName", locatorName);
        if (!targetEvent.isEmpty())
            properties.put("targetEvent", targetEvent);
        if (artistName != null && !artistName.isEmpty())
            properties.put("artist", artistName);
        if (albumName != null && !albumName.isEmpty())
            properties.put("album", albumName);
        if (playlist != null && !playlist.isEmpty())
            properties.put("playlist", playlist);
        // Later puts replace earlier ones under the same key: with albumName "Live" and a song,
        // "album" ends up holding song.albumID rather than "Live", and "artist" likewise holds
        // song.artistID.
        if (song != null) {
            properties.put("album", song.albumID);
            properties.put("artist", song.artistID);
            properties.put("song", song.songID);
        }
        if (adData != null) {
            properties.put("adId", adData.get_id());
        }

        if (progress != null && !progress.isEmpty())
            properties.put("progress", progress);
        if (browseSlug != null && !browseSlug.isEmpty())
            properties.put("browseSlug", browseSlug);
        if (searchTerm != null && !searchTerm.isEmpty())
            properties.put("searchTerm", searchTerm);
        if (homeTiles != null) {
            properties.put("tileType", homeTiles.getType());
            properties.put("tileIndex", homeTiles.getItemIndex());
            properties.put("tileId", homeTiles.get_id());
        }
        if (homeItem != null) {
            properties.put("sectionId", homeItem.get_id());
            properties.put("sectionIndex", homeItem.getSectionIndex());
        }
        // browseTile reuses the tileType, tileIndex and tileId keys of homeTiles, and
        // browseSection reuses the section keys of homeItem, so when both of a pair are given the
        // browse values win.
        if (browseTile != null) {
            properties.put("tileType", browseTile.getType());
            properties.put("tileIndex", browseTile.getItemIndex());
            properties.put("tileId", browseTile.get_id());   }
        if (browseSection != null) {
            properties.put("sectionId", browseSection.get_id());
            properties.put("sectionIndex", browseSection.getSectionIndex());
        }
    } catch (JSONException e) {
        // A failed put skips the remaining puts, but the events below are still sent with whatever
        // properties were added before it.
        e.printStackTrace();
    }
    // Amplitude and Mixpanel receive the same JSONObject instance, so they see identical property
    // sets.
    try {
        Amplitude.getInstance().logEvent(eventName, properties);
    } catch (Exception e) {
        e.printStackTrace();
    }
    try {
        PatariApplication.mixpanel.track(eventName, properties);
    } catch (Exception e) {
        e.printStackTrace();
    }

    // Firebase takes a Bundle rather than JSON, so the properties are rebuilt here with the same
    // keys, skip rules and overwrite order as above.
    try {
        Bundle params = new Bundle();
        if (!locatorName.isEmpty())
            params.putString("locatorName", locatorName);
        if (!targetEvent.isEmpty())
            params.putString("targetEvent", targetEvent);
        if (artistName != null && !artistName.isEmpty())
            params.putString("artist", artistName);
        if (albumName != null && !albumName.isEmpty())
            params.putString("album", albumName);
        if (playlist != null && !playlist.isEmpty())
            params.putString("playlist", playlist);
        if (song != null) {
            params.putString("album", song.albumID);
            params.putString("artist", song.artistID);
            params.putString("song", song.songID);
        }
        if (adData != null) {
            params.putString("adId", adData.get_id());
        }

        if (progress != null && !progress.isEmpty())
            params.putString("progress", progress);
        if (browseSlug != null && !browseSlug.isEmpty())
            params.putString("browseSlug", browseSlug);
        if (searchTerm != null && !searchTerm.isEmpty())
            params.putString("searchTerm", searchTerm);
        if (homeTiles != null) {
            // Non-String values become text by concatenation with an empty string; for example, a
            // tile index of 3 becomes "3", and a null value becomes "null".
            params.putString("tileType", homeTiles.getType() + "");
            params.putString("tileIndex", homeTiles.getItemIndex() + "");
            params.putString("tileId", homeTiles.get_id() + "");
        }
        if (homeItem != null) {
            params.putString("sectionId", homeItem.get_id());
            params.putString("sectionIndex", homeItem.getSectionIndex() + "");
        }
        if (browseTile != null) {
            params.putString("tileType", browseTile.getType() + "");
            // Passed without the empty-string concatenation, so BrowseTile.getItemIndex must
            // already return a String for putString to accept it.
            params.putString("tileIndex", browseTile.getItemIndex());
            params.putString("tileId", browseTile.get_id());   }
        if (browseSection != null) {
            params.putString("sectionId", browseSection.get_id());
            params.putString("sectionIndex", browseSection.getSectionIndex() + "");
        }
        // This call shares a try block with the Bundle building, so any exception while filling
        // params also skips the Firebase event.
        PatariApplication.firebaseAnalytics.logEvent(eventName, params);
    } catch (Exception e) {
        e.printStackTrace();
    }
    }


}
