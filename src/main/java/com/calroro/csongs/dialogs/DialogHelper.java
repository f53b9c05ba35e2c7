/*
 * Builds and shows the app's modal dialogs: one shared spinner dialog and one shared full-screen
 * progress overlay held in static fields, plus many one-off alert, confirmation, prompt and input
 * dialogs that are created fresh on each call. Each show method shows nothing when the context is
 * null; otherwise it inflates a layout into a translucent, title-less Dialog, shows it, then looks
 * up its views, applies PFonts typefaces and wires click handlers. A user's choice leaves the
 * dialog as a broadcast, a preference write, a download-manager and database update, an analytics
 * event, or fragment or activity navigation. The download cancel and remove handlers delete rows
 * from DownloadedSongsTableDataManager, remove the system downloads, delete the song files and
 * take DownloadService out of the foreground once no songs remain. They then call sendingBroadcast
 * to send its fixed set of screen broadcasts.
 */
package com.calroro.csongs.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.LandingActivity;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.activities.SplashActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.DownloadService;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.dragsortlistview.EditTextOtp;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.PlayList;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.fragments.PremiumFragment;
import com.calroro.csongs.notification.MusicNotificationHelper;
import com.calroro.csongs.offlinemedia.ManifestDownloader;
import com.calroro.csongs.offlinemedia.SongsDownloader;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

import java.util.ArrayList;

/**
 * Helper class for dialogs/progress dialog
 */
public class DialogHelper
{
	/**
	 * Spinner dialog from showProgressDialog. Both show methods dismiss both shared dialogs before
	 * creating a new one, so at most one of the two is ever on screen. The field keeps pointing at
	 * the last dialog after it is dismissed and is only replaced by the next show call.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Overlay from showFullScreenProgressDialog, under the same one-at-a-time rule as
	 * mProgressDialog. It is non-cancelable, so it stays until dismissFullScreenProgressDialog
	 * runs or another progress dialog replaces it.
	 */
	private static Dialog mFullScreenDialog;

	/**
	 * Constructor with private access
	 */
	private DialogHelper()
	{
		super();
	}

	/**
	 * Shows a non-cancelable, transparent-background dialog holding the progress_bar layout.
	 * Callers must pair it with dismissFullScreenProgressDialog, because neither the back key nor
	 * an outside tap will close it. With a null context the old dialogs are still dismissed, but
	 * nothing new is shown.
	 */
	public static void showFullScreenProgressDialog(final Context context)
	{
		// Both shared dialogs are closed first. Otherwise an earlier spinner or overlay would stay
		// on screen with no field left pointing at it, and it could no longer be dismissed through
		// this class.
		dismissFullScreenProgressDialog();
		dismissProgressDialog();

		if (context != null)
		{
			mFullScreenDialog = new Dialog(context);
			// Android requires window features to be requested before setContentView, so this call
			// has to stay above the layout call.
			mFullScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mFullScreenDialog.setContentView(R.layout.progress_bar);

			try {
				// The transparent window background leaves only the layout's own content over the
				// screen. getWindow() can return null, and that failure is caught here so the
				// dialog is still shown.
				mFullScreenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Non-cancelable means the back key and outside taps are ignored while the overlay is
			// up.
			mFullScreenDialog.setCancelable(false);
			mFullScreenDialog.show();
		}
	}

	/**
	 * Dismiss progress dialog
	 */
	public static final void dismissFullScreenProgressDialog()
	{
		// Safe to call at any time: it does nothing when no overlay was ever created or when it is
		// already hidden. The field is not cleared, so calling it again is harmless.
		if (mFullScreenDialog != null)
		{
			if (mFullScreenDialog.isShowing())
			{
				mFullScreenDialog.dismiss();
			}
		}
	}

	/**
	 * Shows progress dialog
	 *
	 * @param context
	 * @param strMessage
	 * @param isCancleable
	 */
	public static final void showProgressDialog(Context context,
			String strMessage, boolean isCancleable)
	{
		// Hiding any progress dialog already shown
		dismissFullScreenProgressDialog();
		dismissProgressDialog();

		if (context != null)
		{
			// A new ProgressDialog is built on every call. isCancleable decides whether the back
			// key may close it, and the message is fixed for the dialog's lifetime.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(strMessage);
			mProgressDialog.setCancelable(isCancleable);
			mProgressDialog.show();
		}
	}

	/**
	 * Dismiss progress dialog
	 */
	public static final void dismissProgressDialog()
	{
		// Same pattern as dismissFullScreenProgressDialog: it checks for null and for isShowing,
		// and it leaves the field set.
		if (mProgressDialog != null)
		{
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Shows error dialog
	 *
	 * @param context
	 * @param errorMsg
	 */
	public static void showDialogError(final Context context, String errorMsg)
	{
		if (context != null) {
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_error);
				// show() runs before the views are looked up. If one of the steps below throws,
				// the exception is caught after the dialog is already visible.
				customDialog.show();
				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(errorMsg);

				TextView textViewOkay = (TextView) customDialog.findViewById(R.id.textViewOkay);
				// The Okay label and the cross icon both just dismiss. Nothing is reported back to
				// the caller, so the error dialog is purely informational.
				textViewOkay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				((ImageView) customDialog.findViewById(R.id.imageViewCross))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
				// Titles use font index 3 and body text and buttons use index 2. The other dialogs
				// in this class use the same pairing.
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewOkay.setTypeface(PFonts.getInstance(context).getFont(2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Offline-mode notice with two exits. Turn Off sends the "TAG_OFFLINE_MODE" broadcast and
	 * closes; Okay and the cross only close. Only Resources.NotFoundException is caught here, so
	 * any other runtime exception from the setup reaches the caller.
	 */
	public static void showDialogOfflineMode(final Context context, String errorMsg)
	{
		if (context != null) {
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_offline_mode);
				customDialog.show();
				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				TextView textViewOkay = (TextView) customDialog.findViewById(R.id.textViewOkay);
				TextView textViewTurnOff = (TextView) customDialog.findViewById(R.id.textViewTurnOff);
				textViewMessage.setText(errorMsg);
				textViewTurnOff.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The broadcast is sent before dismiss and carries no package or extras,
						// so any receiver registered for this action gets it.
						context.sendBroadcast(new Intent("TAG_OFFLINE_MODE"));
						customDialog.dismiss();
					}
				});

				textViewOkay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewOkay.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewTurnOff.setTypeface(PFonts.getInstance(context).getFont(2));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logout confirmation. Yes clears the stored user data through Utils, starts SplashActivity
	 * from context and finishes the given activity; No and the cross only close. Only context is
	 * null-checked, so activity must be non-null when Yes is pressed.
	 */
	public static void showDialogLogout(final Context context, final Activity activity, final String title)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(title);
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				final TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));
				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Logout runs first, then the dialog closes, then SplashActivity starts.
						// Finishing the passed activity removes it from the back stack, so Back
						// from the splash screen does not return to it.
						Utils.removeUserInfoFromPreferenceAndLogout(context);
						customDialog.dismiss();
						Intent intent = new Intent(context, SplashActivity.class);
						context.startActivity(intent);
						activity.finish();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Confirms cancelling one song's download. Yes removes the system download, deletes the song's
	 * database row and files, stops the download notification when the queue is empty, logs an
	 * analytics event and sends the refresh broadcasts. locatorName, eventType and sessionId are
	 * only forwarded to analytics.
	 */
	public static void showDialogOptionCancelSong(final Context context, String message, final Song song, final String locatorName, final String eventType, final String sessionId)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(message);
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				final TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
						DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
						// When DownloadManager is unavailable, the row and the system download are
						// both left alone. The file deletes below still run.
						if (manager != null) {
							try {
								// The system download must be removed before deleteSongDetails,
								// because its id is read from the row that call deletes. Both
								// steps share one try, so if findSong returns no row, the row
								// delete is skipped as well.
								manager.remove(downloadedSongsTableDataManager.findSong(song.songID).getDownloadingId());
								downloadedSongsTableDataManager.deleteSongDetails(song.songID);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						// Partial files are kept under purchases/ and purchases/manifest/, finished
						// ones under songs/ and songsManifest/, keyed by song id. The deletes
						// share one try, so if one throws, the files after it are left behind.
						try{
							Utils.file(context, "purchases", song.songID).delete();
							Utils.file(context, "purchases/manifest", song.songID).delete();
							Utils.file(context, "songs", song.songID).delete();
							Utils.file(context, "songsManifest", song.songID).delete();
						}catch (Exception e){
							e.printStackTrace();
						}
						// getInstance() is null when the service is not running, and then there is
						// no notification or foreground state to clear.
						if (DownloadService.getInstance() != null) {
							// The count is taken after this song's row was deleted. Example: with
							// two songs remaining, cancelling one leaves 1 and the notification
							// stays. Cancelling the last one leaves 0, so the notification is
							// cancelled and stopForeground(true) takes the service out of the
							// foreground and removes its notification.
							if (DownloadedSongsTableDataManager.getInstance().getAllRemainingSongs().size() == 0) {
								DownloadService.getInstance().musicNotificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID_DOWNLOADING);
								DownloadService.getInstance().stopForeground(true);
							}
						}

						// Analytics takes a long fixed-position argument list. Only the locator,
						// event type, "buttonClick", the song and the session id are filled here;
						// every other slot is an empty string, null or false.
						AnalyticsLogEvents.analyticsOnline(context, locatorName, eventType, "buttonClick", "", "", "", "", "", "", song, "", null, "", "", "", "", "", "", "", "", "", "", "", sessionId, "", false, null, null, "");
						// The refresh broadcasts go out before the dialog closes, after the
						// database and files have already changed.
						sendingBroadcast(context);
						customDialog.dismiss();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Subscription prompt reused on the two-option layout, with its title and button labels
	 * overwritten in code. Subscribe logs an analytics event and pushes MainActivity's premium
	 * fragment; Cancel, the cross and taps on mainView only close. The Subscribe handler casts
	 * context to MainActivity, so this dialog has to be shown from that activity.
	 */
	public static void showPremiumContentAlert(final Context context, String message)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();
				// mainView is tappable, so a tap on it closes the dialog the same way Cancel does.
				customDialog.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(message);
				textViewTitle.setText("Subscription Required");
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				// These labels replace the layout's default Yes/No texts, so the shared layout can
				// serve this subscription prompt.
				yes.setText("Subscribe");
				no.setText("Cancel");
				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
						// The dialog closes and the analytics event is sent before the fragment
						// transaction is built.
						AnalyticsAmplitude.sendAnalytics(context, "purchasePremiumPageOpened", "premiumContentPopupYesButton", "", "", "", "", "", "", "", null, null, null, null, null, null);
						((MainActivity) context).getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.fadein, R.anim.fadeout)
								.replace(R.id.container, ((MainActivity) context).getPremiumFragment(), PremiumFragment.class.getName())
								.addToBackStack(PremiumFragment.class.getName()).commit();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Playlist delete confirmation. Yes logs analytics with the playlist id and song count, then
	 * sends the "PlaylistDelete" broadcast. Nothing is deleted here; the delete is left to
	 * whatever handles that broadcast. playList and its song list must be non-null.
	 */
	public static void showDialogDeletePlaylist(final Context context, String message, final PlayList playList)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				// The playlist name goes on its own line under the message. Example: "Delete this
				// playlist?" and "Road Trip" show as two lines.
				textViewMessage.setText(message+"\n"+playList.getName());
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				final TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AnalyticsLogEvents.analyticsOnline(context, "PlaylistDeletePopupYesButton", "playlistDelete", "buttonClick", "", "", playList.get_id(), "", "", "", null, "", null, "", "", "", playList.getSongs().size()+"", "", "", "", "", "", "", "", "", "", false, null, null, "");
						// Only the action string is sent, without the playlist id. The receiver
						// has to know which playlist is meant some other way.
						context.sendBroadcast(new Intent("PlaylistDelete"));
						customDialog.dismiss();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bulk dialog for a song list with three actions: start downloads, cancel downloads in
	 * progress and remove finished downloads. Each list shows its size in a counter, and an action
	 * is disabled when its list is empty. All three lists must be non-null. albumId and playlistID
	 * are used only for analytics and for queuedSong.
	 */
	public static void showDialog(final Context context, String title, final ArrayList<Song> downloadingSongList, final ArrayList<Song> cancelingSongList, final ArrayList<Song> removeSongList, final String locatoreName, final String albumId, final String playlistID)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_custom_dialog);
				customDialog.show();
				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				textViewTitle.setText(title);
				TextView textViewSave = (TextView) customDialog.findViewById(R.id.textViewSave);
				TextView textViewSaveCounter = (TextView) customDialog.findViewById(R.id.textViewSaveCounter);
				TextView textViewCancel = (TextView) customDialog.findViewById(R.id.textViewCancel);
				TextView textViewCancelCounter = (TextView) customDialog.findViewById(R.id.textViewCancelCounter);
				TextView textViewRemove = (TextView) customDialog.findViewById(R.id.textViewRemove);
				TextView textViewRemoveCounter = (TextView) customDialog.findViewById(R.id.textViewRemoveCounter);

				LinearLayout layoutSave = (LinearLayout) customDialog.findViewById(R.id.layoutSave);
				LinearLayout layoutCancel = (LinearLayout) customDialog.findViewById(R.id.layoutCancel);
				LinearLayout layoutRemove = (LinearLayout) customDialog.findViewById(R.id.layoutRemove);

				// The counters show list sizes as text. Example: three songs ready to save show
				// "3" next to Save.
				textViewSaveCounter.setText(downloadingSongList.size() + "");
				textViewCancelCounter.setText(cancelingSongList.size() + "");
				textViewRemoveCounter.setText(removeSongList.size() + "");

				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewSave.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewSaveCounter.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewCancel.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewCancelCounter.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewRemove.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewRemoveCounter.setTypeface(PFonts.getInstance(context).getFont(2));

				final TextView buttonSave = (TextView) customDialog.findViewById(R.id.buttonSave);
				final TextView buttonCancel = (TextView) customDialog.findViewById(R.id.buttonCancel);
				final TextView buttonRemove = (TextView) customDialog.findViewById(R.id.buttonRemove);

				buttonSave.setTypeface(PFonts.getInstance(context).getFont(2));
				buttonCancel.setTypeface(PFonts.getInstance(context).getFont(2));
				buttonRemove.setTypeface(PFonts.getInstance(context).getFont(2));

				// This is the case when there is no any song for downloading in that case button will be disable
				if (downloadingSongList.size() == 0) {
					buttonSave.setAlpha(0.6F);
					buttonSave.setEnabled(false);
				}

				// This is the case when there is no any song available in downloading list that case button will be disabled
				if (cancelingSongList.size() == 0) {
					buttonCancel.setAlpha(0.6F);
					buttonCancel.setEnabled(false);
				}

				// This is the case when there is no any song available in removing list that case button will be disable
				if (removeSongList.size() == 0) {
					buttonRemove.setAlpha(0.6F);
					buttonRemove.setEnabled(false);
				}

				buttonSave.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// This repeats the disabled-button rule inside the handler, so a click can
						// never act on an empty list.
						if (downloadingSongList.size() != 0) {
							DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
							for (int i = 0; i < downloadingSongList.size(); i++) {
								// The remaining-song count is fetched again for every song. While
								// it is below three, the song is queued as "Downloading" and its
								// manifest fetch starts at once; otherwise it is recorded as
								// "Queued". Example: with three or more songs already remaining,
								// every song in this list gets "Queued".
								if (downloadedSongsTableDataManager.getAllRemainingSongs().size() < 3) {
									// The analytics locator is the caller's prefix plus a fixed
									// suffix. Example: "album" becomes
									// "albumDownloadPopupStartDownloadButton".
									SongsDownloader.queuedSong(context, downloadingSongList.get(i), "Downloading", locatoreName+"DownloadPopupStartDownloadButton", "playlistPageTrackDownloadButton", playlistID);
									// A new ManifestDownloader is started for each song that goes
									// straight to "Downloading". Queued songs get none here.
									new ManifestDownloader(context, downloadingSongList.get(i)).execute();
								} else {
									SongsDownloader.queuedSong(context, downloadingSongList.get(i), "Queued", locatoreName+"DownloadPopupStartDownloadButton", "playlistPageTrackDownloadButton", playlistID);
								}
							}

							// One summary event for the whole batch is sent after the loop,
							// carrying the album id, the playlist id and the number of songs.
							AnalyticsLogEvents.analyticsOnline(context, locatoreName+"DownloadPopupStartDownloadButton", "listDownloadStart", "buttonClick", "", albumId, playlistID, "", "", "", null, "", null, "", "", "", downloadingSongList.size()+"", "", "", "", "", "", "", "", "", "", false, null, null, "");
							sendingBroadcast(context);
							customDialog.dismiss();
						}
					}
				});

				buttonCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Two passes over the list. The first reads each song's stored row for
						// per-track analytics. That has to finish before the second pass deletes
						// the rows, or findSong would no longer find them.
						DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
						if (cancelingSongList.size() != 0) {
							for (int i = 0; i < cancelingSongList.size(); i++) {
								// Every song in cancelingSongList is expected to have a row. The
								// row's locator, playlist id and session id describe the original
								// download in the event.
								DownloadedSong canceledSong = downloadedSongsTableDataManager.findSong(cancelingSongList.get(i).getSongID());
								AnalyticsLogEvents.analyticsOnline(context, canceledSong.getLocatorName(), "trackDownloadCancel", "buttonClick", "", "", canceledSong.getPlaylistID(), "", "", "", canceledSong, "", null, "", "", "", "", "", "", "", "", "", "", "", canceledSong.getDownloadingSessionId(), "", false, null, null, "");
							}
							// Each cleanup step has its own try, so a failure on one step does not
							// skip the rest for that song or for later songs. Only the partial
							// files under purchases/ and purchases/manifest/ are deleted in this
							// path.
							for (int i = 0; i < cancelingSongList.size(); i++) {
								// If DownloadManager is unavailable, manager is null and the
								// remove call throws inside its try. The row and file deletes
								// still run.
								DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
								try {
									manager.remove(downloadedSongsTableDataManager.findSong(cancelingSongList.get(i).getSongID()).getDownloadingId());
								}catch (Exception e){
									e.printStackTrace();
								}
								try {
									downloadedSongsTableDataManager.deleteSongDetails(cancelingSongList.get(i).getSongID());
								}catch (Exception e){
									e.printStackTrace();
								}
								try {
									Utils.file(context, "purchases", cancelingSongList.get(i).getSongID()).delete();
								}catch (Exception e){
									e.printStackTrace();
								}
								try {
									Utils.file(context, "purchases/manifest", cancelingSongList.get(i).getSongID()).delete();
								}catch (Exception e){
									e.printStackTrace();
								}

							}


							// As in the single-song cancel path, the notification is cancelled and
							// the service leaves the foreground only when no songs remain.
							if (DownloadService.getInstance() != null) {
								if (downloadedSongsTableDataManager.getAllRemainingSongs().size() == 0) {
									DownloadService.getInstance().musicNotificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID_DOWNLOADING);
									DownloadService.getInstance().stopForeground(true);
								}
							}

							// Batch summary for the cancel, with the number of songs that were
							// cancelled.
							AnalyticsLogEvents.analyticsOnline(context, locatoreName+"DownloadPopupCancelDownloadButton", "listDownloadCancel", "buttonClick", "", albumId, playlistID, "", "", "", null, "", null, "", "", "", cancelingSongList.size() + "", "", "", "", "", "", "", "", "", "", false, null, null, "");
							sendingBroadcast(context);
							customDialog.dismiss();
						}
					}
				});

				// Same two-pass shape as the cancel handler. The first pass logs a "trackRemove"
				// event per song from its stored row. The second removes the system download,
				// deletes the row and deletes the finished files under songs/ and songsManifest/.
				buttonRemove.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (removeSongList.size() != 0) {
							DownloadedSongsTableDataManager downloadedSongsTableDataManager = DownloadedSongsTableDataManager.getInstance();
							for (int i = 0; i < removeSongList.size(); i++) {
								// As in the cancel handler, the row is read here before the second
								// pass deletes it.
								DownloadedSong removedSong = downloadedSongsTableDataManager.findSong(removeSongList.get(i).getSongID());
								AnalyticsLogEvents.analyticsOnline(context, removedSong.getLocatorName(), "trackRemove", "buttonClick", "", "", removedSong.getPlaylistID(), "", "", "", removedSong, "", null, "", "", "", "", "", "", "", "", "", "", "", removedSong.getDownloadingSessionId(), "", false, null, null, "");
							}
							ArrayList<DownloadedSong> downloadedRemaingCastingSongs = new ArrayList<>();
							for (int i = 0; i < removeSongList.size(); i++) {
								DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
								try {
									manager.remove(downloadedSongsTableDataManager.findSong(removeSongList.get(i).getSongID()).getDownloadingId());
								}catch (Exception e){
									e.printStackTrace();
								}
								// Unlike the file and download steps, this delete is not wrapped
								// in its own try.
								downloadedSongsTableDataManager.deleteSongDetails(removeSongList.get(i).getSongID());
								try {
									Utils.file(context, "songs", removeSongList.get(i).getSongID()).delete();
								}catch (Exception e){
									e.printStackTrace();
								}
								try {
									Utils.file(context, "songsManifest", removeSongList.get(i).getSongID()).delete();
								}catch (Exception e){
									e.printStackTrace();
								}
								downloadedRemaingCastingSongs.add(removeSongList.get(i).toDownloadedSong());
							}

							// Same empty-queue check as above, made once after all removals.
							if (DownloadService.getInstance() != null) {
								if (downloadedSongsTableDataManager.getAllRemainingSongs().size() == 0) {
									DownloadService.getInstance().musicNotificationHelper.cancel(MusicNotificationHelper.NOTIFICATION_ID_DOWNLOADING);
									DownloadService.getInstance().stopForeground(true);
								}
							}

							// Batch summary for the removal, with the number of songs removed.
							AnalyticsLogEvents.analyticsOnline(context, locatoreName+"DownloadPopupRemoveButton", "listDownloadRemoved", "buttonClick", "", albumId, playlistID, "", "", "", null, "", null, "", "", "", removeSongList.size() + "", "", "", "", "", "", "", "", "", "", false, null, null, "");
							sendingBroadcast(context);
							customDialog.dismiss();
						}
					}
				});

				((ImageView) customDialog.findViewById(R.id.imageViewCross))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends seven implicit broadcasts, each with a fixed action string and no extras or package.
	 * Every download change in this class ends with this call, so any screen that listens for one
	 * of these actions can react. context is not null-checked here.
	 */
	public static void sendingBroadcast(Context context) {
		context.sendBroadcast(new Intent("SavedSongsFragment"));
		context.sendBroadcast(new Intent("AlbumSongListFragment"));
		context.sendBroadcast(new Intent("FavoritesFragment"));
		context.sendBroadcast(new Intent("PlayListDetailScreenFragment"));
		context.sendBroadcast(new Intent("DiscoverAlbumFragment"));
		context.sendBroadcast(new Intent("ArtistFragment"));
		context.sendBroadcast(new Intent("PlayerFragment"));
	}

	/**
	 * Bottom prompt that slides layoutTop in when shown and slides it out before closing. Tapping
	 * the top area or OK closes it, and only OK also stores true under key when key is non-null.
	 * When shown, an analytics event is logged for four known keys; any other key, or null, logs
	 * nothing.
	 */
	public static void showPrompt(final Context context, String title, final String key)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_prompt);
				customDialog.show();
				final RelativeLayout top = (RelativeLayout) customDialog.findViewById(R.id.layoutTop);
				top.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The dismiss waits for onAnimationEnd. Dismissing at once would remove
						// the window before the push-down animation could play.
						Animation aniPushDownOut = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
						top.startAnimation(aniPushDownOut);
						aniPushDownOut.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								customDialog.dismiss();
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}
						});

					}
				});
				// The slide-in starts right after show(), so the prompt enters from below instead
				// of appearing in place.
				Animation aniPushUpIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
				top.startAnimation(aniPushUpIn);

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewTitle.setText(title);

				TextView textViewOk = (TextView) customDialog.findViewById(R.id.textViewOk);
				textViewOk.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The stored flag is written before the close animation starts, so it is
						// saved even if the dialog is torn down before the animation ends.
						if (key!=null){
							Prefs.saveBoolean(context, key, true);
						}

						Animation aniPushDownOut = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
						top.startAnimation(aniPushDownOut);
						aniPushDownOut.setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								customDialog.dismiss();
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}
						});
					}
				});

				// Each key maps to its own event name. The comparisons use key.equals, and the
				// null check above keeps them from running on a null key.
				if (key != null) {
					if (key.equals("KEY_SUBSCRIPTION_ACTIVE")) {
						AnalyticsLogEvents.analyticsOnline(context,"", "subscriptionSuccessPromptOpened", "", "", "", "", "","","",null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
					} else if (key.equals("IS_RECOMMENDATIONS")) {
						AnalyticsLogEvents.analyticsOnline(context,"", "recommendationsPromptOpened", "", "", "", "", "","","",null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
					} else if (key.equals("IS_OFFLINE_MODE")) {
						AnalyticsLogEvents.analyticsOnline(context,"", "offlineModePromptOpened", "", "", "", "", "","","",null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
					} else if (key.equals("IS_FIRST_TIME_DOWNLOADING")) {
						AnalyticsLogEvents.analyticsOnline(context,"", "saveHelpPromptOpened", "", "", "", "", "","","",null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Login prompt. Log in/Sign up starts LandingActivity and finishes the calling activity;
	 * Cancel, the cross and taps on mainView only close. The Log in/Sign up handler casts context
	 * to MainActivity, so this dialog has to be shown from that activity.
	 */
	public static void showSignUpAlert(final Context context, String message)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();
				customDialog.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(message);
				textViewTitle.setText("Login Required");
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				yes.setText("Log in/Sign up");
				no.setText("Cancel");
				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
						// The application context is only used to name the target component.
						// startActivity is still called on the activity context, so no new-task
						// flag is needed.
						context.startActivity(new Intent(context.getApplicationContext(), LandingActivity.class));
						((MainActivity)context).finish();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as showSignUpAlert, except that the Log in/Sign up handler also sends an analytics
	 * event before starting LandingActivity.
	 */
	public static void showSignUpAlertPremium(final Context context, String message)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();
				customDialog.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(message);
				textViewTitle.setText("Login Required");
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				yes.setText("Log in/Sign up");
				no.setText("Cancel");
				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
						// The event is sent after the dialog closes and before navigation, so it
						// is logged even though the activity finishes right after.
						AnalyticsAmplitude.sendAnalytics(context, "loginSignupPageOpened", "loginPopupYesButton", "", "", "", "", "", "", "", null, null, null, null, null, null);
						context.startActivity(new Intent(context.getApplicationContext(), LandingActivity.class));
						((MainActivity)context).finish();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Success notice with its own layout and a single Okay action; no cross icon is wired. As in
	 * showDialogOfflineMode, only Resources.NotFoundException is caught.
	 */
	public static void showPremiumSuccess(final Context context, String message, String title)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_successfull_subscription);
				customDialog.show();
				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				textViewTitle.setText(title);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(message);

				TextView textViewOkay = (TextView) customDialog.findViewById(R.id.textViewOkay);
				textViewOkay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewOkay.setTypeface(PFonts.getInstance(context).getFont(2));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Confirmation with a fixed message from a string resource. The caller chooses what Yes does
	 * by passing the Intent it will broadcast; No, the cross and taps on mainView only close.
	 */
	public static void showAdsAlert(final Context context, final Intent intent)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();
				customDialog.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(context.getString(R.string.audio_ads_alert));
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The caller's intent is broadcast unchanged; no package or extras are
						// added here.
						context.sendBroadcast(intent);
						customDialog.dismiss();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Confirmation with a caller-supplied message. Yes closes the dialog and then sends
	 * "TAG_DEAUTHORIZE_DEVICE"; the other exits only close.
	 */
	public static void showDeviceAuthorizationAlert(final Context context, String msg)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();
				customDialog.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(msg);
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
						context.sendBroadcast(new Intent("TAG_DEAUTHORIZE_DEVICE"));
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same prompt as the Intent overload of showAdsAlert, but Yes plays the song list directly.
	 * list, position, tag and isPlay are passed unchanged to Utils.playSongListAndAddToQueue.
	 */
	public static void showAdsAlert(final Context context, final ArrayList<Song> list, final int position, final String tag, final boolean isPlay)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();
				customDialog.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(context.getString(R.string.audio_ads_alert));
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Utils.playSongListAndAddToQueue(context, list, position, tag, isPlay);
						customDialog.dismiss();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * PIN entry dialog with no cross icon. Submit is disabled until exactly four characters are
	 * entered; it then sends the PIN as the "otp" extra on a broadcast whose action is tag. The
	 * dialog uses the default cancelable setting, so the back key can also close it without
	 * sending anything.
	 */
	public static void showDialogOTP(final Context context, final String tag)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_otp);
				customDialog.show();
				TextView title = (TextView) customDialog.findViewById(R.id.textViewTitleOtp);
				TextView pin = (TextView) customDialog.findViewById(R.id.textViewPin);
				final Button buttonSubmitOtp = (Button) customDialog.findViewById(R.id.buttonSubmitOtp);
				final EditTextOtp editTextOtp = (EditTextOtp) customDialog.findViewById(R.id.editTextOtp);
				editTextOtp.setBottomPadding(1.35f);
				// Submit starts disabled because the field starts empty. The watcher below
				// re-enables it.
				buttonSubmitOtp.setEnabled(false);
				editTextOtp.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Recomputed after every edit. Example: "123" leaves Submit disabled,
						// "1234" enables it and a fifth character disables it again.
						if(s.length() == 4){
							buttonSubmitOtp.setEnabled(true);
						}else{
							buttonSubmitOtp.setEnabled(false);
						}
					}
				});

				buttonSubmitOtp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Utils.hideKeyBoard(editTextOtp, context);
						// setPackage keeps the broadcast inside this app. The text is read at
						// click time, so it holds exactly the four characters that enabled the
						// button.
						context.sendBroadcast(new Intent(tag).setPackage(context.getPackageName()).putExtra("otp", editTextOtp.getText().toString()));
						customDialog.dismiss();
					}
				});

				title.setTypeface(PFonts.getInstance(context).getFont(2));
				buttonSubmitOtp.setTypeface(PFonts.getInstance(context).getFont(2));
				pin.setTypeface(PFonts.getInstance(context).getFont(2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Two modes chosen by isSuccess. In success mode the input is hidden, the message and a
	 * "Success" title are shown, and the button only closes. Otherwise the PIN field is shown and
	 * Submit behaves as in showDialogOTP. In that mode message is not used, so the text view keeps
	 * the layout's text.
	 */
	public static void showEventDialogOTP(final Context context, final String tag, String message, final boolean isSuccess)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_event_otp);
				customDialog.show();
				TextView title = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView tvMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				final Button buttonSubmitOtp = (Button) customDialog.findViewById(R.id.buttonSubmitOtp);
				final EditTextOtp editTextOtp = (EditTextOtp) customDialog.findViewById(R.id.editTextOtp);
				editTextOtp.setStrokeColor(Color.RED, context);
				editTextOtp.setBottomPadding(1.7f);

				// In success mode the button is enabled here and stays enabled, because the
				// watcher below only fires on edits to the hidden field.
				if (isSuccess){
					editTextOtp.setVisibility(View.GONE);
					tvMessage.setText(message);
					title.setText("Success");
					buttonSubmitOtp.setText("          Okay          ");
					buttonSubmitOtp.setEnabled(true);
				}else {
					editTextOtp.setVisibility(View.VISIBLE);
					buttonSubmitOtp.setText("          Submit          ");
					buttonSubmitOtp.setEnabled(false);
				}

				// The watcher is added in both modes, but it only matters in the input mode where
				// the field is visible.
				editTextOtp.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if(s.length() == 4){
							buttonSubmitOtp.setEnabled(true);
						}else{
							buttonSubmitOtp.setEnabled(false);
						}
					}
				});

				buttonSubmitOtp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// isSuccess is fixed when the dialog is built, so this click handler
						// always matches the mode chosen above.
						if (isSuccess){
							customDialog.dismiss();
						}else {
							Utils.hideKeyBoard(editTextOtp, context);
							// Same package-restricted "otp" broadcast as in showDialogOTP, sent
							// before the dialog closes.
							context.sendBroadcast(new Intent(tag).setPackage(context.getPackageName()).putExtra("otp", editTextOtp.getText().toString()));
							customDialog.dismiss();
						}
					}
				});

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				editTextOtp.setTypeface(PFonts.getInstance(context).getFont(3));
				title.setTypeface(PFonts.getInstance(context).getFont(3));
				tvMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				buttonSubmitOtp.setTypeface(PFonts.getInstance(context).getFont(2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Confirmation whose Yes sends "TAG_UN_SUBSCRIBED_DEVICE" inside this app, with the stored
	 * user number and product id as extras. No and the cross only close.
	 */
	public static void showDialogUnsubscribed(final Context context, String msg)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_dialog_option_one);
				customDialog.show();
				TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
				TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
				textViewMessage.setText(msg);
				textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
				final TextView yes = (TextView) customDialog.findViewById(R.id.textViewYes);
				TextView no = (TextView) customDialog.findViewById(R.id.textViewNo);
				yes.setTypeface(PFonts.getInstance(context).getFont(2));
				no.setTypeface(PFonts.getInstance(context).getFont(2));

				((ImageView) customDialog.findViewById(R.id.imageViewCross)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});

				yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// When either preference is missing, the default given in its
						// Prefs.getString call is sent in its place, so both extras are always
						// present.
						context.sendBroadcast(new Intent("TAG_UN_SUBSCRIBED_DEVICE").setPackage(context.getPackageName()).putExtra("mobileNo", Prefs.getString(context, "KEY_USER_NUMBER", "00000000000")).putExtra("productId", Prefs.getString(context, "KEY_PRODUCT_ID", "0")));
						customDialog.dismiss();
					}
				});

				no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Announcement with an image and one action button. Its label and colour come from the caller,
	 * and tapping it passes valueType and valueId to MainActivity's menu handler, so context has
	 * to be MainActivity. The close icon only dismisses.
	 */
	public static void showAnnouncementAlert(final Context context, final String valueId, final int valueType, String imagePath, String buttonText, String buttonColor)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_annoucment_dialog);
				customDialog.show();
				((ImageView) customDialog.findViewById(R.id.imageViewClose)).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						customDialog.dismiss();
					}
				});
				TextView textViewPopupDone = (TextView) customDialog.findViewById(R.id.textViewPopupDone);
				// For value types 6 and 10 the button is hidden whenever the subscription flag is
				// set. Example: type 10 with an active subscription shows no button; with no
				// subscription it stays visible.
				if ((valueType == 6 || valueType == 10) && Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)){
					textViewPopupDone.setVisibility(View.GONE);
				}

				// Type 11 needs both flags before the button is hidden. Example: an active
				// subscription without the paying-country flag keeps the button visible.
				if (valueType == 11 && Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false) && Prefs.getBoolean(context, "KEY_PAYING_COUNTRY", false)){
					textViewPopupDone.setVisibility(View.GONE);
				}

				textViewPopupDone.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						customDialog.dismiss();
						((MainActivity) context).mainMenu.PerformAction(valueType, valueId, "");
					}
				});

				textViewPopupDone.setText(buttonText);
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
				// The catch below takes it, and the dialog stays shown without its image loaded.
				textViewPopupDone.setBackgroundColor(Color.parseColor(buttonColor));

				// imagePath is appended to a fixed base URL and the result is loaded into the
				// popup image by Utils.
				Utils.loadImageWithAnimation(context, (ImageView) customDialog.findViewById(R.id.imageViewPopupImage), "https://media.songbox.example/songbox/" + imagePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Password reset request by email or by phone. isLoginWithEmail picks which input and prompt
	 * are shown. Submit checks the visible field; if the check fails it shows an error and keeps
	 * the dialog open. Otherwise it sends a package-restricted broadcast with action tag and an
	 * "email" or "phone" extra, then closes.
	 */
	public static void showDialogForgotPassword(final Context context, final boolean isLoginWithEmail, final String tag)
	{
		if (context != null)
		{
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_forgot);
				customDialog.show();

				TextView title = (TextView) customDialog.findViewById(R.id.textViewTitleForgot);
				TextView countryCode = (TextView) customDialog.findViewById(R.id.textViewCountryCode);
				LinearLayout layoutPhone = (LinearLayout) customDialog.findViewById(R.id.layoutPhone);
				LinearLayout layoutEmail = (LinearLayout) customDialog.findViewById(R.id.layoutEmail);
				final EditText editTextPhone = (EditText) customDialog.findViewById(R.id.editTextPhone);
				final EditText editTextEmail = (EditText) customDialog.findViewById(R.id.emailEditText);

				if (isLoginWithEmail) {
					layoutEmail.setVisibility(View.VISIBLE);
					layoutPhone.setVisibility(View.GONE);
					title.setText("Hello Forgetful. Please enter your email and we will send you an email instruction on how to reset password.");
				} else {
					layoutEmail.setVisibility(View.GONE);
					layoutPhone.setVisibility(View.VISIBLE);
					title.setText("Hello Forgetful. Please enter your phone number and we will send you an SMS with your 4 digit PIN.");
				}

				editTextPhone.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Only a lone leading zero is cleared. Example: typing "0" first empties
						// the field, "30" is kept, and pasted text starting with zero passes
						// because its length is more than one.
						if (s.toString().length() == 1 && s.toString().startsWith("0")) {
							s.clear();
						}
					}
				});

				final Button buttonSubmitOtp = (Button) customDialog.findViewById(R.id.buttonSubmitOtp);

				buttonSubmitOtp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isLoginWithEmail) {
							// Any non-empty text is accepted as an email; no format check is made
							// here.
							if (editTextEmail.getText().toString().length() > 0) {
								Utils.hideKeyBoard(editTextEmail, context);
								context.sendBroadcast(new Intent(tag).setPackage(context.getPackageName()).putExtra("email", editTextEmail.getText().toString()));
							} else {
								editTextEmail.setError("Enter valid email address");
								return;
							}
						} else {
							// Exactly ten characters are required. Example: "3001234567" is sent,
							// while nine or eleven characters show the error and the dialog stays
							// open.
							if (editTextPhone.getText().toString().length() == 10) {
								Utils.hideKeyBoard(editTextPhone, context);
								context.sendBroadcast(new Intent(tag).setPackage(context.getPackageName()).putExtra("phone", editTextPhone.getText().toString()));
							} else {
								editTextPhone.setError("Enter valid Phone No");
								return;
							}
						}
						// This is reached only after a valid submit, because both failure branches
						// return early.
						customDialog.dismiss();
					}
				});

				title.setTypeface(PFonts.getInstance(context).getFont(2));
				countryCode.setTypeface(PFonts.getInstance(context).getFont(2));
				buttonSubmitOtp.setTypeface(PFonts.getInstance(context).getFont(2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Premium feature popup whose texts and image depend on position: 0 for shuffle, 1 for skip
	 * and 2 for the general premium offer. Any other value leaves the layout's own texts and
	 * image. The Yes action pushes MainActivity's premium fragment, so context has to be
	 * MainActivity; the close icon only dismisses.
	 */
	public static void showPremiumFeatureSkipShuffleAlert(final Context context, int position)
	{
		if (context != null) {
			try {
				final Dialog customDialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar);
				customDialog.setContentView(R.layout.layout_skip_shuffle_feature_popup);
				customDialog.show();

				TextView textViewPremiumTitle = (TextView) customDialog.findViewById(R.id.textViewPremiumTitle);
				TextView textViewGetPremium = (TextView) customDialog.findViewById(R.id.textViewGetPatariPremium);
				TextView textViewDiscription = (TextView) customDialog.findViewById(R.id.textViewPremiumDiscription);
				final ImageView imageViewSkipShuffle = (ImageView) customDialog.findViewById(R.id.imageViewSkipShuffle);
				TextView textViewYes = (TextView) customDialog.findViewById(R.id.textViewYes);

				if (position == 0){
					textViewGetPremium.setText("SHUFFLE PLAYLIST");
					textViewDiscription.setText(R.string.shuffle_message);
					imageViewSkipShuffle.setImageResource(R.drawable.hadika);
				}else if (position == 1){
					textViewGetPremium.setText("SKIP A SONG");
					textViewDiscription.setText(R.string.skip_message);
					imageViewSkipShuffle.setImageResource(R.drawable.nusrat);
				}else if (position == 2){
					textViewGetPremium.setText("GET SONGBOX PREMIUM");
					textViewDiscription.setText(R.string.premium_subscription_dialog_alert);
					imageViewSkipShuffle.setImageResource(R.drawable.younstunners);
				}

				textViewPremiumTitle.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewGetPremium.setTypeface(PFonts.getInstance(context).getFont(3));
				textViewYes.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewDiscription.setTypeface(PFonts.getInstance(context).getFont(2));
				textViewYes.setTypeface(PFonts.getInstance(context).getFont(2));

				textViewYes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The fragment transaction matches showPremiumContentAlert's. It swaps the
						// container with a fade and adds the change to the back stack, so Back
						// returns to the previous screen.
						customDialog.dismiss();
						((MainActivity) context).getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(R.anim.fadein, R.anim.fadeout)
								.replace(R.id.container, ((MainActivity) context).getPremiumFragment(), PremiumFragment.class.getName())
								.addToBackStack(PremiumFragment.class.getName()).commit();
					}
				});

				((ImageView) customDialog.findViewById(R.id.imageViewClose)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
