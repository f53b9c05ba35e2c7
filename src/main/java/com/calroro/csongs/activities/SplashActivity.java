/*
 * Runs the app's launch sequence: make sure a guest user id exists, obtain storage read
 * permission, then set up the device id and sign-up date, send launch analytics, register the user
 * with the messaging client and open MainActivity, passing on a usable push payload. A first
 * launch fetches the id over HTTP and continues from onResponse. Later launches continue either
 * from a one-second delayed post made in onStart, or from onRequestPermissionsResult when
 * permission has to be asked for. The pending flag and the handler are shared by onCreate,
 * onStart, onStop and the runnable. The queue table reset in initializeDatabase runs on every
 * create, before any of this.
 */
package com.calroro.csongs.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calroro.csongs.R;
import com.calroro.csongs.analytics.AnalyticsLogEvents;
import com.calroro.csongs.app.PatariApplication;
import com.calroro.csongs.db.DatabaseHelper;
import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.dialogs.DialogHelper;
import com.calroro.csongs.networkcalls.OKHttpApi;
import com.calroro.csongs.networkcalls.ResponseApi;
import com.calroro.csongs.pushnotification.ParseNotification;
import com.calroro.csongs.utils.PFonts;
import com.calroro.csongs.utils.PLog;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.webengage.sdk.android.WebEngage;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ResponseApi {
    Button buttonFree, buttonPaid, buttonUnsbscribe;
    private Dialog mProgressDialog;
    /**
     * Request code used by both permission requests and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST = 123;
    /**
     * Holds this activity, assigned in onCreate; checkPermission and the dialog cast it to
     * Activity, so neither may run before onCreate sets it.
     */
    Context context;

    /**
     * Created during construction on the UI thread, so posted runnables run on the main looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * True when a returning user already has permission and guestUser should run from onStart. If
     * onStop cancels the post before it runs, the flag stays true and the next onStart schedules
     * it again.
     */
    private boolean mUiUpdatePending;

    private Runnable rb_updateUi = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag before guestUser stops a later onStart from scheduling a second
            // launch of MainActivity.
            mUiUpdatePending = false;
            guestUser();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must be assigned before checkPermission or showDialogPermissionAlert run, since both
        // read context.
        context = this;
        generateHashKeyforFaceBook();
        // Runs on every create, before the user-id branch, so the queue table reset happens even
        // when startup then waits on the network.
        initializeDatabase();
        mProgressDialog = AppDialog.getProgressDialog(this);
        buttonFree = (Button) findViewById(R.id.buttonFree);
        buttonPaid = (Button) findViewById(R.id.buttonPaid);
        buttonUnsbscribe = (Button) findViewById(R.id.buttonUnSubscribe);
        // An empty id means no guest id has been saved yet; the fetch result arrives in onResponse
        // or onFailed.
        String userid = Prefs.getString(this, "KEY_USER_ID", "");
        if (userid.isEmpty()) {
            String url_guest = "https://api.music.example/user/generateGuestUserID";
            OKHttpApi request = new OKHttpApi(this, this);
            request.callGetRequest(url_guest);
        } else {
            // When this returns false, startup resumes from onRequestPermissionsResult instead of
            // the one-second post that onStart makes.
            if (checkPermission()) {
                mUiUpdatePending = true;
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mUiUpdatePending) {
            // Delay of 1 * 1000 = 1000 ms. Posting from onStart, paired with removal in onStop,
            // ties the launch to the screen being visible.
            mHandler.postDelayed(rb_updateUi, 1 * 1000);
        }
    }

    @Override
    protected void onStop() {
        // Cancels a pending run so guestUser does not open MainActivity while this screen is
        // stopped.
        mHandler.removeCallbacks(rb_updateUi);
        super.onStop();
    }

    /**
     * Returns true when read access is already granted, or on API levels below 23, which have no
     * runtime permissions. Otherwise it either shows the explanation dialog or asks directly, and
     * the caller must wait for onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    // Show an explanation to the user; the dialog requests the permission again.
                    showDialogPermissionAlert();

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST);

                    // The callback method gets the result of the request.
                }
                return false;
            }
        }

        return true;
    }


    /**
     * Full-screen translucent dialog explaining the need for the permission. Continue dismisses it
     * and asks again; the cross only dismisses it, with no new request. A
     * Resources.NotFoundException from the layout or string lookups is caught and logged instead
     * of crashing.
     */
    public void showDialogPermissionAlert() {
        try {
            final Dialog customDialog = new Dialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar);
            customDialog.setContentView(R.layout.layout_dialog_error);
            // The dialog is shown first; its texts, listeners and fonts are filled in afterwards.
            customDialog.show();

            TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
            TextView textViewMessage = (TextView) customDialog.findViewById(R.id.textViewMessage);
            ImageView imageViewCross = (ImageView) customDialog.findViewById(R.id.imageViewCross);
            textViewTitle.setText("BAAT KUCH YOON HAI");
            textViewMessage.setText(getString(R.string.permissions));
            TextView btnCancel = (TextView) customDialog.findViewById(R.id.textViewOkay);
            btnCancel.setText("Continue");
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST);
                }
            });
            imageViewCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            textViewTitle.setTypeface(PFonts.getInstance(context).getFont(3));
            textViewMessage.setTypeface(PFonts.getInstance(context).getFont(2));
            btnCancel.setTypeface(PFonts.getInstance(context).getFont(2));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    guestUser();

                } else {
                    showDialogPermissionAlert();
                    Toast.makeText(SplashActivity.this, "Permission Denied", Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The screen-tracking calls are wrapped so that any exception they throw is logged and
     * ignored. The two analyticsOnline calls sit outside the try, so their exceptions reach
     * guestUser.
     */
    private void sendAnalytics() {
        try {
            WebEngage.get().analytics()
                    .screenNavigated("WelcomeScreen");
            // GoogleAnalyticsTracker
            PatariApplication.tracker.setScreenName("WelcomeScreen");
            PatariApplication.tracker
                    .send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Arguments are positional. The first call fills only the third and fourth with event
        // names, the second only the fifteenth, so keep their order when editing.
        AnalyticsLogEvents.analyticsOnline(SplashActivity.this, "",
                "splashScreenOpened",
                "pageLanding", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", false, null, null, "");
        AnalyticsLogEvents.analyticsOnline(SplashActivity.this, "",
                "", "", "", "", "", "", "", "", null, "", null, "", "",
                "sessionStart", "", "", "", "", "", "", "", "", "", "",
                false, null, null, "");

    }

    /**
     * Final startup step, reached from rb_updateUi, onRequestPermissionsResult or onResponse. It
     * ends by starting MainActivity and finishing this screen.
     */
    private void guestUser() {
        String signUpDate = Prefs.getString(context, "USER_SIGN_UP_DATE", "");
        // Saved only when absent, so later runs keep the first value; the time is device-local
        // with no zone suffix.
        if (signUpDate.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss");
            String time = sdf.format(Calendar.getInstance().getTime());
            Prefs.saveString(context, "USER_SIGN_UP_DATE", time);
        }
        // With no id in prefs, one is read back from the device-id file if that exists; otherwise
        // a random UUID is written to both the file and prefs.
        if (Prefs.getString(context, "KEY_DEVICE_ID", "").isEmpty()) {
            if (Utils.isDeviceIdFileExist("")) {
                //Read device id from file
                String deviceId = Utils.readFromFile(context);
                Prefs.saveString(context, "KEY_DEVICE_ID", deviceId);

            } else {
                //create new and write it to the file and save to shared prefs.
                String android_id = UUID.randomUUID().toString();
                Utils.writeToFile(android_id, context);
                Prefs.saveString(context, "KEY_DEVICE_ID", android_id);
            }

        } else if (!Prefs.getString(context, "KEY_DEVICE_ID", "").isEmpty()) {
            //Device key exist, check if file is created already or not, if not created then create it
            if (!Utils.isDeviceIdFileExist(Prefs.getString(context, "KEY_DEVICE_ID", "")))
                Utils.writeToFile(Prefs.getString(context, "KEY_DEVICE_ID", ""), context);
        }
        sendAnalytics();

        // Uses the stored user id; the literal default applies only when no KEY_USER_ID entry
        // exists.
        Intercom.client().registerIdentifiedUser(new Registration().withUserId(Prefs.getString(this, "KEY_USER_ID", "12345")));
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The whole extras bundle is passed on only when KEY_PUSH_DATA parses to a notification
        // whose item type is not -1. A null parse result, or malformed JSON (caught here),
        // launches MainActivity without it.
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            try {
                String stream_info = _bundle.getString("KEY_PUSH_DATA", "");
                Gson gson = new Gson();
                ParseNotification parseNotification = gson.fromJson(stream_info, ParseNotification.class);
                if (parseNotification != null && parseNotification.getItemType() != -1) {
                    intent.putExtra("PARSE_PUSH_NOTIFIACTION", _bundle);

                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }


        }
        startActivity(intent);
        if (intent.hasExtra("PARSE_PUSH_NOTIFIACTION")) {
            intent.removeExtra("PARSE_PUSH_NOTIFIACTION");
        }
        // Finishing after the start keeps Back in MainActivity from returning to the splash
        // screen.
        finish();

    }

    // Generate your Own Keyhash
    private void generateHashKeyforFaceBook() {
        // For each signing certificate, logs the Base64 of its SHA-1 digest through PLog; nothing
        // is stored, and both exceptions are only logged.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature keeps certificates from being hashed together.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                PLog.showLog("KEY HASH: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
    }

    private void initializeDatabase() {
        SQLiteDatabase database = DatabaseHelper.getInstance()
                .getWritableDatabase();
        // The flag defaults to true, so the first launch drops QUEUE_SONG, losing its rows, and
        // lets the helper recreate the schema. Success stores false; an SQLException stores true
        // so the next create retries. Only the drop and recreate are inside the try.
        boolean replaceTable = Prefs.getBoolean(this,
                "KEY_REPLACE_QUEUE_TABLE", true);
        if (replaceTable) {
            try {
                database.execSQL("DROP TABLE IF EXISTS QUEUE_SONG");
                DatabaseHelper.getInstance().onCreate(database);
                Prefs.saveBoolean(this, "KEY_REPLACE_QUEUE_TABLE", false);// dont replace next time
            } catch (SQLException e) {
                e.printStackTrace();
                Prefs.saveBoolean(this, "KEY_REPLACE_QUEUE_TABLE", true);
            }
        }
    }


    @Override
    public void onNetworkNotAvailable() {
        // Only shows an error dialog; nothing retries, so startup stops on this screen.
        DialogHelper.showDialogError(this, getString(R.string.internet_required_alert));
    }

    @Override
    public void onResponse(String result, String tag) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();

        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            Prefs.saveString(this, "KEY_USER_ID",
                    jsonObject.getString("userID"));
            boolean checkPermission;
            checkPermission = checkPermission();
            if (checkPermission)
                guestUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailed(String result, String tag) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();

        }
        // Retries only while no user id is saved; each failure sends a new request at once, with
        // no delay or limit.
        if (Prefs.getString(SplashActivity.this, "KEY_USER_ID", "").isEmpty()) {
            String url_guest = "https://api.music.example/user/generateGuestUserID";
            OKHttpApi request = new OKHttpApi(SplashActivity.this, this);
            request.callGetRequest(url_guest);
        }
    }

    @Override
    public void onCrash(String message) {

    }

}
