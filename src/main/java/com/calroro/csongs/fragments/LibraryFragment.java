/*
 * Library tab screen with four entry points, favourites, playlists, downloads and settings, all
 * handled by one onClick that switches on the view id and opens the matching MainActivity screen.
 * Before opening, it checks flags stored in Prefs: login, offline mode, subscription or grace
 * period, and device authorisation. A failed check shows a dialog in place of the screen.
 */
package com.calroro.csongs.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;

public class LibraryFragment extends Fragment implements View.OnClickListener {
    View rootView;

    TextView textViewLibraryTitle, textViewFavouritesTitle, textViewPlaylistsTitle, textViewDownloadsTitle;
    RelativeLayout layoutFavourites, layoutPlaylists, layoutDownloads;
    Context context;
    ImageView imageViewSettings;

    /**
     * Takes no arguments; all state comes from Prefs when a click arrives.
     */
    public static LibraryFragment newInstance() {
        LibraryFragment f = new LibraryFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_library, container, false);
        context = getActivity();
        // Only the top colour and tab updates depend on this check; the later view setup still
        // uses context.
        if (context != null) {
            ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);
            ((MainActivity) context).updateTabsUI(4);
        }

        textViewLibraryTitle = rootView.findViewById(R.id.textViewLibraryTitle);
        textViewLibraryTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);
        textViewLibraryTitle.setTypeface(PFonts.getInstance(context).getFont(3));

        textViewFavouritesTitle = rootView.findViewById(R.id.textViewFavouritesTitle);
        textViewFavouritesTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewFavouritesTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);

        textViewPlaylistsTitle = rootView.findViewById(R.id.textViewPlaylistsTitle);
        textViewPlaylistsTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewPlaylistsTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);

        textViewDownloadsTitle = rootView.findViewById(R.id.textViewDownloadsTitle);
        textViewDownloadsTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewDownloadsTitle.setPadding(Utils.getDpiFromPixel(context, 16), 0, 0, 0);

        layoutFavourites = rootView.findViewById(R.id.layoutFavourites);
        // All four clickable views share this fragment as their listener, so a new entry point
        // needs its own case in onClick.
        layoutFavourites.setOnClickListener(this);

        layoutPlaylists = rootView.findViewById(R.id.layoutPlaylists);
        layoutPlaylists.setOnClickListener(this);

        layoutDownloads = rootView.findViewById(R.id.layoutDownloads);
        layoutDownloads.setOnClickListener(this);

        imageViewSettings = rootView.findViewById(R.id.imageViewSettings);
        imageViewSettings.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutFavourites:
                // Favourites needs a stored login and is blocked while offline mode is on; the
                // playlists case below follows the same rules.
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    if (!Prefs.getBoolean(context, "OFFLINE_MODE", false))
                        ((MainActivity) context).showFavouriteFragment();
                    else {
                        DialogHelper.showDialogOfflineMode(context,"This functionality is not available in offline mode");
                    }
                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }
                break;
            case R.id.layoutPlaylists:
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    if (!Prefs.getBoolean(context, "OFFLINE_MODE", false))
                        ((MainActivity) context).showPlaylistsFragment();
                    else {
                        DialogHelper.showDialogOfflineMode(context,"This functionality is not available in offline mode");
                    }
                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }
                break;
            // Downloads needs a login, then either a skip-limits grace period or an active
            // subscription, then device authorisation. Authorisation defaults to true, so a device
            // with no stored value is let through.
            case R.id.layoutDownloads:
                if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                    if (Utils.isSkipLimitsGracePeriodAvailable(context) || Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                        if(Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)){
                            // Two analytics events are sent before the saved songs screen opens.
                            AnalyticsAmplitude.sendAnalytics(context, "savedTracksPageOpened", "sideMenuSavedTracksButton",
                                    "", "", "", "", "", "", "", null, null, null, null,
                                    null, null);
                            AnalyticsLogEvents.analyticsOnline(context, "sideMenuSavedTracksButton", "savedTracksPageOpened",
                                    "buttonClick", "", "", "", "", "", "", null, "", null, "",
                                    "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                            ((MainActivity) context).showSavedSongFragment();
                        }
                        else{
                            DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                        }
                    } else {
                        // The popup-opened event is logged before the premium alert is shown.
                        AnalyticsAmplitude.sendAnalytics(context, "subscribeToPremiumPopupOpened", "sideMenuSavedTracksButton",
                                "", "", "", "", "", "", "", null, null, null,
                                null, null, null);
                        DialogHelper.showPremiumFeatureSkipShuffleAlert(context, 2);
                    }
                } else {
                    DialogHelper.showSignUpAlert(context, context.getResources().getString(R.string.login_signup_dialog_alert));
                }
                break;
            // Settings opens without any login, offline or subscription check.
            case R.id.imageViewSettings:
                ((MainActivity) context).showSettingsFragment();
                break;
            default:
                break;
        }
    }
}
