/*
 * Runs the sign-up screen, which has three ways in: an email OTP flow, a phone/PIN SMS flow, and
 * Facebook login. isPayingCountry picks the form flow. It starts from a saved preference and is
 * then overwritten whenever the country picker changes. In the email flow, generateOTP runs first;
 * the OTP the server returns is stored, compared locally, and only a match calls signUpEmail. In
 * the phone flow, signUpPhone registers the user first, and validateOTP then asks the server to
 * check the SMS code. Every request goes through a new OKHttpApi bound to this activity.
 * onResponse and onFailed route each result by URL prefix and always dismiss the shared progress
 * dialog first.
 */
package com.calroro.csongs.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calroro.csongs.R;
import com.calroro.csongs.analytics.AnalyticsAdjust;
import com.calroro.csongs.analytics.AnalyticsAmplitude;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.dragsortlistview.EditTextOtp;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.webengage.sdk.android.WebEngage;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseApi so that each OKHttpApi created here reports back to this same instance
 * through onResponse, onFailed, onNetworkNotAvailable or onCrash.
 */
public class SignUpActivity extends Activity implements View.OnClickListener, ResponseApi {

    private EditText editTextEmail, editTextPassword, editTextUserName, editTextPhone, editTextPin;
    private LoginButton buttonSignUp;
    private Dialog mProgressDialog;
    private CallbackManager callbackManager;
     /**
      * Shared country state: the picker listeners write these, and the request bodies and saved
      * preferences read them. phoneNumber is set only by the validity listener, as the full number
      * with its plus prefix.
      */
     String countryCode, phoneNumber, country;
     TextView textViewTitleOtp, textViewSignin, textViewPin, textViewResend, buttonSubmitOtp;
     EditTextOtp editTextOtp;
     CountryCodePicker ccp;
     /**
      * isPayingCountry decides which fields are shown and validated and which endpoints are
      * called. isValidPhone mirrors the picker's last validity verdict and is read by isValid.
      */
     boolean isPayingCountry, isValidPhone = false;
     Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the Prefs read, the fonts and the listeners in init all use
        // context.
        context = this;
        // Analytics calls are wrapped so that a failure there only prints a trace and does not
        // stop the screen being built.
        try {
            WebEngage.get().analytics().screenNavigated("SignUpScreen");
            PatariApplication.tracker.setScreenName("SignUpScreen");
            PatariApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The SDK is initialised before the layout containing the Facebook LoginButton is
        // inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_signup);
        // Read before init(), because init uses this flag to pick the default country, the hint
        // and which of the PIN or password layouts is visible.
        isPayingCountry = Prefs.getBoolean(context, "KEY_PAYING_COUNTRY", false);

        // init must run first, since setUpFacebookLoginButton registers its callback on the
        // buttonSignUp field that init looks up.
        init();
        setUpFacebookLoginButton();
        AnalyticsLogEvents.analyticsOnline(this, "", "signupPopupOpened", "pageLanding", "",
                "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
    }

    /**
     * layoutLogin holds the sign-up form and layoutSignUpFinish holds the OTP step. The response
     * handlers swap them, and onBackPressed swaps them back.
     */
    private LinearLayout layoutLogin, layoutSignUpFinish;
    LinearLayout layoutPassword, layoutPin;
    ImageView imageViewBackground;
    /**
     * Looks up every view, configures the country picker and its listeners, and wires the click,
     * text and OTP-submit handlers. It ends by showing the layout that matches the initial
     * isPayingCountry value.
     */
    private void init() {
        mProgressDialog = AppDialog.getProgressDialog(SignUpActivity.this);
        // This visible button does not log in itself. onClick relays its click to the Facebook
        // LoginButton with performClick.
        Button buttonSignUpWithFacebook = (Button) findViewById(R.id.signUpWithFacbookButton);

        // The field buttonSignUp is the Facebook LoginButton. The local buttonSignUp declared
        // below shadows it inside init, so the click listener set later goes to the plain sign-up
        // button.
        buttonSignUp = (LoginButton) findViewById(R.id.btn_fbSignUp);
        buttonSignUpWithFacebook.setTypeface(PFonts.getInstance(this).getFont(2));
        buttonSignUpWithFacebook.setOnClickListener(this);

        editTextEmail = (EditText) findViewById(R.id.editTextUserEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextUserName = (EditText) findViewById(R.id.editTextUserName);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        editTextPin = (EditText) findViewById(R.id.editTextPin);
        textViewTitleOtp = (TextView) findViewById(R.id.textViewTitleOtp);
        textViewSignin = (TextView) findViewById(R.id.textViewSignin);
        textViewPin = (TextView) findViewById(R.id.textViewPin);
        editTextOtp = (EditTextOtp) findViewById(R.id.editTextOtp);
        textViewResend = (TextView) findViewById(R.id.textViewResend);
        layoutPassword = (LinearLayout) findViewById(R.id.layoutPassword);
        layoutPin = (LinearLayout) findViewById(R.id.layoutPin);
        layoutLogin = (LinearLayout) findViewById(R.id.layoutLogin);
        layoutSignUpFinish = (LinearLayout) findViewById(R.id.layoutSignUpFinish);
        imageViewBackground = (ImageView) findViewById(R.id.imageViewBackgroundLogin);
        buttonSubmitOtp = (TextView) findViewById(R.id.buttonSubmitOtp);

        // This local variable shadows the field of the same name. The typeface and listener calls
        // below therefore target the plain sign-up button, not the Facebook one.
        Button buttonSignUp = (Button) findViewById(R.id.signUpButton);

        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        ccp.hideNameCode(true);
        ccp.hidePhoneCode(true);
        ccp.showFullName(true);
        // Paying setups start on US with hints enabled. Otherwise the picker keeps its own default
        // and the number hint is switched off.
        if (isPayingCountry) {
            ccp.setDefaultCountryUsingNameCodeAndApply("US");
        } else {
            ccp.enableHint(false);
        }
        // Seeds country and countryCode from the picker default, so a request sent before any
        // country change still carries values.
        country = ccp.getDefaultCountryName();
        countryCode = ccp.getDefaultCountryCodeWithPlus();
        // Binding the phone field lets the picker validate what is typed and call the validity
        // listener below.
        ccp.registerPhoneNumberTextView(editTextPhone);
        ccp.setPhoneNumberInputValidityListener(new CountryCodePicker.PhoneNumberInputValidityListener() {
            @Override
            public void onFinish(CountryCodePicker ccp, boolean isValid) {
                // Keeps the validity flag, the full plus-prefixed number and the selected code in
                // step each time the picker checks the number.
                isValidPhone = isValid;
                phoneNumber = ccp.getFullNumberWithPlus();
                countryCode = ccp.getSelectedCountryCodeWithPlus();
            }
        });
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                // Selecting Pakistan switches to the PIN/SMS flow with a local hint pattern; any
                // other country switches to the password/email flow. This overrides the
                // preference-based flag read in onCreate.
                if (selectedCountry.getName().equalsIgnoreCase("Pakistan")) {
                    isPayingCountry = false;
                    ccp.enableHint(false);
                    editTextPhone.setHint("3XX YYYZZZZ");
                    layoutPassword.setVisibility(View.GONE);
                    layoutPin.setVisibility(View.VISIBLE);
                    textViewTitleOtp.setText("App kai Number par OTP receive hoga.\nIs OTP ko enter karein.");
                } else {
                    isPayingCountry = true;
                    ccp.enableHint(true);
                    layoutPin.setVisibility(View.GONE);
                    layoutPassword.setVisibility(View.VISIBLE);
                    textViewTitleOtp.setText("App kai Email par OTP receive hoga.\nIs OTP ko enter karein.");
                }
                country = selectedCountry.getName();
                // countryCode here comes from getPhoneCode, while the validity listener stores the
                // plus-prefixed form. The form that gets sent therefore depends on which listener
                // ran last.
                countryCode = selectedCountry.getPhoneCode();
            }
        });

        editTextUserName.setTypeface(PFonts.getInstance(this).getFont(2));
        editTextEmail.setTypeface(PFonts.getInstance(this).getFont(2));
        editTextPassword.setTypeface(PFonts.getInstance(this).getFont(2));
        editTextPhone.setTypeface(PFonts.getInstance(this).getFont(2));
        editTextPin.setTypeface(PFonts.getInstance(this).getFont(2));
        buttonSignUp.setTypeface(PFonts.getInstance(this).getFont(2));
        textViewTitleOtp.setTypeface(PFonts.getInstance(context).getFont(2));
        buttonSubmitOtp.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewPin.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewSignin.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewResend.setTypeface(PFonts.getInstance(this).getFont(2));


        buttonSignUp.setOnClickListener(this);
        textViewSignin.setOnClickListener(this);
        textViewResend.setOnClickListener(this);
        // Submit starts disabled and is enabled by the OTP watcher only when the code is complete.
        buttonSubmitOtp.setEnabled(false);

        editTextOtp.setBottomPadding(1);
        editTextOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly four characters enable submit: "123" leaves it disabled and "1234"
                // enables it.
                if (s.length() == 4) {
                    buttonSubmitOtp.setEnabled(true);
                } else {
                    buttonSubmitOtp.setEnabled(false);
                }
            }
        });
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only clears the field when its whole text is a single "0". Typing 0 first is
                // undone, but "30" or a pasted "0300" is kept.
                if (s.toString().length() == 1 && s.toString().startsWith("0")) {
                    s.clear();
                }
            }
        });
        buttonSubmitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email flow: the entered code is compared with the OTP saved from the
                // generateEmailOTP response. If none was saved, the stored default "" can never
                // equal a four-character entry.
                if (isPayingCountry) {
                    String otpStored = Prefs.getString(SignUpActivity.this, "KEY_SIGN_UP_OTP", "");
                    String otpEntered = editTextOtp.getText().toString();
                    if (otpEntered.equalsIgnoreCase(otpStored)) {
                        signUpEmail();
                    } else {
                        clearError();
                        editTextOtp.setError(getString(R.string.otp_validator));
                        editTextOtp.requestFocus();
                        // load the animation
                        Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                                R.anim.shake);

                        // start the animation
                        editTextOtp.startAnimation(shakeAnimation);
                    }
                } else {
                    // Phone flow: the code is not checked locally but sent to the server in
                    // validateOTP.
                    validateOTP();
                }
                // Runs after either branch, so the keyboard closes whether or not the code
                // matched.
                Utils.hideKeyBoard(editTextOtp, context);
            }
        });
        // Applies the same layout and title choice as the country-change listener, but based on
        // the initial flag.
        if (isPayingCountry) {
            layoutPin.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.VISIBLE);
            textViewTitleOtp.setText("App kai Email par OTP receive hoga.\nIs OTP ko enter karein.");
        } else {
            layoutPassword.setVisibility(View.GONE);
            layoutPin.setVisibility(View.VISIBLE);
            textViewTitleOtp.setText("App kai Number par OTP receive hoga.\nIs OTP ko enter karein.");
        }
    }

    private void setUpFacebookLoginButton() {
        // Creates the manager that onActivityResult forwards to. It must exist before any Facebook
        // login result arrives.
        callbackManager = CallbackManager.Factory.create();
        buttonSignUp.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Passes the Facebook user id and access token to the backend. The backend's reply
                // is handled in the loginWithFacebook branch of onResponse.
                invokeLoginWithFacebookService(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());


            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                // Errors are only logged and cancel does nothing, so the user stays on the form
                // with no message.
                PLog.showLog(exception.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Hides the keyboard before dispatching any click handled here.
        Utils.hideKeyBoard(editTextEmail, this);
        switch (v.getId()) {
            case R.id.signUpWithFacbookButton:
                AnalyticsLogEvents.analyticsOnline(this, "SignupPopupFacebookButton", "loginWithFacebook", "buttonClick",
                        "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                // Triggers the hidden Facebook LoginButton, whose result comes back through
                // onActivityResult to the registered callback.
                buttonSignUp.performClick();
                break;

            case R.id.signUpButton:
                // isValid shows its own error on the first bad field; when it returns false, no
                // request is sent.
                if (isValid()) {
                    AnalyticsLogEvents.analyticsOnline(this, "SignupPopupSignupButton", "signupUser", "buttonClick",
                            "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                    // In the email flow the OTP is requested before the account exists. In the
                    // phone flow the account is registered first and the SMS code arrives as a
                    // result.
                    if (isPayingCountry)
                        generateOTP();
                    else
                        signUpPhone();
                }
                break;
            // Resend repeats whichever first-step request applies. Because the OTP layout is
            // already visible, the response handler also shows a toast.
            case R.id.textViewResend:
                if (isPayingCountry)
                    generateOTP();
                else
                    signUpPhone();
                break;
            case R.id.textViewSignin:
                // finish() removes this screen, so back from the login screen does not return
                // here.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the OTP step returns to the form and background image instead of leaving the
        // activity.
        if (layoutSignUpFinish.getVisibility() == View.VISIBLE) {
            layoutSignUpFinish.setVisibility(View.GONE);
            layoutLogin.setVisibility(View.VISIBLE);
            imageViewBackground.setVisibility(View.VISIBLE);
        } else {
            AnalyticsAmplitude.sendAnalytics(context, "dismissedSignup", "signupPageBackButton", "", "", "", "", "", "", "", null, null, null, null, null, null);
            super.onBackPressed();
        }
    }

    private void signUpEmail() {
        // Called only after the entered OTP matches the stored one. The password is sent as
        // Utils.getMD5FromString of the typed text, and phoneNumber is the raw field text rather
        // than the picker's full number.
        AnalyticsAmplitude.sendAnalytics(context,"signupWithEmail","signupButton","","","","","","","",null,null,null,null,null,null);
        FormBody body = new FormBody.Builder()
                .add("username", editTextUserName.getText().toString())
                .add("email", editTextEmail.getText().toString())
                .add("password", Utils.getMD5FromString(editTextPassword.getText().toString()))
                .add("countryCode", countryCode)
                .add("country", country)
                .add("phoneNumber", editTextPhone.getText().toString())
                .build();
        OKHttpApi apiManager = new OKHttpApi(this, this);
        apiManager.callPostRequest("https://api.tunes.example/user/signupUser", body);
        // The dialog is shown after the request is queued and is dismissed in whichever
        // ResponseApi callback runs. The isShowing check prevents showing it twice.
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }
    private void signUpPhone() {
        // Logs the same Amplitude event as the email path, then sends the PIN in place of a
        // password to registerNewUser.
        AnalyticsAmplitude.sendAnalytics(context,"signupWithEmail","signupButton","","","","","","","",null,null,null,null,null,null);
        FormBody body = new FormBody.Builder()
                .add("username", editTextUserName.getText().toString())
                .add("email", editTextEmail.getText().toString())
                .add("countryCode", countryCode)
                .add("country", country)
                .add("phoneNumber", editTextPhone.getText().toString())
                .add("pin", editTextPin.getText().toString())
                .build();
        OKHttpApi apiManager = new OKHttpApi(this, this);
        apiManager.callPostRequest("https://api.tunes.example/user/registerNewUser", body);
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    private void invokeLoginWithFacebookService(String userID, String facebookToken) {

        FormBody body = new FormBody.Builder()
                .add("userID", Prefs.getString(context, "KEY_USER_ID", ""))
                .add("facebookID", userID)
                .add("facebookToken", facebookToken)
                .build();
        OKHttpApi apiManager = new OKHttpApi(this, this);
        apiManager.callPostRequest("https://api.tunes.example/user/loginWithFacebook", body);
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();

    }
    /**
     * Sends the typed code with countryCode and the raw phone text. A success response leads to
     * the verifySMSOTP branch of onResponse.
     */
    private void validateOTP() {
        AnalyticsAmplitude.sendAnalytics(context,"signupWithEmail","signupButton","","","","","","","",null,null,null,null,null,null);

        FormBody body = new FormBody.Builder()
                .add("otp", editTextOtp.getText().toString())
                .add("countryCode", countryCode)
                .add("phoneNumber", editTextPhone.getText().toString())
                .build();
        OKHttpApi apiManager = new OKHttpApi(this, this);
        apiManager.callPostRequest("https://api.tunes.example/user/verifySMSOTP", body);
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }
    /**
     * Asks the server to generate an email OTP. The response carries the code under "otp", which
     * onResponse stores for the local comparison.
     */
    private void generateOTP() {
        AnalyticsAmplitude.sendAnalytics(context,"signupWithEmail","signupButton","","","","","","","",null,null,null,null,null,null);

        FormBody body = new FormBody.Builder()
                .add("email", editTextEmail.getText().toString())
                .add("countryCode", countryCode)
                .add("phoneNumber", editTextPhone.getText().toString())
                .build();
        OKHttpApi apiManager = new OKHttpApi(this, this);
        apiManager.callPostRequest("https://api.tunes.example/user/generateEmailOTP", body);
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    /**
     * Identifies the user to Intercom by id. It is called after each successful sign-up or login
     * response.
     */
    private void registerIntercom(String userId) {
        Intercom.client().registerIdentifiedUser(new Registration().withUserId(userId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding is required for the Facebook LoginButton's result to reach the callback
        // registered in setUpFacebookLoginButton.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure. That field gets an error,
     * focus and a shake animation, and the method returns false. It returns true only from a
     * branch's final else, after username, email, then password or PIN, then phone all pass.
     */
    boolean isValid() {
        // A username beginning with a space is rejected before any length check, so " abcd" fails
        // here.
        if (editTextUserName.getText().toString().startsWith(" ")) {
            clearError();
            editTextUserName.setError(getString(R.string.user_Name_not_start_with_empty));
            editTextUserName.requestFocus();
            // load the animation
            Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shake);
            // start the animation
            editTextUserName.startAnimation(shakeAnimation);
        } else if (editTextUserName.length() < 1) {
            // An empty username is reported as a required field rather than as too short.
            clearError();
            editTextUserName.setError(getString(R.string.field_required));
            editTextUserName.requestFocus();
            // load the animation
            Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shake);
            // start the animation
            editTextUserName.startAnimation(shakeAnimation);
        } else if (editTextUserName.length() <= 3 && editTextUserName.length() >= 1) {
            // Usernames of one to three characters fail: "abc" is rejected and "abcd" passes.
            clearError();
            editTextUserName.setError(getString(R.string.user_name_character));
            editTextUserName.requestFocus();
            // load the animation
            Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shake);
            // start the animation
            editTextUserName.startAnimation(shakeAnimation);
        } else if (editTextEmail.length() < 1) {
            clearError();
            // The email is always required, in both flows.
            editTextEmail.setError(getString(R.string.email_required));
            editTextEmail.requestFocus();
            // load the animation
            Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shake);
            // start the animation
            editTextEmail.startAnimation(shakeAnimation);
        }else if (!Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText().toString()).matches()
                && !TextUtils.isEmpty(editTextEmail.getText().toString())) {
            // The pattern check runs only on non-empty text, so the message here is always about
            // format.
            clearError();
            editTextEmail.setError(getString(R.string.valid_email_required));
            editTextEmail.requestFocus();
            // load the animation
            Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.shake);
            // start the animation
            editTextEmail.startAnimation(shakeAnimation);
        }  else if (isPayingCountry) {
            // Password checks run only in the email flow, because the password layout is hidden in
            // the phone flow.
            if (editTextPassword.getText().toString().startsWith(" ")) {
                clearError();
                editTextPassword.setError(getString(R.string.password_not_start_with_empty));
                editTextPassword.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPassword.startAnimation(shakeAnimation);
            } else if (editTextPassword.length() < 1) {
                clearError();
                editTextPassword.setError(getString(R.string.field_required));
                editTextPassword.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPassword.startAnimation(shakeAnimation);
            } else if (editTextPassword.length() <= 4 && editTextPassword.length() >= 1) {
                // Passwords of up to four characters fail: "abcd" is rejected and "abcde" passes.
                clearError();
                editTextPassword.setError(getString(R.string.password_character));
                editTextPassword.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPassword.startAnimation(shakeAnimation);
            } else if (editTextPhone.getText().toString().startsWith(" ")) {
                // Phone checks come after the password, so a bad password is reported before a bad
                // phone number.
                clearError();
                editTextPhone.setError(getString(R.string.user_Phone_not_start_with_empty));
                editTextPhone.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPhone.startAnimation(shakeAnimation);
            } else if (editTextPhone.length() < 1) {
                clearError();
                editTextPhone.setError(getString(R.string.field_required));
                editTextPhone.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPhone.startAnimation(shakeAnimation);
            } else if (!isValidPhone) {
                // isValidPhone is false until the picker's validity listener reports a valid
                // number, so a number the picker never validated fails here.
                clearError();
                editTextPhone.setError(getString(R.string.phone_validator));
                editTextPhone.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPhone.startAnimation(shakeAnimation);
            } else {
                return true;
            }
        } else {
            // In the phone flow, the PIN is checked in place of a password.
            if (editTextPin.getText().toString().startsWith(" ")) {
                clearError();
                editTextPin.setError(getString(R.string.user_Pin_not_start_with_empty));
                editTextPin.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPin.startAnimation(shakeAnimation);
            } else if (editTextPin.length() < 1) {
                clearError();
                editTextPin.setError(getString(R.string.field_required));
                editTextPin.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPin.startAnimation(shakeAnimation);
            } else if (editTextPin.length() != 4) {
                // The PIN must be exactly four characters: "123" and "12345" both fail, and "1234"
                // passes.
                clearError();
                editTextPin.setError(getString(R.string.pin_character));
                editTextPin.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPin.startAnimation(shakeAnimation);
            }  else if (editTextPhone.getText().toString().startsWith(" ")) {
                clearError();
                editTextPhone.setError(getString(R.string.user_Phone_not_start_with_empty));
                editTextPhone.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPhone.startAnimation(shakeAnimation);
            } else if (editTextPhone.length() < 1) {
                clearError();
                editTextPhone.setError(getString(R.string.field_required));
                editTextPhone.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPhone.startAnimation(shakeAnimation);
            } else if (!isValidPhone) {
                clearError();
                editTextPhone.setError(getString(R.string.phone_validator));
                editTextPhone.requestFocus();
                // load the animation
                Animation shakeAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.shake);
                // start the animation
                editTextPhone.startAnimation(shakeAnimation);
            } else {
                return true;
            }
        }
        // Reached after any error branch. Only a full pass returns true.
        return false;
    }

    /**
     * Clears every field's error before a new one is set, so at most one field shows an error at a
     * time.
     */
    private void clearError() {
        editTextEmail.setError(null);
        editTextPassword.setError(null);
        editTextUserName.setError(null);
        editTextPhone.setError(null);
        editTextPin.setError(null);
        editTextOtp.setError(null);
    }

    @Override
    public void onNetworkNotAvailable() {
        // Closes the progress dialog so the screen is not left blocked, then shows the
        // connectivity alert.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        DialogHelper.showDialogError(this, getString(R.string.internet_required_alert));
    }

    @Override
    public void onResponse(String apiResponse, String apiUrl) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        try {
            // A body that is not a JSON object jumps to the outer catch, which only prints the
            // trace and leaves the current layout as it is.
            JSONObject object = new JSONObject(apiResponse);
            if (apiUrl.startsWith("https://api.tunes.example/user/signupUser")) {
                AnalyticsAdjust.sendAnalytics(context,"c2ybil");
                AnalyticsAmplitude.sendAnalytics(context,"signedUpSuccessfully","","","","","","","","",null,null,null,null,null,null);
                AnalyticsLogEvents.analyticsOnline(this, "", "signupUserSucceeded", "response",
                        "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");

                // getString throws if a key is missing. That skips the login steps below, and the
                // user stays on this screen.
                String userId = object.getString("_id");
                String userName = object.getString("userName");
                String email = object.getString("email");
                // phoneNumber is the picker's full number from the validity listener, not the
                // field text that was sent.
                WebEngage.get().user().login(userId);
                WebEngage.get().user().setEmail(email);
                WebEngage.get().user().setPhoneNumber(phoneNumber);
                WebEngage.get().user().setFirstName(userName);
                registerIntercom(userId);

                // Order matters: user info and the logged-in flag are saved before MainActivity
                // starts. RESULT_OK is then set for any caller before finish().
                Utils.saveUserInfoInPreference(this, userId, userName, email);
                Prefs.saveBoolean(this, "KEY_USER_LOGEDIN", true);
                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("updateHomePage", true));
                setResult(RESULT_OK);
                finish();
            } else
                if (apiUrl.startsWith("https://api.tunes.example/user/registerNewUser")) {
                    // The toast appears only when the OTP step is already visible, i.e. after
                    // Resend. The first response just switches the layout.
                    if (layoutSignUpFinish.getVisibility() == View.VISIBLE)
                        Toast.makeText(context, "Check your Mobile for OTP", Toast.LENGTH_SHORT).show();
                    layoutSignUpFinish.setVisibility(View.VISIBLE);
                layoutLogin.setVisibility(View.GONE);
                imageViewBackground.setVisibility(View.GONE);
                // The registration response already identifies the user, so analytics identity and
                // stored user info are set before the SMS code is verified.
                String userId = object.getString("_id");
                String userName = object.getString("userName");
                String email = object.getString("email");

                WebEngage.get().user().login(userId);
                WebEngage.get().user().setEmail(email);
                WebEngage.get().user().setPhoneNumber(phoneNumber);
                WebEngage.get().user().setFirstName(userName);

                registerIntercom(userId);
                Utils.saveUserInfoInPreference(this, userId, userName, email);

                Prefs.saveString(this, "KEY_USER_NAME", editTextUserName.getText().toString());
                Prefs.saveString(this, "KEY_EMAIL", editTextEmail.getText().toString());
                Prefs.saveString(this, "KEY_USER_COUNTRY", country);
                Prefs.saveString(this, "KEY_USER_COUNTRY_CODE", countryCode);
                Prefs.saveString(this, "KEY_USER_PHONE", phoneNumber);
                // Stores the SMS code under the same key as the email OTP. The phone-flow submit
                // does not read it, though, because it calls validateOTP.
                Prefs.saveString(this, "KEY_SIGN_UP_OTP", object.getString("simpaisaSMSOTP"));

            } else if (apiUrl.startsWith("https://api.tunes.example/user/verifySMSOTP")) {
                AnalyticsAdjust.sendAnalytics(context,"c2ybil");
                AnalyticsAmplitude.sendAnalytics(context,"signedUpSuccessfully","","","","","","","","",null,null,null,null,null,null);
                AnalyticsLogEvents.analyticsOnline(this, "", "signupUserSucceeded", "response",
                        "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                // User info was saved when registerNewUser succeeded, so here only the logged-in
                // flag is set before moving on.
                Prefs.saveBoolean(this, "KEY_USER_LOGEDIN", true);
                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("updateHomePage", true));
                setResult(RESULT_OK);
                finish();

            } else if (apiUrl.startsWith("https://api.tunes.example/user/loginWithFacebook")) {
                // If there is no "_id", nothing happens: the dialog is already closed and the user
                // stays here. A missing userName or email falls back to "".
                try {
                    if (object.has("_id")) {
                        AnalyticsAdjust.sendAnalytics(context,"t721eg");
                        AnalyticsAmplitude.sendAnalytics(context,"facebookLoginSucceeded","","","","","","","","",null,null,null,null,null,null);
                        AnalyticsLogEvents.analyticsOnline(this, "", "facebookLoginSucceeded", "response",
                                "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
                        String userId = object.getString("_id");
                        String userName = "";
                        String email = "";
                        if (object.has("userName")) userName = object.getString("userName");
                        if (object.has("email")) email = object.getString("email");

                        registerIntercom(userId);

                        Utils.saveUserInfoInPreference(this, userId, userName, email);
                        Prefs.saveBoolean(this, "KEY_USER_LOGEDIN", true);
                        startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("updateHomePage", true));
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showDialogError(this, getString(R.string.internet_required_alert));
                }
            } else if (apiUrl.startsWith("https://api.tunes.example/user/generateEmailOTP")) {
                // Saves the form values and the returned code, then shows the OTP step. The submit
                // handler compares the typed code against this saved value.
                Prefs.saveString(this, "KEY_USER_NAME", editTextUserName.getText().toString());
                Prefs.saveString(this, "KEY_EMAIL", editTextEmail.getText().toString());
                Prefs.saveString(this, "KEY_USER_COUNTRY", country);
                Prefs.saveString(this, "KEY_USER_COUNTRY_CODE", countryCode);
                Prefs.saveString(this, "KEY_USER_PHONE", phoneNumber);
                Prefs.saveString(this, "KEY_SIGN_UP_OTP", object.getString("otp"));

                // As with registerNewUser, the toast marks a resend; the first response only
                // changes the layout.
                if (layoutSignUpFinish.getVisibility() == View.VISIBLE)
                    Toast.makeText(context, "Check your email for the OTP", Toast.LENGTH_SHORT).show();
                layoutSignUpFinish.setVisibility(View.VISIBLE);
                layoutLogin.setVisibility(View.GONE);
                imageViewBackground.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCrash(String message) {
        // Treated the same as no network: the dialog is dismissed and the connectivity alert is
        // shown.
        onNetworkNotAvailable();
    }

    @Override
    public void onFailed(String errorResponse, String apiUrl) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            JSONObject object = new JSONObject(errorResponse);

            // A failed registerNewUser reply that includes "body" is handled like a success. The
            // screen moves to the OTP step and stores the user and the SMS code from that nested
            // object.
            if (apiUrl.startsWith("https://api.tunes.example/user/registerNewUser")) {
                if (object.has("body")) {
                    JSONObject body = object.getJSONObject("body");
                    layoutSignUpFinish.setVisibility(View.VISIBLE);
                layoutLogin.setVisibility(View.GONE);
                imageViewBackground.setVisibility(View.GONE);
                String userId = body.getString("_id");
                String userName = body.getString("userName");
                String email = body.getString("email");

                WebEngage.get().user().login(userId);
                WebEngage.get().user().setEmail(email);
                WebEngage.get().user().setPhoneNumber(phoneNumber);
                WebEngage.get().user().setFirstName(userName);
                registerIntercom(userId);

                Utils.saveUserInfoInPreference(this, userId, userName, email);

                Prefs.saveString(this, "KEY_USER_NAME", editTextUserName.getText().toString());
                Prefs.saveString(this, "KEY_EMAIL", editTextEmail.getText().toString());
                Prefs.saveString(this, "KEY_USER_COUNTRY", country);
                Prefs.saveString(this, "KEY_USER_COUNTRY_CODE", countryCode);
                Prefs.saveString(this, "KEY_USER_PHONE", phoneNumber);
                Prefs.saveString(this, "KEY_SIGN_UP_OTP", body.getString("simpaisaSMSOTP"));
                } else DialogHelper.showDialogError(context, object.getString("error_body"));
                // Runs for every registerNewUser failure, with or without "body". optString gives
                // "" when "error_body" is absent.
                AnalyticsLogEvents.analyticsOnline(this, "", "signupUserFailed", "response",
                        "", "", "", "", object.optString("error_body"), "", null, "", null, "", "", "", "", "", "", "", "", "", ""
                        , "", "", "", false, null, null, "");
            } else {
                // Every other endpoint shows the server's "error_body" message as is.
                DialogHelper.showDialogError(context, object.getString("error_body"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparsable error body or a missing key ends here, and the generic connectivity
            // alert is shown.
            DialogHelper.showDialogError(context, getString(R.string.internet_required_alert));
        }
    }
}
