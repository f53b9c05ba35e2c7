/*
 * Shows the songs of one playlist as list rows with the title, the artist, a download-state icon
 * and an options button. onBindViewHolder reads the song at each position from the shared
 * PlayListDetail. It dims premium-only rows for non-subscribers, refreshes the song's favourite
 * flag and picks the download icon from the downloaded-songs table. A row tap goes to
 * itemClickListener, and the download area starts, queues or offers to cancel or remove a
 * download. The options area opens a popup from showDropDownPopUpWindow, which reads the Song
 * tagged on the tapped view during binding and forwards actions to MainActivity or
 * OnAddDeleteSongToPlaylist.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.callbacks.OnAlbumItemClickListener;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.PlayListDetail;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.offlinemedia.ManifestDownloader;
import com.calroro.csongs.offlinemedia.SongsDownloader;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

public class PlayListDetailAdapter extends RecyclerView.Adapter<PlayListDetailAdapter.ViewHolder> implements View.OnClickListener {
	/**
	 * Used for inflation, prefs, strings and dialogs, and cast to MainActivity for navigation and
	 * favourites, so it must be a MainActivity for those popup actions to work.
	 */
	private Context context;
	/**
	 * Its songs list is indexed directly by adapter position, and getItemCount reads its size, so
	 * rows follow whatever this object holds at bind time.
	 */
	private PlayListDetail playListDetail;
	/**
	 * Called without a null check on every row tap, so it must be set before the list can be
	 * tapped.
	 */
	private OnAlbumItemClickListener itemClickListener;
	/**
	 * Receives the add, share and delete actions from the options popup, and is called without a
	 * null check.
	 */
	private OnAddDeleteSongToPlaylist mListnerAddSongToPlaylist;

	public void setAddDeleteSongPlaylistListner(OnAddDeleteSongToPlaylist mListnerAddSongToPlaylist) {
		this.mListnerAddSongToPlaylist = mListnerAddSongToPlaylist;
	}

	public void setItemClickListener(OnAlbumItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Stores references only; neither listener is set here, so callers must set both through the
	 * setters.
	 */
	public PlayListDetailAdapter(Context context, PlayListDetail playListDetail) {
		this.context = context;
		this.playListDetail = playListDetail;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; passing parent still
		// lets the layout params resolve.
		View view = LayoutInflater.from(context).inflate(R.layout.album_song_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Every row gets the same fixed height, converted from 60 through Utils.getDpiFromPixel,
		// and it is reset on each bind.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 60));
		holder.layoutMain.setLayoutParams(param);
		// The click reports the position captured at bind time, so the list must be rebound after
		// songs are added or removed, or a tap reports a stale index.
		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemClickListener.onItemClicked(position);
			}
		});
        // The alpha is reset to 1 in the other branch because holders are recycled; without it a
        // dimmed row would stay dimmed when reused for a playable song.
        if (playListDetail.getSongs().get(position).isPremiumOnly() && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
            holder.layoutMain.setAlpha(0.3f);
        } else {
            holder.layoutMain.setAlpha(1f);
        }
        // Tagging the Song lets click handlers that only receive the View get back to the song.
        holder.layoutMain.setTag(playListDetail.getSongs().get(position));
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The first row has no top gap, and each later row gets half of one converted unit, in
		// integer division: if getDpiFromPixel returns 3 the margin is 1, and if it returns 1 the
		// margin is 0.
		if(position == 0){
			param1.setMargins(0,0,0,0);
		}else{
			param1.setMargins(0, (Utils.getDpiFromPixel(context, 1)/2), 0, 0);
		}
		holder.layoutInner.setLayoutParams(param1);

		holder.songNameTextView.setText(playListDetail.getSongs().get(position).songName);
		holder.artistNameTextView.setText(playListDetail.getSongs().get(position).getArtistName());

        // isFavourite follows the global favourites set when it is loaded, and keeps its current
        // value otherwise. The popup reads it to pick its label.
        playListDetail.getSongs().get(position).isFavourite = PatariApplication.mFavouriteSongsIDs != null ? PatariApplication.mFavouriteSongsIDs.contains(playListDetail.getSongs().get(position).getSongID())
			: playListDetail.getSongs().get(position).isFavourite;

        // A null result means the song has no entry in the downloads table, which is shown as the
        // plain download icon.
        DownloadedSong downloadedSong = DownloadedSongsTableDataManager.getInstance().findSong(playListDetail.getSongs().get(position).getSongID());
        if (downloadedSong == null) {
            holder.downloadImageView.setImageResource(R.drawable.cloud_download);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.downloadImageView.setVisibility(View.VISIBLE);
        } else {
            // Progress 100 is checked before the status string, so a finished entry shows the
            // complete icon whatever its status says; below 100 the status must be non-null for
            // equals to be called.
            if (downloadedSong.getDownloadProgress() == 100) {
                holder.downloadImageView.setImageResource(R.drawable.cloud_download_complete);
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.downloadImageView.setVisibility(View.VISIBLE);
            } else if (downloadedSong.getDownloadingStatus().equals("Queued")) {
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.downloadImageView.setImageResource(R.drawable.cloud_download_queue);
                holder.downloadImageView.setVisibility(View.VISIBLE);
            } else if (downloadedSong.getDownloadingStatus().equals("Downloading")) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.downloadImageView.setVisibility(View.INVISIBLE);
                // The cast below assumes the downloading_anim resource inflates to an
                // AnimationDrawable, and start is needed because frame animations do not run on
                // their own.
                holder.imageView.setBackgroundResource(R.drawable.downloading_anim);

                AnimationDrawable frameAnimation =
                    (AnimationDrawable) holder.imageView.getBackground();
                frameAnimation.start();
            }
        }

        // The padding is reapplied on each bind, 10 horizontally and 5 vertically in converted
        // units, for both tap areas.
        holder.layoutDownload.setPadding(Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,5), Utils.getDpiFromPixel(context,10), Utils.getDpiFromPixel(context,5));
		holder.layoutOptionButtion.setPadding(Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5), Utils.getDpiFromPixel(context, 10), Utils.getDpiFromPixel(context, 5));
		// showDropDownPopUpWindow gets the song only through this tag, so it must be set before
		// the listener can fire.
		holder.layoutOptionButtion.setTag(playListDetail.getSongs().get(position));
		holder.layoutOptionButtion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Analytics are logged before the popup opens, with the playlist id and the bound
                // song.
                AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackOptionsDialogButton", "trackOptionsDialogOpen", "buttonClick", "", "", playListDetail.get_id(), "", "", "", playListDetail.getSongs().get(position), "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
				showDropDownPopUpWindow(view);
			}
		});
		holder.layoutDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Song and table row are re-read at click time rather than reused from binding, so
				// the branch follows the current download state.
				Song song = playListDetail.getSongs().get(position);
				DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
				DownloadedSong downloadedSong1 = downloadedSongsTableDataManager.findSong(song.getSongID());
                if(downloadedSong1 == null) {
                    // Without a grace period and without a subscription the premium alert is shown
                    // and no download starts; otherwise the device-authorised pref decides, and it
                    // counts as true when unset.
                    if (!Utils.isSkipLimitsGracePeriodAvailable(context) && !Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened", "userPlaylistPageHeaderDownloadButton", "", "", "", "", "", "", "", song, null, null, null, null, null);
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                    } else if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                        // at most 3 songs download at once, the rest wait in the queue
                        if (downloadedSongsTableDataManager.getAllDownloadingSongs().size() < 3) {
                            // With 2 songs already downloading, size 2 is below 3, so the song is
                            // marked Downloading and its ManifestDownloader starts now; with 3 it
                            // is only marked Queued and no downloader is started here.
                            SongsDownloader.queuedSong(context, song, "Downloading","UserPlaylistPageTrackDownloadButton", "userPlaylistPageTrackDownloadButton", "");
                            new ManifestDownloader(context, song).execute();
                        } else {
                            SongsDownloader.queuedSong(context, song, "Queued","UserPlaylistPageTrackDownloadButton", "userPlaylistPageTrackDownloadButton", "");
                        }
                        // The delayed rebind lets the new table row show as a queue or progress
                        // icon; new Handler() uses the looper of the current thread, which is the
                        // main thread for click handlers.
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
                    // A Downloaded entry opens the remove dialog, a Queued one opens the
                    // queue-cancel dialog, and any other status, such as Downloading, opens the
                    // cancel dialog with the download session id.
                    switch (downloadedSong1.getDownloadingStatus()) {
                        case "Downloaded":

                            AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackDownloadButton", "trackRemovePopupOpened", "buttonClick", "", "", playListDetail.get_id(), "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                            DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_remove), song, "TrackDownloadRemoveYesButton", "trackRemove", "");
                            break;

                        case "Queued":
                            AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick", "", "", playListDetail.get_id(), "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                            DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_queue), song, "TrackDownloadCancelYesButton", "trackDownloadCancel", "");

                            break;
                        default:
                            AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackDownloadButton", "trackDownloadCancelPopupOpened", "buttonClick", "", "", playListDetail.get_id(), "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                            // The row is looked up again here, and if it has gone since the
                            // earlier lookup, findSong returns null and the resulting exception is
                            // caught and printed, so no dialog appears.
                            try {
                            DialogHelper.showDialogOptionCancelSong(context, context.getString(R.string.track_cancel), song, "TrackDownloadCancelYesButton", "trackDownloadCancel", DownloadedSongsTableDataManager.getInstance().findSong(song.getSongID()).getDownloadingSessionId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
			}
		});

	}

	@Override
	public int getItemCount() {
		// An empty songs list gives zero rows, and nothing else filters or adds items.
		return playListDetail.getSongs().size();

	}




    /**
     * Looks views up once per holder, and typefaces are set here instead of on bind because they
     * never change per row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView songNameTextView, artistNameTextView;
        ImageView dropDownImageView, downloadImageView, imageView;
        RelativeLayout layoutMain, layoutInner, layoutDivider, layoutDownload, layoutOptionButtion;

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


            // The song name and artist name use two different PFonts typefaces, picked by index.
            songNameTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(3));
            artistNameTextView.setTypeface(PFonts.getInstance(itemView.getContext()).getFont(2));
        }
    }

	/**
	 * Acts only for artistNameTextView, reading the Song from that view's tag and opening its
	 * artist page, so the context must be a MainActivity.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.artistNameTextView) {
			Song song = (Song) view.getTag();
			((MainActivity) context).showArtistFragment(song.getArtistID(), song.getArtistName());
		}

	}

	/**
	 * Holds the popup built by the latest call; each popup item dismisses through this field,
	 * which is assigned before the popup is shown and so before any item can be tapped.
	 */
	private PopupWindow popupWindow;

	/**
	 * Builds a new popup on every call, anchored to the tapped options view, whose tag must hold
	 * the row's Song.
	 */
	private void showDropDownPopUpWindow(View view) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so its size comes from the WRAP_CONTENT given to the
		// PopupWindow and from the measure call below.
		View popupView = inflater.inflate(R.layout.popup_window_option_song, null);

		TextView addTOQueueTextView = (TextView) popupView.findViewById(R.id.addToQueueTextView);
		TextView addToPlaylistTextView = (TextView) popupView.findViewById(R.id.addToPlaylistTextView);
		TextView removeTextView = (TextView) popupView.findViewById(R.id.removeTextView);
		TextView shareTextView = (TextView) popupView.findViewById(R.id.shareTextView);
		TextView addToFavouriteTextView = (TextView) popupView.findViewById(R.id.addToFavouriteTextView);
		TextView gotoArtistTextView = (TextView) popupView.findViewById(R.id.gotoArtistTextView);
		TextView gotoAlbumTextView = (TextView) popupView.findViewById(R.id.gotoAlbumTextView);

		addTOQueueTextView.setTypeface(PFonts.getInstance(context).getFont(2));
		addToPlaylistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
		removeTextView.setTypeface(PFonts.getInstance(context).getFont(2));
		shareTextView.setTypeface(PFonts.getInstance(context).getFont(2));
		addToFavouriteTextView.setTypeface(PFonts.getInstance(context).getFont(2));
		gotoArtistTextView.setTypeface(PFonts.getInstance(context).getFont(2));
		gotoAlbumTextView.setTypeface(PFonts.getInstance(context).getFont(2));

		// The favourite label below depends on isFavourite having been synced during binding.
		final Song song = (Song) view.getTag();

        // Relies on isFavourite having been set from the favourites set in onBindViewHolder.
        if (((Song) (view.getTag())).isFavourite) {
			addToFavouriteTextView.setText(context.getString(R.string.unfavourite));
		} else {
			addToFavouriteTextView.setText(context.getString(R.string.Add_to_Favourites));
		}

        // Subscribers always add the song to the queue; for non-subscribers a premium-only song
        // shows the premium content alert, and otherwise the SKIP_LIMITS_ADD_TO_QUEUE pref, true
        // when unset, shows the feature alert if true or adds the song if false.
        addTOQueueTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				// Each action dismisses the popup first, so it is closed before any dialog or
				// navigation appears.
				popupWindow.dismiss();
                Song tag = (Song) view.getTag();
                // The source screen is stored on the Song itself, so later queue handling can see
                // where it was added from.
                tag.setSourceScreen("UserPlaylistPage");

                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    AnalyticsWebEngage.sendAnalyticsAddToQueue(tag, playListDetail.getName());
                    Utils.addSongToQueue(context, "UserPlaylistPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", tag, playListDetail.get_id(), false, "");
                } else if (tag.isPremiumOnly()) {
                    AnalyticsAmplitude.sendAnalytics(context, "premiumContentPopupOpened", "userPlaylistPageAddTrackToQueueButton", "", "", "", "", "", "", "", song, null, null, null, null, null);
                    DialogHelper.showPremiumContentAlert(context,context.getResources().getString(R.string.isPremiumOnly));
                } else {
                    boolean skip_limits_add_to_queue = Prefs.getBoolean(context, "SKIP_LIMITS_ADD_TO_QUEUE", true);
                    if (skip_limits_add_to_queue) {
                        DialogHelper.showPremiumContentAlert(context, context.getResources().getString(R.string.isPremiumFeatureOnly));
                    } else {
                        AnalyticsWebEngage.sendAnalyticsAddToQueue(tag, playListDetail.getName());
                        Utils.addSongToQueue(context, "UserPlaylistPageTrackAddToQueueInOptionsButton", "addTrackToQueue", "buttonClick", tag, playListDetail.get_id(), false, "");
                    }
                }
			}
		});
		// Adding to a playlist is left to the host through the listener, with the tagged Song.
		addToPlaylistTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				popupWindow.dismiss();
				Song song = (Song) view.getTag();
				mListnerAddSongToPlaylist.addToPlayList(song);
			}
		});
		// Removal from this playlist is delegated to the host; this adapter does not change its
		// songs list here.
		removeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				popupWindow.dismiss();
				mListnerAddSongToPlaylist.deleteFromPlayList((Song) view.getTag());
			}
		});

		addToFavouriteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				popupWindow.dismiss();
                // Only logged-in users can toggle a favourite, which MainActivity performs; others
                // get the sign-up alert instead.
                if(Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    Song song = (Song) view.getTag();
                    AnalyticsWebEngage.sendAnalyticsFavourite(song, playListDetail.getName());
                    ((MainActivity) context).getFavouriteSongToggle(song, "UserPlaylistPageTrackFavoriteInOptionsButton", "userPlaylistPageTrackFavoriteInOptionsButton",false, "", "", playListDetail.get_id(), false);

                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }

			}
		});
		// Sharing is handled by the host listener.
		shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				popupWindow.dismiss();
				mListnerAddSongToPlaylist.shareSong((Song) view.getTag());
			}
		});

		// Logs the artist page opening to both analytics services before navigating.
		gotoArtistTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				popupWindow.dismiss();
				Song song = (Song) view.getTag();
				AnalyticsAmplitude.sendAnalytics(context, "artistPageOpened", "userPlaylistPageTrackArtistInOptionsButton", "", song.getArtistID(), "", "", "", "", "", null, null, null, null, null, null);

				AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackArtistInOptionsButton", "artistPageOpened", "buttonClick", "", "", playListDetail.get_id(), "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

				((MainActivity) context).showArtistFragment(song.getArtistID(), song.getArtistName());
			}
		});

		// Logs the album page opening to both analytics services before navigating, passing the
		// song's album id and name to MainActivity.
		gotoAlbumTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				popupWindow.dismiss();
				Song song = (Song) view.getTag();
				AnalyticsAmplitude.sendAnalytics(context, "albumPageOpened", "userPlaylistPageTrackAlbumInOptionsButton", "", song.getArtistID(), song.getAlbumID(), "", "", "", "", null, null, null, null, null, null);
				AnalyticsLogEvents.analyticsOnline(context, "UserPlaylistPageTrackAlbumInOptionsButton", "albumPageOpened", "buttonClick", "", "", "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

				((MainActivity) context).showAlbumFragment(song.getAlbumID(), song.getAlbumName(), false);
			}
		});

		// Creating the PopupWindow
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The constructor's true makes the popup focusable, and with outside touches allowed a tap
		// elsewhere closes it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// From Lollipop on the popup gets the shaped background and an elevation of 4 converted
		// units; setElevation does not exist before Lollipop, so older devices get the
		// line-bordered background instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg));
			popupWindow.setElevation(Utils.getDpiFromPixel(context, 4));
		} else {
			popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_bg_line));
		}

		// Displaying the popup at the specified location, + offsets.
		popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Only the anchor's top and height reach the show call, through anchorRect.bottom: a view
		// whose top is at 800 with height 60 gives a y of 830.
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		Rect anchorRect = new Rect();
		anchorRect.left = location[0];
		anchorRect.top = location[1];
		anchorRect.right = (int) (anchorRect.left - view.getWidth() * 2.2);
		anchorRect.bottom = anchorRect.top + (view.getHeight() / 2);

		// The horizontal offset is 2 percent of the window width, truncated: a width of 1080 gives
		// 21.6, so 21.
		int xOffset = (int) (Utils.getWindowWidth(context) * 0.020);

		// With Gravity.END the x offset counts in from the right edge, so the popup sits near the
		// screen's right side, its top level with the anchor's middle.
		popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, xOffset, anchorRect.bottom);
	}

	/**
	 * Implemented by the host screen, which receives the popup's playlist-add, share and delete
	 * actions for a single Song.
	 */
	public interface OnAddDeleteSongToPlaylist {
		void addToPlayList(Song song);

		void shareSong(Song song);

		void deleteFromPlayList(Song song);
	}

}
