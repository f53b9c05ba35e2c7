/*
 * Shows one event screen with a live countdown, artist and partner grids, and a promo-code form
 * that runs an OTP subscription flow. Creating the view sends two GET requests, one for mobile
 * operators and one for the event, and starts a one-second timer that redraws the countdown once
 * the event has loaded. Every network reply comes back to onResponse, onFailed,
 * onNetworkNotAvailable or onCrash, which branch on the request URL passed back in extra. The form
 * runs in a fixed order: isValid, a promo-code check, transaction initiation, an OTP dialog whose
 * code returns through a broadcast receiver, and transaction verification, which writes the
 * subscription state to Prefs. Product fields saved from the promo-code reply are shared state
 * that the last two requests reuse.
 */
package com.calroro.csongs.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.Event;
import com.calroro.csongs.entity.MobileNetwork;
import com.calroro.csongs.entity.PaymentStatus;
import com.calroro.csongs.fragments.adapters.EventArtistAdapter;
import com.calroro.csongs.fragments.adapters.EventSponsorAdapter;
import com.calroro.csongs.fragments.adapters.OperatorAdapter;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.webengage.sdk.android.WebEngage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the replies to its own OKHttpApi requests through ResponseApi, and listens to the
 * operator spinner through OnItemSelectedListener.
 */
public class EventFragment extends Fragment implements ResponseApi, AdapterView.OnItemSelectedListener {

    /**
     * Serves as the intent action the OTP receiver is registered for, and is also passed to the
     * OTP dialog, so the two must stay the same string.
     */
    public static final String TAG_EVENT_FRAGMENT_OTP_VERIFICATION = "TAG_EVENT_FRAGMENT_OTP_VERIFICATION";
    View rootView;
    Context context;
    /**
     * Parsed event reply, null until the event request succeeds. The countdown, setUpViewsWithData
     * and the verify reply all read only the first entry of its body.
     */
    Event event;
    EventArtistAdapter eventArtistAdapter;
    EventSponsorAdapter eventSponsorAdapter;
    TextView textViewRemainingDays,
            textViewRemainingDaysTitle,
            textViewRemainingHours,
            textViewRemainingHoursTitle,
            textViewRemainingMinutes,
            textViewRemainingMinutesTitle,
            textViewRemainingSeconds,
            textViewRemainingSecondsTitle,
            textViewTitleEvent,
            textViewShortDescriptionEvent,
            textViewDescriptionEvent,
            textViewTitleArtist,
            textViewTitlePartners,
            textViewTermsConditions,
            textViewTermsConditionsText;
    TextView textViewCongratsMessage, textViewCountryCode;
    EditText editTextPromoCode, editTextPhone;
    Button buttonOTP;
    RecyclerView recyclerViewArtists, recyclerViewPartners;
    LinearLayout layoutMain, layoutFields;
    /**
     * Created in onCreateView and cancelled in onDestroy; a new one replaces any earlier one if
     * the view is created again.
     */
    private Timer timer;
    /**
     * Keeps the receiver registered once per fragment instance, because onCreateView can run again
     * for the same instance while the only unregister is in onDestroy.
     */
    private boolean otpReceiverRegistered;
    ImageView imageViewEventBanner, imageViewCountdownBackground;
    private ProgressBar progressBar;
    Spinner spinnerCarrier;
    /**
     * Operator list behind the spinner. Index 0 is a placeholder with an empty id, so fetched
     * operators start at index 1. It lives on the fragment instance, so a recreated view reuses it
     * instead of fetching again.
     */
    ArrayList<MobileNetwork> mobileNetworks;
    /**
     * Spinner position of the chosen operator. 0 means the placeholder, which isValid rejects and
     * which keeps the OTP button dimmed.
     */
    int selectedOperatorPosition = 0;
    /**
     * Product details copied from a successful promo-code reply, plus the chosen operator id.
     * initiateTransaction and verifyOtpNow send these unchanged, so they must be set before either
     * request is built.
     */
    String promoCode, selectedOperatorId, amount, selectedProductId, validity, freeTrial, transactionType,
    selectedProductName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity is used as the context and is cast to MainActivity further down, so
        // this fragment only works inside that activity.
        context = getActivity();
        if (context != null) {
            ((MainActivity) context).changeTopColor(R.color.dark_gray_separator);
        }
        // Resizing the window for the keyboard keeps the phone and promo fields visible while
        // typing; onDestroy sets the mode back to ADJUST_NOTHING.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registered on the first view creation and unregistered only in onDestroy. The OTP dialog
        // hands the code back through this receiver into verifyOtpNow.
        if (!otpReceiverRegistered) {
            // RECEIVER_NOT_EXPORTED means only broadcasts sent from inside this app reach the
            // receiver.
            ContextCompat.registerReceiver(context, broadCastReceiverOTP, new IntentFilter(TAG_EVENT_FRAGMENT_OTP_VERIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);
            otpReceiverRegistered = true;
        }
        rootView = inflater.inflate(R.layout.fragment_event, container, false);
        // Any failed lookup or cast in this block is only printed, so the views assigned after the
        // failing line stay null.
        try {
            // Setting different sizes for the layout relative to the density of the screen
            ((RelativeLayout)rootView.findViewById(R.id.layoutHeader)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 56)));
            ((RelativeLayout)rootView.findViewById(R.id.layoutCountdownBackground)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 60)));

            ImageView imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
            imageViewBack.setPadding(Utils.getDpiFromPixel(context, 16), 0, Utils.getDpiFromPixel(context, 16), 0);
            imageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).onBackPressed();
                }
            });

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarEvent);
            imageViewEventBanner = (ImageView) rootView.findViewById(R.id.imageViewEventBanner);
            // The banner gets a fixed height scaled from 160 by Utils.getDpiFromPixel.
            imageViewEventBanner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDpiFromPixel(context, 160)));

            imageViewCountdownBackground = (ImageView) rootView.findViewById(R.id.imageViewCountdownBackground);
            textViewRemainingDays = (TextView) rootView.findViewById(R.id.textViewRemainingDays);
            textViewRemainingDaysTitle = (TextView) rootView.findViewById(R.id.textViewRemainingDaysTitle);
            textViewRemainingHours = (TextView) rootView.findViewById(R.id.textViewRemainingHours);
            textViewRemainingHoursTitle = (TextView) rootView.findViewById(R.id.textViewRemainingHoursTitle);
            textViewRemainingMinutes = (TextView) rootView.findViewById(R.id.textViewRemainingMinutes);
            textViewRemainingMinutesTitle = (TextView) rootView.findViewById(R.id.textViewRemainingMinutesTitle);
            textViewRemainingSeconds = (TextView) rootView.findViewById(R.id.textViewRemainingSeconds);
            textViewRemainingSecondsTitle = (TextView) rootView.findViewById(R.id.textViewRemainingSecondsTitle);
            textViewTitleEvent = (TextView) rootView.findViewById(R.id.textViewEventTitle);
            textViewCongratsMessage = (TextView) rootView.findViewById(R.id.textViewCongratsMessage);
            textViewShortDescriptionEvent = (TextView) rootView.findViewById(R.id.textViewShortDescriptionEvent);
            textViewDescriptionEvent = (TextView) rootView.findViewById(R.id.textViewDescriptionEvent);
            textViewTitleArtist = (TextView) rootView.findViewById(R.id.textViewTitleArtist);
            textViewTitlePartners = (TextView) rootView.findViewById(R.id.textViewTitlePartners);
            textViewTermsConditions = (TextView) rootView.findViewById(R.id.textViewTermsConditions);
            textViewTermsConditionsText = (TextView) rootView.findViewById(R.id.textViewTermsConditionsText);
            editTextPromoCode = (EditText) rootView.findViewById(R.id.editTextPromoCode);
            editTextPhone = (EditText) rootView.findViewById(R.id.editTextPhone);
            textViewCountryCode = (TextView) rootView.findViewById(R.id.textViewCountryCode);
            buttonOTP = (Button) rootView.findViewById(R.id.buttonOTP);
            recyclerViewArtists = (RecyclerView) rootView.findViewById(R.id.recyclerViewArtists);
            recyclerViewPartners = (RecyclerView) rootView.findViewById(R.id.recyclerViewPartners);
            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            layoutFields = (LinearLayout) rootView.findViewById(R.id.layoutFields);

            spinnerCarrier = (Spinner) rootView.findViewById(R.id.spinnerCarrier);
            // This fragment is the listener, so onItemSelected records the operator choice.
            spinnerCarrier.setOnItemSelectedListener(this);

            // Artists show in four columns and partners in three (below). Both grids auto-measure
            // so they take their full height inside the page.
            GridLayoutManager layoutManagerArtist = new GridLayoutManager(context, 4);
            layoutManagerArtist.setSmoothScrollbarEnabled(true);
            recyclerViewArtists.setHasFixedSize(false);
            layoutManagerArtist.setAutoMeasureEnabled(true);
            recyclerViewArtists.setLayoutManager(layoutManagerArtist);
            // With nested scrolling off, the grids scroll with the outer page instead of by
            // themselves.
            recyclerViewArtists.setNestedScrollingEnabled(false);

            GridLayoutManager layoutManagerPartner = new GridLayoutManager(context, 3);
            layoutManagerPartner.setSmoothScrollbarEnabled(true);
            recyclerViewPartners.setHasFixedSize(false);
            layoutManagerPartner.setAutoMeasureEnabled(true);
            recyclerViewPartners.setLayoutManager(layoutManagerPartner);
            recyclerViewPartners.setNestedScrollingEnabled(false);

            // Adding typfaces to all the text views
            textViewTitleEvent.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewCongratsMessage.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewShortDescriptionEvent.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewDescriptionEvent.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
            textViewCountryCode.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
            buttonOTP.setTypeface(PFonts.getInstance(getActivity()).getFont(2));

            textViewTitlePartners.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewTitleArtist.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewTermsConditions.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewTermsConditionsText.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
            textViewRemainingDays.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewRemainingHours.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewRemainingMinutes.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewRemainingSeconds.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
            textViewRemainingDaysTitle.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
            textViewRemainingHoursTitle.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
            textViewRemainingMinutesTitle.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
            textViewRemainingSecondsTitle.setTypeface(PFonts.getInstance(getActivity()).getFont(2));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Padding is reset here and again in onResume.
        setViewPadding();
        // Sends the network requests, or fills the views at once from data kept by an earlier view
        // of this instance.
        loadEventFromInternet();

        // The first tick runs at once, then one runs every 1000 ms. Each tick does nothing until
        // `event` has loaded. The TextViews are updated on the UI thread. An exception is caught
        // inside run() because an exception escaping a TimerTask ends the Timer thread and stops
        // all later ticks. The timer is cancelled in onDestroy.
        if (timer != null) {
            // Cancelling the old timer first stops two timers from updating the same views when
            // the view is created again.
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRemainingTime();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000);

        // Method to check whether related conditions are executing correctly
        // If not corrected, disable/enable the relevant application components
        editTextPromoCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Only the alpha changes; the button stays clickable, so isValid still decides on each
            // tap. The promo text itself is not checked here.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Enabling the OTP button if a network operator is selected and a phone number of length
                // 10 is entered
                if (selectedOperatorPosition != 0 && editTextPhone.getText().length() == 10) {
                    buttonOTP.setAlpha(1.0f);
                } else {
                    buttonOTP.setAlpha(0.5f);
                }
            }
        });

        // Method to check whether related conditions are executing correctly
        // If not corrected, disable/enable the relevant application components
        editTextPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Enabling the OTP button if phone number of length
                // 10 is entered and if an operator is selected from the spinner
                if (s.length() == 10 && selectedOperatorPosition != 0) {
                    buttonOTP.setAlpha(1.0f);
                } else {
                    buttonOTP.setAlpha(0.5f);
                }
            }
        });

        // The button is clickable whatever its alpha. isValid shows field errors, and only a
        // passing check hides the keyboard and starts the promo-code request.
        buttonOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Method to check whether etPhone and Promo Code have been filled in properly
                if (isValid()) {
                    hideSoftKeyboard(getActivity());
                    validatePromoCode();
                }
            }
        });
        return rootView;
    }

    /**
     * Splits the time left until the event start into days, hours, minutes and seconds, and writes
     * each as two digits. It is called every second by the timer and returns at once while event
     * is null.
     */
    private void updateRemainingTime() {
        if (event != null) {
            try {
                // The pattern has no zone, so the start time is read in the device's default time
                // zone. A parse failure or an empty body falls into the catch and leaves the old
                // text.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date dateStartTime = simpleDateFormat.parse(event.getBody().get(0).getEventStartDateTime());
                Date dateCurrent = new Date();
                long diff = dateStartTime.getTime() - dateCurrent.getTime();
                // Each unit is taken off before the next is computed. Example: diff 90,061,000 ms
                // gives days 1 (86,400,000), then 3,661,000 left gives hours 1, then 61,000 gives
                // minutes 1, then 1,000 gives seconds 1, shown as 01:01:01:01.
                long days = diff / (24 * 60 * 60 * 1000);
                diff -= days * (24 * 60 * 60 * 1000);
                long hours = diff / (60 * 60 * 1000);
                diff -= hours * (60 * 60 * 1000);
                long minutes = diff / (60 * 1000);
                diff -= minutes * (60 * 1000);
                long seconds = diff / (1000);
                DecimalFormat decimalFormat = new DecimalFormat("00");

                // Once the start time has passed, diff is negative and every unit is zero or
                // below, so all four boxes show 00 instead of negative numbers.
                if (days > 0) {
                    textViewRemainingDays.setText(decimalFormat.format(days));
                } else {
                    textViewRemainingDays.setText("00");
                }
                if (hours > 0) {
                    textViewRemainingHours.setText(decimalFormat.format(hours));
                } else {
                    textViewRemainingHours.setText("00");
                }
                if (minutes > 0) {
                    textViewRemainingMinutes.setText(decimalFormat.format(minutes));
                } else {
                    textViewRemainingMinutes.setText("00");
                }
                if (seconds > 0) {
                    textViewRemainingSeconds.setText(decimalFormat.format(seconds));
                } else {
                    textViewRemainingSeconds.setText("00");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each of the two halves either sends its request or uses the data already held, so a
     * recreated view does not fetch again. The progress bar is hidden on the cached paths, and
     * otherwise in the reply handlers.
     */
    private void loadEventFromInternet() {
        // Call to fetch operators from the API
        if (mobileNetworks == null) {
            OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
            okHttpApi.callGetRequest("https://api.tunely.example/simPaisaOperator");
        } else {
            setUpViewsWithOperator();
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Call to fetch the event announcement from the API
        if (event == null) {
            try {
                // The screen view is reported to analytics only when the event has not loaded yet,
                // which is the first creation for this instance.
                WebEngage.get().analytics().screenNavigated("EventScreen");
                PatariApplication.tracker.setScreenName("EventScreen");
                PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
            okHttpApi.callGetRequest("https://api.tunely.example/event/getAllEvent");
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            setUpViewsWithData();
        }
    }

    /**
     * Padding is reset again on every resume.
     */
    @Override
    public void onResume() {
        setViewPadding();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes what onCreateView set up: stops the timer, unregisters the OTP receiver, shows the
     * activity's bottom layout and mini player again, and restores the soft-input mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        try {
            // Unregistering a receiver that is not registered throws, so the exception is caught
            // and printed.
            context.unregisterReceiver(broadCastReceiverOTP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivity) context).layoutBottom.setVisibility(View.VISIBLE);

        try {
            // The mini-player broadcast with show set to true is sent in a try block, so a null
            // activity here is only printed.
            getActivity().sendBroadcast(new Intent("TAG_MINI_PLAYER")
                    .putExtra("show", true));
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    private void setViewPadding() {
        rootView.setPadding(0, 0, 0, 0);
    }

    /**
     * Hides the spinner so the screen does not stay in a loading state with no network.
     */
    @Override
    public void onNetworkNotAvailable() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Routes each reply by comparing extra with the URL the request was sent to. The JSON is
     * parsed once up front, so a reply that is not a JSON object skips every branch and is only
     * printed.
     */
    @Override
    public void onResponse(String result, String extra) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (extra.equals("https://api.tunely.example/simPaisaOperator")) {
                // A new list is built on each operator reply, and the placeholder goes in first so
                // spinner position 0 never maps to a real operator.
                mobileNetworks = new ArrayList<>();
                MobileNetwork mobileNetwork = new MobileNetwork();
                mobileNetwork.setOperatorName("Operator");
                mobileNetwork.setOperatorId("");
                mobileNetworks.add(mobileNetwork);

                // Each entry needs operatorCode and operatorName; a missing key throws and
                // abandons the rest of the list and the spinner update.
                for (int i = 0; i < jsonObject.getJSONArray("body").length(); i++) {
                    mobileNetwork = new MobileNetwork();
                    mobileNetwork.setOperatorId(jsonObject.getJSONArray("body").getJSONObject(i).getString("operatorCode"));
                    mobileNetwork.setOperatorName(jsonObject.getJSONArray("body").getJSONObject(i).getString("operatorName"));
                    mobileNetworks.add(mobileNetwork);
                }
                // The spinner is filled as soon as operators arrive, whether or not the event has
                // loaded.
                setUpViewsWithOperator();
            } else if (extra.equals("https://api.tunely.example/event/getAllEvent")) {
                progressBar.setVisibility(View.INVISIBLE);
                // Gson maps the whole reply onto Event, and setUpViewsWithData then fills the page
                // from it.
                event = new Gson().fromJson(result, Event.class);
                setUpViewsWithData();
            } else if (extra.equals("https://api.tunely.example/promocode/checkPromoCode")) {
                // On success every product field is stored before initiateTransaction runs,
                // because that request and the later verify request read them.
                if (jsonObject.getBoolean("success")) {
                    selectedProductId = jsonObject.getJSONObject("body").getString("productId");
                    validity = jsonObject.getJSONObject("body").getString("validity");
                    freeTrial = jsonObject.getJSONObject("body").getString("freeTrail");
                    amount = jsonObject.getJSONObject("body").getString("productPrice");
                    transactionType = jsonObject.getJSONObject("body").getString("transactionType");
                    promoCode = jsonObject.getJSONObject("body").getString("promoCode");
                    selectedProductName = jsonObject.getJSONObject("body").getString("packageName");
                    // A valid promo code leads straight into transaction initiation with no
                    // further user action.
                    initiateTransaction();
                } else {
                    DialogHelper.showDialogError(context, jsonObject.getString("message"));
                }
            } else if (extra.equals("https://api.tunely.example/transactionInitiate")) {
                if (jsonObject.getBoolean("success")) {
                    // A successful initiation opens the OTP dialog with an empty message and
                    // false. The code entered there comes back through broadcastReceiverOTP.
                    DialogHelper.showEventDialogOTP(getActivity(), TAG_EVENT_FRAGMENT_OTP_VERIFICATION, "", false);
                }
            } else if (extra.equals("https://api.tunely.example/transactionVerify")) {
                // The dialog is shown again with the event's promo-code message and true. This
                // line reads event, so it throws into the catch if the event never loaded.
                DialogHelper.showEventDialogOTP(getActivity(), TAG_EVENT_FRAGMENT_OTP_VERIFICATION, event.getBody().get(0).getEventPromoCodeMessage(), true);
                PaymentStatus paymentStatus = new Gson().fromJson(result, PaymentStatus.class);
                // The active flag is saved first and read straight back, so the form or the
                // congratulations text matches the new state at once.
                Prefs.saveBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", paymentStatus.getSuccess_body().getPremium().isActive());

                if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                    layoutFields.setVisibility(View.GONE);
                    textViewCongratsMessage.setVisibility(View.VISIBLE);
                } else {
                    layoutFields.setVisibility(View.VISIBLE);
                    textViewCongratsMessage.setVisibility(View.GONE);
                }
                // The remaining premium fields from the verify reply are stored under their own
                // Prefs keys.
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner for every failed request, then shows the server's message for the promo
     * and initiate calls or broadcasts the verify result.
     */
    @Override
    public void onFailed(String result, String extra) {
        progressBar.setVisibility(View.INVISIBLE);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (extra.equals("https://api.tunely.example/promocode/checkPromoCode")) {
                if (!jsonObject.getBoolean("success")) {
                    DialogHelper.showDialogError(context, jsonObject.getString("message"));
                }
            } else if (extra.equals("https://api.tunely.example/transactionInitiate")) {
                if (jsonObject.getJSONObject("error_body").has("status")) {
                    // Status 0016 shows a fixed text about the 24-hour wait after unsubscribing;
                    // any other status, or none, shows the server's error message.
                    if (jsonObject.getJSONObject("error_body").getString("status").equalsIgnoreCase("0016")) {
                        DialogHelper.showDialogError(context, "Once you Unsubscribe Tunely premium you have to wait 24 hours to reactivate again.");
                    } else {
                        DialogHelper.showDialogError(context, jsonObject.getJSONObject("error_body").getString("message"));
                    }
                } else {
                    DialogHelper.showDialogError(context, jsonObject.getJSONObject("error_body").getString("message"));
                }
            } else if (extra.equals("https://api.tunely.example/transactionVerify")) {
                // The verify failure is sent as a TAG_PAYMENT_STATUS broadcast carrying success
                // and the error_body message.
                context.sendBroadcast(new Intent("TAG_PAYMENT_STATUS")
                        .putExtra("success", jsonObject.getBoolean("success"))
                        .putExtra("message", jsonObject.getJSONObject("error_body").getString("message")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the spinner is hidden; no message is shown.
     */
    @Override
    public void onCrash(String result) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on each spinner choice and also when an adapter is set. It clears field errors, records
     * the position, sets the button alpha and moves focus to the phone field.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        clearError();
        selectedOperatorPosition = position;

        // Enabling the OTP button only if all fields such as
        // network operator, phone number of length 10 and promo code have been
        // properly entered
        if (position != 0 && editTextPhone.getText().length() == 10 && editTextPromoCode.getText().length() == 8) {
            buttonOTP.setAlpha(1.0f);
        } else {
            buttonOTP.setAlpha(0.5f);
        }

        if (position != 0) {
            // Choosing the placeholder leaves any earlier operator id unchanged; isValid still
            // blocks the flow through selectedOperatorPosition.
            selectedOperatorId = mobileNetworks.get(selectedOperatorPosition).getOperatorId();
        }
        if (position > 0) {
            editTextPhone.requestFocus();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fills the page from event and, when operators are already loaded, sets the spinner adapter
     * with color #545F66; setUpViewsWithOperator sets it with #FFFFFF.
     */
    private void setUpViewsWithData() {
        // Dynamically creates the network operators entered in the API call to be shown in the spinner
        if (mobileNetworks != null) {
            OperatorAdapter dataAdapter = new OperatorAdapter(getActivity(), R.layout.layout_operator_item, R.id.textViewOperatorName, mobileNetworks, "#545F66");
            spinnerCarrier.setAdapter(dataAdapter);
        }
        // Filling in the API fetched values sponsor and artists into the representative text boxes
        if (event != null) {
            layoutMain.setVisibility(View.VISIBLE);
            textViewTitleEvent.setText(event.getBody().get(0).getEventTitle());
            textViewShortDescriptionEvent.setText(event.getBody().get(0).getEventShortDescription());
            textViewDescriptionEvent.setText(event.getBody().get(0).getEventLongDescription());
            textViewTermsConditionsText.setText(event.getBody().get(0).getTermAndConditions());
            // The image paths from the event are appended to the fixed media base URL and loaded
            // with an animation by Utils.
            Utils.loadEventImageWithAnimation(context, imageViewEventBanner, "https://media.tunely.example/media/" + event.getBody().get(0).getEventCoverImagePath());
            Utils.loadEventImageWithAnimation(context, imageViewCountdownBackground, "https://media.tunely.example/media/" + event.getBody().get(0).getEventCountdownBackgroundImagePath());
            eventArtistAdapter = new EventArtistAdapter(context, event.getBody().get(0).getLineup());
            recyclerViewArtists.setAdapter(eventArtistAdapter);
            eventSponsorAdapter = new EventSponsorAdapter(context, event.getBody().get(0).getPartners());
            recyclerViewPartners.setAdapter(eventSponsorAdapter);

            // Hiding the subscription fields when the subscription is already active
            if (Prefs.getBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", false)) {
                layoutFields.setVisibility(View.GONE);
                textViewCongratsMessage.setVisibility(View.VISIBLE);
            } else {
                layoutFields.setVisibility(View.VISIBLE);
                textViewCongratsMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the spinner adapter each time it runs. Setting an adapter can fire onItemSelected
     * for the first entry, which resets the choice to the placeholder.
     */
    private void setUpViewsWithOperator() {
        // Dynamically creates the network operators entered in the API call to be shown in the spinner
        if (mobileNetworks != null) {
            OperatorAdapter dataAdapter = new OperatorAdapter(getActivity(), R.layout.layout_operator_item, R.id.textViewOperatorName, mobileNetworks, "#FFFFFF");
            spinnerCarrier.setAdapter(dataAdapter);
        }
    }

    // Checking it the etPhone and Promo Code text boxes have been filled properly
    boolean isValid() {
        // Checks run in order and stop at the first failure: empty promo code, then no operator,
        // then empty phone, then the phone pattern, then a length other than 10. Example: a
        // 9-digit number passes the pattern but fails the length check.
        if (editTextPromoCode.length() < 1) {
            // Both errors are cleared first so only the field that failed shows an error, and it
            // gets focus and a shake.
            clearError();
            editTextPromoCode.setError(getString(R.string.promo_code_character));
            editTextPromoCode.requestFocus();
            Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPromoCode.startAnimation(animShake);
            return false;
        } else if (selectedOperatorPosition == 0) {
            clearError();
            // The missing-operator error is shown on the phone field, since the spinner has no
            // error display.
            editTextPhone.setError(getString(R.string.carrier_validator));
            editTextPhone.requestFocus();
            Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhone.startAnimation(animShake);
            return false;
        } else if (editTextPhone.length() < 1) {
            clearError();
            editTextPhone.setError(getString(R.string.phone_validator));
            editTextPhone.requestFocus();
            Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhone.startAnimation(animShake);
            return false;
        } else if (!android.util.Patterns.PHONE.matcher(editTextPhone.getText().toString()).matches() && !TextUtils.isEmpty(editTextPhone.getText().toString())) {
            clearError();
            editTextPhone.setError(getString(R.string.phone_validator));
            editTextPhone.requestFocus();
            Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhone.startAnimation(animShake);
            return false;
        } else if (editTextPhone.length() != 10) {
            clearError();
            editTextPhone.setError(getString(R.string.phone_validator));
            editTextPhone.requestFocus();
            Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhone.startAnimation(animShake);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the error icons on both fields.
     */
    private void clearError() {
        editTextPhone.setError(null);
        editTextPromoCode.setError(null);
    }

    // Calling the promo code verification API
    public void validatePromoCode() {
        // Sends the promo code and phone number together with the stored user id and name; an
        // empty string is sent when a Prefs key is missing.
        FormBody formBody = new FormBody.Builder()
                .add("userId", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("name", Prefs.getString(context, "KEY_USER_NAME", ""))
                .add("promoCode", editTextPromoCode.getText().toString())
                .add("msisdn", editTextPhone.getText().toString())
                .build();
        OKHttpApi okHttpApi = new OKHttpApi(getActivity(), this);
        // Progress dialogs are shown through OKHttpApi before each POST.
        okHttpApi.showProgressDialogWithTitle("Verifying...", context);
        okHttpApi.callPostRequest("https://api.tunely.example/promocode/checkPromoCode", formBody);
    }

    /**
     * Hides the keyboard using the window token of the view that currently has focus.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    // Inititate transaction : for this we are passing product id, which is fetched from the verified
    // promo code
    public void initiateTransaction() {
        // Sends the product fields saved from the promo-code reply with the phone number and
        // operator id; on success onResponse opens the OTP dialog.
        FormBody formBody = new FormBody.Builder()
                .add("userKey", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("productId", selectedProductId)
                .add("transactionType", transactionType)
                .add("msisdn", editTextPhone.getText().toString())
                .add("operatorId", selectedOperatorId)
                .add("validity", validity)
                .add("freeTrial", freeTrial)
                .build();
        OKHttpApi okHttpApi = new OKHttpApi(getActivity(), this);
        okHttpApi.showProgressDialogWithTitle("Please wait...", context);
        okHttpApi.callPostRequest("https://api.tunely.example/transactionInitiate", formBody);
        // Both analytics events are sent when the request is sent, before its reply arrives.
        AnalyticsWebEngage.sendAnalyticsSubscriptionPromoCode(promoCode);
        AnalyticsWebEngage.sendAnalyticsSubscriptionPlanPurchased(selectedProductName, validity, amount, promoCode);
    }

    // Put OTP received to verify transaction
    private void verifyOtpNow(String otp) {
        // Sends the same fields as initiateTransaction plus amount, the OTP, the user name and the
        // promo code, so the product fields must still hold the values from the promo-code reply.
        FormBody formBody = new FormBody.Builder()
                .add("userKey", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("productId", selectedProductId)
                .add("transactionType", transactionType)
                .add("msisdn", editTextPhone.getText().toString())
                .add("operatorId", selectedOperatorId)
                .add("validity", validity)
                .add("freeTrial", freeTrial)
                .add("amount", amount)
                .add("otp", otp)
                .add("name", Prefs.getString(context, "KEY_USER_NAME", ""))
                .add("promoCode", promoCode)
                .build();
        OKHttpApi okHttpApi = new OKHttpApi(getActivity(), this);
        okHttpApi.showProgressDialogWithTitle("Verifying...", context);
        okHttpApi.callPostRequest("https://api.tunely.example/transactionVerify", formBody);
    }

    /**
     * Registered in onCreateView under TAG_EVENT_FRAGMENT_OTP_VERIFICATION and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver broadCastReceiverOTP = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Intents without an otp extra are ignored, so only a broadcast that carries the code
            // starts verification.
            if (intent.getExtras() != null && intent.hasExtra("otp")) {
                verifyOtpNow(intent.getExtras().getString("otp"));
            }
        }
    };
}
