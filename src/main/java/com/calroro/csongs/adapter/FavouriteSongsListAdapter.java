/*
 * Binds a list of Song objects to rows of a RecyclerView on a favourites page. Each row shows the
 * song name and artist, dims premium-only songs for non-subscribers, and picks a download icon
 * from the song's entry in DownloadedSongsTableDataManager. A row tap passes its position to the
 * item-click listener. A download tap starts or queues a download, or offers to remove or cancel
 * it. The options button builds a popup whose actions go either to the playlist listener or to
 * MainActivity. Both listeners are set through setters after construction and are needed before
 * any tap, and the context must be a MainActivity because popup actions cast it.
 */
package com.calroro.csongs.adapter;

import android.content.Context;
import android.content.res.Resources;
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

public class FavouriteSongsListAdapter extends RecyclerView.Adapter<FavouriteSongsListAdapter.ViewHolder>
{

    /**
     * Receives the playlist, share and unfavourite actions chosen in the options popup; it is
     * called without a check, so it must be set before the popup is used.
     */
    private OnAddDeleteSongToPlaylist mListnerAddSongToPlaylist;
    /**
     * Gets the adapter position of a tapped row, which indexes songsList.
     */
    private OnAlbumItemClickListener itemClickListener;
    /**
     * Holds the popup created by the latest showDropDownPopUpWindow call; every popup action
     * dismisses through this field.
     */
    private PopupWindow                      popupWindow;
    /**
     * Used for inflation, preferences, dialogs and analytics; popup actions cast it to
     * MainActivity.
     */
    private Context                          context;
    /**
     * Kept by reference as passed in; setData swaps in a different list.
     */
    private ArrayList<Song>                  songsList;

    public void setAddDeleteSongPlaylistListner(OnAddDeleteSongToPlaylist listner) {
        mListnerAddSongToPlaylist = listner;
    }

    /**
     * Neither listener is set here; callers supply them through setAddDeleteSongPlaylistListner
     * and setItemClickListener.
     */
    public FavouriteSongsListAdapter(Context context, ArrayList<Song> list) {
        this.context = context;
        songsList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing parent with attach set to false gives the root layout params suited to the
        // parent, while RecyclerView itself adds the view.
        View           view      = mInflater.inflate(R.layout.album_song_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Row height is forced on every bind to the value Utils.getDpiFromPixel returns for 60,
        // overriding the height given in the layout.
        RelativeLayout.LayoutParams layoutParamsMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 60));
        holder.layoutMain.setLayoutParams(layoutParamsMain);

        holder.layoutMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The position passed on is the one captured when this row was bound.
                itemClickListener.onItemClicked(position);
            }
        });

        // Alpha is set in both branches because holders are recycled: a row dimmed to 0.3 for a
        // premium-only song must return to 1.0 when it is rebound to a free song, or when the
        // subscription flag is true.
        if ((songsList.get(position).isPremiumOnly()) &&
                !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            holder.layoutMain.setAlpha(0.3f);
        } else {
            holder.layoutMain.setAlpha(1.0f);
        }


        // Both status icons carry the bound Song as their tag.
        holder.downloadImageView.setTag(songsList.get(position));
        holder.imageView.setTag(songsList.get(position));

        // Looked up by song ID on every bind; null means the song has no entry in the downloads
        // table.
        DownloadedSong song = DownloadedSongsTableDataManager.getInstance().findSong(songsList.get(position).getSongID());

        // Branch order matters: progress 100 shows the completed icon whatever the status string
        // says, then Queued is checked, then Downloading. A status matching none of these with
        // progress below 100 sets nothing, so the views keep whatever an earlier bind left on this
        // recycled holder.
        if (song == null) {
            holder.downloadImageView.setImageResource(R.drawable.cloud_download);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.downloadImageView.setVisibility(View.VISIBLE);
        } else if (song.getDownloadProgress() == 100) {
            holder.downloadImageView.setImageResource(R.drawable.cloud_download_complete);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.downloadImageView.setVisibility(View.VISIBLE);
        } else if (song.getDownloadingStatus().equals("Queued")) {
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.downloadImageView.setImageResource(R.drawable.cloud_download_queue);
            holder.downloadImageView.setVisibility(View.VISIBLE);
        } else if (song.getDownloadingStatus().equals("Downloading")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.downloadImageView.setVisibility(View.INVISIBLE);
            // The drawable set as background must be an animation list, since it is read back and
            // cast to AnimationDrawable to start it.
            holder.imageView.setBackgroundResource(R.drawable.downloading_anim);
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.imageView.getBackground();
            animationDrawable.start();
        }

        holder.songNameTextView.setText(songsList.get(position).songName);
        holder.artistNameTextView.setText(songsList.get(position).artistName);

        RelativeLayout.LayoutParams layoutParamsDivider = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The first row gets no top offset. Every other row is pushed down by half of one
        // converted unit, but at least one pixel, which leaves a thin divider gap between rows.
        if (position == 0) {
            layoutParamsDivider.setMargins(0, 0, 0, 0);
        } else {
            // Example: if Utils.getDpiFromPixel(context, 1) gives 3, integer division yields 1; if
            // it gives 1, the division yields 0 and Math.max raises it to 1.
            layoutParamsDivider.setMargins(0, Math.max(1, Utils.getDpiFromPixel(context, 1) / 2), 0, 0);
        }
        holder.layoutInner.setLayoutParams(layoutParamsDivider);
        // The download and options areas get the same padding: converted 10 on the left and right,
        // 5 on the top and bottom.
        holder.layoutDownload.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));

        holder.layoutOptionButtion.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));

        // showDropDownPopUpWindow reads the Song back from this tag, so the popup acts on the same
        // object held in songsList.
        holder.layoutOptionButtion.setTag(songsList.get(position));

        // Logs the options-open event, then builds and shows the popup anchored at the tapped
        // button.
        holder.layoutOptionButtion.setOnClickListener(view -> {

            AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackOptionsDialogButton", "trackOptionsDialogOpen", "buttonClick", "", "", "", "", "", "", songsList.get(position), "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

            showDropDownPopUpWindow(view);
        });

        // The downloads table is queried again at tap time, so the action follows the current
        // status rather than the one shown at bind time.
        holder.layoutDownload.setOnClickListener(view -> {
            Song              songTemp        = songsList.get(position);
            DownloadedSong temp            = DownloadedSongsTableDataManager.getInstance().findSong(songTemp.getSongID());
            DownloadedSongsTableDataManager tableDataManager = DownloadedSongsTableDataManager.getInstance();
            // With no entry yet and neither a skip-limits grace period nor an active subscription,
            // the user only gets the premium prompt and nothing is downloaded.
            if (temp == null) {
                //song does not exist
                if (!Utils.isSkipLimitsGracePeriodAvailable(context) &&
                        !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    AnalyticsAmplitude.sendAnalytics(context,
                            "subscribeToPremiumPopupOpened",
                            "favoritesPageTrackDownloadButton", "", "", "",
                            "", "", "", "",
                            songTemp, null, null, null, null, null);
                    DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                } else {
                    // The authorised flag counts as true when absent. With fewer than three songs
                    // downloading, the new one is marked Downloading and its manifest download
                    // starts; otherwise it is marked Queued. Example: with two downloading a tap
                    // starts a third, and with three the next tap queues it.
                    if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                        //only if device is authorized
                        if (tableDataManager.getAllDownloadingSongs().size() < 3) {
                            //new song to be downloaded
                            SongsDownloader.queuedSong(context, songTemp, "Downloading", "FavoritesPageTrackDownloadButton", "favoritesPageTrackDownloadButton", "");
                            ManifestDownloader manifestDownloader = new ManifestDownloader(context, songTemp);
                            manifestDownloader.execute();
                        } else {
                            SongsDownloader.queuedSong(context, songTemp, "Queued", "FavoritesPageTrackDownloadButton", "favoritesPageTrackDownloadButton", "");
                        }

                        // After 200 ms every row is rebound, so the tapped song's icon is redrawn
                        // from the downloads table.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run() {
                                FavouriteSongsListAdapter.this.notifyDataSetChanged();
                            }
                        }, 200);
                    } else {
                        // Shown when the authorised flag is false; nothing is started or queued.
                        DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                    }
                }
            } else {
                //song already in the downloads table
                switch (temp.getDownloadingStatus()) {
                    // A finished download offers removal.
                    case "Downloaded":
                        AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackDownloadButton", "trackRemovePopupOpened", "buttonClick", "", "", "", "", "", "", songTemp, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                        DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_remove), songTemp, "TrackDownloadRemoveYesButton", "trackRemove", "");
                        break;
                    // A queued song offers cancelling its place in the queue.
                    case "Queued":
                        AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick", "", "", "", "", "", "", songTemp, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                        DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_queue), songTemp, "TrackDownloadCancelYesButton", "trackDownloadCancel", "");
                        break;
                    // Downloading and any unrecognised status share the cancel dialog, which also
                    // gets the download session ID from a fresh lookup. If that lookup returns
                    // null or the dialog call throws, the exception is caught and
                    // DialogHelper.sendingBroadcast runs instead.
                    case "Downloading":
                    default:
                        //show cancel dialog
                        AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick", "", "", "", "", "", "", songTemp, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                        try {
                            DialogHelper.showDialogOptionCancelSong(
                                    context, context.getString(R.string.track_cancel), songTemp,
                                    "TrackDownloadCancelYesButton",
                                    "trackDownloadCancel",
                                    DownloadedSongsTableDataManager.getInstance().
                                            findSong(songTemp.getSongID()).
                                            getDownloadingSessionId());
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogHelper.sendingBroadcast(context);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so the count follows setData replacements.
        return songsList.size();
    }

    public void setItemClickListener(OnAlbumItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the list reference without copying it, then rebinds every row.
     */
    public void setData(ArrayList<Song> mData) {
        songsList = mData;
        notifyDataSetChanged();
    }

    /**
     * Builds a new popup on every call and stores it in popupWindow. Its actions work on the Song
     * tagged on the anchor view, and each action dismisses the popup after running.
     */
    private void showDropDownPopUpWindow(final View view) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View           popupView;
        // Inflated with no root, so the popup's size comes from the WRAP_CONTENT window dimensions
        // set below.
        popupView = inflater.inflate(R.layout.popup_window_option_song, null);

        final TextView addToQueueTextView    = (TextView) popupView.findViewById(R.id.addToQueueTextView);
        final TextView addToPlaylistTextView = (TextView) popupView.findViewById(R.id.addToPlaylistTextView);
        final TextView removeTextView        = (TextView) popupView.findViewById(R.id.removeTextView);
        final TextView shareTextView         = (TextView) popupView.findViewById(R.id.shareTextView);
        final TextView addToFavouriteTextView= (TextView) popupView.findViewById(R.id.addToFavouriteTextView);
        final TextView gotoArtistTextView = (TextView) popupView.findViewById(R.id.gotoArtistTextView);
        final TextView gotoAlbumTextView = (TextView) popupView.findViewById(R.id.gotoAlbumTextView);

        // All seven options share PFonts font 2.
        addToQueueTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        removeTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        shareTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        addToFavouriteTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoArtistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
        gotoAlbumTextView.setTypeface(PFonts.getInstance(context).getFont(2));

        // Remove is never offered here, and the favourite option always reads as unfavourite.
        removeTextView.setVisibility(View.GONE);
        // The tag holds the Song object from songsList, so setting isFavourite below changes that
        // list entry too.
        final Song selectedSong = (Song) view.getTag();
        // Songs on this page are always favourites
        selectedSong.isFavourite = true;
        addToFavouriteTextView.setText(context.getString(R.string.unfavourite));

        addToPlaylistTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view1) {
                // Here view is the anchor button, not the tapped option, so its tag gives the
                // row's song.
                mListnerAddSongToPlaylist.addToPlayList((Song) view.getTag());
                popupWindow.dismiss();
            }
        });

        shareTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view1) {
                mListnerAddSongToPlaylist.shareSong((Song) view.getTag());
                popupWindow.dismiss();
            }
        });

        // Runs MainActivity's favourite toggle for selectedSong, then asks the listener to remove
        // it from favourites, then closes the popup.
        addToFavouriteTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).getFavouriteSongToggle(selectedSong, "FavoritesPageTrackFavoriteInOptionsButton", "", false, "", "", "", false);
                mListnerAddSongToPlaylist.deleteFromFavourites(selectedSong);
                popupWindow.dismiss();
            }
        });

        // Subscribers always add the song. Non-subscribers get a premium-content alert for
        // premium-only songs. For other songs, the SKIP_LIMITS_ADD_TO_QUEUE flag (true when
        // absent) shows a premium-feature alert, and only a false flag adds the song. The popup
        // closes in every case.
        addToQueueTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view1) {
                Song song = (Song) view.getTag();
                // The source screen is set on the shared Song before any branch, so it is recorded
                // even when the song is not queued.
                song.setSourceScreen("FavoritesPage");
                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    Utils.addSongToQueue(context, "FavoritesPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", song, "", false, "");
                } else {
                    if (song.isPremiumOnly()) {
                        AnalyticsAmplitude.sendAnalytics(context,
                                "premiumContentPopupOpened",
                                "favoritesPageAddTrackToQueueButton", "", "", "",
                                "", "", "", "",
                                selectedSong, null, null, null, null, null);
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumOnly));
                    } else {
                        boolean skipLimitsOn = Prefs.getBoolean(context, "SKIP_LIMITS_ADD_TO_QUEUE", true);
                        if (skipLimitsOn) {
                            DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
                        } else {
                            Utils.addSongToQueue(context, "FavoritesPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", song, "", false, "");
                        }
                    }

                }
                popupWindow.dismiss();
            }
        });



        // Sends the event to both analytics paths, then opens the artist page through MainActivity
        // using the song's artist ID and name.
        gotoArtistTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view1) {
                Song song = (Song) view.getTag();
                AnalyticsAmplitude.sendAnalytics(context,
                        "artistPageOpened", "favoritesPageTrackArtistInOptionsButton",
                        "", song.getArtistID(), "",
                        "", "", "", "",
                        null, null, null, null, null, null);
                AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackArtistInOptionsButton", "artistPageOpened", "buttonClick", "", "", "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                ((MainActivity) context).showArtistFragment(song.getArtistID(), song.getArtistName());
                popupWindow.dismiss();
            }
        });

        // Follows the artist action's pattern, passing artist and album IDs to analytics and
        // opening the album page by album ID and name.
        gotoAlbumTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view1) {
                Song song = (Song) view.getTag();
                AnalyticsAmplitude.sendAnalytics(context,
                        "albumPageOpened",
                        "favoritesPageTrackAlbumInOptionsButton", "",
                        song.getArtistID(), song.getAlbumID(),
                        "", "", "", "",
                        null, null, null, null, null, null);
                AnalyticsLogEvents.analyticsOnline(context, "FavoritesPageTrackAlbumInOptionsButton", "albumPageOpened", "buttonClick", "", "", "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                ((MainActivity) context).showAlbumFragment(song.getAlbumID(), song.getAlbumName(), false);
                popupWindow.dismiss();
            }
        });


        //Create window

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //Close the window when touched outside
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        //Set background drawable
        // Elevation for popup window
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later the window gets this background plus an elevation from the
            // converted value of 4; older versions get no elevation and use the bordered
            // background instead.
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
            popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
        }
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.top = location[1];
        anchorRect.left = location[0];
        anchorRect.right = (int) (location[0] - (view.getWidth() * 2.2));
        // The vertical offset passed below is bottom: the button's screen top plus half its
        // height. Example: a 60-pixel-high button at y 800 gives 830, so the popup's top sits 830
        // from the top of the screen. It is also placed 2% of the window width in from the end
        // edge, which is 21 for a width of 1080.
        anchorRect.bottom = anchorRect.top + view.getHeight() / 2;
        //Show anchored to button
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, (int) (Utils.getWindowWidth(context) * 0.02), anchorRect.bottom);
    }

    /**
     * Looks up each row view once per holder and sets the name and artist fonts once, so binding
     * only changes text, visibility and icons.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView       songNameTextView;
        TextView       artistNameTextView;
        ImageView      dropDownImageView;
        ImageView      downloadImageView;
        ImageView      imageView;
        RelativeLayout layoutMain;
        RelativeLayout layoutInner;
        RelativeLayout layoutDivider;
        RelativeLayout layoutDownload;
        RelativeLayout layoutOptionButtion;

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
     * Implemented by the host screen; popup actions call it with the song from the row.
     */
    public interface OnAddDeleteSongToPlaylist {
        void addToPlayList(Song song);

        void deleteFromFavourites(Song song);

        void shareSong(Song song);
    }

    /**
     * Converts a dp value to pixels with the display metrics and truncates toward zero; for
     * example, 4 at density 2.625 gives 10.5, returned as 10.
     */
    public int getDpiFromPixel(Context context, float pixel) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                pixel, r.getDisplayMetrics());

        return (int) px;
    }
}
