/*
 * Drives a promo-code subscription flow: it loads mobile operators into a spinner, checks the
 * entered fields, then sends three requests in a fixed order (promo-code check, transaction
 * initiate, OTP verify), each started by the previous one's success in onResponse. Product details
 * from the promo-code response are kept in fields and sent again by both later requests, so those
 * requests depend on that response arriving first. The OTP reaches verifyOtpNow through a
 * broadcast receiver that is registered in onCreateView, unregistered in onDestroy, and listens on
 * the action name handed to the OTP dialog. The verify result is broadcast as a payment status and
 * its premium details are written into preferences.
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.MobileNetwork;
import com.calroro.csongs.entity.PaymentStatus;
import com.calroro.csongs.fragments.adapters.OperatorAdapter;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPromoFragment extends Fragment implements ResponseApi,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Action name passed to the OTP dialog and also used as the receiver's filter; the two uses
     * must stay equal or verifyOtpNow is never reached.
     */
    public static final String TAG_PROMO_FRAGMENT_OTP_VERIFICATION = "TAG_PROMO_FRAGMENT_OTP_VERIFICATION";
    /**
     * Operator list shown by the spinner; index 0 is always a placeholder with an empty id, so
     * real operators start at 1. It stays null until the operator request succeeds, and
     * loadPackages fetches it again while it is null.
     */
    ArrayList<MobileNetwork> mobileNetworks;
    View rootView;
    Context context;
    private ProgressBar progressBar;
    Spinner spinnerCarrier;
    EditText editTextPhone, editTextName, editTextPromoCode;
    /**
     * Apart from selectedOperatorId, which comes from the spinner, these are filled from the
     * promo-code check response and sent again by initiateTransaction and verifyOtpNow.
     */
    String selectedOperatorId, transactionType, amount, selectedProductId, validity, freeTrial, promoCode, selectedProductName;
    /**
     * Zero means the placeholder is selected, and isValid rejects the form in that case.
     */
    int selectedOperatorPosition = 0;
    TextView textViewCountryCode;
    Button buttonOTP;
    /**
     * Once isOTPGenerated is true, the button reopens the OTP dialog instead of repeating the
     * promo-code check and transaction initiate.
     */
    private boolean isOTPGenerated, isPromoCodeValid;
    // Receives the OTP entered in the OTP dialog and verifies it
    public BroadcastReceiver broadCastReceiverOTP = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying an otp extra start verification; other broadcasts on the same
            // action are ignored.
            if (intent.getExtras() != null) {
                if (intent.hasExtra("otp")) {
                    verifyOtpNow(intent.getExtras().getString("otp"));
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promo_payment, container, false);
        context = getActivity();
        // Resizes the window for the keyboard while this screen is open; onDestroy sets it back to
        // adjust-nothing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Hide main layoutBottom
        if (context != null)
            ((MainActivity) context).layoutBottom.setVisibility(View.GONE);

        // Reset on each view creation, so a recreated view starts from promo-code validation
        // rather than the OTP dialog.
        isOTPGenerated = false;
        isPromoCodeValid = false;
        // Registered as not exported, so only broadcasts sent from within the app reach the OTP
        // receiver.
        ContextCompat.registerReceiver(context, broadCastReceiverOTP,
                new IntentFilter(TAG_PROMO_FRAGMENT_OTP_VERIFICATION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        editTextName = (EditText) rootView.findViewById(R.id.editTextName);
        editTextPhone = (EditText) rootView.findViewById(R.id.editTextPhone);
        editTextPromoCode = (EditText) rootView.findViewById(R.id.editTextPromoCode);
        spinnerCarrier = (Spinner) rootView.findViewById(R.id.spinnerCarrier);
        textViewCountryCode = rootView.findViewById(R.id.textViewCountryCode);
        buttonOTP = rootView.findViewById(R.id.buttonOTP);

        buttonOTP.setOnClickListener(this);
        spinnerCarrier.setOnItemSelectedListener(this);

        editTextName.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        editTextPhone.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        editTextPromoCode.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        textViewCountryCode.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        buttonOTP.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        // Either sends the operator request or, if the list survived from an earlier view, fills
        // the spinner at once.
        loadPackages();

        // All three callbacks are empty, so edits to the promo code have no effect until the
        // button is pressed.
        editTextPromoCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }

    private void loadPackages() {
        if (mobileNetworks == null) {
            new OKHttpApi((MainActivity) context, this)
                    .callGetRequest("https://api.tunes.example/simPaisaOperator");
        } else {
            setUpViewsWithData();
            // The progress bar is hidden here because no request is made; on the request path
            // onResponse hides it.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void setUpViewsWithData() {
        // The adapter is given mobileNetworks itself, so a spinner position is directly an index
        // into that list.
        OperatorAdapter adapter = new OperatorAdapter(getActivity(), R.layout.layout_operator_item, R.id.textViewOperatorName, mobileNetworks, "#545F66");
        spinnerCarrier.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        setViewPadding();
        try {
            // Broadcasts that the mini player should be hidden while this screen is visible;
            // onDestroy broadcasts the opposite, and a failure only logs.
            getActivity().sendBroadcast(new Intent("TAG_MINI_PLAYER")
                    .putExtra("show", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // After the base call, undoes what onCreateView and onResume changed: the bottom layout,
        // the mini player, the soft-input mode and finally the receiver registration.
        super.onDestroy();
        ((MainActivity) context).layoutBottom.setVisibility(View.VISIBLE);
        try {
            getActivity().sendBroadcast(new Intent("TAG_MINI_PLAYER")
                    .putExtra("show", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, so the call is wrapped and a failure only logs.
            if (broadCastReceiverOTP != null)
                context.unregisterReceiver(broadCastReceiverOTP);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCrash(String msg) {

    }

    @Override
    public void onResponse(String result, String uri) {
        // Hidden for every response, though only the operator request shows it.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Responses are told apart by the exact URI string, which must match the one used when
            // the request was sent.
            if (uri.equals("https://api.tunes.example/simPaisaOperator")) {
                mobileNetworks = new ArrayList<>();
                // Placeholder at index 0 with an empty id, so isValid can tell when no operator is
                // chosen. Example: a body with two operators gives a list of three, with the real
                // operators at 1 and 2.
                MobileNetwork m = new MobileNetwork();
                m.setOperatorName("Operator");
                m.setOperatorId("");
                mobileNetworks.add(m);
                for (int i = 0; i < jsonObject.getJSONArray("body").length(); i++) {
                    MobileNetwork mobileNetwork = new MobileNetwork();
                    mobileNetwork.setOperatorId(jsonObject.getJSONArray("body").getJSONObject(i).getString("operatorCode"));
                    mobileNetwork.setOperatorName(jsonObject.getJSONArray("body").getJSONObject(i).getString("operatorName"));
                    mobileNetworks.add(mobileNetwork);
                }
                setUpViewsWithData();
            } else if (uri.equals("https://api.tunes.example/promocode/checkPromoCode")) {
                // On success, copies the product details from body into fields and starts the
                // transaction at once; the server key freeTrail fills the freeTrial field. On
                // failure, shows the server message.
                if (jsonObject.getBoolean("success")) {
                    selectedProductId = jsonObject.getJSONObject("body").getString("productId");
                    validity = jsonObject.getJSONObject("body").getString("validity");
                    freeTrial = jsonObject.getJSONObject("body").getString("freeTrail");
                    amount = jsonObject.getJSONObject("body").getString("productPrice");
                    transactionType = jsonObject.getJSONObject("body").getString("transactionType");
                    promoCode = jsonObject.getJSONObject("body").getString("promoCode");
                    selectedProductName = jsonObject.getJSONObject("body").getString("packageName");
                    initiateTransaction();
                } else {
                    DialogHelper.showDialogError(context, jsonObject.getString("message"));
                }
            } else if (uri.equals("https://api.tunes.example/transactionInitiate")) {
                // First step of subscription: ask the user for the OTP
                if (jsonObject.getBoolean("success")) {
                    // Set before the dialog opens, so later button presses only reopen the dialog.
                    isOTPGenerated = true;
                    DialogHelper.showDialogOTP(getActivity(), TAG_PROMO_FRAGMENT_OTP_VERIFICATION);
                }
            } else if (uri.equals("https://api.tunes.example/transactionVerify")) {
                // Last step of subscription: store the premium status
                AnalyticsWebEngage.sendAnalyticsSubscriptionPromoCode(promoCode);
                // Analytics and the status broadcast run before the premium data is read; the
                // broadcast carries the server's success flag together with a fixed success
                // message.
                AnalyticsWebEngage.sendAnalyticsSubscriptionPlanPurchased(selectedProductName, validity, amount, promoCode);
                context.sendBroadcast(new Intent("TAG_PAYMENT_STATUS")
                        .putExtra("success", jsonObject.getBoolean("success"))
                        .putExtra("message", "Transaction-Successful")
                        .putExtra("BackPressed", true));

                // Parses the whole response again with Gson to reach the nested premium object,
                // then copies each of its values into its own preference key, keeping subscription
                // state beyond this fragment.
                PaymentStatus p = new Gson().fromJson(result, PaymentStatus.class);
                Prefs.saveBoolean(context, "KEY_SUBSCRIPTION_ACTIVE", p.getSuccess_body().getPremium().isActive());
                Prefs.saveBoolean(context, "KEY_SUBSCRIPTION_FREE", p.getSuccess_body().getPremium().isFreeSubscription());
                Prefs.saveBoolean(context, "KEY_PAYING_COUNTRY", p.getSuccess_body().getPremium().isPayingCountry());
                Prefs.saveString(context, "KEY_CURRENT_COUNTRY", p.getSuccess_body().getPremium().getCurrentCountry());
                Prefs.saveBoolean(context, "KEY_GRACE_PERIOD", p.getSuccess_body().getPremium().isGracePeriodSet());
                Prefs.saveBoolean(context, "KEY_DEVICE_AUTHORISED", p.getSuccess_body().getPremium().isDeviceAuthorized());
                Prefs.saveString(context, "KEY_USER_NUMBER", p.getSuccess_body().getPremium().getMsisdn());
                Prefs.saveString(context, "KEY_PRODUCT_ID", p.getSuccess_body().getPremium().getProductId());
                Prefs.saveString(context, "KEY_TRANSACTION_ID", p.getSuccess_body().getPremium().getTransactionId());
                Prefs.saveString(context, "KEY_SIM_PAISA_ID", p.getSuccess_body().getPremium().get_id());
                Prefs.saveString(context, "KEY_VALIDITY", p.getSuccess_body().getPremium().getValidity());
                Prefs.saveBoolean(context, "KEY_RECURRING_STATUS", p.getSuccess_body().getPremium().isRecuringStatus());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailed(String errorMessge, String uri) {
        try {
            // Error bodies are parsed as JSON as well; if the text is not JSON, the JSONException
            // is only logged and no dialog appears.
            JSONObject jsonObject = new JSONObject(errorMessge);
            if (uri.equals("https://api.tunes.example/promocode/checkPromoCode")) {
                if (!jsonObject.getBoolean("success")) {
                    DialogHelper.showDialogError(context, jsonObject.getString("message"));
                }
            } else if (uri.equals("https://api.tunes.example/transactionInitiate")) {
                if (jsonObject.getJSONObject("error_body").has("status")) {
                    // Status 0016 gets a fixed text about the 24-hour wait after unsubscribing;
                    // any other status, or none, shows the message from error_body.
                    if (jsonObject.getJSONObject("error_body").getString("status").equalsIgnoreCase("0016"))
                        DialogHelper.showDialogError(context, "Once you Unsubscribe Tunes premium you have to wait 24 hours to reactivate again.");
                    else
                        DialogHelper.showDialogError(context, jsonObject.getJSONObject("error_body").getString("message"));
                } else {
                    DialogHelper.showDialogError(context, jsonObject.getJSONObject("error_body").getString("message"));
                }
            } else if (uri.equals("https://api.tunes.example/transactionVerify")) {
                // A failed verify step is broadcast on the same action as success, with the
                // server's flag and the message from error_body.
                context.sendBroadcast(new Intent("TAG_PAYMENT_STATUS")
                        .putExtra("success", jsonObject.getBoolean("success"))
                        .putExtra("message", jsonObject.getJSONObject("error_body").getString("message"))
                        .putExtra("BackPressed", true));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNetworkNotAvailable() {

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonOTP:
                // Reopens the OTP dialog once generated, otherwise validates the promo code
                if (isOTPGenerated) {
                    DialogHelper.showDialogOTP(getActivity(), TAG_PROMO_FRAGMENT_OTP_VERIFICATION);

                } else if (isValid()) {
                    hideSoftKeyboard(getActivity());
                    validatePromoCode();
                }
                break;
        }
    }

    private void setViewPadding() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        clearError();
        selectedOperatorPosition = position;
        // Selecting position 0 keeps the previous operator id; isValid blocks the promo-code check
        // while the position is 0.
        if (position != 0) {
            selectedOperatorId = mobileNetworks.get(position).getOperatorId();
        }
        // Moves focus to the phone field once a real operator is chosen.
        if (position > 0) {
            editTextPhone.requestFocus();
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Hides the keyboard using the window token of the view that currently has focus in the
     * activity.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Checks the fields in order and stops at the first failure, showing an error and a shake on
     * that field: operator chosen, phone not empty, phone matches Patterns.PHONE, phone exactly 10
     * characters, promo code not empty. The name is not checked. Example: operator 2 with phone
     * 03001234567 (11 characters) passes the pattern check but fails the length check.
     */
    boolean isValid() {
        boolean isValid = false;
        // The missing-operator error is attached to the phone field, not the spinner.
        if (selectedOperatorPosition == 0) {
            clearError();
            editTextPhone.setError(getString(R.string.carrier_validator));
            editTextPhone.requestFocus();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhone.startAnimation(shake);
        } else if (editTextPhone.length() < 1) {
            clearError();
            editTextPhone.setError(getString(R.string.phone_validator));
            editTextPhone.requestFocus();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhone.startAnimation(shake);
        } else if (!android.util.Patterns.PHONE.matcher(editTextPhone.getText().toString()).matches() && !TextUtils.isEmpty(editTextPhone.getText().toString())) {
            clearError();
            editTextPhone.setError(getString(R.string.phone_validator));
            editTextPhone.requestFocus();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhone.startAnimation(shake);
        } else if (editTextPhone.length() != 10) {
            clearError();
            editTextPhone.setError(getString(R.string.phone_validator));
            editTextPhone.requestFocus();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhone.startAnimation(shake);
        } else if (editTextPromoCode.length() < 1) {
            clearError();
            editTextPromoCode.setError(getString(R.string.promo_code_character));
            editTextPromoCode.requestFocus();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPromoCode.startAnimation(shake);

        } else {
            isValid = true;
        }
        return isValid;
    }

    private void clearError() {
        // clear error flag of edit texts
        editTextPhone.setError(null);
        editTextPromoCode.setError(null);
    }

    public void validatePromoCode() {
        // First request of the chain; a successful response supplies the product fields and starts
        // initiateTransaction. userId falls back to an empty string when no user is stored.
        FormBody.Builder builder = new FormBody.Builder()
                .add("userId", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("name", editTextName.getText().toString())
                .add("promoCode", editTextPromoCode.getText().toString())
                .add("msisdn", editTextPhone.getText().toString());
        OKHttpApi api = new OKHttpApi(getActivity(), this);
        api.showProgressDialogWithTitle("Verifying...", context);
        api.callPostRequest("https://api.tunes.example/promocode/checkPromoCode", builder.build());
    }

    public void initiateTransaction() {
        // Sends the product fields stored from the promo-code check, the chosen operator id and
        // the current phone text; a successful response opens the OTP dialog.
        FormBody.Builder builder = new FormBody.Builder()
                .add("userKey", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("productId", selectedProductId)
                .add("transactionType", transactionType)
                .add("msisdn", editTextPhone.getText().toString())
                .add("operatorId", selectedOperatorId)
                .add("validity", validity)
                .add("freeTrial", freeTrial);
        OKHttpApi api = new OKHttpApi(getActivity(), this);
        api.showProgressDialogWithTitle("Please wait...", context);
        api.callPostRequest("https://api.tunes.example/transactionInitiate", builder.build());
    }

    private void verifyOtpNow(String otp) {
        // Repeats the initiate fields and adds amount, otp, name and promo code. The phone and
        // name are read from the fields at call time, so any edits made after initiating are what
        // gets sent.
        FormBody.Builder builder = new FormBody.Builder()
                .add("userKey", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("productId", selectedProductId)
                .add("transactionType", transactionType)
                .add("msisdn", editTextPhone.getText().toString())
                .add("operatorId", selectedOperatorId)
                .add("validity", validity)
                .add("freeTrial", freeTrial)
                .add("amount", amount)
                .add("otp", otp)
                .add("name", editTextName.getText().toString())
                .add("promoCode", promoCode);
        OKHttpApi api = new OKHttpApi(getActivity(), this);
        api.showProgressDialogWithTitle("Verifying...", context);
        api.callPostRequest("https://api.tunes.example/transactionVerify", builder.build());
    }


}
