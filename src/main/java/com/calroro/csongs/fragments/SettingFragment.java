/*
 * Builds the settings screen and keeps it in step with values stored in Prefs: login state,
 * subscription, renewal, expiry date, offline mode and recommendations. onCreateView binds views,
 * wires both switches and the row clicks, registers two broadcast receivers, and then calls
 * updateUI, which reads Prefs to decide which rows show. Network calls share one callback:
 * onResponse and onFailed tell the requests apart by comparing the URL string they were sent to.
 * De-authorization and unsubscription requests start only when their broadcast arrives. Premium
 * status is fetched on every resume while logged in. The hosting activity must be a MainActivity,
 * because the code casts context to it in many places.
 */
package com.calroro.csongs.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.LandingActivity;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.PaymentStatus;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.instabug.library.Instabug;
import com.suke.widget.SwitchButton;
import com.webengage.sdk.android.WebEngage;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     Settings screen: offline mode, recommendations, premium status, de-authorization,
 *     unsubscription, feedback, privacy policy, terms and logout.
 * </pre>
 */

public class SettingFragment extends Fragment implements View.OnClickListener, ResponseApi {

    /**
     * Inflated in onCreateView; all view fields below are found inside it.
     */
    View rootView;
    /**
     * The hosting activity, captured in onCreateView. It is used for Prefs, dialogs and receiver
     * registration, and it is cast to MainActivity, so hosting this fragment elsewhere would throw
     * ClassCastException.
     */
    Context context;

    /**
     * Offline-mode switch. Its handler also forces recommendations off in Prefs.
     */
    SwitchButton offlineMode;
    /**
     * Recommendations switch. A change is refused while repeat is on or offline mode is stored.
     */
    SwitchButton recommendation;

    TextView textViewTitle;
    TextView textViewUserName;
    TextView textViewPremiumHeader;
    TextView textViewPremiumTitle;
    TextView textViewPremiumStatus;
    TextView textViewPremiumRenewalTitle;
    TextView textViewPremiumRenewalStatus;
    TextView textViewOfflineMode;
    TextView textViewRecommendation;
    TextView textViewDeAuthorized;
    TextView textViewUnSubscribed;
    TextView textViewPatari;
    TextView textViewFeedback;
    TextView textViewPolicy;
    TextView textViewTerms;
    TextView textViewLogout;

    RelativeLayout layoutOfflineMode;
    RelativeLayout layoutLogout;
    RelativeLayout layoutPremiumStatus;
    RelativeLayout layoutPremiumRenewal;
    RelativeLayout layoutDeAuthorized;
    RelativeLayout layoutUnSubscribed;
    RelativeLayout layoutPrivacy;
    RelativeLayout layoutTerms;
    RelativeLayout feedbackLinearLayout;
    /**
     * Intent action that br_de_authorize listens for. The receivers are registered as not
     * exported, so only broadcasts from inside this app reach them.
     */
    public static final String TAG_DEAUTHORIZE_DEVICE = "TAG_DEAUTHORIZE_DEVICE";
    /**
     * Intent action for broadcastReceiverUnSubscribed. The sender is expected to put "mobileNo"
     * and "productId" extras on the intent.
     */
    public static final String TAG_UN_SUBSCRIBED_DEVICE = "TAG_UN_SUBSCRIBED_DEVICE";

    /**
     * On any TAG_DEAUTHORIZE_DEVICE broadcast, this sends the de-authorization request. The
     * intent's contents are not read.
     */
    public BroadcastReceiver br_de_authorize = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            deAuthoriseDevice();
        }
    };

    public BroadcastReceiver broadcastReceiverUnSubscribed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            // A broadcast with no extras is ignored, so no unsubscribe request is sent.
            if (intent.getExtras() != null) {
                // Both extras are read as strings. One that is missing arrives as null.
                unSubscribedUser(intent.getExtras().getString("mobileNo"), intent.getStringExtra("productId"));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Screen-view analytics go to two trackers. A failure in either is logged and does not
        // stop the screen from being built.
        try {
            WebEngage.get().analytics().screenNavigated("SettingScreen");
            PatariApplication.tracker.setScreenName("SettingScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // specify the context
        context = getActivity();
        // Registered here and unregistered in onDestroy. Registration uses the activity context,
        // so these receivers are tied to that context and not to the view.
        ContextCompat.registerReceiver(context, br_de_authorize, new IntentFilter(TAG_DEAUTHORIZE_DEVICE), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(context, broadcastReceiverUnSubscribed, new IntentFilter(TAG_UN_SUBSCRIBED_DEVICE), ContextCompat.RECEIVER_NOT_EXPORTED);

        // inflate layout
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        // bind layout
        offlineMode = rootView.findViewById(R.id.switch_button);
        recommendation = rootView.findViewById(R.id.switch_recommendations);

        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewUserName = rootView.findViewById(R.id.textViewUserName);
        textViewPremiumHeader = rootView.findViewById(R.id.textViewPremiumHeader);
        textViewPremiumTitle = rootView.findViewById(R.id.textViewPremiumTitle);
        textViewPremiumStatus = rootView.findViewById(R.id.textViewPremiumStatus);
        textViewPremiumRenewalTitle = rootView.findViewById(R.id.textViewPremiumRenewalTitle);
        textViewPremiumRenewalStatus = rootView.findViewById(R.id.textViewPremiumRenewalStatus);
        textViewOfflineMode = rootView.findViewById(R.id.textViewOfflineMode);
        textViewRecommendation = rootView.findViewById(R.id.textViewRecommendation);
        textViewDeAuthorized = rootView.findViewById(R.id.textViewDeAuthorized);
        textViewUnSubscribed = rootView.findViewById(R.id.textViewUnSubscribe);
        textViewPatari = rootView.findViewById(R.id.textViewPatari);
        textViewFeedback = rootView.findViewById(R.id.textViewFeedback);
        textViewPolicy = rootView.findViewById(R.id.textViewPolicy);
        textViewTerms = rootView.findViewById(R.id.textViewTerms);
        textViewLogout = rootView.findViewById(R.id.textViewLogout);


        // The same font index is used for the headings (title, user name, premium header and
        // section title). The other labels use a second index.
        textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewUserName.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewPremiumHeader.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewPremiumTitle.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPremiumStatus.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPremiumRenewalTitle.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPremiumRenewalStatus.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewOfflineMode.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewRecommendation.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewDeAuthorized.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewUnSubscribed.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPatari.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewFeedback.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPolicy.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewTerms.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewLogout.setTypeface(PFonts.getInstance(context).getFont(2));

        layoutLogout = rootView.findViewById(R.id.layoutLogout);
        layoutOfflineMode = rootView.findViewById(R.id.layoutOfflineMode);
        layoutPremiumStatus = rootView.findViewById(R.id.layoutPremiumStatus);
        layoutPremiumRenewal = rootView.findViewById(R.id.layoutPremiumRenewal);
        layoutDeAuthorized = rootView.findViewById(R.id.layoutDeAuthorized);
        layoutUnSubscribed = rootView.findViewById(R.id.layoutUnSubscribe);
        feedbackLinearLayout = rootView.findViewById(R.id.feedbackLinearLayout);
        layoutPrivacy = rootView.findViewById(R.id.layoutPolicy);
        layoutTerms = rootView.findViewById(R.id.layoutTerms);

        // Rows not listed here have no click handling. The switches use their own change listeners
        // below.
        feedbackLinearLayout.setOnClickListener(this);
        textViewUserName.setOnClickListener(this);
        layoutDeAuthorized.setOnClickListener(this);
        layoutUnSubscribed.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);
        layoutPrivacy.setOnClickListener(this);
        layoutTerms.setOnClickListener(this);

        offlineMode.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Notifies listeners of the "SearchFragment" action on every toggle. This happens
                // before the authorization check, so it also fires when the change is refused.
                context.sendBroadcast(new Intent("SearchFragment"));

                // A device counts as authorized unless Prefs says otherwise, because the default
                // is true. On a de-authorized device neither branch runs, so Prefs and the tab
                // dimming stay as they were.
                if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                    // Turning offline mode on dims four MainActivity tabs to 0.3 alpha, stores
                    // OFFLINE_MODE=true, and also clears RECOMMENDATIONS. The recommendations
                    // switch keeps showing its old state until updateUI runs again.
                    if (isChecked) {
                        ((MainActivity) context).textViewHome.setAlpha(0.3f);
                        ((MainActivity) context).textViewBrowse.setAlpha(0.3f);
                        ((MainActivity) context).textViewFavourite.setAlpha(0.3f);
                        ((MainActivity) context).textViewPlaylist.setAlpha(0.3f);
                        offlineMode.setChecked(true);
                        Prefs.saveBoolean(context, "OFFLINE_MODE", true);
                        Prefs.saveBoolean(context, "RECOMMENDATIONS", false);
                        AnalyticsLogEvents.analyticsOnline(context, "SideQueueOfflineModeSwitchButton", "offlineModeOn", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                        // The explanatory prompt appears only while IS_OFFLINE_MODE is false. That
                        // same key name is passed to showPrompt.
                        if (!Prefs.getBoolean(context, "IS_OFFLINE_MODE", false)) {
                            DialogHelper.showPrompt(context, getString(R.string.offline_prompt_new), "IS_OFFLINE_MODE");
                        }
                    } else {
                        ((MainActivity) context).textViewHome.setAlpha(1f);
                        ((MainActivity) context).textViewBrowse.setAlpha(1f);
                        ((MainActivity) context).textViewFavourite.setAlpha(1f);
                        ((MainActivity) context).textViewPlaylist.setAlpha(1f);
                        // Turning offline mode off restores full tab alpha. RECOMMENDATIONS is not
                        // restored and stays false.
                        Prefs.saveBoolean(context, "OFFLINE_MODE", false);
                        offlineMode.setChecked(false);
                        AnalyticsLogEvents.analyticsOnline(context, "SideQueueOfflineModeSwitchButton", "offlineModeOff", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                    }
                } else {
                    DialogHelper.showDialogError(context, context.getResources().getString(R.string.device_authorise_alert));
                }
                ((MainActivity) context).closeSlideMenu();
            }
        });

        recommendation.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                String repeat;
                // Repeat mode defaults to "REPEAT_OFF" when unset. Only the two exact values
                // checked here block the change.
                repeat = Prefs.getString(context, "KEY_IS_SONG_REPEAT_STATUS", "REPEAT_OFF");
                // When blocked, only a dialog and an analytics event follow. RECOMMENDATIONS in
                // Prefs is not written.
                if ((repeat.equals("REPEAT_SONG") || repeat.equals("REPEAT_ALL"))) {
                    DialogHelper.showDialogError(context, context.getString(R.string.recomandation_alert));
                    AnalyticsLogEvents.analyticsOnline(context, "", "noRecommendationInOfflineModePopupOpened", "", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

                } else {
                    // Offline mode is checked second. With repeat set to "REPEAT_ALL" and offline
                    // mode on, only the repeat dialog is shown.
                    if (Prefs.getBoolean(context, "OFFLINE_MODE", false)) {
                        DialogHelper.showDialogError(context, getString(R.string.offline_alert));
                        AnalyticsLogEvents.analyticsOnline(context, "", "noRecommendationInOfflineModePopupOpened", "", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                    } else {
                        if (isChecked) {
                            recommendation.setChecked(true);
                            Prefs.saveBoolean(context, "RECOMMENDATIONS", true);
                            AnalyticsLogEvents.analyticsOnline(context, "SideQueueRecommendationSwitchButton", "recommendationsOn", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                            // One-time prompt, shown only while IS_RECOMMENDATIONS is false.
                            if (!Prefs.getBoolean(context, "IS_RECOMMENDATIONS", false)) {
                                DialogHelper.showPrompt(context, getString(R.string.recomandation_propmt), "IS_RECOMMENDATIONS");
                            }
                        } else {
                            recommendation.setChecked(false);
                            Prefs.saveBoolean(context, "RECOMMENDATIONS", false);
                            AnalyticsLogEvents.analyticsOnline(context, "SideQueueRecommendationSwitchButton", "recommendationsOff", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                        }
                    }
                }
            }
        });

        // Applies Prefs to the rows and switches once the listeners are attached.
        updateUI();
        return rootView;
    }

    @Override
    public void onResume() {
        try {
            // Only logged-in users trigger the fetch. Its reply goes to onResponse, which calls
            // updateUI again.
            if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
                getPremiumStatus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Picks one of three layouts from Prefs: logged out, logged in without an active subscription,
     * or logged in with an active subscription. In the middle case the logout and premium-status
     * rows keep whatever visibility they already had.
     */
    private void updateUI() {
        if (Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false)) {
            textViewUserName.setText("Logged in as " + Prefs.getString(context, "KEY_USER_NAME", ""));
            if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                // Renewal defaults to true, so a subscriber with no stored recurring flag sees
                // "On" and the unsubscribe row.
                if (Prefs.getBoolean(context, "KEY_RECURRING_STATUS", true)) {
                    layoutUnSubscribed.setVisibility(View.VISIBLE);
                    textViewPremiumRenewalStatus.setText("On");
                } else {
                    layoutUnSubscribed.setVisibility(View.GONE);
                    textViewPremiumRenewalStatus.setText("Off");
                }

                // Runs after the recurring check and overrides it. For example, with
                // recurring=false and gateway "GOOGLE_PLAY_STORE" (case-insensitive), the result
                // is still "On" with the unsubscribe row hidden.
                if (Prefs.getString(context, "KEY_PAYMENT_GATEWAY", "").equalsIgnoreCase("google_play_store")) {
                    textViewPremiumRenewalStatus.setText("On");
                    layoutUnSubscribed.setVisibility(View.GONE);
                }

                layoutOfflineMode.setVisibility(View.VISIBLE);
                layoutLogout.setVisibility(View.VISIBLE);
                layoutDeAuthorized.setVisibility(View.VISIBLE);
                layoutPremiumStatus.setVisibility(View.VISIBLE);
                layoutPremiumRenewal.setVisibility(View.VISIBLE);
                // Only the first ten characters of a stored expiry are shown. A value of nine
                // characters or fewer leaves the label unchanged.
                if (!(Prefs.getString(context, "KEY_EXPIRY_DATE", "").isEmpty()) && Prefs.getString(context, "KEY_EXPIRY_DATE", "").length() >= 10) {
                    String expiryDate = Prefs.getString(context, "KEY_EXPIRY_DATE", "").substring(0, 10);
                    textViewPremiumStatus.setText(expiryDate);
                }
            } else {
                layoutPremiumRenewal.setVisibility(View.GONE);
                layoutUnSubscribed.setVisibility(View.GONE);
                layoutOfflineMode.setVisibility(View.GONE);
                textViewPremiumStatus.setText(R.string.Inactive);
                layoutDeAuthorized.setVisibility(View.GONE);
            }
        } else {
            layoutPremiumRenewal.setVisibility(View.GONE);
            layoutUnSubscribed.setVisibility(View.GONE);
            layoutPremiumStatus.setVisibility(View.GONE);
            layoutLogout.setVisibility(View.GONE);
            layoutOfflineMode.setVisibility(View.GONE);
            layoutDeAuthorized.setVisibility(View.GONE);
        }
        // Both switches are set from Prefs last, on every path. Recommendations default to on,
        // offline mode to off.
        offlineMode.setChecked(Prefs.getBoolean(context, "OFFLINE_MODE", false));
        recommendation.setChecked(Prefs.getBoolean(context, "RECOMMENDATIONS", true));
    }


    /**
     * Posts a form with userID, deviceID and deviceName. Each empty value is replaced by a fixed
     * non-empty value, so the form always has all three fields filled.
     */
    public void getPremiumStatus() {

        String token = Prefs.getString(context, "KEY_USER_ID", "");
        String deviceID = Prefs.getString(context, "KEY_DEVICE_ID", "");
        String deviceName = AnalyticsLogEvents.getDeviceName();
        String deviceID1 = "";
        String token1 = "";
        String deviceName1 = "";
        // placeholder values are sent when nothing is stored
        if (deviceID.isEmpty()) {
            deviceID1 = "12345";
        } else {
            deviceID1 = deviceID;
        }
        if (token.isEmpty()) {
            token1 = "12345";
        } else {
            token1 = token;
        }
        if (deviceName.isEmpty()) {
            deviceName1 = "12345";
        } else {
            deviceName1 = deviceName;
        }
        FormBody formBody = new FormBody.Builder().add("userID", token1).add("deviceID", deviceID1).add("deviceName", deviceName1).build();
        // This fragment is the callback, and a progress indicator is shown during the call. The
        // URL string must match the one compared in onResponse exactly, ignoring case.
        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
        okHttpApi.setShowProgress(true);
        okHttpApi.callPostRequest("https://api.musicapp.example/premium/getUserPremiumInfo/", formBody);
    }

    @Override
    public void onClick(View view) {
        // Views are dispatched by resource ID. Switching on R.id values depends on those IDs being
        // compile-time constants.
        switch (view.getId()) {
            case R.id.feedbackLinearLayout:
                AnalyticsLogEvents.analyticsOnline(context, "SideMenuFeedbackButton", "feedbackInvoked", "buttonClick", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                Instabug.show();
                break;

            case R.id.textViewUserName:
                // Tapping the name opens the landing screen only when logged out. For a logged-in
                // user the tap does nothing.
                if (!Prefs.getBoolean(context, "KEY_USER_LOGEDIN", false))
                    startActivity(new Intent(context, LandingActivity.class));
                break;

            case R.id.layoutDeAuthorized:
                // Only the dialog is shown here. The request itself is sent by deAuthoriseDevice
                // when a TAG_DEAUTHORIZE_DEVICE broadcast arrives.
                if (Prefs.getBoolean(context, "KEY_DEVICE_AUTHORISED", true)) {
                    DialogHelper.showDeviceAuthorizationAlert(context, context.getResources().getString(R.string.device_authorise_popup_alert));
                } else {
                    DialogHelper.showDialogError(context, "This device is already deauthorized.");
                }
                break;

            case R.id.layoutUnSubscribe:
                // Only the dialog is shown here. unSubscribedUser runs when a
                // TAG_UN_SUBSCRIBED_DEVICE broadcast arrives.
                DialogHelper.showDialogUnsubscribed(context, getString(R.string.unSubscribed_alert));
                break;

            case R.id.layoutLogout:
                DialogHelper.showDialogLogout(context, (Activity) context, getString(R.string.Logout_alert));
                break;

            case R.id.layoutPolicy:
                Intent patariPrivacyURL = new Intent(Intent.ACTION_VIEW, Uri.parse("http://musicapp.example/privacy"));
                // The policy and terms pages open in an external viewer as a new task.
                patariPrivacyURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(patariPrivacyURL);
                break;
            case R.id.layoutTerms:
                Intent patariTermsURL = new Intent(Intent.ACTION_VIEW, Uri.parse("http://musicapp.example/terms"));
                patariTermsURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(patariTermsURL);
                break;
        }
    }

    /**
     * Sends a JSON body with userID and a "devices" array holding one entry: this device's stored
     * ID. An unset ID is sent as an empty string. A titled progress dialog is shown first, and the
     * reply is handled in onResponse.
     */
    private void deAuthoriseDevice() {
        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
        okHttpApi.showProgressDialogWithTitle("Please wait...", context);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(Prefs.getString(context, "KEY_DEVICE_ID", ""));
            jsonObject.put("userID", Prefs.getString(context, "KEY_USER_ID", ""));
            jsonObject.put("devices", jsonArray);
            okHttpApi.callPostRequest("https://api.musicapp.example/user/removeRegisteredDevices", jsonObject);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends userKey from Prefs together with the broadcast's number and product ID. In org.json,
     * putting a null value removes the key, so a missing extra leaves that field out of the body.
     */
    private void unSubscribedUser(String mobileNo, String productId) {
        OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
        okHttpApi.showProgressDialogWithTitle("Please wait...", context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userKey", Prefs.getString(context, "KEY_USER_ID", ""));
            jsonObject.put("msisdn", mobileNo);
            jsonObject.put("productId", productId);
            okHttpApi.callPostRequest("https://api.musicapp.example/transactionUnsubscribe", jsonObject);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each receiver is unregistered in its own try block, so a failure on the first still lets the
     * second be removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (br_de_authorize != null) {
                context.unregisterReceiver(br_de_authorize);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (broadcastReceiverUnSubscribed != null) {
                context.unregisterReceiver(broadcastReceiverUnSubscribed);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the body as JSON before any branch runs. A reply that is not JSON, or that lacks
     * "success", throws JSONException and is only logged, so no branch takes effect.
     */
    @Override
    public void onResponse(String response, String url) {
        try {
            JSONObject json = new JSONObject(response);

            if (url.equalsIgnoreCase("https://api.musicapp.example/premium/getUserPremiumInfo/")) {
                ((MainActivity) context).mainMenu.performPremium(response, false);
                updateUI();
            } else if (url.equalsIgnoreCase("https://api.musicapp.example/user/removeRegisteredDevices")) {
                // On success the device is marked de-authorized in Prefs and all saved songs are
                // removed. A false "success" changes nothing and shows nothing.
                if (json.getBoolean("success")) {
                    Prefs.saveBoolean(context, "KEY_DEVICE_AUTHORISED", false);
                    Utils.removeAllSavedSongs(context);
                    DialogHelper.showDialogError(context, getString(R.string.deauthorised_error_message));
                }
            } else if (url.equalsIgnoreCase("https://api.musicapp.example/transactionUnsubscribe")) {
                if (json.getBoolean("success")) {
                    // The reply is mapped with Gson into PaymentStatus, and each premium field is
                    // copied into its Prefs key. KEY_RECURRING_STATUS is among them, so the
                    // updateUI call below can hide the unsubscribe row.
                    PaymentStatus paymentStatus = new Gson().fromJson(response, PaymentStatus.class);
                    Prefs.saveBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", paymentStatus.getSuccess_body().getPremium().isActive());
                    Prefs.saveBoolean(context, "KEY_SUBSCRIPTION_FREE", paymentStatus.getSuccess_body().getPremium().isFreeSubscription());
                    Prefs.saveBoolean(context, "KEY_PAYING_COUNTRY", paymentStatus.getSuccess_body().getPremium().isPayingCountry());
                    Prefs.saveString(context, "KEY_CURRENT_COUNTRY", paymentStatus.getSuccess_body().getPremium().getCurrentCountry());
                    Prefs.saveBoolean(context, "KEY_GRACE_PERIOD", paymentStatus.getSuccess_body().getPremium().isGracePeriodSet());
                    Prefs.saveBoolean(context, "KEY_DEVICE_AUTHORISED", paymentStatus.getSuccess_body().getPremium().isDeviceAuthorized());
                    Prefs.saveString(context, "KEY_USER_NUMBER", paymentStatus.getSuccess_body().getPremium().getMsisdn());
                    Prefs.saveString(context, "KEY_PRODUCT_ID", paymentStatus.getSuccess_body().getPremium().getProductId());
                    Prefs.saveString(context, "KEY_TRANSACTION_ID", paymentStatus.getSuccess_body().getPremium().getTransactionId());
                    Prefs.saveString(context, "KEY_SIM_PAISA_ID", paymentStatus.getSuccess_body().getPremium().get_id());
                    Prefs.saveString(context, "KEY_VALIDITY", paymentStatus.getSuccess_body().getPremium().getValidity());
                    Prefs.saveBoolean(context, "KEY_RECURRING_STATUS", paymentStatus.getSuccess_body().getPremium().isRecuringStatus());

                    // The toast text is read from the raw JSON, not from PaymentStatus. If
                    // "message" is missing, the JSONException skips the toast and the updateUI
                    // call.
                    JSONObject success_body = json.getJSONObject("success_body");
                    Toast.makeText(context, success_body.getString("message"), Toast.LENGTH_SHORT).show();
                    updateUI();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only failed unsubscribe calls show a dialog, with the text taken from error_body.message.
     * Failures for the other URLs, or bodies that are not JSON, produce no message.
     */
    @Override
    public void onFailed(String response, String url) {
        try {
            JSONObject json = new JSONObject(response);
            if (url.equalsIgnoreCase("https://api.musicapp.example/transactionUnsubscribe")) {
                JSONObject error_body = json.getJSONObject("error_body");
                DialogHelper.showDialogError(context, error_body.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is done here, so a crash reported by the network layer shows nothing on this screen.
     */
    @Override
    public void onCrash(String response) {

    }

    /**
     * Nothing is done here, so missing connectivity shows nothing from this fragment.
     */
    @Override
    public void onNetworkNotAvailable() {

    }
}
