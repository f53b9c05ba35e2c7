/*
 * Binds a list of Song objects to RecyclerView rows that show the song name, a download-state icon
 * and an options button. The download button looks up the song in the
 * DownloadedSongsTableDataManager singleton. It then starts, queues, cancels or removes the
 * download, or shows a premium or authorisation prompt. The options button hands its Song to
 * showDropDownPopUpWindow through the view tag, and that method builds a popup with queue,
 * playlist, share and favourite actions. Both listener setters must be called before the first
 * tap, because rows and popup items call those listeners without null checks.
 */
package com.calroro.csongs.fragments.adapters;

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
import com.calroro.csongs.callbacks.OnArtistItemClick;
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

public class PopularSongsAdapter extends RecyclerView.Adapter<PopularSongsAdapter.ViewHolder> {

    /**
     * Prefs key read wherever subscription status matters; the default false means a missing value
     * counts as not subscribed.
     */
    private static final String KEY_SUBSCRIPTION_ACTIVE = "KEY_SUBSCRIPTION_ACTIVE";

    /**
     * Held by reference, so getItemCount and every bind read the caller's list directly; binding
     * also writes isFavourite back into these Song objects.
     */
    private ArrayList<Song> popularSongs;
    private Context context;
    /**
     * Replaced on each options tap; the popup item listeners dismiss whatever popup this field
     * holds when they run.
     */
    private PopupWindow popupWindow;
    /**
     * Receives row taps as onItemClicked(false, position).
     */
    private OnArtistItemClick itemClickListener;
    /**
     * Receives the popup's playlist and share actions.
     */
    private OnAddSongToPlaylist mListnerAddSongToPlaylist;

    public void setAddSongPlaylistListner(OnAddSongToPlaylist listener) {
        this.mListnerAddSongToPlaylist = listener;
    }

    public void setItemClickListener(OnArtistItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public PopularSongsAdapter(Context context, ArrayList<Song> popularSongs) {
        this.context = context;
        this.popularSongs = popularSongs;
    }

    @NonNull
    @Override
    public PopularSongsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.album_song_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PopularSongsAdapter.ViewHolder holder, final int position) {
        // Any exception is printed and the remaining binding steps are skipped, so the row keeps
        // whatever a recycled holder last showed for those views.
        try {
            // Fixes the row height to Utils.getDpiFromPixel(context, 48), overriding the height
            // the layout declares.
            RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Utils.getDpiFromPixel(context, 48));
            holder.layoutMain.setLayoutParams(localParams);
            // The listener captures the position passed to this bind call.
            holder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(false, position);
                }
            });

            // Premium-only songs are dimmed to 30% opacity for non-subscribers. The else branch
            // restores full opacity because a recycled holder may still carry 0.3 from an earlier
            // row.
            if (popularSongs.get(position).isPremiumOnly() && !Prefs.getBoolean(context, KEY_SUBSCRIPTION_ACTIVE, false)) {
                holder.layoutMain.setAlpha(0.3f);
            } else {
                holder.layoutMain.setAlpha(1f);
            }

            holder.songNameTextView.setText(popularSongs.get(position).songName);

            // The flag follows the global favourite ID set when it is loaded, and keeps its value
            // otherwise. It is written back into the shared Song, so the option popup reads it
            // later through the button tag.
            popularSongs.get(position).isFavourite = PatariApplication.mFavouriteSongsIDs != null
                    ? PatariApplication.mFavouriteSongsIDs.contains(popularSongs.get(position).songID)
                    : popularSongs.get(position).isFavourite;

            // Integer division below halves this value: a result of 3 gives a 1-pixel margin, and
            // 1 gives 0.
            int dpiSize = Utils.getDpiFromPixel(context, 1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            // Every row except the last gets a small bottom margin, which leaves a thin gap
            // between rows.
            if (position == popularSongs.size() - 1) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, dpiSize / 2);
            }
            holder.layoutInner.setLayoutParams(layoutParams);

            // Download state is read fresh on each bind; a null result means the song has no
            // download record.
            DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
            DownloadedSong downloadedSong = downloadedSongsTableDataManager.findSong(popularSongs.get(position).getSongID());

            if (downloadedSong == null) {
                holder.downloadImageView.setImageResource(R.drawable.cloud_download);
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.downloadImageView.setVisibility(View.VISIBLE);
            } else {
                // Progress 100 is checked before the status text, so a finished download shows the
                // complete icon whatever its status string says.
                if (downloadedSong.getDownloadProgress() == 100) {
                    holder.downloadImageView.setImageResource(R.drawable.cloud_download_complete);
                    holder.imageView.setVisibility(View.INVISIBLE);
                    holder.downloadImageView.setVisibility(View.VISIBLE);

                } else if (downloadedSong.getDownloadingStatus().equals("Queued")) {
                    holder.imageView.setVisibility(View.INVISIBLE);
                    holder.downloadImageView.setImageResource(R.drawable.cloud_download_queue);
                    holder.downloadImageView.setVisibility(View.VISIBLE);
                } else if (downloadedSong.getDownloadingStatus().equals("Downloading")) {
                    // The spinner view replaces the cloud icon. Its background is cast to
                    // AnimationDrawable, so downloading_anim must be an animation list.
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.downloadImageView.setVisibility(View.INVISIBLE);
                    holder.imageView.setBackgroundResource(R.drawable.downloading_anim);
                    AnimationDrawable songAnimation = (AnimationDrawable) holder.imageView.getBackground();
                    songAnimation.start();
                }
            }

            holder.layoutDownload.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);

            holder.layoutOptionButtion.setPadding(
                    Utils.getDpiFromPixel(context, 10),
                    Utils.getDpiFromPixel(context, 5),
                    Utils.getDpiFromPixel(context, 10),
                    Utils.getDpiFromPixel(context, 5)
            );
            // The tag carries the same Song instance, including the isFavourite flag set above,
            // into the popup.
            holder.layoutOptionButtion.setTag(popularSongs.get(position));

            holder.layoutOptionButtion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the options-dialog event before the popup opens: the artist ID comes
                    // from the captured position and the song from the tag.
                    AnalyticsLogEvents.analyticsOnline(context, "ArtistTopSongsPageTrackOptionsDialogButton", "trackOptionsDialogOpen", "buttonClick",
                            popularSongs.get(position).artistID, "", "", "", "", "", (Song) v.getTag(), "", null, "", "", "", "", "", "",
                            "", "", "", "", "", "", "", false, null, null, "");

                    showDropDownPopUpWindow(v);
                }
            });

            holder.layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download state is looked up again at click time, because it may have changed
                    // since the row was bound.
                    final Song song = popularSongs.get(position);
                    DownloadedSongsTableDataManager downloadedSongsTableDataManager1 = DownloadedSongsTableDataManager.getInstance();
                    DownloadedSong downloadedSong = downloadedSongsTableDataManager1.findSong(song.getSongID());

                    if (downloadedSong == null) {
                        // Starting a new download needs either the skip-limits grace period or an
                        // active subscription; otherwise a premium prompt is logged and shown.
                        if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, KEY_SUBSCRIPTION_ACTIVE, false)) {
                            // The default true treats a missing authorisation flag as authorised.
                            if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                                // Refreshes the whole list 200 ms later so this row redraws with
                                // the Downloading or Queued record written below. The Handler uses
                                // the click thread's looper.
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                }, 200);

                                // At most three downloads run at once. With 0, 1 or 2 active, the
                                // song is recorded as Downloading and a ManifestDownloader task
                                // starts; with 3 or more, it is only recorded as Queued.
                                if (downloadedSongsTableDataManager1.getAllDownloadingSongs().size() < 3) {
                                    SongsDownloader.queuedSong(context, song, "Downloading", "ArtistTopSongsPageTrackDownloadButton", "artistPageTrackDownloadButton", "");
                                    ManifestDownloader task = new ManifestDownloader(context, song);
                                    task.execute();
                                } else {
                                    SongsDownloader.queuedSong(context, song, "Queued", "ArtistTopSongsPageTrackDownloadButton", "artistPageTrackDownloadButton", "");
                                }
                            } else {
                                DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                            }
                        } else {
                            AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened", "artistPageTrackDownloadButton", "", "", "", "",
                                    "", "", "", song, null, null,
                                    null, null, null);
                            DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);

                        }
                    } else {

                        // An existing record is routed by its status. Queued offers cancelling,
                        // Downloaded offers removal, and any other status offers cancelling with
                        // the session ID.
                        switch (downloadedSong.getDownloadingStatus()) {
                            case "Queued":
                                AnalyticsLogEvents.analyticsOnline(
                                        context,
                                        "ArtistTopSongsPageTrackDownloadButton",
                                        "trackDownloadCancelPopupOpened",
                                        "buttonClick",
                                        song.artistID,
                                        song.albumID,
                                        "", "", "", "",
                                        song, "",
                                        null, "",
                                        "", "",
                                        "", "", "",
                                        "", "", "",
                                        "", "", "",
                                        "", false,
                                        null, null,
                                        "");

                                // The trailing empty string is the session ID argument; a queued
                                // song is cancelled without one.
                                DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_queue), song, "TrackDownloadCancelYesButton", "trackDownloadCancel", "");
                                break;
                            case "Downloaded":
                                // Removal uses a different message, event names and analytics
                                // label, but the same dialog helper.
                                DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_remove), song, "TrackDownloadRemoveYesButton",
                                        "trackRemove", "");
                                AnalyticsLogEvents.analyticsOnline(context, "ArtistTopSongsPageTrackDownloadButton", "trackRemovePopupOpened", "buttonClick",
                                        song.artistID, song.albumID, "", "", "", "",
                                        song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "",
                                        false, null, null, "");
                                break;
                            default:
                                // The record is looked up a third time to read its session ID. If
                                // that throws, for example because findSong now returns null, the
                                // trace is printed and a broadcast is sent instead of showing the
                                // dialog.
                                try {

                                    DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_cancel), song, "TrackDownloadCancelYesButton", "trackDownloadCancel",
                                            DownloadedSongsTableDataManager.getInstance().findSong(song.getSongID()).getDownloadingSessionId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DialogHelper.sendingBroadcast(context);
                                }
                                // The cancel event is logged whether or not the dialog was shown.
                                AnalyticsLogEvents.analyticsOnline(
                                        context,
                                        "ArtistTopSongsPageTrackDownloadButton",
                                        "trackDownloadCancelPopupOpened",
                                        "buttonClick",
                                        song.artistID,
                                        song.albumID,
                                        "", "", "", "",
                                        song, "",
                                        null, "",
                                        "", "",
                                        "", "", "",
                                        "", "", "",
                                        "", "", "",
                                        "", false,
                                        null, null,
                                        "");
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return popularSongs.size();
    }

    /**
     * Caches the row's views once per holder. The artist name is hidden and the song font is set
     * here, so binding does not repeat those steps.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView songNameTextView, artistNameTextView;
        ImageView dropDownImageView;
        ImageView downloadImageView;
        RelativeLayout layoutMain, layoutInner, layoutDivider, layoutDownload, layoutOptionButtion;
        /**
         * Spinner shown only while a download is in progress.
         */
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            songNameTextView = itemView.findViewById(R.id.songNameTextView);
            artistNameTextView = itemView.findViewById(R.id.artistNameTextView);
            dropDownImageView = itemView.findViewById(R.id.dropDownImageView);
            downloadImageView = itemView.findViewById(R.id.imageViewDownload);
            imageView = itemView.findViewById(R.id.iv_loading);
            layoutMain = itemView.findViewById(R.id.layoutMain);
            layoutInner = itemView.findViewById(R.id.layoutInner);
            layoutDivider = itemView.findViewById(R.id.layoutDivider);
            layoutDownload = itemView.findViewById(R.id.layoutDownload);
            layoutOptionButtion = itemView.findViewById(R.id.layoutOptionButton);
            artistNameTextView.setVisibility(View.GONE);
            songNameTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));


        }
    }

    /**
     * Builds a new popup on every call and anchors it near the tapped options button. The view's
     * tag must hold the Song for that row.
     */
    private void showDropDownPopUpWindow(final View view) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup_window_option_song, null);

        final TextView addToQueueTextView = popupView.findViewById(R.id.addToQueueTextView);
        final TextView addToPlaylistTextView = popupView.findViewById(R.id.addToPlaylistTextView);
        final TextView removeTextView = popupView.findViewById(R.id.removeTextView);
        final TextView shareTextView = popupView.findViewById(R.id.shareTextView);
        final TextView addToFavouriteTextView = popupView.findViewById(R.id.addToFavouriteTextView);

        final TextView gotoArtistTextView = popupView.findViewById(R.id.gotoArtistTextView);
        final TextView gotoAlbumTextView = popupView.findViewById(R.id.gotoAlbumTextView);


        addToQueueTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        shareTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToFavouriteTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoArtistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoAlbumTextView.setTypeface(PFonts.getInstance(context).getFont(2));


        // Hides the remove, go-to-artist and go-to-album items, leaving the queue, playlist, share
        // and favourite items.
        removeTextView.setVisibility(View.GONE);
        gotoArtistTextView.setVisibility(View.GONE);
        gotoAlbumTextView.setVisibility(View.GONE);
        final Song selectedSong = (Song) view.getTag();

        // The label follows the isFavourite flag written into this Song during binding.
        if (((Song) view.getTag()).isFavourite) {
            addToFavouriteTextView.setText(context.getString(R.string.unfavourite));
        } else {
            addToFavouriteTextView.setText(context.getString(R.string.Add_to_Favourites));
        }

        addToQueueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses the popup before it acts, using the popupWindow field
                // assigned below.
                popupWindow.dismiss();
                final Song tempSong = (Song) view.getTag();
                // Tags the shared Song with its source screen before queuing.
                tempSong.setSourceScreen("ArtistPage");
                // Subscribers always add to the queue. Non-subscribers are blocked for
                // premium-only songs. Otherwise SKIP_LIMITS_ADD_TO_QUEUE decides: true, the
                // default, shows the premium-feature alert, and false adds the song.
                if (Prefs.getBoolean(context, KEY_SUBSCRIPTION_ACTIVE, false)) {
                    Utils.addSongToQueue(context, "ArtistTopSongsPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", tempSong, "", false, "");
                } else if (selectedSong.isPremiumOnly()) {
                    DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                    AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "artistPageTrackButton", "", "", "", "",
                            "", "", "", selectedSong, null, null,
                            null, null, null);
                } else {
                    if (Prefs.getBoolean(context, "SKIP_LIMITS_ADD_TO_QUEUE", true)) {
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
                    } else {
                        Utils.addSongToQueue(context, "ArtistTopSongsPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", tempSong, "", false, "");
                    }
                }

            }
        });

        addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                mListnerAddSongToPlaylist.addToPlayList((Song) view.getTag());
            }
        });

        shareTextView.setOnClickListener(new View.OnClickListener() {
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

                // Favouriting needs a logged-in user. It casts the context to MainActivity, so the
                // adapter must be built with that activity as its context when this item is used.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    ((MainActivity) context).getFavouriteSongToggle((Song) view.getTag(), "ArtistPageTrackFavoriteInOptionsButton",
                            "artistPageTrackFavoriteInOptionsButton", true, "", "", "", false);
                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }
            }
        });
        // The final true makes the popup focusable; together with outside-touchable and the
        // background set below, a touch outside dismisses it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Elevation exists only from API 21, so older devices get a background with a drawn border
        // instead of a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }

        popupView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        // The vertical placement uses only anchorRect.bottom, which is the button's screen top
        // plus half its height. For a button at y 800 that is 60 pixels tall, yPos is 830.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        anchorRect.left = location[0];
        anchorRect.right = (int) (location[0] - (view.getWidth() * 2.20));
        anchorRect.bottom = anchorRect.top + view.getHeight() / 2;

        // With TOP | END gravity, xPos is an inset from the window's end edge of 2% of the window
        // width. For 1080 pixels that is 21.6, which the int cast truncates to 21.
        int xPos = (int) (Utils.getWindowWidth(context) * 0.02);
        int yPos = anchorRect.bottom;

        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, xPos, yPos);
    }

    /**
     * Implemented by the screen that hosts this list and registered through
     * setAddSongPlaylistListner.
     */
    public interface OnAddSongToPlaylist {
        void addToPlayList(Song song);

        void shareSong(Song song);
    }

}
