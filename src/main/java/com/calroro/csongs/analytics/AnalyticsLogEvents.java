/*
 * Queues analytics events and delivers them one at a time, in order, to three sinks: a Google
 * Analytics event hit, a JSON log message sent over a new WebSocket, and a Facebook app event.
 * analyticsOnline builds an AnalyticsOnline record from its arguments, appends it to the static
 * queue arrayList and, when nothing is in flight, starts a SendAnalytics task for the queue head.
 * That task posts the Google Analytics hit on a background thread, then calls sendAnalytics, which
 * builds the JSON payload, opens the socket and logs the Facebook event. A non-empty socket reply
 * removes the head and starts the next task. A socket error instead hands the head to an HTTP
 * fallback, whose responses drain the rest of the queue without the socket. Within this class the
 * queue and sendPending change only while the class lock is held.
 */
package com.calroro.csongs.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calroro.csongs.entity.AdData;
import com.calroro.csongs.entity.AnalyticsOnline;
import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.HomeTiles;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.networkcalls.WebServices;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics will be send here
 */
public class AnalyticsLogEvents {

  /**
   * Replaced by each call to logEventsOnWebSocket, so it refers only to the latest socket; earlier
   * sockets still deliver their own callbacks through the anonymous class.
   */
  private static WebSocketClient mWebSocketClient;
  /**
   * FIFO queue of events not yet acknowledged, where index 0 is the event being sent. Null means
   * there is no queue: analyticsOnline then creates one, and the socket reply handler sets it back
   * to null when it removes the last event. An exception while queuing also sets it to null, which
   * drops any events waiting behind the head.
   */
  public static ArrayList<AnalyticsOnline> arrayList;
  /**
   * The most recent send task. Its status, together with sendPending, decides whether a new event
   * starts a send or just waits in the queue.
   */
  public static SendAnalytics sendAnalytics;
  /**
   * True from the start of a send until the server replies or the send fails.
   */
  private static boolean sendPending;

  /**
   * Private, so the class is used only through its static members.
   */
  private AnalyticsLogEvents() {

  }

  /**
   * Preconditions: eventType and all text arguments must be non-null, with "" for unused ones,
   * because the send path calls isEmpty or equals on them. albumID, artistId, playlistId and
   * trackDownloadSession are the only ones that may be null. Example: events A and B arrive back
   * to back. A finds the queue null, becomes [A] and is sent at once. B is appended, giving [A,
   * B], and waits because sendPending is true. The reply to A removes it and starts B.
   */
  public synchronized static void analyticsOnline(Context context, String locatorName,
      String eventType, String locatorType, String artistId, String albumID,
      String playlistId, String searchTerm,
      String message, String referral, Song song, String categoryID, HomeItem item, String number,
      String accounKit, String event, String count, String time_taken, String trackLength,
      String trackStreamTime, String trackPlayedPosition, String trackPlayedPercentage,
      String trackBufferTime, String playSession, String trackDownloadSession, String from,
      boolean isPodcast, HomeTiles homeTiles, AdData adData, String sourceScreen) {

    // No queue exists yet, either on the first event or after the previous queue drained to null,
    // so this event is queued and sent immediately.
    if (arrayList == null) {
      try {
        arrayList = new ArrayList<>();
        AnalyticsOnline analyticsOnline = new AnalyticsOnline();
        analyticsOnline.setLocatorName(locatorName);
        analyticsOnline.setEventType(eventType);
        analyticsOnline.setLocatorType(locatorType);
        analyticsOnline.setArtistID(artistId);

        analyticsOnline.setAlbumID(albumID);
        analyticsOnline.setPlaylistID(playlistId);
        analyticsOnline.setSearchTerm(searchTerm);
        analyticsOnline.setMessage(message);
        analyticsOnline.setReferral(referral);
        analyticsOnline.setSong(song);
        analyticsOnline.setCategoryID(categoryID);
        analyticsOnline.setItem(item);
        analyticsOnline.setNumber(number);
        analyticsOnline.setAccountKit(accounKit);
        analyticsOnline.setEvent(event);
        analyticsOnline.setCount(count);
        analyticsOnline.setTimeTaken(time_taken);
        analyticsOnline.setTrackLength(trackLength);
        analyticsOnline.setTrackStreamTime(trackStreamTime);
        analyticsOnline.setTrackedPlayedTime(trackPlayedPosition);
        analyticsOnline.setTrackPlayedPercentage(trackPlayedPercentage);
        analyticsOnline.setTrackBufferTime(trackBufferTime);
        analyticsOnline.setPlaySession(playSession);
        analyticsOnline.setTrackDownloadSession(trackDownloadSession);
        analyticsOnline.setFrom(from);
        analyticsOnline.setPodcast(isPodcast);
        analyticsOnline.setHomeTiles(homeTiles);
        analyticsOnline.setAdData(adData);
        analyticsOnline.setSourceScreen(sourceScreen);

        // Connectivity is recorded when the event is queued, not when it is sent. Only offline
        // events get a timestamp, which keeps the moment the event happened even though delivery
        // comes later.
        if (Utils.isOnline(context)) {
          analyticsOnline.setOffline(false);
        } else {
          analyticsOnline.setOffline(true);
          analyticsOnline.setTimestamp(getTimeStamp());
        }
        arrayList.add(analyticsOnline);
        // The new queue holds only this event, so index 0 is this event.
        sendAnalytics = new SendAnalytics(context, arrayList.get(0));
        sendAnalytics.execute();
        // This is set while the class lock is still held. logEventsOnWebSocket and the socket
        // callbacks also take that lock, so they cannot clear the flag before it is set here, even
        // if the task finishes quickly.
        sendPending = true;
      } catch (Exception e) {
        e.printStackTrace();
        if (arrayList != null) {
          arrayList = null;
        }
      }
    } else {
      // A queue already exists, so the new event goes to the tail and is sent only after every
      // older event ahead of it.
      try {
        AnalyticsOnline analyticsOnline = new AnalyticsOnline();
        analyticsOnline.setLocatorName(locatorName);
        analyticsOnline.setEventType(eventType);
        analyticsOnline.setLocatorType(locatorType);
        analyticsOnline.setArtistID(artistId);
        analyticsOnline.setAlbumID(albumID);
        analyticsOnline.setPlaylistID(playlistId);
        analyticsOnline.setSearchTerm(searchTerm);
        analyticsOnline.setMessage(message);
        analyticsOnline.setReferral(referral);
        analyticsOnline.setSong(song);
        analyticsOnline.setCategoryID(categoryID);
        analyticsOnline.setItem(item);
        analyticsOnline.setNumber(number);
        analyticsOnline.setAccountKit(accounKit);
        analyticsOnline.setEvent(event);
        analyticsOnline.setCount(count);
        analyticsOnline.setTimeTaken(time_taken);
        analyticsOnline.setTrackLength(trackLength);
        analyticsOnline.setTrackStreamTime(trackStreamTime);
        analyticsOnline.setTrackedPlayedTime(trackPlayedPosition);
        analyticsOnline.setTrackPlayedPercentage(trackPlayedPercentage);
        analyticsOnline.setTrackBufferTime(trackBufferTime);
        analyticsOnline.setPlaySession(playSession);
        analyticsOnline.setTrackDownloadSession(trackDownloadSession);
        analyticsOnline.setFrom(from);
        analyticsOnline.setPodcast(isPodcast);
        analyticsOnline.setHomeTiles(homeTiles);
        analyticsOnline.setAdData(adData);
        analyticsOnline.setSourceScreen(sourceScreen);

        if (Utils.isOnline(context)) {
          analyticsOnline.setOffline(false);
        } else {
          analyticsOnline.setOffline(true);
          analyticsOnline.setTimestamp(getTimeStamp());
        }
        if (arrayList != null) {
          arrayList.add(analyticsOnline);
          if (sendAnalytics != null) {
            // While a send is pending, the new event only waits. Once the server has replied or
            // the send failed, this sends the queue head, which may be an older event than the
            // one just added.
            if (!sendPending && !sendAnalytics.getStatus().equals(AsyncTask.Status.RUNNING)) {
              sendAnalytics = new SendAnalytics(context, arrayList.get(0));
              sendAnalytics.execute();
              sendPending = true;
            }
          }
        } else {
          arrayList = new ArrayList<>();
          arrayList.add(analyticsOnline);
          new SendAnalytics(context, arrayList.get(0)).execute();
        }
      } catch (Exception e) {
        e.printStackTrace();
        if (arrayList != null) {
          arrayList = null;
        }
      }
    }

  }

  /**
   * Provide analytics of current event
   */
  public static void sendAnalytics(Context context, AnalyticsOnline analyticsOnline) {
    // Builds the socket payload {"command":"log","tags":{...}} and passes it to
    // logEventsOnWebSocket, then logs the same fields as a Facebook app event. If a JSONException
    // interrupts the tags, whatever was built so far is still sent, possibly an empty object.
    JSONObject jsonObject = new JSONObject();
    JSONObject tagObj = new JSONObject();
    if (analyticsOnline != null) {
      try {
        tagObj.put("locatorname", analyticsOnline.getLocatorName());
        tagObj.put("locatortype", analyticsOnline.getLocatorType());
        tagObj.put("eventtype", analyticsOnline.getEventType());
        // For webViewPageOpened events the artistID field carries the page address. It is sent as
        // targetUrl and then cleared on the record itself, so it is not also sent as artist. Every
        // later reader of this record, including the Facebook bundle and the HTTP fallback, sees
        // an empty artist.
        if (analyticsOnline.getEventType().equals("webViewPageOpened")) {
          tagObj.put("targetUrl", analyticsOnline.getArtistID());
          analyticsOnline.setArtistID("");
        }
        // Optional ids are added only when non-empty, so the server sees a missing key rather than
        // an empty string.
        if (analyticsOnline.getAlbumID() != null && !analyticsOnline.getAlbumID().isEmpty()) {
          tagObj.put("album", analyticsOnline.getAlbumID());
        }
        if (!analyticsOnline.getReferral().isEmpty()) {
          tagObj.put("referral", analyticsOnline.getReferral());
        }
        if (analyticsOnline.getArtistID() != null && !analyticsOnline.getArtistID().isEmpty()) {
          tagObj.put("artist", analyticsOnline.getArtistID());
        }
        if (analyticsOnline.getPlaylistID() != null
            && !analyticsOnline.getPlaylistID().isEmpty()) {
          tagObj.put("playlist", analyticsOnline.getPlaylistID());
        }

        if (!analyticsOnline.getSearchTerm().isEmpty()) {
          tagObj.put("searchTerm", analyticsOnline.getSearchTerm());
        }
        if (!analyticsOnline.getMessage().isEmpty()) {
          tagObj.put("message", analyticsOnline.getMessage());
        }
        if (!analyticsOnline.getCategoryID().isEmpty()) {
          tagObj.put("categoryID", analyticsOnline.getCategoryID());
        }
        try {
          // When a song is present, its album and artist ids replace any album and artist set
          // above, because JSONObject.put overwrites an existing key. Any exception here,
          // including one from Utils.isSongSaved, is caught, so the remaining tags are still
          // filled.
          if (analyticsOnline.getSong() != null) {
            tagObj.put("album", analyticsOnline.getSong().albumID);
            tagObj.put("artist", analyticsOnline.getSong().artistID);
            tagObj.put("isRecommendedSong", analyticsOnline.getSong().isRecommended());
            tagObj.put("song", analyticsOnline.getSong().songID);
            boolean isSongSaved = Utils.isSongSaved(context, analyticsOnline.getSong());
            if (isSongSaved) {
              tagObj.put("is_saved", true);
            } else {
              tagObj.put("is_saved", false);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Each nested object, when present, contributes all of its identifying fields, and none of
        // them are checked for emptiness.
        if (analyticsOnline.getItem() != null) {
          tagObj.put("sectionId", analyticsOnline.getItem().get_id());
          tagObj.put("sectionIndex", analyticsOnline.getItem().getSectionIndex());
          tagObj.put("sectionName", analyticsOnline.getItem().getTitle());
        }
        if (analyticsOnline.getHomeTiles() != null) {
          tagObj.put("tileType", analyticsOnline.getHomeTiles().getType());
          tagObj.put("tileIndex", analyticsOnline.getHomeTiles().getItemIndex());
          tagObj.put("tileTargetId", analyticsOnline.getHomeTiles().getItemID());
          tagObj.put("tileId", analyticsOnline.getHomeTiles().get_id());
        }
        if (analyticsOnline.getAdData() != null) {
          tagObj.put("adType", analyticsOnline.getAdData().getTargetType());
          tagObj.put("adTypeId", analyticsOnline.getAdData().getTargetTypeId());
          tagObj.put("adId", analyticsOnline.getAdData().get_id());
          tagObj.put("adTargetId", analyticsOnline.getAdData().getTargetId());
        }
        if (!analyticsOnline.getNumber().isEmpty()) {
          tagObj.put("number", analyticsOnline.getNumber());
        }
        if (!analyticsOnline.getAccountKit().isEmpty()) {
          tagObj.put("accountKit", analyticsOnline.getAccountKit());
        }
        if (!analyticsOnline.getEvent().isEmpty()) {
          tagObj.put("event", analyticsOnline.getEvent());
        }
        if (!analyticsOnline.getCount().isEmpty()) {
          tagObj.put("count", analyticsOnline.getCount());
        }
        if (!analyticsOnline.getTimeTaken().isEmpty()) {
          tagObj.put("time_taken", analyticsOnline.getTimeTaken());
        }
        if (!analyticsOnline.getTrackLength().isEmpty()) {
          tagObj.put("time_taken", analyticsOnline.getTrackLength());
        }
        if (!analyticsOnline.getTrackStreamTime().isEmpty()) {
          tagObj.put("time_taken", analyticsOnline.getTrackStreamTime());
        }
        if (!analyticsOnline.getTrackedPlayedTime().isEmpty()) {
          tagObj.put("time_taken", analyticsOnline.getTrackedPlayedTime());
        }
        if (!analyticsOnline.getTrackPlayedPercentage().isEmpty()) {
          tagObj.put("position", analyticsOnline.getTrackPlayedPercentage());
        }
        if (!analyticsOnline.getTrackBufferTime().isEmpty()) {
          tagObj.put("buffer_position", analyticsOnline.getTrackBufferTime());
        }
        if (!analyticsOnline.getPlaySession().isEmpty()) {
          tagObj.put("play_session", analyticsOnline.getPlaySession());
        }
        if (!analyticsOnline.getFrom().isEmpty()) {
          tagObj.put("from", analyticsOnline.getFrom());
        }
        // podcast is always sent, even when false, unlike the optional text fields around it.
        tagObj.put("podcast", analyticsOnline.getPodcast());
        if (!analyticsOnline.getSourceScreen().isEmpty()) {
          tagObj.put("sourceScreen", analyticsOnline.getSourceScreen());
        }
        if (analyticsOnline.getTrackDownloadSession() != null && !analyticsOnline
            .getTrackDownloadSession().isEmpty()) {
          tagObj.put("track_download_session", analyticsOnline.getTrackDownloadSession());
        }

        // SendAnalytics creates and stores this session id before it calls this method, so the key
        // is filled whenever the method is reached through a task.
        tagObj.put("session_id", Prefs.getString(context, "TRANSACTION_ID", ""));

        tagObj.put("platform", "android");
        try {
          tagObj.put("deviceID", Prefs.getString(context, "KEY_DEVICE_ID", ""));
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Device and network fields are computed again for every event. They describe the moment
        // of sending, not the moment of queuing.
        tagObj.put("device_type", getDeviceName());
        tagObj.put("os", "android");
        tagObj.put("os_version", android.os.Build.VERSION.SDK_INT);
        tagObj.put("network", Utils.getNetworkOperatorName(context));
        tagObj.put("network_type", getNetworkType(context));

        // is_offline comes from the check made when the event was queued. Only events queued while
        // offline were given a timestamp.
        tagObj.put("is_offline", analyticsOnline.isOffline());
        if (!analyticsOnline.getTimestamp().isEmpty()) {
          tagObj.put("timestamp", analyticsOnline.getTimestamp());
        }
        tagObj.put("offline_mode", Prefs.getBoolean(context, "OFFLINE_MODE", false));
        tagObj.put("user", Prefs.getString(context, "KEY_USER_ID", ""));
        tagObj.put("app_version : ", 149);
        tagObj.put("app_version : ", "3.1.1");

        // The envelope wraps the tags under a fixed "log" command.
        jsonObject.put("command", "log");
        jsonObject.put("tags", tagObj);

      } catch (JSONException e) {
        e.printStackTrace();
      }
      // The payload travels on its own socket. That socket's reply advances the queue, and its
      // failure triggers the fallback or frees the next send.
      logEventsOnWebSocket(context, jsonObject);
    }

    // The Facebook bundle mirrors the socket tags. Bundle values here are strings, booleans or an
    // int, so section and tile indexes and the ad type id are turned into strings by concatenating
    // them with "". This step runs whatever happens to the socket send.
    if (analyticsOnline != null) {
      AppEventsLogger fb = AppEventsLogger.newLogger(context);
      Bundle firebaseParams = new Bundle();
      firebaseParams.putString("locatorname", analyticsOnline.getLocatorName());
      firebaseParams.putString("locatortype", analyticsOnline.getLocatorType());
      firebaseParams.putString("eventtype", analyticsOnline.getEventType());
      if (analyticsOnline.getAlbumID() != null && !analyticsOnline.getAlbumID().isEmpty()) {
        firebaseParams.putString("album", analyticsOnline.getAlbumID());
      }
      if (analyticsOnline.getReferral() != null && !analyticsOnline.getReferral().isEmpty()) {
        firebaseParams.putString("referral", analyticsOnline.getReferral());
      }
      if (analyticsOnline.getArtistID() != null && !analyticsOnline.getArtistID().isEmpty()) {
        firebaseParams.putString("artist", analyticsOnline.getArtistID());
      }
      if (analyticsOnline.getPlaylistID() != null
          && !analyticsOnline.getPlaylistID().isEmpty()) {
        firebaseParams.putString("playlist", analyticsOnline.getPlaylistID());
      }

      if (!analyticsOnline.getSearchTerm().isEmpty()) {
        firebaseParams.putString("searchTerm", analyticsOnline.getSearchTerm());
      }
      if (!analyticsOnline.getMessage().isEmpty()) {
        firebaseParams.putString("message", analyticsOnline.getMessage());
      }
      if (!analyticsOnline.getCategoryID().isEmpty()) {
        firebaseParams.putString("categoryID", analyticsOnline.getCategoryID());
      }
      try {
        if (analyticsOnline.getSong() != null) {
          firebaseParams.putString("album", analyticsOnline.getSong().albumID);
          firebaseParams.putString("artist", analyticsOnline.getSong().artistID);
          firebaseParams.putBoolean("isRecommendedSong", analyticsOnline.getSong().isRecommended());
          firebaseParams.putString("song", analyticsOnline.getSong().songID);
          boolean isSongSaved = Utils.isSongSaved(context, analyticsOnline.getSong());
          if (isSongSaved) {
            firebaseParams.putBoolean("is_saved", true);
          } else {
            firebaseParams.putBoolean("is_saved", false);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (analyticsOnline.getItem() != null) {
        firebaseParams.putString("sectionId", analyticsOnline.getItem().get_id());
        firebaseParams.putString("sectionIndex", "" + analyticsOnline.getItem().getSectionIndex());
        firebaseParams.putString("sectionName", "" + analyticsOnline.getItem().getTitle());
      }
      if (analyticsOnline.getHomeTiles() != null) {
        firebaseParams.putString("tileType", "" + analyticsOnline.getHomeTiles().getType());
        firebaseParams.putString("tileIndex", "" + analyticsOnline.getHomeTiles().getItemIndex());
        firebaseParams.putString("tileTargetId", analyticsOnline.getHomeTiles().getItemID());
        firebaseParams.putString("tileId", analyticsOnline.getHomeTiles().get_id());
      }
      if (analyticsOnline.getAdData() != null) {
        firebaseParams.putString("adType", analyticsOnline.getAdData().getTargetType());
        firebaseParams.putString("adTypeId", analyticsOnline.getAdData().getTargetTypeId() + "");
        firebaseParams.putString("adId", analyticsOnline.getAdData().get_id());
        firebaseParams.putString("adTargetId", analyticsOnline.getAdData().getTargetId());
      }
      if (!analyticsOnline.getNumber().isEmpty()) {
        firebaseParams.putString("number", analyticsOnline.getNumber());
      }
      if (!analyticsOnline.getAccountKit().isEmpty()) {
        firebaseParams.putString("accountKit", analyticsOnline.getAccountKit());
      }
      if (!analyticsOnline.getEvent().isEmpty()) {
        firebaseParams.putString("event", analyticsOnline.getEvent());
      }
      if (!analyticsOnline.getCount().isEmpty()) {
        firebaseParams.putString("count", analyticsOnline.getCount());
      }
      if (!analyticsOnline.getTimeTaken().isEmpty()) {
        firebaseParams.putString("time_taken", analyticsOnline.getTimeTaken());
      }
      if (!analyticsOnline.getTrackLength().isEmpty()) {
        firebaseParams.putString("time_taken", analyticsOnline.getTrackLength());
      }
      if (!analyticsOnline.getTrackStreamTime().isEmpty()) {
        firebaseParams.putString("time_taken", analyticsOnline.getTrackStreamTime());
      }
      if (!analyticsOnline.getTrackedPlayedTime().isEmpty()) {
        firebaseParams.putString("time_taken", analyticsOnline.getTrackedPlayedTime());
      }
      if (!analyticsOnline.getTrackPlayedPercentage().isEmpty()) {
        firebaseParams.putString("position", analyticsOnline.getTrackPlayedPercentage());
      }
      if (!analyticsOnline.getTrackBufferTime().isEmpty()) {
        firebaseParams.putString("buffer_position", analyticsOnline.getTrackBufferTime());
      }
      if (!analyticsOnline.getPlaySession().isEmpty()) {
        firebaseParams.putString("play_session", analyticsOnline.getPlaySession());
      }

      if (!analyticsOnline.getFrom().isEmpty()) {
        firebaseParams.putString("from", analyticsOnline.getFrom());
      }
      firebaseParams.putBoolean("podcast", analyticsOnline.getPodcast());
      if (!analyticsOnline.getSourceScreen().isEmpty()) {
        firebaseParams.putString("sourceScreen", analyticsOnline.getSourceScreen());
      }
      if (analyticsOnline.getTrackDownloadSession() != null && !analyticsOnline
          .getTrackDownloadSession().isEmpty()) {
        firebaseParams
            .putString("track_download_session", analyticsOnline.getTrackDownloadSession());
      }

      firebaseParams.putString("session_id", Prefs.getString(context, "TRANSACTION_ID", ""));

      firebaseParams.putString("platform", "android");
      try {
        firebaseParams.putString("deviceID", Prefs.getString(context, "KEY_DEVICE_ID", ""));
      } catch (Exception e) {
        e.printStackTrace();
      }
      firebaseParams.putString("device_type", getDeviceName());
      firebaseParams.putString("os", "android");
      firebaseParams.putInt("os_version", android.os.Build.VERSION.SDK_INT);
      firebaseParams.putString("network", Utils.getNetworkOperatorName(context));
      firebaseParams.putString("network_type", getNetworkType(context));

      firebaseParams.putBoolean("is_offline", analyticsOnline.isOffline());
      if (!analyticsOnline.getTimestamp().isEmpty()) {
        firebaseParams.putString("timestamp", analyticsOnline.getTimestamp());
      }
      firebaseParams.putBoolean("offline_mode", Prefs.getBoolean(context, "OFFLINE_MODE", false));
      firebaseParams.putString("user", Prefs.getString(context, "KEY_USER_ID", ""));
      firebaseParams.putString("app_version : ", "149");
      firebaseParams.putString("app_version : ", "3.1.1");

      // The event type becomes the Facebook event name, and the bundle becomes its parameters.
      fb.logEvent(analyticsOnline.getEventType(), firebaseParams);
    }
  }

  /**
   * Sending JSON Object containing analytics of current event to  websocket
   */
  private synchronized static void logEventsOnWebSocket(final Context context,
      final JSONObject logEventJsonObject) {
    // Holds the class lock, so it cannot interleave with analyticsOnline or with another socket's
    // reply handling. The lock is released once connect returns; the callbacks later take it again
    // themselves.
    URI uri;
    try {
      // The address comes from Backend.url. If it is not a valid URI, no socket is opened and
      // sendPending is cleared. The event stays at the queue head and is retried by the next
      // analyticsOnline call.
      uri = new URI(Backend.url("wss://analytics.example/realtime"));
    } catch (URISyntaxException e) {
      e.printStackTrace();
      sendPending = false;
      return;
    }
    // Each event gets a fresh client that captures the context and the payload. The handled flag
    // records that this socket has already advanced the queue or started the fallback. This keeps
    // onError from starting a fallback after a reply, and keeps onClose from clearing sendPending
    // while a fallback post is in flight.
    mWebSocketClient = new WebSocketClient(uri) {
      // Set once this socket got a reply or handed its event to the HTTP endpoint.
      private boolean handled;

      @Override
      public void onOpen(ServerHandshake serverHandshake) {
        try {
          // The payload goes out only after the handshake succeeds. A send failure is only logged,
          // and the event stays at the queue head.
          send(logEventJsonObject.toString());
        } catch (Exception e) {
          if (e.getMessage() != null) {
            Log.e("Error in Websocket", e.getMessage());
          }
        }
      }

      @Override
      public void onMessage(String s) {
        // An empty reply is ignored. The event stays unacknowledged and the socket stays open.
        if (s == null || s.length() == 0) {
          return;
        }
        // Any non-empty reply counts as acknowledgement of the head. Example: with queue [A, B],
        // the reply removes A, starts a task for B and keeps sendPending true. The reply to B
        // empties the queue and sets it to null.
        synchronized (AnalyticsLogEvents.class) {
          handled = true;
          sendPending = false;
          if (arrayList != null) {
            if (arrayList.size() > 0) {
              arrayList.remove(0);
            }
            if (arrayList.size() > 0) {
              new SendAnalytics(context, arrayList.get(0)).execute();
              sendPending = true;
            } else {
              // The queue is now empty. Setting null makes the next call to analyticsOnline
              // start a fresh queue.
              arrayList = null;
            }
          }
        }
        // Each socket carries one event, so it is closed once its reply has arrived.
        close();
      }

      @Override
      public void onClose(int i, String s, boolean b) {
        // A socket that closes with no reply and no fallback clears sendPending. The unanswered
        // event stays at index 0, so the next analyticsOnline call sends it again before newer
        // events.
        synchronized (AnalyticsLogEvents.class) {
          if (!handled) {
            sendPending = false;
          }
        }
        // Only non-empty close reasons are logged.
        if (s == null || s.length() == 0) {
          return;
        }
        PLog.showLog("Websocket", "Closed " + s);
      }

      @Override
      public void onError(Exception e) {
        if (e != null && e.getMessage() != null) {
          PLog.showLog("Websocket", "Error " + e.getMessage());
        }
        // Fall back to the HTTP endpoint when the socket fails before its reply
        synchronized (AnalyticsLogEvents.class) {
          // Only the queue head is handed to HTTP. From then on the fallback's own responses keep
          // draining the queue, and sendPending stays true until that post finishes.
          if (!handled && arrayList != null && arrayList.size() > 0) {
            handled = true;
            sendDataToServer(context, arrayList.get(0));
          }
        }
      }
    };
    // connect returns without waiting for the handshake. onOpen, onMessage, onClose and onError
    // run later on the client's own thread.
    mWebSocketClient.connect();
  }

  /**
   * Sending Post API on server to save user log
   */
  private static void sendDataToServer(Context context, AnalyticsOnline analyticsOnline) {
    // Builds the same tags as the socket payload, but with camel-case locatorName and locatorType
    // keys, is_offline fixed to false, and no timestamp, offline_mode or targetUrl. The result is
    // posted through WebServices.sendAnalyticsFallBack. A JSONException before the post means
    // nothing is sent for this event.
    JSONObject jsonObject = new JSONObject();
    JSONObject tagObj = new JSONObject();
    if (analyticsOnline != null) {
      try {
        tagObj.put("locatorName", analyticsOnline.getLocatorName());
        tagObj.put("locatorType", analyticsOnline.getLocatorType());
        tagObj.put("eventtype", analyticsOnline.getEventType());
        if (analyticsOnline.getAlbumID() != null && !analyticsOnline.getAlbumID().isEmpty()) {
          tagObj.put("album", analyticsOnline.getAlbumID());
        }
        if (!analyticsOnline.getReferral().isEmpty()) {
          tagObj.put("referral", analyticsOnline.getReferral());
        }
        if (analyticsOnline.getArtistID() != null && !analyticsOnline.getArtistID().isEmpty()) {
          tagObj.put("artist", analyticsOnline.getArtistID());
        }
        if (analyticsOnline.getPlaylistID() != null
            && !analyticsOnline.getPlaylistID().isEmpty()) {
          tagObj.put("playlist", analyticsOnline.getPlaylistID());
        }

        if (!analyticsOnline.getSearchTerm().isEmpty()) {
          tagObj.put("searchTerm", analyticsOnline.getSearchTerm());
        }
        if (!analyticsOnline.getMessage().isEmpty()) {
          tagObj.put("message", analyticsOnline.getMessage());
        }
        if (!analyticsOnline.getCategoryID().isEmpty()) {
          tagObj.put("categoryID", analyticsOnline.getCategoryID());
        }
        // Only JSONException is caught around the song fields here, so other exceptions leave the
        // method.
        try {
          if (analyticsOnline.getSong() != null) {
            tagObj.put("album", analyticsOnline.getSong().albumID);
            tagObj.put("artist", analyticsOnline.getSong().artistID);
            tagObj.put("isRecommendedSong", analyticsOnline.getSong().isRecommended());
            tagObj.put("song", analyticsOnline.getSong().songID);
            boolean isSongSaved = Utils.isSongSaved(context, analyticsOnline.getSong());
            if (isSongSaved) {
              tagObj.put("is_saved", true);
            } else {
              tagObj.put("is_saved", false);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (analyticsOnline.getItem() != null) {
          tagObj.put("sectionId", analyticsOnline.getItem().get_id());
          tagObj.put("sectionIndex", analyticsOnline.getItem().getSectionIndex());
          tagObj.put("sectionName", analyticsOnline.getItem().getTitle());
        }
        if (analyticsOnline.getHomeTiles() != null) {
          tagObj.put("tileType", analyticsOnline.getHomeTiles().getType());
          tagObj.put("tileIndex", analyticsOnline.getHomeTiles().getItemIndex());
          tagObj.put("tileTargetId", analyticsOnline.getHomeTiles().getItemID());
          tagObj.put("tileId", analyticsOnline.getHomeTiles().get_id());
        }
        if (analyticsOnline.getAdData() != null) {
          tagObj.put("adType", analyticsOnline.getAdData().getTargetType());
          tagObj.put("adTypeId", analyticsOnline.getAdData().getTargetTypeId());
          tagObj.put("adId", analyticsOnline.getAdData().get_id());
          tagObj.put("adTargetId", analyticsOnline.getAdData().getTargetId());
        }
        if (!analyticsOnline.getNumber().isEmpty()) {
          tagObj.put("number", analyticsOnline.getNumber());
        }
        if (!analyticsOnline.getAccountKit().isEmpty()) {
          tagObj.put("accountKit", analyticsOnline.getAccountKit());
        }
        if (!analyticsOnline.getEvent().isEmpty()) {
          tagObj.put("event", analyticsOnline.getEvent());
        }
        if (!analyticsOnline.getCount().isEmpty()) {
          tagObj.put("count", analyticsOnline.getCount());
        }
        if (!analyticsOnline.getTimeTaken().isEmpty()) {
          tagObj.put("time_taken", analyticsOnline.getTimeTaken());
        }
        if (!analyticsOnline.getTrackLength().isEmpty()) {
          tagObj.put("time_taken", analyticsOnline.getTrackLength());
        }
        if (!analyticsOnline.getTrackStreamTime().isEmpty()) {
          tagObj.put("time_taken", analyticsOnline.getTrackStreamTime());
        }
        if (!analyticsOnline.getTrackedPlayedTime().isEmpty()) {
          tagObj.put("time_taken", analyticsOnline.getTrackedPlayedTime());
        }
        if (!analyticsOnline.getTrackPlayedPercentage().isEmpty()) {
          tagObj.put("position", analyticsOnline.getTrackPlayedPercentage());
        }
        if (!analyticsOnline.getTrackBufferTime().isEmpty()) {
          tagObj.put("buffer_position", analyticsOnline.getTrackBufferTime());
        }
        if (!analyticsOnline.getPlaySession().isEmpty()) {
          tagObj.put("play_session", analyticsOnline.getPlaySession());
        }
        if (!analyticsOnline.getFrom().isEmpty()) {
          tagObj.put("from", analyticsOnline.getFrom());
        }
        tagObj.put("podcast", analyticsOnline.getPodcast());
        if (!analyticsOnline.getSourceScreen().isEmpty()) {
          tagObj.put("sourceScreen", analyticsOnline.getSourceScreen());
        }
        if (analyticsOnline.getTrackDownloadSession() != null
            && !analyticsOnline.getTrackDownloadSession().isEmpty()) {
          tagObj.put("track_download_session", analyticsOnline.getTrackDownloadSession());
        }

        tagObj.put("session_id", Prefs.getString(context, "TRANSACTION_ID", ""));

        tagObj.put("platform", "android");
        try {
          tagObj.put("deviceID", Prefs.getString(context, "KEY_DEVICE_ID", ""));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        tagObj.put("device_type", getDeviceName());
        tagObj.put("os", "android");
        tagObj.put("os_version", android.os.Build.VERSION.SDK_INT);
        tagObj.put("network", Utils.getNetworkOperatorName(context));
        tagObj.put("network_type", getNetworkType(context));

        tagObj.put("is_offline", false);
        tagObj.put("app_version : ", 149);
        tagObj.put("app_version : ", "3.1.1");
        tagObj.put("user", Prefs.getString(context, "KEY_USER_ID", ""));

        jsonObject.put("command", "log");
        jsonObject.put("tags", tagObj);
        // The listeners run when the HTTP call completes, and each takes the class lock before it
        // touches the queue.
        WebServices.getInstance(context)
            .sendAnalyticsFallBack(context, jsonObject, new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                synchronized (AnalyticsLogEvents.class) {
                  sendPending = false;
                  if (arrayList != null) {
                    // A successful post acknowledges the head just as a socket reply does.
                    if (arrayList.size() > 0) {
                      arrayList.remove(0);
                    }
                    // The next event goes straight to HTTP rather than through a new SendAnalytics
                    // task, so once the fallback starts it handles the rest of the queue. Unlike
                    // the socket path, an emptied queue stays an empty list rather than null.
                    // analyticsOnline then appends to that list and sends its head in the usual
                    // way.
                    if (arrayList.size() > 0) {
                      // sendPending is set before the next post, so events arriving meanwhile only
                      // join the queue.
                      sendPending = true;
                      sendDataToServer(context, arrayList.get(0));
                    }
                  }
                }
              }
            }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                synchronized (AnalyticsLogEvents.class) {
                  // A failed post keeps the event at the head and clears sendPending. The next
                  // analyticsOnline call then sends the head again, starting with the socket.
                  sendPending = false;
                }
              }
            });
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Using to get name of user's phone
   */
  public static String getDeviceName() {
    // Example: MANUFACTURER "maker" with MODEL "m1" gives "Maker m1", where only the manufacturer
    // is capitalized. With MODEL "maker m1" the model already starts with the manufacturer, so
    // only the model is used and capitalized, giving "Maker M1". The prefix check is
    // case-sensitive.
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    } else {
      return capitalize(manufacturer) + " " + model;
    }
  }

  /**
   * Capitalize the first letter of each word
   */
  private static String capitalize(String s) {
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    // Uppercases the first letter at the start and the first letter after each whitespace
    // character. Other non-letters are copied unchanged and do not reset the flag, so "2nd gen"
    // becomes "2Nd Gen". A null or empty input is returned unchanged.
    char[] arr = s.toCharArray();
    boolean capitalizeNext = true;
    String phrase = "";
    for (char c : arr) {
      if (capitalizeNext && Character.isLetter(c)) {
        phrase += Character.toUpperCase(c);
        capitalizeNext = false;
        continue;
      } else if (Character.isWhitespace(c)) {
        capitalizeNext = true;
      }
      phrase += c;
    }
    return phrase;
  }

  /**
   * Get user's network type
   */
  private static String getNetworkType(Context context) {
    // Returns "wifi" for a WiFi connection, "3g" for any mobile connection and "4g" for any other
    // active type. It returns "" when there is no active network or when the lookup throws.
    try {
      ConnectivityManager cm = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = null;
      if (cm != null) {
        networkInfo = cm.getActiveNetworkInfo();
      }

      if (networkInfo != null) {
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
          return ("wifi");
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
          return ("3g");
        } else {
          return ("4g");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ("");
  }

  /**
   * Getting timestamp
   */
  private static String getTimeStamp() {
    // java.sql.Timestamp prints local time in the form yyyy-mm-dd hh:mm:ss followed by a
    // fractional second, and that string is stored on offline events.
    Calendar c = Calendar.getInstance();
    Date date = c.getTime();
    Timestamp timeStamp = new Timestamp(date.getTime());
    return String.valueOf(timeStamp);
  }

  /**
   * An async task that sends one queued event
   */
  private static class SendAnalytics extends AsyncTask<Void, Void, Void> {

    /**
     * The record passed in is the queue entry itself, not a copy. Changes made to it while
     * sending, such as clearing the artist id, are also visible in the queue.
     */
    AnalyticsOnline analyticsOnline;
    Context context;

    private SendAnalytics(Context context, AnalyticsOnline analyticsOnline) {
      this.analyticsOnline = analyticsOnline;
      this.context = context;
    }

    /**
     * Runs off the main thread. It posts one Google Analytics event whose category is the event
     * type, whose action is the locator type and whose label flattens the fields. It then calls
     * sendAnalytics for the socket and Facebook sends.
     */
    @Override
    protected Void doInBackground(Void... voids) {

      try {
        // Only the first four parts start with a space. The rest are appended directly, so artist
        // "a1" followed by search term "x" gives " artist : a1searchTerm : x".
        String label = "";
        try {
          if (!analyticsOnline.getArtistID().isEmpty()) {
            label = " artist : " + analyticsOnline.getArtistID();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (!analyticsOnline.getReferral().isEmpty()) {
          label = label + " referral : " + analyticsOnline.getReferral();
        }
        if (analyticsOnline.getAlbumID() != null && !analyticsOnline.getAlbumID().isEmpty()) {
          label = label + " album : " + analyticsOnline.getAlbumID();
        }
        if (analyticsOnline.getPlaylistID() != null && !analyticsOnline.getPlaylistID()
            .isEmpty()) {
          label = label + " playlist : " + analyticsOnline.getPlaylistID();
        }

        if (!analyticsOnline.getSearchTerm().isEmpty()) {
          label = label + "searchTerm : " + analyticsOnline.getSearchTerm();
        }
        if (!analyticsOnline.getMessage().isEmpty()) {
          label = label + "message : " + analyticsOnline.getMessage();
        }
        if (analyticsOnline.getSong() != null) {
          label = label + "album : " + analyticsOnline.getSong().albumID;
          label = label + "artist : " + analyticsOnline.getSong().artistID;
          label = label + "isRecommendedSong : " + analyticsOnline.getSong().isRecommended();
          label = label + "song : " + analyticsOnline.getSong().songID;
          boolean isSongSaved = Utils.isSongSaved(context, analyticsOnline.getSong());
          if (isSongSaved) {
            label = label + "is_saved : true";
          } else {
            label = label + "is_saved : false";
          }
        }
        if (!analyticsOnline.getCategoryID().isEmpty()) {
          label = label + "categoryID : " + analyticsOnline.getCategoryID();
        }
        if (analyticsOnline.getItem() != null) {
          label = label + "sectionId : " + analyticsOnline.getItem().get_id();
          label = label + "sectionIndex : " + analyticsOnline.getItem().getSectionIndex();
          label = label + "sectionName : " + analyticsOnline.getItem().getTitle();
        }
        if (analyticsOnline.getHomeTiles() != null) {
          label = label + "tileType : " + analyticsOnline.getHomeTiles().getType();
          label = label + "tileIndex : " + analyticsOnline.getHomeTiles().getItemIndex();
          label = label + "tileTargetId : " + analyticsOnline.getHomeTiles().getItemID();
          label = label + "tileId : " + analyticsOnline.getHomeTiles().get_id();
        }
        if (analyticsOnline.getAdData() != null) {
          label = label + "adType : " + analyticsOnline.getAdData().getTargetType();
          label = label + "adTypeId : " + analyticsOnline.getAdData().getTargetTypeId();
          label = label + "adId : " + analyticsOnline.getAdData().get_id();
          label = label + "adTargetId : " + analyticsOnline.getAdData().getTargetId();
        }
        if (!analyticsOnline.getNumber().isEmpty()) {
          label = label + "number : " + analyticsOnline.getNumber();
        }
        if (!analyticsOnline.getAccountKit().isEmpty()) {
          label = label + "accountKit : " + analyticsOnline.getAccountKit();
        }
        if (!analyticsOnline.getEvent().isEmpty()) {
          label = label + "event : " + analyticsOnline.getEvent();
        }
        if (!analyticsOnline.getCount().isEmpty()) {
          label = label + "count : " + analyticsOnline.getCount();
        }
        if (!analyticsOnline.getTimeTaken().isEmpty()) {
          label = label + "time_taken : " + analyticsOnline.getTimeTaken();
        }
        if (!analyticsOnline.getTrackLength().isEmpty()) {
          label = label + "time_taken : " + analyticsOnline.getTrackLength();
        }
        if (!analyticsOnline.getTrackStreamTime().isEmpty()) {
          label = label + "time_taken : " + analyticsOnline.getTrackStreamTime();
        }
        if (!analyticsOnline.getTrackedPlayedTime().isEmpty()) {
          label = label + "time_taken : " + analyticsOnline.getTrackedPlayedTime();
        }
        if (!analyticsOnline.getTrackPlayedPercentage().isEmpty()) {
          label = label + "position : " + analyticsOnline.getTrackPlayedPercentage();
        }
        if (!analyticsOnline.getTrackBufferTime().isEmpty()) {
          label = label + "buffer_position : " + analyticsOnline.getTrackBufferTime();
        }
        if (!analyticsOnline.getPlaySession().isEmpty()) {
          label = label + "play_session : " + analyticsOnline.getPlaySession();
        }
        if (!analyticsOnline.getFrom().isEmpty()) {
          label = label + "from : " + analyticsOnline.getFrom();
        }
        label = label + "podcast : " + analyticsOnline.getPodcast();
        if (!analyticsOnline.getSourceScreen().isEmpty()) {
          label = label + "sourceScreen : " + analyticsOnline.getSourceScreen();
        }
        // The session id is created on first use and stored. sendAnalytics and the HTTP fallback
        // read it from the same preference, so this step must come before them.
        if (Prefs.getString(context, "TRANSACTION_ID", "").isEmpty()) {
          Prefs.saveString(context, "TRANSACTION_ID", Utils.getPlaySessionID());
        }
        label = label + "session_id : " + Prefs.getString(context, "TRANSACTION_ID", "");
        if (analyticsOnline.getTrackDownloadSession() != null
            && !analyticsOnline.getTrackDownloadSession().isEmpty()) {
          label = label + "track_download_session : " + analyticsOnline.getTrackDownloadSession();
        }
        try {
          label = label + "deviceID : " + Prefs.getString(context, "KEY_DEVICE_ID", "");
        } catch (Exception e) {
          e.printStackTrace();
        }
        label = label + "platform : android";
        label = label + "device_type : " + getDeviceName();
        label = label + "os : android";
        label = label + "os_version : " + android.os.Build.VERSION.SDK_INT;
        label = label + "network : " + Utils.getNetworkOperatorName(context);
        label = label + "network_type : " + getNetworkType(context);
        label = label + "is_offline : " + false;
        label = label + "offline_mode : " + Prefs.getBoolean(context, "OFFLINE_MODE", false);
        label = label + "user : " + Prefs.getString(context, "KEY_USER_ID", "");
        label = label + "app_version : 149";
        label = label + "app_version : 3.1.1";
        // A tracker is created for every event. Passing null to setScreenName means the hit
        // carries no screen name.
        Tracker mTracker = GoogleAnalytics.getInstance(context)
            .newTracker("YOUR_GA_TRACKING_ID");
        mTracker.setScreenName(null);
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(analyticsOnline.getEventType())
            .setAction(analyticsOnline.getLocatorType())
            .setLabel(label)
            .build());
      } catch (Exception e) {
        e.printStackTrace();
      }

      // This call sits outside the try, so the socket send and the progress of the queue still
      // happen when the Google Analytics part throws.
      sendAnalytics(context, analyticsOnline);
      return null;
    }
  }
}
