/*
 * Shows an options popup for a song held as the clicked view's tag and routes each option to a
 * private helper or a dialog. showSavedSongPopUpWindow inflates the menu and positions it near the
 * top end of the screen. It sets the download label from the downloaded-songs table and the
 * favourite label from the app-wide favourite ID list, then wires one click listener per option.
 * Every listener dismisses the popup first, and most check the OFFLINE_MODE preference before
 * acting. The navigation helpers send analytics and then cast the activity to MainActivity, so
 * those paths need a MainActivity.
 */
package com.calroro.csongs.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

public class DropDownMenuHelper {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private DropDownMenuHelper() {
    }

    /**
     * Sends the Amplitude event with fixed labels whatever sourceScreenName is, then the online
     * event with the caller's category and action plus the artist ID. It then opens the artist
     * screen through MainActivity. A non-MainActivity throws ClassCastException, but only after
     * both events are sent.
     */
    private static void gotoArtistScreen(final FragmentActivity activity, Song song, String sourceScreenName, String eventCategory, String eventAction) {
        AnalyticsAmplitude.sendAnalytics(activity, "artistPageOpened", "savedTracksPageTrackArtistInOptionsButton", "", song.getArtistID(), "", "", "", "", "",
                null, null, null, null, null, null);

        AnalyticsLogEvents.analyticsOnline(activity, sourceScreenName, eventCategory, eventAction, song.artistID,
                "", "", "", "", "", null, "",
                null, "", "", "", "",
                "", "", "", "",
                "", "", "",
                "", "", false, null, null, "");

        ((MainActivity) activity).showArtistFragment(song.getArtistID(), song.getArtistName());
    }


    /**
     * Like gotoArtistScreen, but the online event's category and action are fixed here and the
     * song itself is attached. The album fragment is opened with the album ID and name.
     */
    private static void gotoAlbumScreen(final FragmentActivity activity, Song song, String sourceScreenName) {
        AnalyticsAmplitude.sendAnalytics(activity, "albumPageOpened", "savedTracksPageTrackAlbumInOptionsButton", "", song.getArtistID(), song.getAlbumID(), "", "", "", "",
                null, null, null, null, null, null);
        AnalyticsLogEvents.analyticsOnline(activity, sourceScreenName, "albumPageOpened", "buttonClick", song.artistID,
                song.albumID, "", "", "", "", song, "",
                null, "", "", "", "",
                "", "", "", "",
                "", "", "",
                "", "", false, null, null, "");
        ((MainActivity) activity).showAlbumFragment(song.albumID, song.albumName, false);

    }

    /**
     * Only a user whose KEY_USER_LOGEDIN preference is true gets the playlist dialog; anyone else
     * gets the sign-up alert and no analytics.
     */
    private static void addToPlayList(FragmentActivity activity, Song song, String sourceScreenName, String eventCategory, String eventAction) {
        if (Prefs.getBoolean(activity, "KEY_USER_LOGEDIN", false)) {
            AnalyticsLogEvents.analyticsOnline(activity, sourceScreenName, eventCategory, eventAction,
                    "", "", "", "", "",
                    "", song, "", null, "", "",
                    "", "", "", "", "",
                    "", "", "", "", "", "", false, null, null, "");
            AnalyticsAmplitude.sendAnalytics(activity, "playlistSavePopupOpen", "savedTracksPageTrackAddToPlaylistInOptionsButton", "", "", "", "", "", "", "", song, null, null, null, null, null);
            AddSongToPlaylistDialog addSongToPlaylistDialog = new AddSongToPlaylistDialog();
            Bundle args = new Bundle();
            // The song travels to AddSongToPlaylistDialog serialized in its arguments under the
            // key "song".
            args.putSerializable("song", song);
            addSongToPlaylistDialog.setArguments(args);
            addSongToPlaylistDialog.show(activity.getSupportFragmentManager(), "AddSongToPlaylistDialog");
        } else {
            DialogHelper.showSignUpAlert(activity, activity.getResources().getString(R.string.login_signup_dialog_alert));
        }
    }

    /**
     * Builds the share text from the song fields. For example, name "Rain", artist "Ali" and slug
     * "rain" give "Rain, a song by Ali on Tunebox", a newline, then the link ending in
     * /home/song/rain. The chooser opens before the analytics event is sent.
     */
    private static void shareSong(FragmentActivity activity, Song song, String sourceScreenName, String eventCategory, String eventAction) {
        String songName = song.songName;
        String artistName = song.artistName;
        String songLink = "https://tunebox.example/home/song/" + song.getSongSlug();
        String shareBody = songName + ", a song by " + artistName + " on Tunebox" + "\n" + songLink;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(intent, "Share"));
        AnalyticsLogEvents.analyticsOnline(activity, sourceScreenName, eventCategory, eventAction,
                "", "", "", "", "",
                "", song,
                "", null, "", "", "", "",
                "", "", "", "",
                "", "", "", "", "", false, null, null, "");

    }


    /**
     * Converts a value in dp to pixels by multiplying by the display density: 4 at density 2.0
     * gives 8. The int cast truncates, so 1.5 at density 1.0 gives 1.
     */
    public static int getDpiFromPixel(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Expects view's tag to hold the Song, or null. With a null tag the labels keep their layout
     * defaults and most listeners do nothing.
     */
    public static void showSavedSongPopUpWindow(final FragmentActivity activity, final View view) {
        //inflate the layout of the popup window
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the popup's size comes only from the WRAP_CONTENT sizes
        // given to PopupWindow below.
        final View popupView = inflater.inflate(R.layout.popup_window_option_song, null);
        //create the popup window
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The focusable flag passed above, together with outside-touchable, lets a touch outside
        // the popup close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);


        // setElevation exists only from API 21. Older versions get a different background drawable
        // and no 4 dp shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(activity, 4));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.popup_window_bg_line));

        }


        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];

        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        view.getLocationOnScreen(location);

        //Initialize the anchor rect with x and y positions
        final Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = (int) (anchorRect.left - view.getWidth() * 2.2);
        // Only bottom is used, as the y offset: a view at y=600 with height 80 gives 640. The x
        // offset is 2% of the window width measured from the end edge, so a 1080 px wide window
        // gives 21 px.
        anchorRect.bottom = anchorRect.top + view.getHeight() / 2;

        //Show the popup window at the top end of the screen, level with the middle of the clicked view
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, (int) (Utils.getWindowWidth(activity)*.02), anchorRect.bottom);


        // The casts assume each of these IDs is a TextView in popup_window_option_song; a missing
        // ID makes the setTypeface calls below throw NullPointerException.
        TextView addToQueueTextView = (TextView) popupView.findViewById(R.id.addToQueueTextView);
        TextView addToPlaylistTextView = (TextView) popupView.findViewById(R.id.addToPlaylistTextView);
        TextView removeTextView = (TextView) popupView.findViewById(R.id.removeTextView);
        TextView downloadTextView = (TextView) popupView.findViewById(R.id.downloadTextView);
        TextView shareTextView = (TextView) popupView.findViewById(R.id.shareTextView);
        TextView addToFavouriteTextView = (TextView) popupView.findViewById(R.id.addToFavouriteTextView);
        TextView gotoArtistTextView = (TextView) popupView.findViewById(R.id.gotoArtistTextView);
        TextView gotoAlbumTextView = (TextView) popupView.findViewById(R.id.gotoAlbumTextView);


        // All eight options share the same PFonts font, index 2.
        addToQueueTextView.setTypeface(PFonts.getInstance(activity).getFont(2));
        addToPlaylistTextView.setTypeface(PFonts.getInstance(activity).getFont(2));
        removeTextView.setTypeface(PFonts.getInstance(activity).getFont(2));
        downloadTextView.setTypeface(PFonts.getInstance(activity).getFont(2));
        shareTextView.setTypeface(PFonts.getInstance(activity).getFont(2));
        addToFavouriteTextView.setTypeface(PFonts.getInstance(activity).getFont(2));
        gotoArtistTextView.setTypeface(PFonts.getInstance(activity).getFont(2));
        gotoAlbumTextView.setTypeface(PFonts.getInstance(activity).getFont(2));

        // This menu never shows Remove; a downloaded song is removed through the download option,
        // whose label becomes Remove.
        removeTextView.setVisibility(View.GONE);

        final Song selectedSong = (Song) view.getTag();
        DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
        // The label follows the download record. No record gives Download, status "Downloaded"
        // gives Remove, and any other status, such as "Queued", gives Cancel. If the manager
        // instance is null, the layout's default text stays.
        if (downloadedSongsTableDataManager != null) {
            if (selectedSong != null) {
                DownloadedSong downloadedSong = downloadedSongsTableDataManager.findSong(selectedSong.getSongID());
                if (downloadedSong == null) {
                    downloadTextView.setText(activity.getResources().getString(R.string.Download));
                } else if (downloadedSong.getDownloadingStatus().equals("Downloaded")) {
                    downloadTextView.setText(activity.getResources().getString(R.string.Remove));
                } else {
                    downloadTextView.setText(activity.getResources().getString(R.string.Cancel));
                }

            }
        }
        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                DownloadedSong downloadedSong;
                if (selectedSong != null) {

                    // The record is looked up again at click time, so a status change after the
                    // popup opened is honoured.
                    downloadedSong = DownloadedSongsTableDataManager.getInstance().findSong(selectedSong.getSongID());
                    // With no record the click only closes the popup; this listener never starts a
                    // download.
                    if (downloadedSong != null) {
                        if (downloadedSong.getDownloadingStatus().equals("Downloaded")) {
                            // A finished download opens the remove confirmation with an empty
                            // session ID, then logs that the popup opened.
                            DialogHelper.showDialogOptionCancelSong(activity, activity.getString(R.string.track_remove), selectedSong, "SavedSongsDeleteAllPopupYesButton", "trackRemove", "");
                            AnalyticsLogEvents.analyticsOnline(activity, "SavedTracksPageTrackDownloadButton", "trackRemovePopupOpened", "buttonClick",
                                    "", "", "", "", "", "", selectedSong, "",
                                    null, "", "", "", "",
                                    "", "", "", "",
                                    "", "", "", "",
                                    "", false, null, null, "");
                        } else if (downloadedSong.getDownloadingStatus().equals("Queued")) {
                            // A queued song gets the cancel dialog with the queue message and an
                            // empty session ID.
                            DialogHelper.showDialogOptionCancelSong(activity, activity.getString(R.string.track_queue), selectedSong, "SavedSongsCancelAllPopupYesButton", "trackDownloadCancel", "");
                            AnalyticsLogEvents.analyticsOnline(activity, "SavedTracksPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick",
                                    "", "", "", "", "", "", selectedSong, "",
                                    null, "", "", "", "",
                                    "", "", "", "",
                                    "", "", "", "",
                                    "", false, null, null, "");
                        } else {
                            // Any other status logs first, then opens the cancel dialog with the
                            // download session ID taken from a third lookup.
                            AnalyticsLogEvents.analyticsOnline(activity, "SavedTracksPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick",
                                    "", "", "", "", "", "", selectedSong, "",
                                    null, "", "", "", "",
                                    "", "", "", "",
                                    "", "", "", "",
                                    "", false, null, null, "");
                            // If that lookup returns null, for example because the record was
                            // deleted since the check above, the resulting exception is printed
                            // and DialogHelper.sendingBroadcast runs in place of the dialog.
                            try {
                                DialogHelper.showDialogOptionCancelSong(activity, activity.getString(R.string.track_cancel), selectedSong, "SavedSongsCancelAllPopupYesButton", "trackDownloadCancel",
                                        DownloadedSongsTableDataManager.getInstance().findSong(selectedSong.getSongID()).
                                                getDownloadingSessionId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogHelper.sendingBroadcast(activity);
                            }

                        }
                    }
                }
            }

        });

        // On the first ID match, marks the song favourite and switches the label; a loaded ID list
        // without it clears isFavourite. A null or empty ID list leaves the layout's default text.
        if (selectedSong != null) {
            if (PatariApplication.mFavouriteSongsIDs != null) {
                selectedSong.isFavourite = false;
                // The else branch rewrites the Add label at each non-matching ID before a match.
                // With IDs [a, b, c] and song b, the label becomes Add at a and unfavourite at b,
                // then the loop stops. The flag is set on the shared tag Song, so other holders of
                // that object see it.
                for (int i = 0; i < PatariApplication.mFavouriteSongsIDs.size(); i++) {
                    if (PatariApplication.mFavouriteSongsIDs.get(i).equals(selectedSong.getSongID())) {
                        selectedSong.isFavourite = true;
                        addToFavouriteTextView.setText(activity.getString(R.string.unfavourite));
                        break;
                    } else {
                        addToFavouriteTextView.setText(activity.getString(R.string.Add_to_Favourites));
                    }
                }
            }
        }

// on clicks
        addToQueueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (selectedSong != null) {
                    // The source screen is recorded on the song before any check, so it changes
                    // even if queueing is blocked.
                    selectedSong.setSourceScreen("SavedTracksPage");

                    // A premium-only song is blocked unless KEY_SUBSCRIPTION_ACTIVE is true.
                    // Queueing has no offline check.
                    if (!Prefs.getBoolean(activity,
                            "KEY_SUBSCRIPTION_ACTIVE", false) && selectedSong.isPremiumOnly()) {
                        DialogHelper.showPremiumContentAlert(activity, activity.getResources().getString(R.string.isPremiumOnly));
                    } else {
                        Utils.addSongToQueue(activity, "SavedTracksPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", selectedSong, "", false, "");
                    }
                }
            }
        });

        addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The offline check comes before the login check inside addToPlayList, so offline
                // users never see the sign-up alert.
                if (Prefs.getBoolean(activity, "OFFLINE_MODE", false)) {
                    DialogHelper.showDialogOfflineMode(activity, "This functionality is not available in offline mode");
                } else {
                    addToPlayList(activity, selectedSong, "SavedTracksPageTrackAddToPlaylistInOptionsButton", "playlistSavePopupOpen", "buttonClick");

                }
            }
        });
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (selectedSong != null) {
                    if (Prefs.getBoolean(activity, "OFFLINE_MODE", false)) {
                        DialogHelper.showDialogOfflineMode(activity, "This functionality is not available in offline mode");
                    } else {
                        shareSong(activity, selectedSong, "SavedTracksPageTrackShareInOptionsButton", "sharePopupOpened", "buttonClick");
                    }
                }

            }
        });

        // The toggle itself is done by MainActivity. This popup's label is not updated here; it is
        // worked out again the next time a popup is built.
        addToFavouriteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (selectedSong != null) {
                    if (Prefs.getBoolean(activity, "OFFLINE_MODE", false)) {
                        DialogHelper.showDialogOfflineMode(activity, "This functionality is not available in offline mode");
                    } else {
                        ((MainActivity) activity).getFavouriteSongToggle(selectedSong, "SavedTracksPageTrackFavoriteInOptionsButton",
                                "savedTracksPageTrackFavoriteInOptionsButton", false, "", "", "", false);
                    }
                }
            }
        });

        // Offline mode blocks artist navigation, so no analytics are sent for it.
        gotoArtistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (selectedSong != null) {
                    if (Prefs.getBoolean(activity, "OFFLINE_MODE", false)) {
                        DialogHelper.showDialogOfflineMode(activity, "This functionality is not available in offline mode");
                    } else {
                        gotoArtistScreen(activity, selectedSong, "SavedTracksPageTrackArtistInOptionsButton", "artistPageOpened",
                                "buttonClick");
                    }
                }
            }
        });

        // Same guard as the artist option, leading to the album screen.
        gotoAlbumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (selectedSong != null) {
                    if (Prefs.getBoolean(activity, "OFFLINE_MODE", false)) {
                        DialogHelper.showDialogOfflineMode(activity, "This functionality is not available in offline mode");
                    } else {
                        gotoAlbumScreen(activity, selectedSong, "SavedTracksPageTrackAlbumInOptionsButton");
                    }
                }
            }
        });

    }


}
