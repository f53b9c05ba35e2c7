/*
 * Fills list rows from a cursor of saved songs, showing each song's name, artist, download
 * percentage and a download-state icon. getView reuses row views through a Holder kept in the
 * view's tag, reads downloadProgress, songName, artistName and songID from the cursor, then looks
 * the song up by songID in the downloaded-songs table. That lookup's result picks the status icon,
 * is stored as a tag on the main and option layouts, and is captured by the click handlers. Row
 * taps go to the listener given to setClickListener, the option button opens a drop-down menu, and
 * the download area opens a remove or cancel dialog chosen by the song's status at click time.
 */
package com.calroro.csongs.fragments.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.calroro.csongs.R;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.dialogs.DropDownMenuHelper;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

/**
 * Custom {@link SimpleCursorAdapter} that shows saved songs and their
 * download state in a list.
 */
public class SavedSongsCursorAdapter extends SimpleCursorAdapter {
    /**
     * Kept as a FragmentActivity because the constructor casts the given Context, so passing any
     * other kind of Context throws ClassCastException there.
     */
    private FragmentActivity context;
    private OnAlbumItemClickListener itemClickListener;

    /**
     * Row taps call this listener directly, so it should be set before the list can be tapped.
     */
    public void setClickListener(OnAlbumItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SavedSongsCursorAdapter(Context context, int layout, Cursor c,
                                   String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = (FragmentActivity) context;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Holder mHolder;
        View mView = view;
        // A new row is inflated only when there is no view to recycle; its child views are looked
        // up once and cached in a Holder set as the tag, so recycled rows skip findViewById.
        if (view == null) {
            mHolder = new Holder();
            mView = LayoutInflater.from(context).inflate(R.layout.listitem_savedsongs, null);
            mHolder.pb_downloadedSongProgress = (ProgressBar) mView
                    .findViewById(R.id.pb_downloadedSongProgress);
            mHolder.tv_downloadedSongName = (TextView) mView
                    .findViewById(R.id.songNameTextView);
            mHolder.tv_downloadedSongStatus = (TextView) mView
                    .findViewById(R.id.artistNameTextView);
            mHolder.tv_downloadProgress = (TextView) mView
                    .findViewById(R.id.tv_downloadProgress);
            mHolder.downloadImageView = (ImageView) mView.findViewById(R.id.imageViewDownload);
            mHolder.imageView = (ImageView) mView.findViewById(R.id.iv_loading);
            mHolder.layoutDivider = (RelativeLayout) mView.findViewById(R.id.layoutDivider);
            mHolder.layoutDownload = (RelativeLayout) mView.findViewById(R.id.layoutDownload);
            mHolder.layoutOptionButtion = (RelativeLayout) mView.findViewById(R.id.layoutOptionButton);
            mHolder.layoutProgressBar = (LinearLayout) mView.findViewById(R.id.layoutProgressbar);
            mHolder.layoutMain = (RelativeLayout) mView.findViewById(R.id.layoutMain);
            mView.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        // Sets the row to full width and a fixed height of Utils.getDpiFromPixel(context, 72) on
        // every bind.
        mView.setLayoutParams(new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 72)));
        // getItem on a cursor adapter returns the shared cursor; the explicit move makes sure the
        // column reads below come from this row.
        final Cursor cursor = (Cursor) getItem(position);
        cursor.moveToPosition(position);

        int downloadProgress = cursor.getInt(cursor
                .getColumnIndex("downloadProgress"));
        String songName = cursor.getString(cursor.getColumnIndex("songName"));
        String artistName = cursor.getString(cursor.getColumnIndex("artistName"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT);

        // A progress of 100 shows the divider and hides the progress bar. Every row except the
        // first gets a top margin of half the converted 1 unit, using integer division, so a
        // conversion of 3 gives 1 and a conversion of 1 gives 0.
        if (downloadProgress == 100) {
            mHolder.layoutDivider.setVisibility(View.VISIBLE);
            mHolder.layoutProgressBar.setVisibility(View.GONE);
            if (position == 0)
                layoutParams.setMargins(0, 0, 0, 0);
            else
                layoutParams.setMargins(0, Utils.getDpiFromPixel(context, 1) / 2, 0, 0);
            mHolder.layoutMain.setLayoutParams(layoutParams);
        } else {
            // Margins are reset to zero because a recycled view may still carry the top margin
            // from a completed row.
            layoutParams.setMargins(0, 0, 0, 0);
            mHolder.layoutMain.setLayoutParams(layoutParams);
            mHolder.layoutDivider.setVisibility(View.GONE);
            mHolder.layoutProgressBar.setVisibility(View.VISIBLE);
        }
        // The bar and the label show the same value, so a progress of 45 sets the bar to 45 and
        // the label to "45%".
        mHolder.pb_downloadedSongProgress.setProgress(downloadProgress);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 8), 0);
        mHolder.pb_downloadedSongProgress.setLayoutParams(params);

        mHolder.tv_downloadedSongName.setText(songName);
        mHolder.tv_downloadedSongStatus.setText(artistName);
        mHolder.tv_downloadProgress.setText(downloadProgress + "%");

        mHolder.tv_downloadedSongName
                .setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
        mHolder.tv_downloadedSongStatus
                .setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);

        mHolder.tv_downloadedSongName.setTypeface(PFonts.getInstance(context).getFont(3));
        mHolder.tv_downloadedSongStatus.setTypeface(PFonts.getInstance(context).getFont(2));
        mHolder.tv_downloadProgress.setTypeface(PFonts.getInstance(context).getFont(2));

        // A new listener is made on each bind so that it captures this bind's position, and a
        // recycled view reports the row it shows now.
        mHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClicked(position);
            }
        });

        // Puts the shared cursor back on this row before songID is read.
        cursor.moveToPosition(position);

        final String songID = cursor.getString(cursor.getColumnIndex("songID"));
        // The icon state comes from the downloaded-songs table, not from the cursor; when the song
        // is not in the table, dSong is null and both icons stay hidden.
        final DownloadedSong dSong = DownloadedSongsTableDataManager.getInstance().findSong(songID);
        // Both icons are hidden first so a recycled row does not keep the previous row's icon.
        mHolder.imageView.setVisibility(View.INVISIBLE);
        mHolder.downloadImageView.setVisibility(View.INVISIBLE);
        if (dSong != null) {
            // A progress of 100 wins over the status string. Otherwise the status must be non-null
            // and match "Queued", "Downloading" or "Downloaded" exactly. Any other value leaves
            // both icons hidden.
            if (dSong.getDownloadProgress() == 100) {
                mHolder.downloadImageView.setImageResource(R.drawable.cloud_download_complete);
                mHolder.imageView.setVisibility(View.INVISIBLE);
                mHolder.downloadImageView.setVisibility(View.VISIBLE);
            } else if (dSong.getDownloadingStatus().equals("Queued")) {
                mHolder.imageView.setVisibility(View.INVISIBLE);
                mHolder.downloadImageView.setImageResource(R.drawable.cloud_download_queue);
                mHolder.downloadImageView.setVisibility(View.VISIBLE);
            } else if (dSong.getDownloadingStatus().equals("Downloading")) {

                mHolder.imageView.setVisibility(View.VISIBLE);
                mHolder.downloadImageView.setVisibility(View.INVISIBLE);
                // The animation is set as the background, read back as an AnimationDrawable, and
                // started on each bind while the status is "Downloading".
                mHolder.imageView.setBackgroundResource(R.drawable.downloading_anim);
                AnimationDrawable frameAnimation = (AnimationDrawable) mHolder.imageView.getBackground();
                frameAnimation.start();

            } else if (dSong.getDownloadingStatus().equals("Downloaded")) {

                mHolder.imageView.setVisibility(View.INVISIBLE);
                mHolder.downloadImageView.setImageResource(R.drawable.cloud_download_queue);
                mHolder.downloadImageView.setVisibility(View.VISIBLE);
            }
        }
        // When the preference under this key is false or absent, the whole row is drawn at 30%
        // opacity.
        if (!Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            mView.setAlpha((float) 0.3);
        }


        // dSong is stored in the tags from this bind and may be null.
        mHolder.layoutMain.setTag(dSong);
        mHolder.layoutDownload.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);
        mHolder.layoutOptionButtion.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));
        mHolder.layoutOptionButtion.setTag(dSong);
        mHolder.layoutOptionButtion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The song is looked up again when the click happens, only to check that it is
                // still saved; the menu reads the bind-time song from the button's tag.
                DownloadedSong currentSong = DownloadedSongsTableDataManager.getInstance().findSong(songID);
                if (currentSong != null) {
                    // Copies dSong's downloaded URL into its slug, on the same object the button's
                    // tag holds, before the menu is shown next to the button.
                    dSong.setSongSlug(dSong.getDownloadedUrl());
                    DropDownMenuHelper.showSavedSongPopUpWindow(context, mHolder.layoutOptionButtion);
                    AnalyticsLogEvents.analyticsOnline(context, "SavedTracksPageTrackOptionsDialogButton", "trackOptionsDialogOpen",
                            "buttonClick", "", "", "",
                            "", "", "", currentSong, "", null, "", "", "", "", ""
                            , "", "", "", "", "", "", "", "", false, null, null, "");
                }
            }
        });

        // The song is looked up again by ID when the click happens, so the dialog follows the
        // current status: "Downloaded" asks to remove the track, "Queued" asks to cancel the
        // queued download, and any other status asks to cancel a running download.
        mHolder.layoutDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no matching saved song at bind time, a tap on the download area does
                // nothing.
                if (dSong != null) {
                    DownloadedSong currentSong = DownloadedSongsTableDataManager.getInstance().findSong(dSong.getSongID());
                    if (currentSong != null) {
                        if (currentSong.getDownloadingStatus().equals("Downloaded")) {
                            String msg = context
                                    .getString(R.string.track_remove);
                            DialogHelper.showDialogOptionCancelSong(context, msg, dSong, "SavedSongsDeleteAllPopupYesButton", "trackRemove", "");

                            AnalyticsLogEvents.analyticsOnline(context, "SavedTracksPageTrackDownloadButton", "trackRemovePopupOpened", "buttonClick",
                                    "", "", "", "", "", "", dSong, "", null, "", "", "", "", "", "", "",
                                    "", "", "", "", "", "", false, null, null, "");
                        } else if (currentSong.getDownloadingStatus().equals("Queued")) {
                            String msg = context
                                    .getString(R.string.track_queue);
                            DialogHelper.showDialogOptionCancelSong(context, msg, dSong, "SavedSongsCancelAllPopupYesButton", "trackDownloadCancel", "");

                            AnalyticsLogEvents.analyticsOnline(context, "SavedTracksPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick",
                                    "", "", "", "", "", "", dSong, "", null, "", "", "", "", "", "", "",
                                    "", "", "", "", "", "", false, null, null, "");

                        } else {
                            // In this branch the analytics event is logged before the dialog is
                            // built.
                            AnalyticsLogEvents.analyticsOnline(context, "SavedTracksPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick",
                                    "", "", "", "", "", "", dSong, "", null, "", "", "", "", "", "", "",
                                    "", "", "", "", "", "", false, null, null, "");
                            // The session ID comes from a third lookup; if that lookup returns
                            // null or building the dialog throws, the stack trace is printed and
                            // DialogHelper.sendingBroadcast is called in place of the dialog.
                            try {
                                String msg = context
                                        .getString(R.string.track_cancel);
                                DialogHelper.showDialogOptionCancelSong(context, msg, dSong, "SavedSongsCancelAllPopupYesButton", "trackDownloadCancel", DownloadedSongsTableDataManager.getInstance().findSong(dSong.getSongID()).getDownloadingSessionId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogHelper.sendingBroadcast(context);
                            }

                        }
                    }
                }
            }
        });

        return mView;
    }

    /**
     * Holds the row's child views, looked up once per inflated view and reused on every later bind
     * of that view.
     */
    private static class Holder {
        TextView tv_downloadedSongName;
        TextView tv_downloadedSongStatus;
        TextView tv_downloadProgress;
        ImageView downloadImageView;
        ImageView imageView;
        ProgressBar pb_downloadedSongProgress;
        RelativeLayout layoutDivider, layoutDownload, layoutOptionButtion;
        LinearLayout layoutProgressBar;
        RelativeLayout layoutMain;
    }
}
