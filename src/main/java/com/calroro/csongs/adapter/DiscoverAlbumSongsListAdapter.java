/*
 * Binds a list of songs to RecyclerView rows that show each song's name and artist, a
 * download-state icon and an options button. onBindViewHolder reads each song's download record
 * from DownloadedSongsTableDataManager to choose the icon, and wires clicks on the row, the
 * download area, the artist name and the options controls. The download click either queues the
 * song, or opens a remove or cancel dialog, depending on that record, then rebinds all rows
 * shortly after. The options controls open a PopupWindow built by showDropDownPopUpWindow, which
 * reads the Song back from the anchor view's tag. The two setters must be called before rows are
 * tapped, since the click handlers call those listeners directly.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.offlinemedia.ManifestDownloader;
import com.calroro.csongs.offlinemedia.SongsDownloader;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

/**
 * Showing All Songs of CuratedPlaylistPage
 */
public class DiscoverAlbumSongsListAdapter extends RecyclerView.Adapter<DiscoverAlbumSongsListAdapter.ViewHolder>
        implements View.OnClickListener {
    /**
     * The caller's list is kept by reference, so the caller must call a notify method after
     * changing it; every position handed to the adapter indexes into it.
     */
    private ArrayList<Song> songsList;
    private OnAlbumItemClickListener itemClickListener;
    /**
     * Receives add-to-playlist and share actions from the popup; it is set only through
     * setAddSongPlaylistListner.
     */
    private OnAddSongToPlaylist mListnerAddSongToPlaylist;
    /**
     * Passed unchanged into every analytics call and download request, so events and downloads are
     * tied to the item this list belongs to.
     */
    private String discoverItemId;
    private Context context;
    /**
     * Holds the popup most recently built by showDropDownPopUpWindow; each option handler
     * dismisses it before acting.
     */
    private PopupWindow popupWindow;
    /**
     * Forwarded to the analytics calls and to addSongToQueue and the favourite toggle, and not
     * used for any layout decision.
     */
    private boolean isPodcast;

    public void setItemClickListener(OnAlbumItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAddSongPlaylistListner(OnAddSongToPlaylist playlistListner) {
        this.mListnerAddSongToPlaylist = playlistListner;
    }

    public DiscoverAlbumSongsListAdapter(Context context, ArrayList<Song> songsList, String discoverItemId, boolean isPodcast) {
        this.context = context;
        this.songsList = songsList;
        this.discoverItemId = discoverItemId;
        this.isPodcast = isPodcast;
    }

    @NonNull
    @Override
    public DiscoverAlbumSongsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_song_list_item, parent, false);
        return new DiscoverAlbumSongsListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DiscoverAlbumSongsListAdapter.ViewHolder holder, final int position) {

        // Every row gets a fixed height of getDpiFromPixel(context, 60), replacing whatever height
        // the inflated layout declared.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 60));
        holder.layoutMain.setLayoutParams(layoutParams);

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the index is passed on, so the listener must read the song from its own
                // copy of the same list; setItemClickListener must have been called before the
                // first tap.
                itemClickListener.onItemClicked(position);

            }
        });

        // Premium-only songs are drawn at 30% opacity while the subscription flag is false (its
        // default), but stay clickable; the else branch restores full opacity, which is needed
        // because rows are recycled.
        if (songsList.get(position).isPremiumOnly() && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            holder.layoutMain.setAlpha(0.3f);
        } else {
            holder.layoutMain.setAlpha(1.0f);
        }

        RelativeLayout.LayoutParams layoutParamsInner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The first row has no top margin; every other row is pushed down by half of
        // getDpiFromPixel(context, 1), using integer division, so a value of 3 gives 1 and a value
        // of 1 gives 0.
        if (position == 0) {
            layoutParamsInner.setMargins(0, 0, 0, 0);
        } else {
            layoutParamsInner.setMargins(0, Utils.getDpiFromPixel(context, 1) / 2, 0, 0);
        }
        holder.layoutInner.setLayoutParams(layoutParamsInner);
        // The Song stored as the tag is what showDropDownPopUpWindow reads back through
        // view.getTag(), so both option controls must carry it.
        holder.dropDownImageView.setTag(songsList.get(position));


        holder.dropDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same analytics event is sent from both option controls before the popup
                // opens.
                AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackOptionsDialogButton", "trackOptionsDialogOpen", "buttonClick", "", "", discoverItemId, "", "", "", songsList.get(position), "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPodcast, null, null, "");

                showDropDownPopUpWindow(view);
            }
        });


        // If the manager instance is null, the download icons keep whatever state the recycled
        // view last had.
        DownloadedSongsTableDataManager dm = DownloadedSongsTableDataManager.getInstance();
        if (dm != null) {
            DownloadedSong downloadedSong = dm.findSong(songsList.get(position).getSongID());

            // No record means the song was never downloaded: show the plain download icon and hide
            // the loading animation view.
            if (downloadedSong == null) {
                holder.downloadImageView.setImageResource(R.drawable.cloud_download);
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.downloadImageView.setVisibility(View.VISIBLE);
            } else {
                // A progress of 100 shows the completed icon whatever the status string says; the
                // status is checked only for unfinished records.
                if (downloadedSong.getDownloadProgress() == 100) {
                    holder.downloadImageView.setImageResource(R.drawable.cloud_download_complete);
                    holder.imageView.setVisibility(View.INVISIBLE);
                    holder.downloadImageView.setVisibility(View.VISIBLE);

                } else {
                    if (downloadedSong.getDownloadingStatus().equals("Queued")) {
                        holder.imageView.setVisibility(View.INVISIBLE);
                        holder.downloadImageView.setImageResource(R.drawable.cloud_download_queue);
                        holder.downloadImageView.setVisibility(View.VISIBLE);

                    } else {
                        if (downloadedSong.getDownloadingStatus().equals("Downloading")) {
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.downloadImageView.setVisibility(View.INVISIBLE);
                            // The animation is set as the background and then cast back to
                            // AnimationDrawable; starting it is what makes the frames play.
                            holder.imageView.setBackgroundResource(R.drawable.downloading_anim);
                            AnimationDrawable frameAnimation = (AnimationDrawable) holder.imageView.getBackground();
                            frameAnimation.start();
                        }
                    }
                }
            }
        }
        holder.artistNameTextView.setTag(songsList.get(position));
        // Artist clicks go to this adapter's own onClick, which finds the Song through the tag set
        // on the line above.
        holder.artistNameTextView.setOnClickListener(this);


        holder.songNameTextView.setText(songsList.get(position).songName);
        holder.artistNameTextView.setText(songsList.get(position).artistName);

        // The flag becomes true when the song ID is in the app-wide favourites set or was already
        // true; this step never clears it, and the popup later uses it to pick its favourite
        // label.
        songsList.get(position).isFavourite =
                (PatariApplication.mFavouriteSongsIDs != null && PatariApplication.mFavouriteSongsIDs.contains(songsList.get(position).songID))
                        || songsList.get(position).isFavourite;

        holder.layoutDownload.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));
        holder.layoutOptionButtion.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));
        holder.layoutOptionButtion.setTag(songsList.get(position));
        holder.layoutOptionButtion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackOptionsDialogButton", "trackOptionsDialogOpen", "buttonClick", "", "", discoverItemId, "", "", "", songsList.get(position), "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPodcast, null, null, "");

                showDropDownPopUpWindow(view);
            }
        });


        holder.layoutDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Song selectedSong = songsList.get(position);
                DownloadedSongsTableDataManager dm = DownloadedSongsTableDataManager.getInstance();
                // The manager is used without a null check here, unlike in the binding code above.
                DownloadedSong downloadedSong = dm.findSong(selectedSong.getSongID());

                if (downloadedSong == null) {

                    // Downloading is allowed during the skip-limits grace period or while the
                    // subscription flag is true; otherwise the premium prompt below is shown.
                    if (Utils.isSkipLimitsGracePeriodAvailable(context)
                    || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {

                        // The authorisation flag defaults to true, so a device with no stored
                        // value is treated as authorised.
                        if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                            // At most three songs download at once: with 2 in progress the song
                            // starts now and its manifest download begins; with 3 it is saved as
                            // "Queued" and no manifest download is started here.
                            if (dm.getAllDownloadingSongs().size() < 3) {
                                SongsDownloader.queuedSong(context, selectedSong, "Downloading", "CuratedPlaylistPageTrackDownloadButton", "playlistPageTrackDownloadButton", discoverItemId);
                                new ManifestDownloader(context, selectedSong).execute();
                            } else {
                                SongsDownloader.queuedSong(context, selectedSong, "Queued", "CuratedPlaylistPageTrackDownloadButton", "playlistPageTrackDownloadButton", discoverItemId);
                            }

                            // The full rebind runs 200 ms later on the handler's thread, so every
                            // row reads the download table again after the new record has been
                            // written.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 200);

                        } else {
                            DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                        }
                    } else {

                        // The premium prompt is logged first and then shown, with 2 passed as its
                        // argument.
                        AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened", "playlistPageTrackDownloadButton", "", "", "", "", "", "", "", selectedSong,null,null,null,null,null);

                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context,2);
                    }
                } else {
                    // The dialog depends on the stored status string: "Downloaded" asks to remove,
                    // "Queued" asks to cancel the queued entry, and any other status, such as
                    // "Downloading", asks to cancel the download in progress.
                    switch (downloadedSong.getDownloadingStatus()) {
                        case "Downloaded":

                            // An empty session ID is passed because a finished download has no
                            // active session to cancel.
                            DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_remove), selectedSong, "TrackDownloadRemoveYesButton", "trackRemove","");

                            AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackDownloadButton", "trackRemovePopupOpened", "buttonClick", "", "", discoverItemId, "", "", "", selectedSong, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPodcast, null, null, "");

                            break;
                        case "Queued":
                            DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_queue), selectedSong, "TrackDownloadCancelYesButton", "trackDownloadCancel","");

                            AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick", "", "", discoverItemId, "", "", "", selectedSong, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPodcast, null, null, "");


                            break;
                        default:


                            AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick", "", "", discoverItemId, "", "", "", selectedSong, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPodcast, null, null, "");


                            try {
                                // The record is looked up again to fetch the current download
                                // session ID; if that throws, for example because the record is
                                // gone, the stack trace is printed and
                                // DialogHelper.sendingBroadcast is called instead of showing the
                                // dialog.
                                DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_cancel), selectedSong, "TrackDownloadCancelYesButton", "trackDownloadCancel",(DownloadedSongsTableDataManager.getInstance().findSong(selectedSong.getSongID())).getDownloadingSessionId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogHelper.sendingBroadcast(context);
                            }

                            break;

                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the artist name view uses this listener, so every other view ID falls through with
        // no action.
        switch (v.getId()) {
            case R.id.artistNameTextView:
                // The tag was set during binding, so this is the Song that row showed when it was
                // last bound; the context must be a MainActivity for the cast that follows.
                Song artistTagObj = (Song) v.getTag();


                ((MainActivity) context).showArtistFragment(artistTagObj.getArtistID(), artistTagObj.getArtistName());


                /***********Analytics**********/
                AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "playlistPageTrackArtistInOptionsButton", "", artistTagObj.getArtistID(), "", discoverItemId, "", "", "", null,null,null,null,null,null);
                AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackArtistInOptionsButton", "artistPageOpened", "buttonClick", "", "", discoverItemId, "", "", "", artistTagObj, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPodcast, null, null, "");
                break;

        }
    }

    /* Pop up view */
    private void showDropDownPopUpWindow(View view) {
        View view1;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new popup layout is inflated on each call, so no handler state carries over between
        // popups.
        view1 = layoutInflater.inflate(R.layout.popup_window_option_song, null);

        TextView popAddToQueue = (TextView) view1.findViewById(R.id.addToQueueTextView);
        TextView popAddToPlayList = (TextView) view1.findViewById(R.id.addToPlaylistTextView);
        TextView popRemove = (TextView) view1.findViewById(R.id.removeTextView);
        TextView popShare = (TextView) view1.findViewById(R.id.shareTextView);
        TextView addToFavouriteTextView = (TextView) view1.findViewById(R.id.addToFavouriteTextView);
        TextView gotoArtistTextView = (TextView) view1.findViewById(R.id.gotoArtistTextView);
        TextView gotoAlbumTextView = (TextView) view1.findViewById(R.id.gotoAlbumTextView);

        popAddToQueue.setTypeface(PFonts.getInstance(context).getFont(2));
        popAddToPlayList.setTypeface(PFonts.getInstance(context).getFont(2));
        popRemove.setTypeface(PFonts.getInstance(context).getFont(2));
        popShare.setTypeface(PFonts.getInstance(context).getFont(2));
        addToFavouriteTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoArtistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoAlbumTextView.setTypeface(PFonts.getInstance(context).getFont(2));

        // Remove is always hidden here, so this list offers queue, playlist, share, favourite,
        // artist and album options.
        popRemove.setVisibility(View.GONE);

        Song songObj = (Song) view.getTag();
        // The label comes from the isFavourite flag merged during binding, so it shows unfavourite
        // for songs in the app-wide favourites set.
        if (((Song) view.getTag()).isFavourite) {
            addToFavouriteTextView.setText(context.getString(R.string.unfavourite));
        } else {
            addToFavouriteTextView.setText(context.getString(R.string.Add_to_Favourites));
        }

        popAddToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Song selectedSong = (Song) view.getTag();
                selectedSong.setSourceScreen("CuratedPlaylistPage");

                // Subscribers always add to the queue. Otherwise a premium-only song gets the
                // premium content alert, and any other song is added only when
                // SKIP_LIMITS_ADD_TO_QUEUE is stored as false; because that flag defaults to true,
                // users with no stored value see the premium feature alert.
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    Utils.addSongToQueue(context, "CuratedPlaylistPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", selectedSong, discoverItemId, isPodcast,"");

                } else {

                    if (selectedSong.isPremiumOnly()) {

                        AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "playlistPageAddTrackToQueueButton", "", "", "", "", "", "", "", songObj,null,null,null,null,null);

                        DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumOnly));

                    } else {
                        if (Prefs.getBoolean(context, "SKIP_LIMITS_ADD_TO_QUEUE", true)) {
                            DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumFeatureOnly));
                        } else {
                            Utils.addSongToQueue(context, "CuratedPlaylistPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", selectedSong, discoverItemId, isPodcast,"");
                        }
                    }
                }
            }
        });
        popAddToPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // The playlist listener must already be set, since it is called with no null
                // check; the Song again comes from the anchor's tag.
                mListnerAddSongToPlaylist.addToPlayList((Song) view.getTag());

            }
        });
        popShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                mListnerAddSongToPlaylist.shareSong((Song) view.getTag());

            }
        });
        addToFavouriteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Favouriting needs the logged-in flag; when it is false or missing, a sign-up
                // alert is shown instead and the MainActivity toggle is not called.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    ((MainActivity) context).getFavouriteSongToggle((Song) view.getTag(), "CuratedPlaylistPageTrackFavoriteInOptionsButton", "playlistPageTrackFavoriteInOptionsButton", false, "", "", discoverItemId, isPodcast);
                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }
            }
        });
        gotoArtistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Song song = (Song) view.getTag();

                ((MainActivity) context).showArtistFragment(song.getArtistID(), song.getArtistName());

            }
        });
        // Two analytics events are sent before the album screen opens; the artist option above
        // opens the artist screen without sending any.
        gotoAlbumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Song selectedSong = (Song) view.getTag();
                /***********Analytics**********/
                AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "playlistPageTrackAlbumInOptionsButton", "", selectedSong.getArtistID(), selectedSong.getAlbumID(), discoverItemId, "", "", "", null,null,null,null,null,null);
                AnalyticsLogEvents.analyticsOnline(context, "CuratedPlaylistPageTrackAlbumInOptionsButton", "albumPageOpened", "buttonClick", "", "", discoverItemId, "", "", "", selectedSong, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", isPodcast, null, null, "");
                ((MainActivity) context).showAlbumFragment(selectedSong.albumID, selectedSong.getAlbumName(),false);


            }
        });


        // The popup is focusable and touchable outside, and a background drawable is set on both
        // branches below, which lets a tap outside it close it.
        popupWindow = new PopupWindow(view1,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Elevation is set only on Lollipop and later; older versions use a different background
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));

        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }

        view1.measure(View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED));


        int[] location = new int[2];
        // The anchor's screen position gives the vertical offset: with its top at 500 and a height
        // of 120, anchorRect.bottom is 500 + 30 = 530.
        view.getLocationOnScreen(location);

        // The popup is placed a quarter of the anchor's height below the anchor's top

        Rect anchorRect = new Rect(location[0], location[1], location[0], location[1]+view.getHeight()/4);

        /*Display the popup menu*/
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, (int) (Utils.getWindowWidth(context) * .02), anchorRect.bottom);


    }
    @Override
    public int getItemCount() {
        // The row count follows the caller's list directly.
        return songsList.size();
    }


    /**
     * Looks up each row's child views once per created view so they are not searched again on
     * every bind; fonts 3 and 2 are applied here once, not on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView dropDownImageView, downloadImageView, imageView;
        RelativeLayout layoutOptionButtion, layoutDivider, layoutMain, layoutInner, layoutDownload;
        TextView artistNameTextView, songNameTextView;

        ViewHolder(View view) {
            super(view);

            this.songNameTextView = (TextView) view.findViewById(R.id.songNameTextView);
            this.artistNameTextView = (TextView) view.findViewById(R.id.artistNameTextView);
            this.dropDownImageView = (ImageView) view.findViewById(R.id.dropDownImageView);
            this.downloadImageView = (ImageView) view.findViewById(R.id.imageViewDownload);
            this.imageView = (ImageView) view.findViewById(R.id.iv_loading);
            this.layoutMain = (RelativeLayout) view.findViewById(R.id.layoutMain);
            this.layoutInner = (RelativeLayout) view.findViewById(R.id.layoutInner);
            this.layoutDivider = (RelativeLayout) view.findViewById(R.id.layoutDivider);
            this.layoutDownload = (RelativeLayout) view.findViewById(R.id.layoutDownload);
            this.layoutOptionButtion = (RelativeLayout) view.findViewById(R.id.layoutOptionButton);

            this.songNameTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));
            this.artistNameTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));

        }
    }

    /**
     * Implemented by the host screen, which handles playlist choice and sharing; the popup calls
     * these after dismissing itself.
     */
    public interface OnAddSongToPlaylist {
        void addToPlayList(Song selectedSong);
        void shareSong(Song selectedSong);
    }

}
