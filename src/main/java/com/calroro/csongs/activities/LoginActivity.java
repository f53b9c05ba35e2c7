/*
 * Runs the login screen, which offers three ways to sign in: email with a password, phone number
 * with a PIN, or a Facebook access token. Each way posts a form through OKHttpApi, and this
 * activity receives the result through its ResponseApi callbacks. onResponse and onFailed choose
 * their action by comparing the apiCall string against each endpoint. A successful login stores
 * the user id, name and email in preferences, registers the user with WebEngage and Intercom,
 * opens MainActivity and finishes. Forgot-password requests arrive as a local broadcast on
 * TAG_FORGOT_PASSWORD, and the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.calroro.csongs.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calroro.csongs.R;
import com.calroro.csongs.analytics.AnalyticsAdjust;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.webengage.sdk.android.UserProfile;
import com.webengage.sdk.android.WebEngage;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.lang.reflect.InvocationTargetException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own tab, login, signup and Facebook views, and as the network
 * callback for every request it starts. The mProgressDialog opened by a login request is closed
 * again in onResponse, onFailed, onNetworkNotAvailable or onCrash.
 */
public class LoginActivity extends Activity implements View.OnClickListener, ResponseApi {

    /**
     * Intent action shared by the forgot-password dialog launcher and
     * broadcastReceiverForgotPassword, so both sides must use this exact string.
     */
    public static final String TAG_FORGOT_PASSWORD = "TAG_FORGOT_PASSWORD";
    Context context;
    private EditText editTextEmail, editTextPassword, editTextPhone, editTextPin;
    private TextView textViewEmail, textViewPhone;
    private LinearLayout layoutPhone, layoutPin, layoutEmail, layoutPassword;
    private TextView textViewSignup;
    private Dialog mProgressDialog;
    private LoginButton buttonFacebookLogin;
    private CallbackManager callbackManager;
    CountryCodePicker ccp;
    /**
     * Updated only by the country-code picker's validity listener, so it stays false until that
     * listener has reported a valid number; isValid rejects phone login while it is false.
     */
    boolean isValidPhone = false;
    /**
     * Chooses the form fields that isValid checks and onLoginClick sends, and is passed to the
     * forgot-password dialog. It starts in email mode and changes only when the Email or Phone tab
     * is tapped.
     */
    boolean isLoginTypeEmail = true;
    /**
     * countryCode gets its first value from the picker's default in init, and either picker
     * listener can overwrite it later; it is sent both with phone login and with the phone
     * forgot-password request.
     */
    String countryCode, phoneNumber;
    WebView webView;
    /**
     * Read from preferences in onCreate with a default of false.
     */
    boolean isPayingCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen tracking is wrapped in try/catch so that an analytics failure cannot stop the
        // activity from building its layout.
        super.onCreate(savedInstanceState);
        context = this;
        try {
            WebEngage.get().analytics().screenNavigated("LoginScreen");
            PatariApplication.tracker.setScreenName("LoginScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Facebook SDK is initialised before setContentView, because the layout contains a
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        isPayingCountry = Prefs.getBoolean(context,
                "KEY_PAYING_COUNTRY", false);

        // init must run before setUpFacebookLoginButton, because init is where buttonFacebookLogin
        // is looked up; if the order were swapped, registerCallback would be called on null.
        init();
        loadForgotPassword();
        setUpFacebookLoginButton();
        AnalyticsLogEvents.analyticsOnline(this, "", "loginPopupOpened", "pageLanding",
                "", "", "", "", "", "", null, "", null, "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", false, null, null, "");

        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside the app. The
        // matching unregister call is in onDestroy.
        ContextCompat.registerReceiver(context, broadCastReceiverForgotPassword, new IntentFilter(TAG_FORGOT_PASSWORD), ContextCompat.RECEIVER_NOT_EXPORTED);

    }


    /**
     * Sets up the embedded WebView and loads the forgot-password page into it. onBackPressed calls
     * this again after hiding the view, so the page is loaded fresh the next time it is shown.
     */
    private void loadForgotPassword() {

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link is loaded inside the same WebView, and returning true stops the
                // system from handing the URL to an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {

                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {

            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript and file access are turned on before any page loads, so the first page
        // already runs with these settings.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        // Set through reflection since these setters are not present on every API level
        try {
            // All six reflective calls share one try block. If any call throws, the calls after it
            // are skipped without notice; a missing setDomStorageEnabled, for example, would leave
            // the database and app-cache settings unapplied.
            WebSettings.class.getMethod("setDomStorageEnabled", Boolean.TYPE)
                    .invoke(webSettings, true);

            WebSettings.class.getMethod("setDatabaseEnabled", Boolean.TYPE)
                    .invoke(webSettings, true);

            WebSettings.class.getMethod("setDatabasePath", String.class)
                    .invoke(webSettings, "/data/data/" + getPackageName()
                            + "/databases/");

            // The cache limit works out to 1024 * 1024 * 8 = 8,388,608 bytes, which is 8 MiB.
            WebSettings.class.getMethod("setAppCacheMaxSize", long.class)
                    .invoke(webSettings, 1024 * 1024 * 8);

            WebSettings.class.getMethod("setAppCachePath", String.class)
                    .invoke(webSettings, "/data/data/" + getPackageName()
                            + "/cache/");

            WebSettings.class.getMethod("setAppCacheEnabled", boolean.class)
                    .invoke(webSettings, true);

        } catch (NoSuchMethodException | InvocationTargetException
                | IllegalAccessException e) {
        }

        webView.loadUrl("https://music.example/forgot");
    }

    /**
     * Looks up every view and attaches the keyboard, text, country and click listeners.
     * mProgressDialog is created here, before any request can run, which is why the later null
     * checks on it normally pass.
     */
    private void init() {
        mProgressDialog = AppDialog.getProgressDialog(this);
        editTextEmail = findViewById(R.id.emailEditText);
        editTextPassword = findViewById(R.id.passwordEditText);
        editTextPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN means one key press makes one login attempt, since
                // the matching ACTION_UP falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if (isValid()) {
                                AnalyticsLogEvents.analyticsOnline(LoginActivity.this,
                                        "LoginPopupLoginButton", "loginUser",
                                        "buttonClick", "", "", "", "",
                                        "", "", null, "", null, "", "", "", "", "",
                                        "", "", "", "", "", "", "", "", false, null, null, "");
                                onLoginClick();

                            }
                            // Enter and D-pad centre are consumed even when validation fails, so
                            // the key never reaches the default editor handling; the error shown
                            // by isValid is the only feedback.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        editTextPin =  findViewById(R.id.editTextPin);
        // Same Enter handling as the password field, so a phone-mode user can submit from the PIN
        // field.
        editTextPin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if (isValid()) {
                                AnalyticsLogEvents.analyticsOnline(LoginActivity.this,
                                        "LoginPopupLoginButton", "loginUser",
                                        "buttonClick", "", "", "", "",
                                        "", "", null, "", null, "", "", "", "", "",
                                        "", "", "", "", "", "", "", "", false, null, null, "");
                                onLoginClick();

                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        editTextPhone = (EditText) findViewById(R.id.editTextPhone);

        ccp =  findViewById(R.id.ccp);
        // The picker is shown as a bare flag with no name, code or hint. Because it is made
        // non-clickable, the user cannot open it to change the country.
        ccp.hideNameCode(true);
        ccp.hidePhoneCode(true);
        ccp.showFullName(false);
        ccp.enableHint(false);
        ccp.setClickable(false);
        // Gives countryCode a value right away, so a phone login or a phone forgot-password
        // request has a code even if the validity listener never fires.
        countryCode = ccp.getDefaultCountryCodeWithPlus();
        ccp.registerPhoneNumberTextView(editTextPhone);
        ccp.setPhoneNumberInputValidityListener(new CountryCodePicker.PhoneNumberInputValidityListener() {
            @Override
            public void onFinish(CountryCodePicker ccp, boolean isValidPhoneNumber) {
                isValidPhone = isValidPhoneNumber;
                // Each time the validity listener runs, it refreshes the full number and the code
                // together with the flag, keeping the three values in step.
                phoneNumber = ccp.getFullNumberWithPlus();
                countryCode = ccp.getSelectedCountryCodeWithPlus();

            }
        });

        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                // This listener stores getPhoneCode() as it is, while the validity listener stores
                // the code from getSelectedCountryCodeWithPlus(); the value kept is whichever
                // listener ran last.
                countryCode = selectedCountry.getPhoneCode();
            }
        });
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Drop a leading zero in the phone number
            @Override
            public void afterTextChanged(Editable editable) {
                // The field is cleared only when its whole content is a single "0". Typing "0" as
                // the first digit empties the field, "10" is left alone, and pasting "0123" is
                // also left alone because its length is 4.
                if(editable.toString().length() == 1 && editable.toString().startsWith("0")) {
                    editable.clear();
                }
            }
        });

        Button buttonLogin = (Button) findViewById(R.id.loginButton);
        TextView textViewForgotPassword = (TextView) findViewById(R.id.forgotPasswordTextView);
        textViewSignup = (TextView) findViewById(R.id.textViewSignup);
        Button buttonLoginWithFacebook = (Button) findViewById(R.id.loginWithFacbookButton);
        // buttonFacebookLogin is the SDK's own button. The styled loginWithFacbookButton forwards
        // its clicks to it in onClick.
        buttonFacebookLogin = (LoginButton) findViewById(R.id.btn_fbLogin);
        textViewEmail = (TextView) findViewById(R.id.textViewEmail);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        textViewEmail.setOnClickListener(this);
        textViewPhone.setOnClickListener(this);
        layoutPhone = (LinearLayout) findViewById(R.id.layoutPhone);
        layoutPin = (LinearLayout) findViewById(R.id.layoutPin);
        layoutEmail = (LinearLayout) findViewById(R.id.layoutEmail);
        layoutPassword = (LinearLayout) findViewById(R.id.layoutPassword);

        TextView textViewTitleOne = (TextView) findViewById(R.id.textViewTitleOne);
        TextView textViewTitleTwo = (TextView) findViewById(R.id.textViewTitleTwo);
        TextView textViewTitleThree = (TextView) findViewById(R.id.textViewTitleThree);
        TextView textViewTitleFour = (TextView) findViewById(R.id.textViewTitleFour);


        textViewTitleOne.setTypeface(PFonts.getInstance(this).getFont(3));
        textViewTitleTwo.setTypeface(PFonts.getInstance(this).getFont(1));
        textViewTitleThree.setTypeface(PFonts.getInstance(this).getFont(2));
        textViewTitleFour.setTypeface(PFonts.getInstance(this).getFont(2));
        buttonLoginWithFacebook.setTypeface(PFonts.getInstance(this).getFont(2));
        editTextEmail.setTypeface(PFonts.getInstance(this).getFont(2));
        editTextPassword.setTypeface(PFonts.getInstance(this).getFont(2));
        editTextPin.setTypeface(PFonts.getInstance(this).getFont(2));
        buttonLogin.setTypeface(PFonts.getInstance(this).getFont(2));
        textViewForgotPassword.setTypeface(PFonts.getInstance(this).getFont(2));
        textViewSignup.setTypeface(PFonts.getInstance(this).getFont(2));
        textViewSignup.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);
        buttonLoginWithFacebook.setOnClickListener(this);
        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog gets the current mode and the broadcast action. The request itself is
                // sent only when broadcastReceiverForgotPassword receives an email or phone extra.
                DialogHelper.showDialogForgotPassword(context, isLoginTypeEmail, TAG_FORGOT_PASSWORD);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the forgot-password page is visible, Back hides it and reloads the page instead of
        // leaving the screen. Only when the page is hidden does Back log the dismissal and close
        // the activity.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
            loadForgotPassword();
        } else {
            AnalyticsAmplitude.sendAnalytics(context, "dismissedLogin",
                    "loginPageBackButton", "", "",
                    "", "", "", "", "", null, null, null,
                    null, null, null);

            super.onBackPressed();
        }

    }

    /**
     * Creates the CallbackManager that onActivityResult forwards to, and attaches the login
     * callback to the hidden SDK button. Cancelling does nothing, and an error is only logged, so
     * in both cases the screen stays as it was.
     */
    private void setUpFacebookLoginButton() {
        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        buttonFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // Only the token's user id and token string are passed on to the app's own
                // Facebook login endpoint; the rest of the LoginResult is not used.
                invokeLoginWithFacebookService(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                PLog.showLog(exception.getMessage());
            }
        });
    }
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the switch, so every click handled here closes it,
        // including the tab switches.
        Utils.hideKeyBoard(editTextEmail, this);
        switch (v.getId()) {
            case R.id.loginButton: {
                if (isValid()) {

                    AnalyticsLogEvents.analyticsOnline(LoginActivity.this,
                            "LoginPopupLoginButton", "loginUser",
                            "buttonClick", "", "", "", "",
                            "", "", null, "", null, "", "", "", "", "",
                            "", "", "", "", "", "", "", "", false, null, null, "");

                    onLoginClick();
                }
                break;
            }
            case R.id.loginWithFacbookButton: {
                AnalyticsLogEvents.analyticsOnline(LoginActivity.this,
                        "LoginPopupFacebookButton", "loginWithFacebook",
                        "buttonClick", "", "", "", "",
                        "", "", null, "", null, "", "", "", "", "",
                        "", "", "", "", "", "", "", "", false, null, null, "");

                // Clicking the SDK button starts its login flow. The result comes back through
                // onActivityResult and then the callback registered in setUpFacebookLoginButton.
                buttonFacebookLogin.performClick();
                break;
            }
            case R.id.textViewEmail: {
                // The Email tab shows the email and password rows, hides the phone and PIN rows,
                // and swaps the two tab colours; the Phone case below does the exact reverse. Text
                // already typed in the hidden fields stays in place.
                isLoginTypeEmail = true;
                layoutEmail.setVisibility(View.VISIBLE);
                layoutPassword.setVisibility(View.VISIBLE);
                layoutPhone.setVisibility(View.GONE);
                layoutPin.setVisibility(View.GONE);
                textViewEmail.setBackgroundColor(this.getResources().getColor(R.color.login_selected));
                textViewPhone.setBackgroundColor(this.getResources().getColor(R.color.login_un_selected));
            }
            break;
            case R.id.textViewPhone: {
                isLoginTypeEmail = false;
                layoutEmail.setVisibility(View.GONE);
                layoutPassword.setVisibility(View.GONE);
                layoutPhone.setVisibility(View.VISIBLE);
                layoutPin.setVisibility(View.VISIBLE);
                textViewPhone.setBackgroundColor(this.getResources().getColor(R.color.login_selected));
                textViewEmail.setBackgroundColor(this.getResources().getColor(R.color.login_un_selected));

            }
            break;
            case R.id.textViewSignup: {
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
                // The activity finishes after starting SignUpActivity, so Back from sign-up does
                // not return to this screen.
                finish();
                break;
            }
        }

    }

    /**
     * Posts the Facebook id and token together with any stored KEY_USER_ID, which is an empty
     * string when none is saved. The progress dialog is shown after the request is handed to
     * OKHttpApi, and onResponse, onFailed, onNetworkNotAvailable or onCrash closes it.
     */
    private void invokeLoginWithFacebookService(String faceBookId, String faceBooktoken) {

        AnalyticsAmplitude.sendAnalytics(context, "loginWithFacebook", "loginButton",
                "", "", "", "", "",
                "", "", null, null, null,
                null, null, null);
        FormBody formBody = new FormBody.Builder()
                .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("facebookID", faceBookId)
                .add("facebookToken", faceBooktoken)
                .build();
        OKHttpApi call = new OKHttpApi(this, this);
        call.callPostRequest("https://api.music.example/user/loginWithFacebook", formBody);
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The Facebook SDK gets this result through callbackManager. Without this forwarding, the
     * FacebookCallback would never run after the Facebook login screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //then we will pass the result to the facebook sdk
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called only after the server returns a user with an _id, so the Intercom identity always
     * matches the id saved to preferences.
     */
    private void registerIntercom(String userId) {
        Intercom.client().registerIdentifiedUser(new Registration().withUserId(userId));
    }

    /**
     * Builds the login form for the current mode and posts it to the login endpoint. Callers run
     * isValid first, so the fields are known to be non-empty here. In email mode only the MD5
     * value from Utils.getMD5FromString is sent, never the typed password. In phone mode the
     * stored countryCode, the raw phone text and the PIN are sent.
     */
    public void onLoginClick() {
        AnalyticsAmplitude.sendAnalytics(context, "loginWithEmail", "loginButton",
                "", "", "", "", "",
                "", "", null, null, null,
                null, null, null);

        FormBody formBody;
        if (isLoginTypeEmail) {
            formBody = new FormBody.Builder()
                    .add("email", editTextEmail.getText().toString())
                    .add("password", Utils.getMD5FromString(editTextPassword.getText().toString()))
                    .add("loginType", "email")
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("countryCode", countryCode)
                    .add("phoneNumber", editTextPhone.getText().toString())
                    .add("pin", editTextPin.getText().toString())
                    .add("loginType", "phone")
                    .build();
        }

        OKHttpApi call = new OKHttpApi(this, this);
        call.callPostRequest("https://api.music.example/user/login", formBody);
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Checks one field at a time in a fixed order and stops at the first failure. That field gets
     * the error text, the focus and a shake animation. Email mode checks the email before the
     * password; phone mode checks the PIN before the phone number. With an empty PIN and a bad
     * number, the PIN error appears first.
     */
    boolean isValid() {
        if (isLoginTypeEmail) {
            if (editTextEmail.length()< 1) {
                clearError();
                editTextEmail.setError(getString(R.string.email_required));
                editTextEmail.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextEmail.startAnimation(shake);
                return false;

            }
            // Empty input has already been rejected above, so by this point the check is about the
            // email-address pattern; text like "a@b" fails here.
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText().toString()).matches() && !TextUtils.isEmpty(editTextEmail.getText().toString())) {
                clearError();
                editTextEmail.setError(getString(R.string.valid_email_required));
                editTextEmail.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextEmail.startAnimation(shake);
                return false;
            }
            // A password that starts with a space is rejected before the empty check, so " "
            // produces the space message rather than the required-field message.
            if (editTextPassword.getText().toString().startsWith(" ")) {
                clearError();
                editTextPassword.setError(getString(R.string.password_not_start_with_empty));
                editTextPassword.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextPassword.startAnimation(shake);
                return false;
            }
            if (editTextPassword.length() < 1) {
                clearError();
                editTextPassword.setError(getString(R.string.field_required));
                editTextPassword.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextPassword.startAnimation(shake);
                return false;

            }
        } else {
            if (editTextPin.getText().toString().startsWith(" ")){
                clearError();
                editTextPin.setError(getString(R.string.user_Pin_not_start_with_empty));
                editTextPin.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextPin.startAnimation(shake);
                return false;
            }
            if (editTextPin.length() < 1) {
                clearError();
                editTextPin.setError(getString(R.string.field_required));
                editTextPin.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextPin.startAnimation(shake);
                return false;
            }
            if (editTextPhone.getText().toString().startsWith(" ")){
                clearError();
                editTextPhone.setError(getString(R.string.user_Phone_not_start_with_empty));
                editTextPhone.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextPhone.startAnimation(shake);
                return false;
            }
            if (editTextPhone.length() < 1) {
                clearError();
                editTextPhone.setError(getString(R.string.field_required));
                editTextPhone.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextPhone.startAnimation(shake);
                return false;

            }

            // This runs last, after the text checks, so a badly formatted but non-empty number
            // shows the phone-validator message. The result comes from the picker's listener, not
            // from checking the text here.
            if (!isValidPhone) {
                clearError();
                editTextPhone.setError(getString(R.string.phone_validator));
                editTextPhone.requestFocus();
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                editTextPhone.startAnimation(shake);
                return false;

            }

        }
        return true;
    }

    /**
     * Clears only the email and password errors before each new error is set; errors already shown
     * on the PIN or phone fields stay as they are.
     */
    private void clearError() {
        editTextEmail.setError(null);
        editTextPassword.setError(null);
    }

    @Override
    public void onNetworkNotAvailable() {
        // The progress dialog is dismissed here as well, so the spinner does not stay on screen
        // when a request is stopped for lack of network.
        DialogHelper.showDialogError(this,
                getString(R.string.internet_required_alert));
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(String response, String apiCall) {

        // The dialog is dismissed before the endpoint is checked, so it closes for every response,
        // including a success body that has no _id.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The mobile-number check must come first, because its endpoint text begins with the email
        // forgot-password endpoint text; if the order were reversed, a phone reset would show the
        // email message.
        if (apiCall.startsWith("https://api.music.example/user/forgotPasswordWithMobileNumber")) {

            DialogHelper.showPremiumSuccess(context, "Your 4 digit PIN is sent on your phone number via SMS successfully.", "Baat Kuch Yoon Hai");
        } else if (apiCall.startsWith("https://api.music.example/user/forgotPassword")) {
           DialogHelper.showPremiumSuccess(context, "An email is sent on your email address with password reset instructions. Please check your inbox.", "Baat Kuch Yoon Hai");
        } else if (apiCall.equalsIgnoreCase("https://api.music.example/user/login")) {
            try {
                JSONObject jsonObjectUser = new JSONObject(response);
                // A response without _id is ignored: nothing is saved, the screen stays open, and
                // the dialog is already closed. userName and email default to an empty string when
                // they are missing.
                if (jsonObjectUser.has("_id")) {
                    String userId = jsonObjectUser.getString("_id");
                    String userName = "";
                    if (jsonObjectUser.has("userName"))
                        userName = jsonObjectUser.getString("userName");

                    String email = "";
                    if (jsonObjectUser.has("email")) {
                        email = jsonObjectUser.getString("email");
                    }

                    // The WebEngage user is logged in before the email and names are set, so those
                    // attributes are attached to this user id; userName is used as both first and
                    // last name.
                    WebEngage.get().user().login(userId);
                    WebEngage.get().user().setEmail(email);
                    WebEngage.get().user().setFirstName(userName);
                    WebEngage.get().user().setUserProfile(new UserProfile.Builder().setFirstName(userName).setLastName(userName).setEmail(email).build());

                    AnalyticsAdjust.sendAnalytics(context, AnalyticsAdjust.LOGIN);
                    AnalyticsAmplitude.sendAnalytics(context, "loggedInSuccessfully", "",
                            "", "", "", "", "",
                            "", "", null, null, null, null,
                            null, null);
                    AnalyticsLogEvents.analyticsOnline(LoginActivity.this,
                            "LoginPopupLoginButton", "loginUserSucceeded",
                            "response", "", "", "", "", "", "", null,
                            "", null, "", "", "", "", "", "", "", "",
                            "", "", "", "", "", false, null, null, "");
                    registerIntercom(userId);
                    // The user data and the logged-in flag are saved before MainActivity starts,
                    // so the new screen can read them from preferences when it starts.
                    Utils.saveUserInfoInPreference(this, userId, userName, email);
                    Prefs.saveBoolean(this, "KEY_USER_LOGEDIN", true);
                    startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("updateHomePage", true));
                    // RESULT_OK tells any activity that opened this screen for a result that login
                    // succeeded, and finish removes the login screen from the back stack.
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (apiCall.startsWith("https://api.music.example/user/loginWithFacebook")) {

            try {
                JSONObject jsonObjectUser = new JSONObject(response);
                // Same success handling as email and phone login, except that WebEngage is not
                // updated and the analytics events are sent before the user fields are read.
                if (jsonObjectUser.has("_id")) {
                    AnalyticsAdjust.sendAnalytics(context, AnalyticsAdjust.LOGIN_FACEBOOK);
                    AnalyticsAmplitude.sendAnalytics(context, "facebookLoginSucceeded", "",
                            "", "", "", "", "",
                            "", "", null, null, null, null,
                            null, null);
                    AnalyticsLogEvents.analyticsOnline(LoginActivity.this,
                            "", "facebookLoginSucceeded",
                            "response", "", "", "", "", "", "", null,
                            "", null, "", "", "", "", "", "", "", "",
                            "", "", "", "", "", false, null, null, "");
                    String userId = jsonObjectUser.getString("_id");
                    String userName = "";
                    if (jsonObjectUser.has("userName"))
                        userName = jsonObjectUser.getString("userName");

                    String email = "";
                    if (jsonObjectUser.has("email")) {
                        email = jsonObjectUser.getString("email");
                    }
                    registerIntercom(userId);
                    Utils.saveUserInfoInPreference(this, userId, userName, email);
                    Prefs.saveBoolean(this, "KEY_USER_LOGEDIN", true);
                    startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("updateHomePage", true));
                    setResult(RESULT_OK);
                    finish();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFailed(String status, String apiCall) {
        try {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            JSONObject jsonObjectError = new JSONObject(status);
            if (apiCall.startsWith("https://api.music.example/user/forgotPasswordWithMobileNumber")) {
                // The phone reset branch shows a fixed message and does not read the body, while
                // every other endpoint, login included, shows the server's error_body.
                DialogHelper.showDialogError(context, "User doesn't exist with this phone number.");
            } else if (apiCall.startsWith("https://api.music.example/user/forgotPassword")) {
                DialogHelper.showDialogError(context, jsonObjectError.getString("error_body"));
            } else {
                DialogHelper.showDialogError(context, jsonObjectError.getString("error_body"));

            }

            // Every failure reaching this line is logged as loginUserFailed with the server's
            // error text, whichever endpoint failed.
            AnalyticsLogEvents.analyticsOnline(LoginActivity.this,
                    "", "loginUserFailed",
                    "response", "", "", "", "", jsonObjectError.getString("error_body"), "", null,
                    "", null, "", "", "", "", "", "", "", "",
                    "", "", "", "", "", false, null, null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCrash(String e) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Balances the registration in onCreate. The try/catch covers the case where the
            // receiver is no longer registered, which would otherwise throw while the activity is
            // being destroyed.
            if (broadCastReceiverForgotPassword != null)
                context.unregisterReceiver(broadCastReceiverForgotPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the extras sent by the forgot-password dialog flow. An email extra is checked first,
     * so an intent carrying both email and phone starts only the email reset.
     */
    public BroadcastReceiver broadCastReceiverForgotPassword = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {

                if (intent.hasExtra("email")) {
                    String email = intent.getExtras().getString("email");
                    forgotPasswordEmail(email);
                } else if (intent.hasExtra("phone")) {
                    String phone = intent.getExtras().getString("phone");
                    forgotPasswordPhone(phone);
                }

            }

        }
    };
    /**
     * Posts the email to the forgot-password endpoint. The waiting indicator here is OKHttpApi's
     * own dialog rather than mProgressDialog, and onResponse and onFailed pick the result by this
     * endpoint.
     */
    private void forgotPasswordEmail(String email) {
        FormBody formBody = new FormBody.Builder()
                .add("email", email)
                .build();
        OKHttpApi apiCall = new OKHttpApi(this, this);
        apiCall.showProgressDialogWithTitle("Please wait...", this.context);
        apiCall.callPostRequest("https://api.music.example/user/forgotPassword", formBody);

    }
    /**
     * Pairs the given phone number with the current countryCode field rather than a value from the
     * dialog, so the code that is sent is whatever the picker listeners last stored.
     */
    private void forgotPasswordPhone(String phone) {
        FormBody formBody = new FormBody.Builder()
                .add("countryCode", countryCode)
                .add("phoneNumber", phone)
                .build();
        OKHttpApi apiCall = new OKHttpApi(this, this);
        apiCall.showProgressDialogWithTitle("Please wait...", this.context);
        apiCall.callPostRequest("https://api.music.example/user/forgotPasswordWithMobileNumber", formBody);

    }
}
