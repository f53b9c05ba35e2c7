/*
 * Binds an album's track list into RecyclerView rows. Each row shows the song and artist name, is
 * dimmed when the track is premium-only and the user has no subscription, and shows a
 * download-state icon read from DownloadedSongsTableDataManager. Each row has three click targets.
 * The row itself reports its position to OnAlbumItemClickListener. The option button opens a popup
 * whose actions go to OnAddSongToPlaylist, the queue helpers or MainActivity. The download area
 * starts, queues, removes or cancels a download. Both callbacks are set through the setters and
 * used without null checks, so they need to be set before any row is clicked.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class AlbumSongsListAdapter extends RecyclerView.Adapter<AlbumSongsListAdapter.ViewHolder> {

    /**
     * Held by reference, so getItemCount and every bind see later changes to the caller's list
     * once a notify call triggers a rebind.
     */
    private ArrayList<Song> songsList;
    private Context context;
    private OnAlbumItemClickListener itemClickListener;
    private AlbumSongsListAdapter.OnAddSongToPlaylist mListnerAddSongToPlaylist;
    /**
     * Holds the popup most recently opened by showDropDownPopUpWindow; its item listeners dismiss
     * it through this field, and opening another popup replaces the reference.
     */
    private PopupWindow popupWindow;

    public AlbumSongsListAdapter(Context context, ArrayList<Song> data) {
        this.context = context;
        songsList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.album_song_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The row height is set on every bind because holders are recycled between rows.
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 60));
        holder.layoutMain.setLayoutParams(mainParams);

        // The listener captures the position passed to this bind, so it reports the index the row
        // had when it was last bound.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClicked(position);
            }
        });


        // Premium-only songs are dimmed for users without an active subscription
        if (songsList.get(position).isPremiumOnly() && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            // The else branch must reset alpha to 1, or a recycled holder that showed a dimmed
            // premium row would stay dimmed for a normal song.
            holder.layoutMain.setAlpha((float) 0.3);
        } else {
            holder.layoutMain.setAlpha(1);
        }


        holder.dropDownImageView.setTag(songsList.get(position));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // The first row gets no top margin; later rows get half the converted 1-unit value, using
        // integer division, so a converted value of 3 gives a margin of 1 and a value of 1 gives
        // 0.
        if (position == 0) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            lp.setMargins(0, Utils.getDpiFromPixel(context, 1) / 2, 0, 0);
        }


        holder.layoutInner.setLayoutParams(lp);

        holder.artistNameTextView.setTag(songsList.get(position));

        DownloadedSongsTableDataManager downloadedSongsTable = DownloadedSongsTableDataManager.getInstance();
        // The progress check comes before the status checks, so an entry at 100 shows the complete
        // icon whatever its status string says. A status other than "Queued" or "Downloading"
        // below 100 changes none of the icons or visibilities, so the views keep their previous
        // state.
        final DownloadedSong isDownloaded = downloadedSongsTable.findSong(songsList.get(position).getSongID());
        if (isDownloaded == null) {
            holder.downloadImageView.setImageResource(R.drawable.cloud_download);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.downloadImageView.setVisibility(View.VISIBLE);
        } else if (isDownloaded.getDownloadProgress() == 100) {
            holder.downloadImageView.setImageResource(R.drawable.cloud_download_complete);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.downloadImageView.setVisibility(View.VISIBLE);
        } else if (isDownloaded.getDownloadingStatus().equals("Queued")) {
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.downloadImageView.setImageResource(R.drawable.cloud_download_queue);
            holder.downloadImageView.setVisibility(View.VISIBLE);
        } else if (isDownloaded.getDownloadingStatus().equals("Downloading")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.downloadImageView.setVisibility(View.INVISIBLE);
            holder.imageView.setBackgroundResource(R.drawable.downloading_anim);
            // The background is cast to AnimationDrawable and started, so the downloading_anim
            // resource has to be an animation list for this cast to succeed.
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) holder.imageView.getBackground();
            mAnimationDrawable.start();

        }
        holder.songNameTextView.setText(songsList.get(position).songName);
        holder.artistNameTextView.setText(songsList.get(position).artistName);
        // The flag follows the global ID set when it is loaded and keeps its value otherwise; this
        // mutates the shared Song that the popup later reads to choose the favourite/unfavourite
        // label.
        songsList.get(position).isFavourite = PatariApplication.mFavouriteSongsIDs != null ? PatariApplication.mFavouriteSongsIDs.contains(songsList.get(position).songID) : songsList.get(position).isFavourite;

        holder.layoutDownload.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5),
                Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));

        holder.layoutOptionButtion.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5),
                Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));

        // showDropDownPopUpWindow receives this view as its anchor and reads the song back from
        // this tag, so the tag must be set before the click can happen.
        holder.layoutOptionButtion.setTag(songsList.get(position));


        holder.layoutOptionButtion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogEvents.analyticsOnline(context, "AlbumPageTrackOptionsDialogButton", "trackOptionsDialogOpen", "buttonClick", "", "",
                        "", "", "", "", songsList.get(position), "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

                // The clicked option layout is passed on both as the popup anchor and as the
                // carrier of the song tag.
                showDropDownPopUpWindow(view);
            }
        });
        holder.layoutDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The song and its download row are read again at click time instead of reusing
                // the values from binding, so the decision uses the table's current state.
                final Song song = songsList.get(position);
                final DownloadedSongsTableDataManager downloadedSongsTable = DownloadedSongsTableDataManager.getInstance();
                final DownloadedSong isDownloaded = downloadedSongsTable.findSong(song.getSongID());
                if (isDownloaded == null) {
                    // Starting a new download needs either the skip-limits grace period or an
                    // active subscription. It also needs the device-authorised flag, which
                    // defaults to true when unset.
                    if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {

                            // At most three songs download at once; the rest wait in the queue
                            if (downloadedSongsTable.getAllDownloadingSongs().size() < 3) {
                                SongsDownloader.queuedSong(context, song, "Downloading", "AlbumPageTrackDownloadButton", "albumPageTrackDownloadButton", "");
                                new ManifestDownloader(context, song).execute();
                            } else {
                                SongsDownloader.queuedSong(context, song, "Queued", "AlbumPageTrackDownloadButton", "albumPageTrackDownloadButton", "");
                            }
                            // After 200 ms the whole list is rebound so the row picks up the new
                            // table entry and shows the queue icon or the animation. The Handler
                            // uses the looper of the thread running the click, which is the main
                            // thread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 200);
                        } else {
                            DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                        }
                    } else {
                        AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened", "albumPageTrackDownloadButton", "", "", "", "", "", "", "", song, null, null, null,
                                null, null);
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                    }
                } else {

                    // "Downloaded" opens the remove dialog and "Queued" opens the queue-cancel
                    // dialog. Any other status, such as "Downloading", opens the cancel dialog,
                    // which also gets the entry's downloading session id.
                    switch (isDownloaded.getDownloadingStatus()) {
                        case "Downloaded":
                            AnalyticsLogEvents.analyticsOnline(context, "AlbumPageTrackDownloadButton", "trackRemovePopupOpened", "buttonClick", "", "",
                                    "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                            DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_remove), song, "TrackDownloadRemoveYesButton", "trackRemove", "");
                            break;
                        case "Queued":
                            AnalyticsLogEvents.analyticsOnline(context, "AlbumPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick", "", "",
                                    "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                            DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_queue), song, "TrackDownloadCancelYesButton", "trackDownloadCancel", "");
                            break;
                        default:
                            AnalyticsLogEvents.analyticsOnline(context, "AlbumPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick", "", "",
                                    "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                            // The row is looked up again for the session id. If that throws, for
                            // example because the lookup now returns null, the exception is logged
                            // and DialogHelper.sendingBroadcast is called instead of showing the
                            // dialog.
                            try {
                                DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_cancel), song, "TrackDownloadCancelYesButton", "trackDownloadCancel", downloadedSongsTable.findSong(song.getSongID()).getDownloadingSessionId());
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
    public int getItemCount() {
        return songsList.size();
    }

    /**
     * Looks up each child view once per holder, so binding only sets values. Fonts are applied
     * here, once per inflated row, rather than on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView songNameTextView, artistNameTextView;
        ImageView dropDownImageView;
        RelativeLayout layoutDivider, layoutInner, layoutMain, layoutDownload, layoutOptionButtion;
        ImageView downloadImageView, imageView;

        ViewHolder(View itemView) {
            super(itemView);
            songNameTextView = (TextView) itemView.findViewById(R.id.songNameTextView);
            artistNameTextView = (TextView) itemView.findViewById(R.id.artistNameTextView);
            dropDownImageView = (ImageView) itemView.findViewById(R.id.dropDownImageView);
            downloadImageView = (ImageView) itemView.findViewById(R.id.imageViewDownload);
            imageView = (ImageView) itemView.findViewById(R.id.iv_loading);
            layoutMain = (RelativeLayout) itemView.findViewById(R.id.layoutMain);
            layoutInner = (RelativeLayout) itemView.findViewById(R.id.layoutInner);
            layoutDivider = (RelativeLayout) itemView.findViewById(R.id.layoutDivider);
            layoutDownload = (RelativeLayout) itemView.findViewById(R.id.layoutDownload);
            layoutOptionButtion = (RelativeLayout) itemView.findViewById(R.id.layoutOptionButton);

            songNameTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));
            artistNameTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));

        }
    }

    /**
     * Must be set before any row is clicked, because the row click calls this listener without a
     * null check.
     */
    public void setItemClickListener(OnAlbumItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The listener receives both the add-to-playlist and share actions from the popup and is
     * called without a null check.
     */
    public void setAddSongPlaylistListner(AlbumSongsListAdapter.OnAddSongToPlaylist addSongToPlaylist) {
        this.mListnerAddSongToPlaylist = addSongToPlaylist;
    }

    /**
     * Builds a fresh popup on each call. Remove, go-to-artist and go-to-album are hidden, leaving
     * queue, playlist, share and favourite. The favourite label depends on the isFavourite value
     * that the last bind wrote onto the tagged song.
     */
    private void showDropDownPopUpWindow(View v) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_window_option_song, null);
        final TextView addToQueueTextView = (TextView) layout.findViewById(R.id.addToQueueTextView);
        final TextView addToPlaylistTextView = (TextView) layout.findViewById(R.id.addToPlaylistTextView);
        final TextView removeTextView = (TextView) layout.findViewById(R.id.removeTextView);
        final TextView shareTextView = (TextView) layout.findViewById(R.id.shareTextView);
        final TextView addToFavouriteTextView = (TextView) layout.findViewById(R.id.addToFavouriteTextView);
        final TextView gotoArtistTextView = (TextView) layout.findViewById(R.id.gotoArtistTextView);
        final TextView gotoAlbumTextView = (TextView) layout.findViewById(R.id.gotoAlbumTextView);
        addToQueueTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        shareTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToFavouriteTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoArtistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoAlbumTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeTextView.setVisibility(View.GONE);
        gotoArtistTextView.setVisibility(View.GONE);
        gotoAlbumTextView.setVisibility(View.GONE);
        // The anchor is the option layout, whose tag was set to the row's song during binding.
        final Song selectedSong = (Song) v.getTag();

        if (selectedSong.isFavourite) {
            addToFavouriteTextView.setText(context.getString(R.string.unfavourite));
        } else {
            addToFavouriteTextView.setText(context.getString(R.string.Add_to_Favourites));
        }

        // Subscribers always get the song added to the queue. Other users are stopped by the
        // premium-content alert for premium-only tracks, then by the feature alert while
        // SKIP_LIMITS_ADD_TO_QUEUE is true, which is its default. The song is added only when that
        // flag has been stored as false.
        addToQueueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses the popup through the shared field before acting, so the
                // popup is closed even if the action opens a dialog.
                popupWindow.dismiss();
                // Marks the song's source screen before it is queued.
                selectedSong.setSourceScreen("AlbumPage");
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    Utils.addSongToQueue(context, "AlbumPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", selectedSong, "",
                            false, "");
                } else if (selectedSong.isPremiumOnly()) {
                    AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "albumPageAddTrackToQueueButton", "", "", "", "", "", "", "",
                            selectedSong, null, null, null, null, null);
                    DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                } else if (Prefs.getBoolean(context, "SKIP_LIMITS_ADD_TO_QUEUE", true)) {
                    DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
                } else {
                    Utils.addSongToQueue(context, "AlbumPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", selectedSong, "",
                            false, "");
                }
            }
        });
        addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                mListnerAddSongToPlaylist.addToPlayList(selectedSong);
            }
        });
        shareTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                mListnerAddSongToPlaylist.shareSong(selectedSong);

            }
        });
        addToFavouriteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Logged-in users toggle the favourite through MainActivity, so this cast requires
                // the adapter's context to be a MainActivity. Other users see the sign-up prompt.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    ((MainActivity) context).getFavouriteSongToggle(selectedSong, "AlbumPageTrackFavoriteInOptionsButton", "albumPageTrackFavoriteInOptionsButton", false, "", ""
                            , "", false);
                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }
            }
        });


        // The last argument makes the window focusable; together with outside-touchable, a tap
        // outside the popup dismisses it.
        popupWindow = new PopupWindow(layout, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Elevation exists only from Lollipop on, so older versions get a background drawable with
        // a line-style edge instead of a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        Rect anchorRect = new Rect();
        anchorRect.left = locations[0];
        anchorRect.top = locations[1];
        anchorRect.right = (int) (anchorRect.left - v.getWidth() * 2.2);
        // Only the bottom value is used as the vertical offset: the anchor's top plus half its
        // height. An anchor at y = 500 with height 60 gives 530.
        anchorRect.bottom = anchorRect.top + v.getHeight() / 2;

        // With END gravity, the x offset is measured in from the window's end edge; a
        // 1080-pixel-wide window gives (int) 21.6 = 21.
        int x = (int) (0.02 * Utils.getWindowWidth(context));
        popupWindow.showAtLocation(v,
                Gravity.TOP | Gravity.END, x, anchorRect.bottom);
    }

    /**
     * Implemented by the host screen so that the playlist and share actions from the popup are
     * handled outside the adapter.
     */
    public interface OnAddSongToPlaylist {
        void addToPlayList(Song song);

        void shareSong(Song song);
    }

    /**
     * Converts a size in dp to pixels with the display density and truncates it to an int; at
     * density 3.0, a size of 10 gives 30.
     */
    public int getDpiFromPixel(Context context, float size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size
                , context.getResources().getDisplayMetrics());
    }
}
