/*
 * Routes the main screen's actions to screens in the MainActivity passed in as context, which
 * every cast here assumes. It also turns server JSON into stored settings and sends analytics.
 * Home tiles, push payloads, deep-link URLs and notification taps all end in the same calls: a
 * show…Fragment on the activity, or loadSong followed by playSong for a single track.
 * performPremium must run first, because it stores the subscription flag that playSong, the ad and
 * skip-limit fetches and the analytics user property read later. The instance keeps one piece of
 * its own state, the songRetried flag, shared by every song load it starts.
 */
package com.calroro.csongs.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calroro.csongs.R;
import com.calroro.csongs.adapter.GenreSelectionAdapter;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.MusicService;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.AdData;
import com.calroro.csongs.entity.AudioAd;
import com.calroro.csongs.entity.GenreSelection;
import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.HomeTiles;
import com.calroro.csongs.entity.PremiumStatus;
import com.calroro.csongs.entity.SkipLimits;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.AlbumSongListFragment;
import com.calroro.csongs.fragments.ArtistFragment;
import com.calroro.csongs.fragments.DiscoverAlbumFragment;
import com.calroro.csongs.fragments.FavoritesFragment;
import com.calroro.csongs.fragments.HomeFragment;
import com.calroro.csongs.fragments.PlayListDetailScreenFragment;
import com.calroro.csongs.fragments.PlayerFragment;
import com.calroro.csongs.fragments.PlaylistsFragment;
import com.calroro.csongs.fragments.PremiumFragment;
import com.calroro.csongs.fragments.SavedSongsFragment;
import com.calroro.csongs.fragments.SearchFragment;
import com.calroro.csongs.networkcalls.WebServices;
import com.calroro.csongs.offlinemedia.AudioAdDownloader;
import com.calroro.csongs.pushnotification.ParseNotification;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Holds no UI of its own and works only through the context given to the constructor, which must
 * be a MainActivity: nearly every method casts it and would throw a ClassCastException otherwise.
 */
public class MainMenu {
    /**
     * Used both as a plain Context (prefs, strings, toasts) and, after a cast, as the MainActivity
     * whose fragments and views are driven.
     */
    private Context context;
    /**
     * Shared by all loadSong calls on this instance. It allows exactly one automatic retry of a
     * failed song-detail request and is cleared again after a success or after the final failure.
     */
    private boolean songRetried;

    public MainMenu(Context context) {
        this.context = context;
    }

    /**
     * Flips the song's favourite flag in memory and returns the form body the caller has to send;
     * no request is made here. isFavorited carries the new state. Example: a song with isFavourite
     * true yields isFavorited=0, its flag becomes false, its id leaves the global favourite set
     * and the unfavourite toast shows. One with false yields isFavorited=1 and the reverse.
     */
    public RequestBody getSongsFavoriteToggle(Song currentSong, final String locatorName, final String locatorNameAmplitude, final boolean isArtistTopSongsPage, final String artistName, String artistURL, String artistImageURL, final boolean isPremiumOnly) {
        RequestBody audioFilePart = null;
        if (currentSong.isFavourite) {
            audioFilePart = new FormBody.Builder()
                    .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                    .add("songID", currentSong.songID)
                    .add("isFavorited", "0")
                    .build();
            // The local flag and the global set change before the returned body is sent, so the
            // screen shows the new state without waiting for the server.
            currentSong.isFavourite = false;
            // The global id set may not be loaded yet; in that case only the Song object records
            // the change.
            if (PatariApplication.mFavouriteSongsIDs != null) {
                PatariApplication.mFavouriteSongsIDs.remove(currentSong.songID);
            }
            AppDialog.showToast(context, context.getString(R.string.UnFavourite_alert));
            // Taps from the artist top-songs page log under a fixed locator name in place of the
            // caller's locatorName, for both favourite and unfavourite.
            if (isArtistTopSongsPage) {
                AnalyticsLogEvents.analyticsOnline(context, "ArtistTopSongsPageTrackFavoriteInOptionsButton", "trackUnfavorite", "buttonClick", artistName, artistURL, artistImageURL, "", "", "", currentSong, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPremiumOnly, null, null, "");
            } else {
                AnalyticsLogEvents.analyticsOnline(context, locatorName, "trackUnfavorite", "buttonClick", artistName, artistURL, artistImageURL, "", "", "", currentSong, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPremiumOnly, null, null, "");
            }
        } else {
            audioFilePart = new FormBody.Builder()
                    .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                    .add("songID", currentSong.songID)
                    .add("isFavorited", "1")
                    .build();
            currentSong.isFavourite = true;
            if (PatariApplication.mFavouriteSongsIDs != null) {
                PatariApplication.mFavouriteSongsIDs.add(currentSong.songID);
            }
            AppDialog.showToast(context, context.getString(R.string.Favourites_alert));
            // Only the favourite direction is also reported to WebEngage and Amplitude;
            // unfavouriting logs through AnalyticsLogEvents alone.
            AnalyticsWebEngage.sendAnalyticsFavourite(currentSong, "");
            AnalyticsAmplitude.sendAnalytics(context, "trackFavorite", locatorNameAmplitude, "", "", "", "", "", "", "", currentSong, null, null, null, null, null);
            if (isArtistTopSongsPage) {
                AnalyticsLogEvents.analyticsOnline(context, "ArtistTopSongsPageTrackFavoriteInOptionsButton", "trackFavorite", "buttonClick", artistName, artistURL, artistImageURL, "", "", "", currentSong, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPremiumOnly, null, null, "");
            } else {
                AnalyticsLogEvents.analyticsOnline(context, locatorName, "trackFavorite", "buttonClick", artistName, artistURL, artistImageURL, "", "", "", currentSong, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPremiumOnly, null, null, "");
            }

        }
        return audioFilePart;
    }

    /**
     * Dispatches a home tile tap by its ITEM_TYPE code and logs it. item_id means a playlist,
     * album, artist, browse or user-playlist id, a song id for SONG, or the page URL for CAMPAIGN.
     * Most page branches send two Amplitude events: the page event itself, then
     * "aHomePageTileClicked" carrying that page event name. Any code not listed falls through to
     * the premium screen, the same as PREMIUM.
     */
    public void PerformAction(int action, String item_id, String item_name, String locatorName, String locatorNameAmplitude, HomeItem homeItem, HomeTiles homeTiles, String referral) {
        // Playlist pages open with false as the third argument, and album pages below open with
        // true.
        if (action == ITEM_TYPE.PLAYLIST) {
            ((MainActivity) context).showCompilationFragment(item_id, item_name, false);
            AnalyticsAmplitude.sendAnalytics(context, "playlistPageOpened", locatorNameAmplitude, "", "", "", item_id, "", "", "", null, null, homeTiles, homeItem, null, null);
            AnalyticsAmplitude.sendAnalytics(context, "aHomePageTileClicked", locatorNameAmplitude, "playlistPageOpened", "", "", item_id, "", "", "", null, null, homeTiles, homeItem, null, null);
            AnalyticsLogEvents.analyticsOnline(context, locatorName, "curatedPlaylistPageOpened", "buttonClick", "", "", item_id, "", "", "", null, "", homeItem, "", "", "", "", "", "", "", "", "", "", "", "", "", false, homeTiles, null, "");
        } else if (action == ITEM_TYPE.ALBUM) {
            ((MainActivity) context).showAlbumFragment(item_id, item_name, true);
            AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", locatorNameAmplitude, "", "", item_id, "", "", "", "", null, null, homeTiles, homeItem, null, null);
            AnalyticsAmplitude.sendAnalytics(context, "aHomePageTileClicked", locatorNameAmplitude, "albumPageOpened", "", item_id, "", "", "", "", null, null, homeTiles, homeItem, null, null);
            AnalyticsLogEvents.analyticsOnline(context, locatorName, "albumPageOpened", "buttonClick", "", item_id, "", "", "", "", null, "", homeItem, "", "", "", "", "", "", "", "", "", "", "", "", "", false, homeTiles, null, "");
        }
        /**
         This is the case in which user clicks the Play Song button
         so just play the song */
        else if (action == ITEM_TYPE.SONG) {
            // The song is fetched by id because no Song object is passed. fromCont is true so that
            // playSong also sends the tile-clicked event.
            loadSong(locatorName, locatorNameAmplitude, "startTrackPlayback", "buttonClick", item_id, null, homeItem, homeTiles, referral, "", true);
        }
        /**
         * Open the Browser URL
         */
        else if (action == ITEM_TYPE.CAMPAIGN) {
            // In this overload a campaign page needs a logged-in user; others get the sign-up
            // prompt and nothing is logged.
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                ((MainActivity) context).showWebViewFragment(item_id);
                // The page opens offline too, but the event is only logged while online.
                if (Utils.isOnline(context)) {
                    AnalyticsLogEvents.analyticsOnline(context, locatorName, "webViewPageOpened", "buttonClick", item_id, "", "", "", "", "", null, "", homeItem, "", "", "", "", "", "", "", "", "", "", "", "", "", false, homeTiles, null, "");
                }
            } else {
                DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
            }


        } else if (action == ITEM_TYPE.ARTIST) {
            // Artist events are sent before the fragment is shown, while album and playlist above
            // show the fragment first. Either order reports the same data.
            AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", locatorNameAmplitude, item_id, "", "", "", "", "", "", null, null, homeTiles, homeItem, null, null);
            AnalyticsAmplitude.sendAnalytics(context, "aHomePageTileClicked", locatorNameAmplitude, "artistPageOpened", item_id, "", "", "", "", "", null, null, homeTiles, homeItem, null, null);
            ((MainActivity) context).showArtistFragment(item_id, item_name);
            AnalyticsLogEvents.analyticsOnline(context, locatorName, "artistPageOpened", "buttonClick", item_id, "", "", "", "", "", null, "", homeItem, "", "", "", "", "", "", "", "", "", "", "", "", "", false, homeTiles, null, "");
        } else if (action == ITEM_TYPE.BROWSE) {
            // Browse always logs under the fixed locator "homePageTileButton" and ignores the
            // caller's locatorName and locatorNameAmplitude. The id goes in a different argument
            // slot in each of the two events.
            AnalyticsAmplitude.sendAnalytics(context, "browsePageOpened", "homePageTileButton", "", "", "", "", "", item_id, "", null, null, homeTiles, homeItem, null, null);
            AnalyticsAmplitude.sendAnalytics(context, "aHomePageTileClicked", "homePageTileButton", "browsePageOpened", "", "", "", item_id, "", "", null, null, homeTiles, homeItem, null, null);
            ((MainActivity) context).showBrowseFragment(item_id, item_name);
        }
        /**
         * This is case for Premium Only tile
         */
        else if (action == ITEM_TYPE.PREMIUM || action == ITEM_TYPE.PREMIUM_) {
            ((MainActivity) context).getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                    .replace(R.id.container, ((MainActivity) context).getPremiumFragment(), PremiumFragment.class.getName())
                    .addToBackStack(PremiumFragment.class.getName())
                    .commit();
        } else if (action == ITEM_TYPE.FAVOURITE) {
            // Favourites and saved songs, below, need no id and log under the same fixed locator.
            AnalyticsAmplitude.sendAnalytics(context, "favoritesPageOpened", "homePageTileButton", "", "", "", "", "", "", "", null, null, homeTiles, homeItem, null, null);
            AnalyticsAmplitude.sendAnalytics(context, "aHomePageTileClicked", "homePageTileButton", "favoritesPageOpened", "", "", "", "", "", "", null, null, homeTiles, homeItem, null, null);
            ((MainActivity) context).showFavouriteFragment();

        } else if (action == ITEM_TYPE.SAVED_SONG) {
            AnalyticsAmplitude.sendAnalytics(context, "savedTracksPageOpened", "homePageTileButton", "", "", "", "", "", "", "", null, null, homeTiles, homeItem, null, null);
            AnalyticsAmplitude.sendAnalytics(context, "aHomePageTileClicked", "homePageTileButton", "savedTracksPageOpened", "", "", "", "", "", "", null, null, homeTiles, homeItem, null, null);
            ((MainActivity) context).showSavedSongFragment();
        } else if (action == ITEM_TYPE.USER_PLAYLIST) {
            // This branch reads the title from homeTiles and not from item_name, so callers must
            // pass a non-null HomeTiles for USER_PLAYLIST.
            AnalyticsAmplitude.sendAnalytics(context, "userPlaylistPageOpened", "homePageTileButton", "", "", "", item_id, "", "", "", null, null, homeTiles, homeItem, null, null);
            AnalyticsAmplitude.sendAnalytics(context, "aHomePageTileClicked", "homePageTileButton", "userPlaylistPageOpened", "", item_id, "", "", "", "", null, null, homeTiles, homeItem, null, null);
            ((MainActivity) context).showUserPlaylist(item_id, homeTiles.getTitle());
        } else if (action == ITEM_TYPE.EVENT) {
            ((MainActivity) context).showEventFragment();
        } else {
            ((MainActivity) context).getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                    .replace(R.id.container, ((MainActivity) context).getPremiumFragment(), PremiumFragment.class.getName())
                    .addToBackStack(PremiumFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Navigation only, with no analytics. The login rules differ from the other overload: here the
     * premium screen, events and the fallback need a logged-in user, while campaign pages open for
     * anyone. SONG does nothing. Example: action 10 (PREMIUM_) while logged out shows the sign-up
     * alert, but the other overload would open the premium screen.
     */
    public void PerformAction(int action, String item_id, String item_name) {
        if (action == ITEM_TYPE.PLAYLIST) {
            ((MainActivity) context).showCompilationFragment(item_id, item_name, false);
        } else if (action == ITEM_TYPE.ALBUM) {
            ((MainActivity) context).showAlbumFragment(item_id, item_name, true);
        }
        /**
         * Songs are not handled here
         */
        else if (action == ITEM_TYPE.SONG) {

        }
        /**
         * Open the Browser URL
         */
        else if (action == ITEM_TYPE.CAMPAIGN) {
            ((MainActivity) context).showWebViewFragment(item_id);
        } else if (action == ITEM_TYPE.ARTIST) {
            ((MainActivity) context).showArtistFragment(item_id, item_name);
        } else if (action == ITEM_TYPE.BROWSE) {
            ((MainActivity) context).showBrowseFragment(item_id, item_name);
        }
        /**
         * This is case for Premium Only tile
         */
        else if (action == ITEM_TYPE.PREMIUM || action == ITEM_TYPE.PREMIUM_) {
            // Same fragment transaction as the other overload, but gated on the stored login flag.
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                ((MainActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                        .replace(R.id.container, ((MainActivity) context).getPremiumFragment(), PremiumFragment.class.getName())
                        .addToBackStack(PremiumFragment.class.getName())
                        .commit();
            } else {
                DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
            }
        } else if (action == ITEM_TYPE.FAVOURITE) {
            ((MainActivity) context).showFavouriteFragment();
        } else if (action == ITEM_TYPE.SAVED_SONG) {
            ((MainActivity) context).showSavedSongFragment();
        } else if (action == ITEM_TYPE.USER_PLAYLIST) {
            ((MainActivity) context).showUserPlaylist(item_id, item_name);
        } else if (action == ITEM_TYPE.EVENT) {
            // Event pages need login here; the analytics overload opens them without a check.
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                ((MainActivity) context).showEventFragment();
            } else {
                DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
            }
        } else {
            // Unknown codes reach the premium screen only for logged-in users.
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                ((MainActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                        .replace(R.id.container, ((MainActivity) context).getPremiumFragment(), PremiumFragment.class.getName())
                        .addToBackStack(PremiumFragment.class.getName())
                        .commit();
            } else {
                DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
            }
        }
    }

    /**
     * Copies the server's skip-limit settings into prefs, where the player reads them. A null
     * result or null body stores nothing. A JsonSyntaxException is thrown by fromJson before any
     * save, so a malformed response leaves every stored value as it was.
     */
    public void performSkipLimits(String response) {
        try {
            Gson gson = new Gson();
            SkipLimits sSkip = gson.fromJson(response, SkipLimits.class);
            if (sSkip != null) {
                if (sSkip.getBody() != null) {
                    // Each boolean key receives the matching lock flag as sent: true means that
                    // player control is locked for free users.
                    Prefs.saveInt(context, "SKIP_LIMITS_GRACE_DAYS", sSkip.getBody().getSkipLimitsGraceDays());
                    Prefs.saveInt(context, "SKIP_LIMITS_TRACKS", sSkip.getBody().getSkipLimits());
                    Prefs.saveBoolean(context, "SHUFFLE_MODE", sSkip.getBody().isShuffleLocked());
                    Prefs.saveBoolean(context, "SKIP_LIMITS_SEEK_BAR_MODE", sSkip.getBody().isSeekbarLocked());
                    Prefs.saveBoolean(context, "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED_QUEUE", sSkip.getBody().isQueueTouchLocked());
                    Prefs.saveBoolean(context, "SKIP_LIMIT_NEXT_PREVIOUS", sSkip.getBody().isNextPreviousLocked());
                    Prefs.saveBoolean(context, "SKIP_LIMITS_INDIVIDUAL_ITEM_LOCKED", sSkip.getBody().isIndividualItemClickLocked());
                    Prefs.saveBoolean(context, "SKIP_LIMITS_ADD_TO_QUEUE", sSkip.getBody().isIndividualItemAddToQueueLocked());
                    // The premium unlock mode is stored as the raw server string.
                    Prefs.saveString(context, "SKIP_LIMITS_MODE", sSkip.getBody().getPremiumUnlockMode());
                    // A blank sign-up date leaves any earlier stored date in place.
                    if (!sSkip.getBody().getSignupDate().isEmpty()) {
                        Prefs.saveString(context, "USER_SIGN_UP_DATE", sSkip.getBody().getSignupDate());
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the local "ads" directory, whose files are named by ad id, with the server's ad list.
     * It deletes files that are no longer listed and downloads listed ads that have no file yet.
     * Example: files {a, b} and server ids {b, c} delete a, keep b and start a download for c. An
     * empty ad list leaves the directory untouched.
     */
    public void performAudioAds(String response) {
        Gson gson = new Gson();

        // A TypeToken of a plain class gives the same Type as AudioAd.class. Unlike the other
        // parsers in this class, a JsonSyntaxException is not caught here and reaches the caller.
        Type listType = new TypeToken<AudioAd>() {
        }.getType();
        AudioAd tempAudioAdData = gson.fromJson(response, listType);

        // Nothing is deleted unless the server returns at least one ad.
        if (tempAudioAdData != null && tempAudioAdData.getAudioAdData().size() > 0) {
            File internalFile = Utils.fileDirectory(context, "ads");
            boolean exist = false;
            // File.list returns null when the directory cannot be read, which the checks below
            // treat as having no files.
            String[] fileList = internalFile.list();
            File fileObj = null;

            /**
             * Check for the list from the server if the file has been removed from the list then we have also delete the file.
             */
            if (fileList != null && fileList.length != 0) {
                // Each file is kept only if some server id matches its name.
                for (String fileName : fileList) {
                    exist = false;
                    fileObj = new File(internalFile, fileName);
                    for (int i = 0; i < tempAudioAdData.getAudioAdData().size(); i++) {
                        // Names and ids are compared ignoring case, so "ABC" on disk counts as id
                        // "abc".
                        if (fileObj.getName().equalsIgnoreCase(tempAudioAdData.getAudioAdData().get(i).get_id())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        // The result of delete is not checked; a file that fails to delete is
                        // simply found again on the next sync.
                        fileObj.delete();
                    }

                }
            }

            /**
             * If the file is already downloaded the no need to download it again.
             */
            for (int i = 0; i < tempAudioAdData.getAudioAdData().size(); i++) {
                // fileList is the listing taken before the deletions, but any name deleted above
                // matches no server id, so using it here gives the same result.
                exist = false;

                if (fileList != null && fileList.length != 0) {
                    for (String fileName : fileList) {
                        // Wrapping the bare name in a File and calling getName returns that same
                        // name; no path is involved.
                        File fileObjectt = new File(fileName);
                        if (tempAudioAdData.getAudioAdData().get(i).get_id().equalsIgnoreCase(fileObjectt.getName())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        // Each missing ad starts its own downloader task with its id, which
                        // becomes the file name, and its stream URL.
                        new AudioAdDownloader(context, tempAudioAdData.getAudioAdData().get(i).get_id(), tempAudioAdData.getAudioAdData().get(i).getStreamingUrl()).execute();
                    }
                } else if (tempAudioAdData.getAudioAdData() != null) {
                    // With no files on disk, every listed ad is downloaded.
                    new AudioAdDownloader(context, tempAudioAdData.getAudioAdData().get(i).get_id(), tempAudioAdData.getAudioAdData().get(i).getStreamingUrl()).execute();
                }
            }

        }
    }

    /**
     * Shows the genre-choice grid on the activity and keeps MainActivity.preference as the
     * comma-joined ids of the chosen genres. A null parse result leaves the grid as it was, and
     * malformed JSON is logged and ignored.
     */
    public void performPreference(String response) {
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<GenreSelection>>() {
            }.getType();

            // Final so the click listener below can keep using and changing this same list.
            final ArrayList<GenreSelection> popupArrayList = gson.fromJson(response, listType);

            if (popupArrayList != null) {
                // The adapter and the listener share popupArrayList, so toggling an item's flag
                // changes what the grid draws after notifyDataSetChanged.
                final GenreSelectionAdapter adapter = new GenreSelectionAdapter(context, popupArrayList);
                ((MainActivity) context).gridViewPopup.setAdapter(adapter);
                ((MainActivity) context).gridViewPopup.setVisibility(View.VISIBLE);
                ((MainActivity) context).gridViewPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap flips the selection of that one genre.
                        boolean state = popupArrayList.get(position).isSelect();
                        if (state) {
                            popupArrayList.get(position).setSelect(false);
                        } else {
                            popupArrayList.get(position).setSelect(true);
                        }
                        // Redraws the grid so the changed selection shows at once.
                        adapter.notifyDataSetChanged();
                        ((MainActivity) context).preference = "";
                        // The string is rebuilt from scratch on every tap, in list order and not
                        // click order. Example: ids x, y, z with z tapped and then x give "x,z".
                        // Deselecting everything gives "".
                        for (int i = 0; i < popupArrayList.size(); i++) {
                            if (popupArrayList.get(i).isSelect()) {
                                if (((MainActivity) context).preference.isEmpty()) {
                                    ((MainActivity) context).preference = popupArrayList.get(i).get_id();
                                } else {
                                    ((MainActivity) context).preference = ((MainActivity) context).preference + "," + popupArrayList.get(i).get_id();
                                }
                            }
                        }
                    }
                });
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls a type segment and an id segment out of three URL shapes and opens the matching
     * screen. A URL with "#" uses the part after it: "…/#/p/song/42" splits to ["", "p", "song",
     * "42"], giving type "song" and id "42". An ordinary web path "/p/album/7" gives type "album"
     * and id "7". Segments that are too short, or an unknown type, do nothing.
     */
    private synchronized void handleUrlClick(Uri uri) {
        if (uri == null) {
            return;
        }

        // getPath leaves out the fragment, so for "#" links ref holds only the part before it. ref
        // is also passed on as the referral in analytics.
        String ref = uri.getPath();

        String actionType = "";
        String itemType = "";


        // The "#" test runs first, so a custom-scheme link that contains "#" is parsed as a
        // fragment link.
        if (uri.toString().contains("#")) {
            // With limit -1, trailing empty strings are kept. A URL ending in "#" gives an empty
            // second part whose split has length 1, so no action is chosen.
            String deepLink[] = uri.toString().split("#", -1);
            deepLink = deepLink[1].split("/");
            if (deepLink.length >= 4) {
                actionType = deepLink[2];
                itemType = deepLink[3];
            }
        } else if (uri.toString().contains("patariapp")) { // custom scheme link, path is /<type>/<id>
            // Here the path has no leading prefix segment, so the type sits at index 1 rather than
            // 2.
            String[] result = ref.split("/");
            if (result.length >= 3) {
                actionType = result[1];
                itemType = result[2];
            }
        } else {
            String[] result = ref.split("/");
            if (result.length >= 4) {
                actionType = result[2];
                itemType = result[3];
            }
        }

        // The mini player is refreshed from the service before routing, so it shows the current
        // track under whatever screen opens.
        MusicService musicService = MusicService.getInstance();
        if (musicService != null && musicService.getPlayingSong() != null) {
            ((MainActivity) context).currentPlayingSong = musicService.currentPlayingSong;
            ((MainActivity) context).setMiniPlayerViews();
        }
        // Types match ignoring case. actionType stays "" when the URL has too few segments, and
        // then no branch runs.
        if (actionType.equalsIgnoreCase("song")) {
            // A playing ad is stopped first. Otherwise playSong would see isAdPlaying and show the
            // ad alert in place of starting the linked song.
            if (musicService != null && musicService.isAdPlaying) {
                musicService.playerAudioAds.release();
                musicService.isAdPlaying = false;
            }
            // The linked song is fetched by id with fromCont false, so no tile-clicked event is
            // sent.
            loadSong("", "deeplink", "startTrackPlayback", "buttonClick", itemType, null, null, null, ref, "", false);
        } else if (actionType.equalsIgnoreCase("playlist")) {
            AnalyticsAmplitude.sendAnalytics(context, "playlistPageOpened", "deeplink", "", "", "", itemType, "", "", "", null, null, null, null, null, null);
            AnalyticsLogEvents.analyticsOnline(context, "", "curatedPlaylistPageOpened", "pageLanding", "", "", itemType, "", "", ref, null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
            ((MainActivity) context).showCompilationFragment(itemType, "", false);
        } else if (actionType.equalsIgnoreCase("album")) {
            ((MainActivity) context).showAlbumFragment(itemType, "", false);
            AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "deeplink", "", "", itemType, "", "", "", "", null, null, null, null, null, null);
            AnalyticsLogEvents.analyticsOnline(context, "", "albumPageOpened", "pageLanding", "", itemType, "", "", "", ref, null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
        } else if (actionType.equalsIgnoreCase("artist")) {
            ((MainActivity) context).showArtistFragment(itemType, "");
            AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "deeplink", "", itemType, "", "", "", "", "", null, null, null, null, null, null);
            AnalyticsLogEvents.analyticsOnline(context, "", "artistPageOpened", "pageLanding", itemType, "", "", "", "", ref, null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
        } else if (actionType.equalsIgnoreCase("userPlayDetail")) {
            ((MainActivity) context).showUserPlaylist(itemType, "");
            AnalyticsAmplitude.sendAnalytics(context, "userPlaylistPageOpened", "deeplink", "", "", "", itemType, "", "", "", null, null, null, null, null, null);
            AnalyticsLogEvents.analyticsOnline(context, "", "userPlaylistPageOpened", "pageLanding", "", "", itemType, "", "", ref, null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
        }
    }

    /**
     * Handles a launch or new intent in a fixed order. It logs the push open, routes a JSON push
     * payload, routes a data URI, and then syncs the player UI with the music service.
     * synchronized keeps two intents on the same instance from interleaving these steps.
     */
    public synchronized void handleIntent(Intent intent) {
        Bundle pushBundle = intent.getBundleExtra("push");

        if (pushBundle != null) {
            // The "push" bundle, together with the intent action, feeds the Facebook push-open
            // metric.
            AppEventsLogger.newLogger(context).logPushNotificationOpen(pushBundle, intent.getAction());
        }

        if (intent.hasExtra("PARSE_PUSH_NOTIFIACTION")) {
            Bundle dataBundle = intent.getBundleExtra("PARSE_PUSH_NOTIFIACTION");
            handleJsonPushNotification(dataBundle);
            // The extra is removed after handling, so the same Intent passed in again does not
            // open the screen a second time.
            intent.removeExtra("PARSE_PUSH_NOTIFIACTION");
        }

        if (intent.getData() != null) {
            Uri uri = intent.getData();
            // A URI without a scheme is ignored.
            if (uri != null && uri.getScheme() != null) {
                handleUrlClick(uri);
            }

        }
        // "From"="Service" marks a tap on the player notification. It opens the full player over
        // the container, provided the service has a current song. Other intents only refresh the
        // mini player from the service's static IS_PLAYING / IS_PAUSED flags.
        if (intent.hasExtra("From") && intent.getStringExtra("From").equals("Service")) {
            MusicService musicService = MusicService.getInstance();
            if (musicService != null && musicService.getPlayingSong() != null) {
                ((MainActivity) context).currentPlayingSong = musicService.getPlayingSong();
                ((MainActivity) context).setMiniPlayerViews();
                // The icon follows the real state of the shared media player, not the static flags
                // checked in the branches below.
                if (PatariSingleton.getInstance().mediaPlayer.isPlaying()) {
                    ((MainActivity) context).imageViewPlayPause.setImageResource(R.drawable.pause_all);
                } else {
                    ((MainActivity) context).imageViewPlayPause.setImageResource(R.drawable.play_all);
                }

                ((MainActivity) context).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.fadeout, R.anim.fadein, R.anim.slide_out_down)
                        .replace(R.id.container, PlayerFragment.newInstance(((MainActivity) context).currentPlayingSong), PlayerFragment.class.getName())
                        .addToBackStack(PlayerFragment.class.getName()).commit();
                // Logged only when the player screen was actually opened.
                AnalyticsAmplitude.sendAnalytics(context, "playerPageOpened", "notificationStatusBar", "", "", "", "", "", "", "", null, null, null, null, null, null);
            }
        } else if (MusicService.IS_PLAYING) {
            MusicService musicService = MusicService.getInstance();
            if (musicService != null && musicService.getPlayingSong() != null) {
                ((MainActivity) context).currentPlayingSong = musicService.getPlayingSong();
                ((MainActivity) context).setMiniPlayerViews();
                ((MainActivity) context).imageViewPlayPause.setImageResource(R.drawable.pause_all);
            }
        } else if (MusicService.IS_PAUSED) {
            MusicService musicService = MusicService.getInstance();
            if (musicService != null && musicService.getPlayingSong() != null) {
                ((MainActivity) context).currentPlayingSong = musicService.getPlayingSong();
                ((MainActivity) context).setMiniPlayerViews();
                ((MainActivity) context).imageViewPlayPause.setImageResource(R.drawable.play_all);
            }
        }
    }

    /**
     * Reads the push JSON stored under KEY_PUSH_DATA and opens the screen for its item type. Types
     * without a case here (browse, premium and so on) open nothing. Malformed JSON is not caught
     * and reaches handleIntent's caller.
     */
    private void handleJsonPushNotification(Bundle bundle) {
        final String dataJSON = bundle.getString("KEY_PUSH_DATA", "");

        Gson gson = new Gson();
        ParseNotification dataObject = gson.fromJson(dataJSON, ParseNotification.class);

        if (dataObject != null) {
            String itemId = dataObject.getItemId();
            int itemType = dataObject.getItemType();
            switch (itemType) {
                case ITEM_TYPE.PLAYLIST:
                    ((MainActivity) context).showCompilationFragment(itemId, "Patari", false);
                    AnalyticsAmplitude.sendAnalytics(context, "playlistPageOpened", "pageLanding", "", "", "", itemId, "", "", "", null, null, null, null, null, null);
                    AnalyticsLogEvents.analyticsOnline(context, "", "curatedPlaylistPageOpened", "pageLanding", "", "", itemId, "", "", "push", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                    break;

                case ITEM_TYPE.ALBUM:
                    ((MainActivity) context).showAlbumFragment(itemId, "Patari", false);
                    AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "pushNotification", "", "", itemId, "", "", "", "", null, null, null, null, null, null);
                    AnalyticsLogEvents.analyticsOnline(context, "", "albumPageOpened", "pageLanding", "", itemId, "", "", "", "push", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                    break;

                case ITEM_TYPE.SONG:
                    MusicService musicService = MusicService.getInstance();
                    // As with deep links, a playing ad is released first so that the pushed song
                    // starts directly.
                    if (musicService != null && musicService.isAdPlaying) {
                        musicService.playerAudioAds.release();
                        musicService.isAdPlaying = false;
                    }
                    loadSong("", "pushNotification", "startTrackPlayback", "buttonClick", itemId, null, null, null, "push", "", false);
                    break;

                case ITEM_TYPE.ARTIST:
                    ((MainActivity) context).showArtistFragment(itemId, "Patari");
                    AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "pushNotification", "", itemId, "", "", "", "", "", null, null, null, null, null, null);
                    AnalyticsLogEvents.analyticsOnline(context, "", "artistPageOpened", "pageLanding", itemId, "", "", "", "", "push", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                    break;

                case ITEM_TYPE.CAMPAIGN:
                    ((MainActivity) context).showWebViewFragment(itemId);
                    // Only the "push" referral is set; the campaign URL itself is not logged.
                    AnalyticsLogEvents.analyticsOnline(context, "", "", "", "", "", "", "", "", "push", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                    break;
            }
        }
        // Emptying the bundle removes the payload, so the same bundle is not routed again.
        bundle.clear();
    }

    /**
     * Stores the server's subscription state and refreshes everything that depends on it. A
     * malformed response leaves premiumStatus null, and then nothing at all happens, not even the
     * menu or ad refresh. A response with success false skips the stored fields but still
     * refreshes the analytics property, the slide menu and the home ads from the values already
     * stored.
     */
    public void performPremium(String response, boolean showPopup) {
        PremiumStatus premiumStatus = null;
        try {
            Gson gson = new Gson();
            premiumStatus = gson.fromJson(response, PremiumStatus.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (premiumStatus != null) {
            if (premiumStatus.isSuccess()) {
                // user is already login in with valid subscription and for first time app
                // detects that the grace period is over.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false) && Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false) && !premiumStatus.getSuccess_body().isActive()) {
                    DialogHelper.showDialogError(context, context.getString(R.string.premium_grace_period_expiry_alert));
                    Prefs.saveBoolean(context, "KEY_EXPIRY_DATE_POPUP", true);
                }
                Prefs.saveBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", premiumStatus.getSuccess_body().isActive());
                Prefs.saveBoolean(context, "KEY_SUBSCRIPTION_FREE", premiumStatus.getSuccess_body().isFreeSubscription());
                Prefs.saveBoolean(context, "KEY_PAYING_COUNTRY", premiumStatus.getSuccess_body().isPayingCountry());
                Prefs.saveString(context, "KEY_CURRENT_COUNTRY", premiumStatus.getSuccess_body().getCurrentCountry());
                Prefs.saveBoolean(context, "KEY_GRACE_PERIOD", premiumStatus.getSuccess_body().isGracePeriodSet());
                Prefs.saveBoolean(context, "KEY_DEVICE_AUTHORISED", premiumStatus.getSuccess_body().isDeviceAuthorized());
                Prefs.saveString(context, "KEY_EXPIRY_DATE", premiumStatus.getSuccess_body().getExpiryDate());
                Prefs.saveString(context, "KEY_USER_NUMBER", premiumStatus.getSuccess_body().getMsisdn());
                Prefs.saveString(context, "KEY_PRODUCT_ID", premiumStatus.getSuccess_body().getProductId());
                Prefs.saveString(context, "KEY_TRANSACTION_ID", premiumStatus.getSuccess_body().getTransactionId());
                Prefs.saveString(context, "KEY_SIM_PAISA_ID", premiumStatus.getSuccess_body().get_id());
                Prefs.saveString(context, "KEY_VALIDITY", premiumStatus.getSuccess_body().getValidity());
                Prefs.saveBoolean(context, "KEY_RECURRING_STATUS", premiumStatus.getSuccess_body().isRecuringStatus());
                // This reads back the value just saved, so it is the server's answer. Free users
                // then fetch audio ads and skip limits, which end in performAudioAds and
                // performSkipLimits.
                if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    ((MainActivity) context).getAudioAds();
                    ((MainActivity) context).getSkipLimits();
                }
                // The popup shows only for non-paying countries, and only when the caller asks for
                // it.
                if (!premiumStatus.getSuccess_body().isPayingCountry() && showPopup) {
                    ((MainActivity) context).getPopup();
                }
            }
            // Runs after the prefs update, so the user property and the menu reflect the new
            // subscription flag.
            updateAmplitudeUserProperty();
            ((MainActivity) context).updateSlideMenu();
            ((MainActivity) context).homeFragment.loadNativeAd();
            ((MainActivity) context).homeFragment.loadBannerAd();

        }
    }

    /**
     * Sets Amplitude's premiumStatus user property from the stored subscription flag. Exactly one
     * of the two checks matches, so the value is always either "unsubscribed" or "subscribed".
     */
    private void updateAmplitudeUserProperty() {
        Identify identify = new Identify();

        if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            identify.set("premiumStatus", "unsubscribed");
        }

        if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            identify.set("premiumStatus", "subscribed");
        }

        Amplitude.getInstance().identify(identify);
    }

    /**
     * Plays a given Song at once, or fetches it by itemID under a full-screen progress dialog and
     * then plays it. Every argument is carried through unchanged, so a retry repeats the same
     * request. tableName is passed along to playSong.
     */
    private void loadSong(final String locatorName, final String locatorNameAmplitude, final String tableName, final String downloadStatus, final String itemID, Song mSong, final HomeItem homeItem, final HomeTiles homeTiles, final String ref, final String sourceScreen, final boolean fromCont) {
        if (mSong != null) {
            mSong.setSourceScreen(sourceScreen);
            playSong(locatorName, locatorNameAmplitude, tableName, downloadStatus, mSong, homeItem, homeTiles, ref, fromCont);
        } else {
            DialogHelper.showFullScreenProgressDialog(context);
            WebServices.getInstance(context).getSongDetail(itemID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A success clears the flag, so the next load by this instance gets its own
                    // retry.
                    songRetried = false;
                    try {
                        // The dialog is closed before parsing, so a malformed response still
                        // removes it.
                        DialogHelper.dismissFullScreenProgressDialog();
                        Gson gson = new Gson();
                        Song song = gson.fromJson(response, Song.class);
                        song.setSourceScreen(sourceScreen);
                        playSong(locatorName, locatorNameAmplitude, tableName, downloadStatus, song, homeItem, homeTiles, ref, fromCont);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure that carries a message while online issues the same request
                    // once more with the same arguments. Otherwise the dialog is closed, and
                    // offline an error is shown.
                    if (error != null && error.getMessage() != null && Utils.isOnline(context) && !songRetried) {
                        // The flag is set before re-entering, which shows the progress dialog
                        // again and sends a second request. Example: the first failure takes this
                        // branch; the second finds songRetried true, clears it and closes the
                        // dialog.
                        songRetried = true;
                        loadSong(locatorName, locatorNameAmplitude, tableName, downloadStatus, itemID, null, homeItem, homeTiles, ref, sourceScreen, fromCont);
                    } else {
                        songRetried = false;
                        DialogHelper.dismissFullScreenProgressDialog();
                        // When still online after the retry, the failure closes the dialog without
                        // any message.
                        if (!Utils.isOnline(context)) {
                            DialogHelper.showDialogError(context, context.getString(R.string.internet_required_alert));
                        }
                    }
                }
            });
        }
    }

    /**
     * Plays one song as a fresh one-item queue, unless the user is not subscribed and the song is
     * premium-only; then only an alert shows and nothing is logged. While an audio ad plays, the
     * song goes to the ad alert to wait, and the log records the deferral.
     */
    private void playSong(String locatorName, String locatorNameAmplitude, String tableName, String downloadStatus, Song song, HomeItem homeItem, HomeTiles homeTiles, String ref, boolean fromCont) {
        // Reads the subscription flag stored by performPremium, so the check follows the last
        // premium response.
        if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false) && song.isPremiumOnly()) {
            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
        } else {
            // The session id is attached to the log event so that later events can be tied to this
            // play.
            String sessionID = Utils.getPlaySessionID();
            ArrayList<Song> tempSongList = new ArrayList<>();
            tempSongList.add(song);
            String AmplitudeTable;
            int playlistPosition = 0;

            // check for any ad that is currently playing.
            if (MusicService.getInstance() != null && MusicService.getInstance().isAdPlaying) {
                DialogHelper.showAdsAlert(context, tempSongList, playlistPosition, song.getSourceScreen(), false);
                AmplitudeTable = "addTrackToQueueDeferredByAd";
            } else {
                // Shuffle is switched off and the recently played list cleared because the queue
                // is replaced by this single song at position 0.
                Prefs.saveBoolean(context, "KEY_IS_LIST_ON_SHUFLE", false);
                Utils.clearRecentlyPlayedSongs();
                Utils.playSongListAndAddToQueue(context, tempSongList, playlistPosition, song.getSourceScreen(), true);
                AmplitudeTable = "startTrackPlayback";
            }

            // The logged event name depends on whether playback was deferred, but the Amplitude
            // event below is always "startTrackPlayback".
            AnalyticsLogEvents.analyticsOnline(context, locatorName, AmplitudeTable, downloadStatus, "", "", "", "", "", ref, song, "", homeItem, "", "", "", "", "", "", "", "", "", "", sessionID, "", "", false, homeTiles, null, song.getSourceScreen());
            AnalyticsAmplitude.sendAnalytics(context, "startTrackPlayback", locatorNameAmplitude, "", "", "", "", "", "", "", song, null, homeTiles, homeItem, null, null);
            // fromCont is true only for tile taps, via the analytics PerformAction, so only those
            // add the tile-clicked event.
            if (fromCont) {
                AnalyticsAmplitude.sendAnalytics(context, "aHomePageTileClicked", locatorNameAmplitude, "startTrackPlayback", "", "", "", "", "", "", song, null, homeTiles, homeItem, null, null);
            }
        }
    }

    /**
     * Logs a back-navigation landing. The previous fragment maps to a screen name, which is "" if
     * its type is not listed, and the fragment now shown picks the event. Example: going back from
     * PlayerFragment to AlbumSongListFragment logs "albumPageOpened" with previous screen
     * "playerPage". Landing on HomeFragment logs nothing, because it is absent from the second
     * chain.
     */
    public void backButtonHardwareAnalytics(Fragment previousFragment, Fragment currentFragment) {
        String previousScreenName = "";
        if (previousFragment instanceof HomeFragment) {
            previousScreenName = "homePage";
        } else if (previousFragment instanceof AlbumSongListFragment) {
            previousScreenName = "albumPage";
        } else if (previousFragment instanceof ArtistFragment) {
            previousScreenName = "artistPage";
        } else if (previousFragment instanceof DiscoverAlbumFragment) {
            previousScreenName = "discoverPage";
        } else if (previousFragment instanceof FavoritesFragment) {
            previousScreenName = "favoritesPage";
        } else if (previousFragment instanceof PlayerFragment) {
            previousScreenName = "playerPage";
        } else if (previousFragment instanceof PlayListDetailScreenFragment) {
            previousScreenName = "userPlayListDetailPage";
        } else if (previousFragment instanceof PlaylistsFragment) {
            previousScreenName = "userPlaylistsPage";
        } else if (previousFragment instanceof SavedSongsFragment) {
            previousScreenName = "savedSongsPage";
        }

        if (currentFragment instanceof AlbumSongListFragment) {
            backButtonAnalytics("albumPageOpened", previousScreenName);
        } else if (currentFragment instanceof ArtistFragment) {
            backButtonAnalytics("artistPageOpened", previousScreenName);
        } else if (currentFragment instanceof DiscoverAlbumFragment) {
            backButtonAnalytics("curatedPlaylistPageOpened", previousScreenName);
        } else if (currentFragment instanceof FavoritesFragment) {
            backButtonAnalytics("favoritesPageOpened", previousScreenName);
        } else if (currentFragment instanceof PlayerFragment) {
            backButtonAnalytics("playerPageOpened", previousScreenName);
        } else if (currentFragment instanceof PlayListDetailScreenFragment) {
            backButtonAnalytics("userPlaylistPageOpened", previousScreenName);
        } else if (currentFragment instanceof PlaylistsFragment) {
            backButtonAnalytics("playlistsPageOpened", previousScreenName);
        } else if (currentFragment instanceof SavedSongsFragment) {
            backButtonAnalytics("savedTracksPageOpened", previousScreenName);
        } else if (currentFragment instanceof SearchFragment) {
            backButtonAnalytics("searchPageOpened", previousScreenName);
        }
    }

    /**
     * The activity's navigationBackButtonPress flag tells an in-app back button ("buttonClick")
     * from the system back key ("backButton").
     */
    private void backButtonAnalytics(String screenName, String previousFragment) {
        String mBacktype = "backButton";
        if (((MainActivity) context).navigationBackButtonPress) {
            mBacktype = "buttonClick";
        }
        // The flag is cleared after logging, so it only counts for the one back press that set it.
        AnalyticsLogEvents.analyticsOnline(context, mBacktype, screenName, "pageLanding", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", previousFragment, false, null, null, "");
        ((MainActivity) context).navigationBackButtonPress = false;
    }

    /**
     * Sends two events when the app returns to the foreground. The first is a page landing for
     * whatever fragment fills the container, with referral "resumed". The second is a generic
     * app-resumed event. An unlisted fragment, or an empty container, gives an empty page name,
     * and the landing is still sent.
     */
    public void resumedAnalytics() {
        // Only the fragment in the main container is checked, which is the top of the back stack
        // that the transactions here replace.
        Fragment currentFragment = ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.container);
        String currentFragmentName = "";
        if (currentFragment instanceof AlbumSongListFragment) {
            currentFragmentName = "albumPageOpened";
        } else if (currentFragment instanceof ArtistFragment) {
            currentFragmentName = "artistPageOpened";
        } else if (currentFragment instanceof DiscoverAlbumFragment) {
            currentFragmentName = "curatedPlaylistPageOpened";
        } else if (currentFragment instanceof FavoritesFragment) {
            currentFragmentName = "favoritesPageOpened";
        } else if (currentFragment instanceof PlayerFragment) {
            currentFragmentName = "playerPageOpened";
        } else if (currentFragment instanceof PlayListDetailScreenFragment) {
            currentFragmentName = "userPlaylistPageOpened";
        } else if (currentFragment instanceof PlaylistsFragment) {
            currentFragmentName = "playlistsPageOpened";
        } else if (currentFragment instanceof SavedSongsFragment) {
            currentFragmentName = "savedTracksPageOpened";
        } else if (currentFragment instanceof SearchFragment) {
            currentFragmentName = "SearchOpened";
        } else if (currentFragment instanceof HomeFragment) {
            currentFragmentName = "homePageOpened";
        }
        AnalyticsLogEvents.analyticsOnline(context, "", currentFragmentName, "pageLanding", "", "", "", "", "", "resumed", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
        // All fields are blank except the one that marks the resume from background.
        AnalyticsLogEvents.analyticsOnline(context, "", "", "", "", "", "", "", "", "", null, "", null, "", "", "appResumedFromBackground", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
    }

    /**
     * A constant-free enum used only as a holder for int codes, which cannot be instantiated.
     * Because they are compile-time constants they can serve as switch labels, as in
     * handleJsonPushNotification. The same codes arrive from tiles and push payloads, so changing
     * a value changes what those inputs open.
     */
    public enum ITEM_TYPE {
        /**
         * The lone semicolon ends the empty constant list so that static fields can follow.
         */
        ;
        public static final int PLAYLIST = 0;
        public static final int ALBUM = 1;
        public static final int SONG = 2;
        public static final int CAMPAIGN = 3;
        public static final int ARTIST = 4;
        public static final int BROWSE = 5;
        /**
         * PREMIUM (6) and PREMIUM_ (10) are handled together in both PerformAction overloads and
         * lead to the same premium screen.
         */
        public static final int PREMIUM = 6;
        public static final int FAVOURITE = 7;
        public static final int SAVED_SONG = 8;
        public static final int USER_PLAYLIST = 9;
        public static final int PREMIUM_ = 10;
        public static final int EVENT = 11;
    }

    /**
     * Same constant-holder pattern as ITEM_TYPE, with codes 0 to 7.
     */
    public enum ACTION_TYPE {
        ;
        public static final int NONE = 0;
        public static final int HOME = 1;
        public static final int PREMIUM = 2;
        public static final int BROWSE = 3;
        public static final int DOWNLOADS = 4;
        public static final int FAVOURITE = 5;
        public static final int PLAYLIST = 6;
        public static final int SETTINGS = 7;
    }
}
