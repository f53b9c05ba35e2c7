/*
 * Runs a full-screen purchase dialog for carrier billing. It loads the available payment methods
 * and packages, lets the user pick a method and enter a phone number or a promo code, and then
 * runs a two-step transaction: initiate, then verify with an OTP. Every server reply comes back
 * through onResponse or onFailed, which branch on the request URL to continue the flow. The OTP
 * dialog is given TAG_OTP_VERIFICATION, and the receiver registered on that action turns an "otp"
 * extra into a verify request. Fields hold the current selection (product id, operator id,
 * validity, price and similar), and updateSelectedValues or the promo-code reply must fill them
 * before any transaction request reads them.
 */
package com.calroro.csongs.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.calroro.csongs.R;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.entity.PaymentMethods;
import com.calroro.csongs.entity.PaymentStatus;
import com.calroro.csongs.entity.SimPaisa;
import com.calroro.csongs.fragments.adapters.SimPaisaPackagesAdapter;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.webengage.sdk.android.WebEngage;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance acts as the network callback, the radio-group listener, the click listener and
 * the phone-field text watcher, so all of these paths read and write the same fields.
 */
public class PaymentFragment extends DialogFragment implements ResponseApi, RadioGroup.OnCheckedChangeListener, View.OnClickListener, TextWatcher {
    Context context;

    ProgressBar progressBar;
    TextView textViewCountryCode, textViewPromoCode, textViewPromoCodeDescription, textViewTermsConditionsTitle, textViewTermsConditionsDescription;
    RadioGroup radioGroupPaymentType;
    RelativeLayout layoutCarrier;
    LinearLayout layoutMain;
    EditText editTextPhoneNo, editTextPromoCode;
    Button buttonOTP;
    View rootView;
    private SimPaisa simPaisa;
    /**
     * Set when a transaction-initiate call succeeds. After that, the OTP button only reopens the
     * OTP dialog and starts no new transaction. onCreateView resets it to false on each new view.
     */
    private boolean isOTPGenerated;
    /**
     * Action string shared with the OTP dialog. The receiver is registered with
     * RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered to it.
     */
    public static final String TAG_OTP_VERIFICATION = "TAG_OTP_VERIFICATION";
    /**
     * selectedPaymentType holds the checked radio id plus 2 (see updateSelectedValues).
     * selectedOperatorPosition indexes the mobile-network list of the chosen method and is never
     * reassigned in this class, so network 0 is used.
     */
    int selectedPaymentType, selectedOperatorPosition = 0;
    /**
     * selectedPackage is matched as a case-insensitive substring of package names.
     * selectedProductId comes either from that match or from a successful promo-code reply.
     */
    public String selectedPackage, selectedProductId;
    String selectedOperatorId, selectedProductName, paymentMethodName;
    /**
     * Parameters sent with the initiate and verify requests. getProductId or the promo-code reply
     * sets them; promoCode is set only by the promo-code reply.
     */
    String validity, freeTrial, amount, transactionType, promoCode;

    SimPaisaPackagesAdapter simPaisaPackagesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // With no frame and a translucent theme without a title bar, the dialog fills the window
        // on top of the current screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        context = getActivity();
        setViewPadding();
        isOTPGenerated = false;
        // Registered each time the view is created so that the OTP dialog's result can reach this
        // fragment; onDestroy unregisters it.
        ContextCompat.registerReceiver(context, broadCastReceiverOTP, new IntentFilter(TAG_OTP_VERIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        textViewCountryCode = (TextView) rootView.findViewById(R.id.textViewCountryCode);
        textViewPromoCode = (TextView) rootView.findViewById(R.id.textViewPromoCode);
        textViewPromoCodeDescription = (TextView) rootView.findViewById(R.id.textViewPromoCodeDescription);
        textViewTermsConditionsTitle = (TextView) rootView.findViewById(R.id.textViewTermsConditionsTitle);
        textViewTermsConditionsDescription = (TextView) rootView.findViewById(R.id.textViewTermsConditionsDescription);
        radioGroupPaymentType = (RadioGroup) rootView.findViewById(R.id.radioGroupPaymentType);
        layoutCarrier = (RelativeLayout) rootView.findViewById(R.id.layoutCarrier);
        layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
        editTextPhoneNo = (EditText) rootView.findViewById(R.id.editTextPhone);
        editTextPromoCode = (EditText) rootView.findViewById(R.id.editTextPromoCode);
        buttonOTP = (Button) rootView.findViewById(R.id.buttonOTP);

        radioGroupPaymentType.setOnCheckedChangeListener(this);
        buttonOTP.setOnClickListener(this);
        textViewPromoCode.setOnClickListener(this);
        editTextPhoneNo.addTextChangedListener(this);

        textViewCountryCode.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        editTextPhoneNo.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        editTextPromoCode.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        textViewPromoCode.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
        textViewPromoCodeDescription.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        buttonOTP.setTypeface(PFonts.getInstance(getActivity()).getFont(2));
        textViewTermsConditionsTitle.setTypeface(PFonts.getInstance(getActivity()).getFont(3));
        textViewTermsConditionsDescription.setTypeface(PFonts.getInstance(getActivity()).getFont(2));

        // Runs only after every view and listener exists, because the package reply fills
        // radioGroupPaymentType.
        loadPackages();
        return rootView;
    }//end of onCreateView

    private void loadPackages() {
        // simPaisa stays set for as long as this fragment instance lives, so a rebuilt view reuses
        // the parsed packages instead of calling the network again.
        if (simPaisa == null) {
            String getPackagesListURL = "https://api.tunebox.example/getPackagesList";
            try {
                // Analytics are best effort: any failure is printed and the package request still
                // goes out.
                WebEngage.get().analytics().screenNavigated("SimPaisaScreen");
                PatariApplication.tracker.setScreenName("SimPaisaScreen");

                PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cast requires MainActivity as the host. The handlers below compare the URL they
            // receive with the requested one to decide which step to run.
            OKHttpApi okHttpApi = new OKHttpApi((MainActivity) context, this);
            okHttpApi.callGetRequest(getPackagesListURL);
        } else {
            setUpViewsWithData();
            // The cached path leaves no request pending, so the spinner is hidden right away.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds one radio button per payment method and uses the list index as the button id;
     * onCheckedChanged and updateSelectedValues both depend on that. The first button is checked
     * and its first package is preselected. Margins of 50 and 10, passed through
     * Utils.getDpiFromPixel, put the wider margin on the left of the first button and on the right
     * of every other button.
     */
    private void setUpViewsWithData() {
        layoutMain.setVisibility(View.VISIBLE);
        for (int i = 0; i < simPaisa.getPaymentMethods().size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
            );

            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(simPaisa.getPaymentMethods().get(i).getPaymentMethodName());
            // Without the default button drawable, only the selector background shows which method
            // is checked.
            radioButton.setButtonDrawable(null);
            radioButton.setBackground(getResources().getDrawable(R.drawable.radio_button_selector));
            radioButton.setTextColor(Color.WHITE);
            radioButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            radioButton.setId(i);

            if (i == 0) {
                radioButton.setChecked(true);
                setAvailablePackages(i);
                params.setMargins(Utils.getDpiFromPixel(context, 50), 0, Utils.getDpiFromPixel(context, 10), 0);
            } else {
                params.setMargins(Utils.getDpiFromPixel(context, 10), 0, Utils.getDpiFromPixel(context, 50), 0);
            }
            radioButton.setLayoutParams(params);
            radioGroupPaymentType.addView(radioButton);
        }
    }

    /**
     * Marks the first package of the method at position as selected and does nothing if that
     * method has no packages. It clears no other flags, so onCheckedChanged clears them before
     * calling it.
     */
    private void setAvailablePackages(int position) {
        if (simPaisa.getPaymentMethods().get(position).getPackages().size() > 0) {
            simPaisa.getPaymentMethods().get(position).getPackages().get(0).setSelectedPackageIndex(true);
        }
    }

    @Override
    public void onResume() {
        setViewPadding();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // and any exception is only printed.
            if (broadCastReceiverOTP != null) context.unregisterReceiver(broadCastReceiverOTP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of onDestroy

    /**
     * A missing network only hides the spinner; no message is shown and the dialog stays open.
     */
    @Override
    public void onNetworkNotAvailable() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Main success handler. The body is parsed as JSON first, and the request URL then decides
     * which step of the purchase continues. Outside the package-list branch, any exception, such
     * as a non-JSON body or a missing key, is printed and the flow stops without telling the user.
     */
    @Override
    public void onResponse(String response, String url) {
        try {
            JSONObject json = new JSONObject(response);
            // Each comparison must match the exact string used when the request was sent; a URL
            // that matches no branch is ignored.
            if (url.equals("https://api.tunebox.example/getPackagesList")) {
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    // Gson maps the whole body into SimPaisa. A parse failure, or a null method
                    // list reaching the loop, falls into the inner catch and shows a generic error
                    // dialog.
                    simPaisa = new Gson().fromJson(response, new TypeToken<SimPaisa>() {
                    }.getType());

                    // Drop the last payment method whose name mentions "sim"
                    int index = -1;
                    for (int i = 0; i < simPaisa.getPaymentMethods().size(); i++) {
                        if (simPaisa.getPaymentMethods().get(i).getPaymentMethodName().toLowerCase().contains("sim")) index = i;
                    }
                    // Removing after the scan shifts every later method down one index, and the
                    // radio ids assigned next follow the shortened list.
                    if (index >= 0) simPaisa.getPaymentMethods().remove(index);

                    setUpViewsWithData();
                } catch (Exception e) {
                    DialogHelper.showDialogError(context, "Something went wrong.");
                }
            } else if (url.equals("https://api.tunebox.example/transactionInitiate")) {
                // Only a true success flag opens the OTP dialog; a false flag here shows nothing.
                if (json.getBoolean("success")) {
                    isOTPGenerated = true;
                    DialogHelper.showDialogOTP(getActivity(), TAG_OTP_VERIFICATION);
                }
            } else if (url.equals("https://api.tunebox.example/transactionVerify")) {
                // The result broadcast is limited to this app's package and goes out before the
                // premium details are stored. It carries the reply's success flag together with a
                // fixed message.
                Intent intent = new Intent("TAG_PAYMENT_STATUS").putExtra("success", json.getBoolean("success")).putExtra("message", "Transaction-Successful").putExtra("BackPressed", false);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);

                // The premium block of the reply is copied into Prefs, one field per key. If
                // success_body or premium is missing, the exception stops the remaining writes,
                // and keys written earlier keep their new values.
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
            } else if (url.equals("https://api.tunebox.example/promocode/checkPromoCode")) {
                // A valid promo code supplies its own product id, validity, trial, price,
                // transaction type and package name, replacing what updateSelectedValues chose.
                // The operator id from that earlier call is kept. The reply names the trial key
                // "freeTrail".
                if (json.getBoolean("success")) {
                    selectedProductId = json.getJSONObject("body").getString("productId");
                    validity = json.getJSONObject("body").getString("validity");
                    freeTrial = json.getJSONObject("body").getString("freeTrail");
                    amount = json.getJSONObject("body").getString("productPrice");
                    transactionType = json.getJSONObject("body").getString("transactionType");
                    promoCode = json.getJSONObject("body").getString("promoCode");
                    selectedProductName = json.getJSONObject("body").getString("packageName");
                    // The promo path then joins the normal flow. Because the promo field still
                    // holds text, the later OTP goes through verifyPromoOtpNow.
                    initiateTransaction();
                } else {
                    DialogHelper.showDialogError(context, json.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error handler. Like onResponse, it parses the body as JSON and branches on the request URL.
     */
    @Override
    public void onFailed(String response, String url) {
        try {
            JSONObject json = new JSONObject(response);
            if (url.equals("https://api.tunebox.example/promocode/checkPromoCode")) {
                if (!json.getBoolean("success")) {
                    DialogHelper.showDialogError(context, json.getString("message"));
                }
            } else if (url.equals("https://api.tunebox.example/getPackagesList")) {
                DialogHelper.showDialogError(context, json.getString("message"));
                // After the server's message, a TAG_BACK_PRESSED broadcast restricted to this
                // app's package is sent, since the dialog has no packages to offer.
                context.sendBroadcast(new Intent("TAG_BACK_PRESSED").setPackage(context.getPackageName()));
            } else if (url.equals("https://api.tunebox.example/transactionInitiate")) {

                // error_body must be present here. If it has a status field, one specific status
                // code gets a fixed message and any other code shows the server's message; without
                // a status field, the server's message is shown.
                if (json.getJSONObject("error_body").has("status")) {
                    String status = json.getJSONObject("error_body").getString("status");

                    if(status.equalsIgnoreCase("0016"))
                    {
                        String msg = "Once you Unsubscribe Tunebox premium you have to wait 24 hours to reactivate again.";
                        DialogHelper.showDialogError(context, msg);
                    }else {
                        String msg = json.getJSONObject("error_body").getString("message");
                        DialogHelper.showDialogError(context, msg);
                    }
                }else {
                    String msg = json.getJSONObject("error_body").getString("message");
                    DialogHelper.showDialogError(context, msg);
                }

            } else if (url.equals("https://api.tunebox.example/transactionVerify")) {
                // When verification fails, the dialog is dismissed first. Then the reply's success
                // flag and the server's error message are broadcast within this app as
                // TAG_PAYMENT_STATUS.
                dismiss();
                Intent intent = new Intent("TAG_PAYMENT_STATUS").putExtra("success", json.getBoolean("success")).putExtra("message", json.getJSONObject("error_body").getString("message"));
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A non-JSON error gets special handling only for the package list: the spinner is
            // hidden, a generic error is shown and TAG_BACK_PRESSED is broadcast.
            if (url.equals("https://api.tunebox.example/getPackagesList")) {
                progressBar.setVisibility(View.INVISIBLE);
                DialogHelper.showDialogError(context, "Something went wrong.");
                context.sendBroadcast(new Intent("TAG_BACK_PRESSED").setPackage(context.getPackageName()));
            }
        }
    }

    /**
     * Handled the same way as a missing network: the spinner is hidden and nothing else happens.
     */
    @Override
    public void onCrash(String error) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * checkedId equals the method's list index because setUpViewsWithData used the index as the
     * id. Every package flag of that method is cleared before setAvailablePackages marks the first
     * one, so a non-empty method ends up with exactly one selected package.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int j = 0; j < simPaisa.getPaymentMethods().get(checkedId).getPackages().size(); j++) {
            simPaisa.getPaymentMethods().get(checkedId).getPackages().get(j).setSelectedPackageIndex(false);
        }
        setAvailablePackages(checkedId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOTP:
                // The selection fields are recomputed on every click, so the transaction uses the
                // method that is checked at that moment.
                updateSelectedValues();
                // An empty promo field means a direct purchase. Otherwise the phone number is
                // checked, and the promo code is validated first; its reply then starts the
                // transaction.
                if (editTextPromoCode.getText().toString().isEmpty()) {
                    // Once an OTP exists, another click reopens the OTP dialog without checking
                    // the phone again or sending a new initiate request.
                    if (isOTPGenerated)
                        DialogHelper.showDialogOTP(getActivity(), TAG_OTP_VERIFICATION);
                    else if (isValid()) {
                        AnalyticsWebEngage.sendAnalyticsSubscriptionPlanPurchased(selectedProductName, validity, amount, "");
                        // A product id of "0" skips the initiate step and verifies at once with a
                        // fixed OTP. Any other id, including the empty string returned when
                        // getProductId finds no match, takes the initiate branch.
                        if(selectedProductId.equalsIgnoreCase("0")){
                            verifyOtpNow("0000");
                        }else {
                            initiateTransaction();
                        }
                    }
                } else if (isValid()) {
                    validatePromoCode();
                }
                break;
            case R.id.textViewPromoCode:
                ((MainActivity) context).showPaymentPromoFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the checked radio id into a payment-type string by adding 2. For example, the first
     * button (id 0) looks up type "2" and the second looks up "3". With no button checked the id
     * is -1, giving type "1". Both lookups below use this string.
     */
    private void updateSelectedValues() {
        selectedPaymentType = radioGroupPaymentType.getCheckedRadioButtonId();
        selectedPaymentType += 2;
        selectedProductId = getProductId(selectedPaymentType + "");
        selectedOperatorId = getSelectedOperatorId(selectedPaymentType + "");
    }

    /**
     * Takes the first method whose payment type equals the string and returns the operator id of
     * its network at selectedOperatorPosition. An unknown type, or a position past the end of the
     * network list, gives the empty string.
     */
    private String getSelectedOperatorId(String paymentTypeId) {
        PaymentMethods paymentMethods = null;
        for (int i = 0; i < simPaisa.getPaymentMethods().size(); i++) {
            if (simPaisa.getPaymentMethods().get(i).getPaymentType().equals(paymentTypeId)) {
                paymentMethods = simPaisa.getPaymentMethods().get(i);
                break;
            }
        }

        if (paymentMethods != null) {
            for (int i = 0; i < paymentMethods.getMobileNetworks().size(); i++) {
                if (i == selectedOperatorPosition) {
                    return paymentMethods.getMobileNetworks().get(i).getOperatorId();
                }
            }
        }

        return "";
    }

    /**
     * Takes the first method with the given payment type and records its name. It then returns the
     * product id of the first package whose name contains selectedPackage, ignoring case; for
     * example, "week" matches "Weekly Pass". A match also fills selectedProductName, validity,
     * freeTrial, amount and transactionType. With no match those fields keep their previous values
     * and the empty string is returned.
     */
    private String getProductId(String paymentTypeId) {
        PaymentMethods paymentMethods = null;
        for (int i = 0; i < simPaisa.getPaymentMethods().size(); i++) {
            if (simPaisa.getPaymentMethods().get(i).getPaymentType().equals(paymentTypeId)) {
                paymentMethods = simPaisa.getPaymentMethods().get(i);
                break;
            }
        }

        if (paymentMethods != null) {
            paymentMethodName = paymentMethods.getPaymentMethodName();
            for (int i = 0; i < paymentMethods.getPackages().size(); i++) {
                if (paymentMethods.getPackages().get(i).getPackageName().toLowerCase().contains(selectedPackage.toLowerCase())) {
                    String productId = paymentMethods.getPackages().get(i).getProductId();
                    selectedProductName = paymentMethods.getPackages().get(i).getPackageName();
                    validity = paymentMethods.getPackages().get(i).getValidity();
                    freeTrial = paymentMethods.getPackages().get(i).getFreeTrial();
                    amount = paymentMethods.getPackages().get(i).getPackagePrice();
                    transactionType = paymentMethods.getPackages().get(i).getTransactionType();
                    return productId;
                }
            }
        }

        return "";
    }

    /**
     * Every edit keeps the focus in the phone field.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        editTextPhoneNo.requestFocus();
    }

    /**
     * Typing clears any validation error shown, so the error only comes back after the next failed
     * isValid.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        clearError();
    }

    @Override
    public void afterTextChanged(Editable s) {
        s.length();
    }

    /**
     * Rejects the phone field in three cases, each with the same error text, focus on the field
     * and the shake animation: empty, not matching the platform's phone pattern, or not exactly 10
     * characters long. For example, "12345" passes the pattern check but fails the length check.
     */
    boolean isValid() {

        if (editTextPhoneNo.length() < 1) {
            clearError();
            editTextPhoneNo.setError(getString(R.string.phone_validator));
            editTextPhoneNo.requestFocus();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhoneNo.startAnimation(shake);
            return false;
        } else if (!Patterns.PHONE.matcher(editTextPhoneNo.getText().toString()).matches() && !TextUtils.isEmpty(editTextPhoneNo.getText().toString())) {
            clearError();
            editTextPhoneNo.setError(getString(R.string.phone_validator));
            editTextPhoneNo.requestFocus();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhoneNo.startAnimation(shake);
            return false;
        } else if (editTextPhoneNo.length() != 10) {
            clearError();
            editTextPhoneNo.setError(getString(R.string.phone_validator));
            editTextPhoneNo.requestFocus();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editTextPhoneNo.startAnimation(shake);
            return false;
        }

        return true;
    }

    private void clearError() {
        editTextPhoneNo.setError(null);
    }

    /**
     * Hides the keyboard for the activity's focused view; getCurrentFocus must not return null
     * when this is called.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Builds the initiate request from the selection fields and the phone text, with the user key
     * read from Prefs and an empty default. FormBody.Builder.add rejects null values, so every
     * field read here must first be set by updateSelectedValues or by the promo reply.
     */
    public void initiateTransaction() {
        FormBody formBody = new FormBody.Builder()
                .add("userKey", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("productId", selectedProductId)
                .add("transactionType", transactionType)
                .add("msisdn", editTextPhoneNo.getText().toString())
                .add("operatorId", selectedOperatorId)
                .add("validity", validity)
                .add("freeTrial", freeTrial)
                .build();

        OKHttpApi okHttpApi = new OKHttpApi(getActivity(), this);
        okHttpApi.showProgressDialogWithTitle("Please wait...", context);
        okHttpApi.callPostRequest("https://api.tunebox.example/transactionInitiate", formBody);
    }

    /**
     * Sends the same fields as initiateTransaction plus amount and the OTP. The verify branches of
     * onResponse and onFailed handle the reply.
     */
    private void verifyOtpNow(String otp) {
        FormBody formBody = new FormBody.Builder()
                .add("userKey", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("productId", selectedProductId)
                .add("transactionType", transactionType)
                .add("msisdn", editTextPhoneNo.getText().toString())
                .add("operatorId", selectedOperatorId)
                .add("validity", validity)
                .add("freeTrial", freeTrial)
                .add("amount", amount)
                .add("otp", otp)
                .build();
        OKHttpApi okHttpApi = new OKHttpApi(getActivity(), this);
        okHttpApi.showProgressDialogWithTitle("Verifying...", context);
        okHttpApi.callPostRequest("https://api.tunebox.example/transactionVerify", formBody);

    }

    /**
     * Promo variant of verifyOtpNow. It also sends the user name from Prefs and the promoCode
     * stored from the promo reply. It calls the same verify endpoint, so the same handlers process
     * the result.
     */
    private void verifyPromoOtpNow(String otp) {
        FormBody formBody = new FormBody.Builder()
                .add("userKey", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("productId", selectedProductId)
                .add("transactionType", transactionType)
                .add("msisdn", editTextPhoneNo.getText().toString())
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
        okHttpApi.callPostRequest("https://api.tunebox.example/transactionVerify", formBody);

    }

    /**
     * Sends the typed promo code and the phone number, with the user's id and name from Prefs. The
     * checkPromoCode branches of onResponse and onFailed continue the flow.
     */
    public void validatePromoCode() {
        FormBody formBody = new FormBody.Builder()
                .add("userId", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("name", Prefs.getString(context, "KEY_USER_NAME", ""))
                .add("promoCode", editTextPromoCode.getText().toString())
                .add("msisdn", editTextPhoneNo.getText().toString())
                .build();

        OKHttpApi okHttpApi = new OKHttpApi(getActivity(), this);
        okHttpApi.showProgressDialogWithTitle("Verifying...", context);
        okHttpApi.callPostRequest("https://api.tunebox.example/promocode/checkPromoCode", formBody);

    }

    /**
     * Only intents that carry an "otp" extra start verification. Whether the promo field holds
     * text at that moment decides between the plain verify request and the promo verify request.
     */
    public BroadcastReceiver broadCastReceiverOTP = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.hasExtra("otp")) {
                if(editTextPromoCode.getText().toString().isEmpty()) {
                    verifyOtpNow(intent.getExtras().getString("otp"));
                }else{
                    verifyPromoOtpNow(intent.getExtras().getString("otp"));
                }
            }
        }
    };

    private void setViewPadding() {
    }
}//end of class
