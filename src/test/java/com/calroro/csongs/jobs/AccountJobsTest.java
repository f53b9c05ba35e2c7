/*
 * Drives whole user journeys through the app's own activities under Robolectric: clicks and typed
 * text go in, and AppHost.waitFor polls until the expected screen text, dialog, started activity
 * or stored preference shows up. Moves between activities are done by hand: next takes the intent
 * the app started and starts it through AppHost, and toMain repeats that until MainActivity is
 * reached. loggedIn and link deliver new intents to a running MainActivity, as singleTask would.
 * Steps share state only through the app's Prefs, such as the user id, the login flag and the
 * sign-up OTP. The StartedIntentCopy shadow, installed for the whole class, copies every started
 * intent.
 */
package com.calroro.csongs.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calroro.csongs.AppHost;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.LandingActivity;
import com.calroro.csongs.activities.LoginActivity;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.activities.SignUpActivity;
import com.calroro.csongs.activities.SplashActivity;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.dragsortlistview.EditTextOtp;
import com.calroro.csongs.fragments.AlbumSongListFragment;
import com.calroro.csongs.fragments.ArtistFragment;
import com.calroro.csongs.fragments.DiscoverAlbumFragment;
import com.calroro.csongs.fragments.PlayListDetailScreenFragment;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.pushnotification.PushReceiver;
import com.calroro.csongs.utils.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start as a guest and reach home, sign up by email
 * and by phone, log out, log in, forgot password / PIN, deep links and a push, as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountJobsTest.StartedIntentCopy.class)
public class AccountJobsTest {
    /**
     * Upper bound in milliseconds for every wait on the app or the server. Past it the test fails
     * and shows what was on screen.
     */
    private static final long WAIT = 20000;
    /** Keeps this run's accounts apart from others' on the shared stand-in server. */
    private static final String RUN = String.format("%08d", (System.nanoTime() / 1000) % 100000000);

    /** The launcher fetches a guest id, and home shows its sections and their tiles. */
    @Test
    public void startAsGuestShowsHomeSections() throws Exception {
        // Reaching home from the launcher must leave a non-empty guest id in prefs, with the login
        // flag still false.
        MainActivity main = AppHost.launchToMain();
        String guest = pref("KEY_USER_ID");
        assertFalse("a guest id from the server", guest.isEmpty());
        assertFalse(Prefs.getBoolean(main, "KEY_USER_LOGEDIN", false));
        waitText(main, "Featured", "Top Songs", "Morning Rain", "Stone Bridge");
        RecyclerView sections = main.findViewById(R.id.recyclerViewMusic);
        // Scrolling to the last section makes the RecyclerView bind the lower rows, whose titles
        // are awaited next.
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        waitText(main, "More to explore", "Moods");
    }

    /** A returning user's splash, left within its second, opens nothing; back again, it goes on. */
    @Test
    public void aSplashLeftWithinItsSecondOpensNothingUntilItIsBack() throws Exception {
        // Launching to home first stores a user id, so the splash built next runs as it does for a
        // returning user.
        AppHost.launchToMain();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The splash is paused and stopped right after setup. It must start nothing within 3 s,
        // and after restart and resume it must start something within WAIT.
        controller.pause().stop();
        assertFalse(AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 3000));
        controller.restart().resume();
        assertTrue(AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, WAIT));
    }

    /** The OTP field, made in code, draws its underlines, and a new line colour keeps their width. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void anOtpFieldMadeInCodeDrawsAndKeepsItsLineWidthWhenRecoloured() {
        Context context = RuntimeEnvironment.getApplication();
        EditTextOtp otp = new EditTextOtp(context);
        // Layout at 280×100 and one draw come before the width is read, so the width compared is
        // the one used for drawing.
        otp.layout(0, 0, 280, 100);
        otp.draw(new Canvas(Bitmap.createBitmap(280, 100, Bitmap.Config.ARGB_8888)));
        float width = ((Paint) ReflectionHelpers.getField(otp, "mLinesPaint")).getStrokeWidth();
        otp.setStrokeColor(Color.RED, context);
        // The delta is 0, so the stroke width must stay exactly the same after setStrokeColor.
        assertEquals(width, ((Paint) ReflectionHelpers.getField(otp, "mLinesPaint")).getStrokeWidth(), 0);
    }

    /**
     * Sign up and log in by email: Settings → Landing → Sign up in a paying country with the OTP that the
     * server sends (a wrong one refused); log out back to the splash with a new guest id; log in
     * (an empty field and a wrong password refused); forgot password.
     */
    @Test
    public void emailSignUpLogOutLogInAndForgotPassword() throws Exception {
        MainActivity main = AppHost.launchToMain();
        String guest = pref("KEY_USER_ID");
        // RUN makes the email differ on every run, so the sign-up does not meet an account made by
        // an earlier run.
        String email = "amna" + RUN + "@example.com";
        Activity landing = landingFromSettings(main);
        SignUpActivity signUp = (SignUpActivity) next(landing, R.id.buttonLandingSignUp);
        click(signUp, R.id.ccp);
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        // The country picker is an AlertDialog list, and indexOf finds the row whose text contains
        // this entry. Picking it must show the password field.
        shadowOf(countries).clickOnItem(indexOf(countries.getListView().getAdapter(), " United States +1"));
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.layoutPassword).getVisibility());
        type(signUp, R.id.editTextUserName, "Amna Khan");
        type(signUp, R.id.editTextUserEmail, email);
        type(signUp, R.id.editTextPassword, "secret12");
        type(signUp, R.id.editTextPhone, "2015550123");
        // With the server out of reach the spinner goes and the screen says so; the next tap goes on.
        String backend = System.getProperty(Backend.PROPERTY);
        // Port 1 on the loopback address makes the call fail to connect. The property is restored
        // before the second tap, so that tap reaches the server again.
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:1");
        click(signUp, R.id.signUpButton);
        waitDialog(signUp.getString(R.string.internet_required_alert)).dismiss();
        System.setProperty(Backend.PROPERTY, backend);
        // mProgressDialog is read by reflection, and after the failed call it must no longer be
        // showing.
        assertFalse(((Dialog) ReflectionHelpers.getField(signUp, "mProgressDialog")).isShowing());
        click(signUp, R.id.signUpButton);
        waitVisible(signUp, R.id.layoutSignUpFinish);
        click(signUp, R.id.textViewResend);
        // The toast confirms that the resend reached the server.
        assertTrue(AppHost.waitFor(() -> "Check your email for the OTP".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The OTP that the server mailed, as its reply carried it to the app.
        String otp = pref("KEY_SIGN_UP_OTP");
        // The stored code must be exactly four digits.
        assertTrue(otp.matches("\\d{4}"));
        // The wrong code is chosen so that it always differs from the real one: "0000", or "1111"
        // when the real code is "0000". The app's validator must then set its error, and the
        // screen must stay open.
        type(signUp, R.id.editTextOtp, otp.equals("0000") ? "1111" : "0000");
        click(signUp, R.id.buttonSubmitOtp);
        assertEquals(signUp.getString(R.string.otp_validator), ((EditText) signUp.findViewById(R.id.editTextOtp)).getError().toString());
        assertFalse(signUp.isFinishing());
        type(signUp, R.id.editTextOtp, otp);
        click(signUp, R.id.buttonSubmitOtp);
        // loggedIn may return a new MainActivity instance, so main is reassigned.
        main = loggedIn(signUp, landing, main, "Amna Khan");
        String user = pref("KEY_USER_ID");
        // Signing up replaces the guest id with a different user id.
        assertNotEquals(guest, user);

        main = logOut(main, user);

        landing = landingFromSettings(main);
        LoginActivity login = (LoginActivity) next(landing, R.id.buttonLandingLogin);
        // Tapping login with the fields empty must set the email_required error on the email
        // field.
        click(login, R.id.loginButton);
        assertEquals(login.getString(R.string.email_required), ((EditText) login.findViewById(R.id.emailEditText)).getError().toString());
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, "wrong-one");
        click(login, R.id.loginButton);
        // A wrong password must bring up the server's refusal in a dialog, and the login screen
        // must stay open.
        waitDialog("Incorrect email or password.");
        assertFalse(login.isFinishing());

        click(login, R.id.forgotPasswordTextView);
        // The forgot-password dialog is the latest one shown, and its fields are filled directly.
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.emailEditText)).setText(email);
        forgot.findViewById(R.id.buttonSubmitOtp).performClick();
        waitDialog("An email is sent on your email address");

        type(login, R.id.passwordEditText, "secret12");
        click(login, R.id.loginButton);
        loggedIn(login, landing, main, "Amna Khan");
        // Logging back in must restore the same user id that sign-up created.
        assertEquals(user, pref("KEY_USER_ID"));
    }

    /**
     * Sign up and log in by phone: Library → Favourites asks a guest to log in → Landing → Sign up in
     * Pakistan with the SMS OTP (a wrong one refused by the server); log out; forgot PIN; log in
     * with phone and PIN (a wrong PIN refused with the server's message).
     */
    @Test
    public void phoneSignUpLogOutLogInAndForgotPin() throws Exception {
        MainActivity main = AppHost.launchToMain();
        // The Favourites row only appears after the Library tab has loaded, hence the wait between
        // the two clicks.
        click(main, R.id.textViewLibrary);
        waitView(main, R.id.layoutFavourites);
        click(main, R.id.layoutFavourites);
        Dialog alert = waitDialog("Login Required");
        alert.findViewById(R.id.textViewYes).performClick();
        // Choosing Yes finishes MainActivity. next, with id 0, then picks up the LandingActivity
        // it started.
        assertTrue(main.isFinishing());
        Activity landing = next(main, 0);
        assertTrue(landing instanceof LandingActivity);

        // The phone is "32" followed by the eight RUN digits, 10 digits in all, for example
        // 3200123456.
        String phone = "32" + RUN;
        SignUpActivity signUp = (SignUpActivity) next(landing, R.id.buttonLandingSignUp);
        // No country is picked in this flow, and the PIN field is shown instead of the password
        // field.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.layoutPin).getVisibility());
        type(signUp, R.id.editTextUserName, "Bilal Ahmed");
        type(signUp, R.id.editTextUserEmail, "bilal" + RUN + "@example.com");
        type(signUp, R.id.editTextPhone, phone);
        type(signUp, R.id.editTextPin, "4321");
        click(signUp, R.id.signUpButton);
        waitVisible(signUp, R.id.layoutSignUpFinish);
        String otp = pref("KEY_SIGN_UP_OTP");
        type(signUp, R.id.editTextOtp, otp.equals("0000") ? "1111" : "0000");
        click(signUp, R.id.buttonSubmitOtp);
        // This time the refusal comes back as a dialog with the server's message, not as a field
        // error.
        waitDialog("The OTP is not correct.");
        assertFalse(signUp.isFinishing());
        type(signUp, R.id.editTextOtp, otp);
        click(signUp, R.id.buttonSubmitOtp);
        main = loggedIn(signUp, landing, main, "Bilal Ahmed");
        String user = pref("KEY_USER_ID");

        main = logOut(main, user);

        landing = landingFromSettings(main);
        LoginActivity login = (LoginActivity) next(landing, R.id.buttonLandingLogin);
        // Phone mode is selected before forgot PIN, so the dialog that opens takes a phone number.
        click(login, R.id.textViewPhone);
        click(login, R.id.forgotPasswordTextView);
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.editTextPhone)).setText(phone);
        forgot.findViewById(R.id.buttonSubmitOtp).performClick();
        waitDialog("Your 4 digit PIN is sent");

        type(login, R.id.editTextPhone, phone);
        type(login, R.id.editTextPin, "9999");
        click(login, R.id.loginButton);
        // A wrong PIN must be refused with the server's message before the right PIN is tried.
        waitDialog("Incorrect phone number or PIN.");
        type(login, R.id.editTextPin, "4321");
        click(login, R.id.loginButton);
        loggedIn(login, landing, main, "Bilal Ahmed");
        assertEquals(user, pref("KEY_USER_ID"));
    }

    /**
     * A push is posted, and tapping it opens its album through SplashActivity; then links
     * (album, artist, curated playlist, a user playlist shared by another user, song) open their
     * screens, and another site's link isn't the app's.
     */
    @Test
    public void pushAndDeepLinksOpenTheirScreens() throws Exception {
        // The backend is started directly, because this test sends a push before any activity is
        // launched.
        AppHost.startBackend();
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is addressed to PushReceiver. KEY_PUSH_DATA is JSON naming item type 1 and
        // the album to open.
        app.sendBroadcast(new Intent(app, PushReceiver.class).putExtra("title", "New album")
                .putExtra("message", "Village Songs is out")
                .putExtra("KEY_PUSH_DATA", "{\"itemType\":1,\"itemId\":\"album-village-songs\"}"));
        AppHost.idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("New album", posted.extras.getString(Notification.EXTRA_TITLE));
        // Starting the PendingIntent's saved intent stands for the tap. toMain then follows the
        // chain through the splash to MainActivity.
        MainActivity main = toMain(AppHost.start(shadowOf(posted.contentIntent).getSavedIntent()));
        waitScreen(main, AlbumSongListFragment.class, "Village Songs", "Wheat Fields");
        // A VIEW intent for an unrelated site, limited to this package, must resolve to no
        // activity at all.
        assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://news.example/world/today")).setPackage(app.getPackageName()), 0));

        // The shared playlist is created before the links are followed, because its share id forms
        // part of one of them.
        String shareId = sharedPlaylist("Tea Time", "song-old-well");
        // Each link must resolve to MainActivity and is then handed to it as a new intent.
        // waitScreen checks the fragment in the container and its texts.
        link(main, "https://songhub.example/home/album/album-loud-river");
        waitScreen(main, AlbumSongListFragment.class, "Loud River", "High Water");
        link(main, "https://tunebox.example/home/artist/artist-kamal");
        waitScreen(main, ArtistFragment.class, "Kamal Dilshad", "Village Songs");
        link(main, "patariapp://open/playlist/playlist-road-trip");
        waitScreen(main, DiscoverAlbumFragment.class, "Road Trip", "Stone Bridge");
        link(main, "https://songbox.example/home/userPlayDetail/" + shareId);
        waitScreen(main, PlayListDetailScreenFragment.class, "Tea Time", "The Old Well");
        link(main, "https://melodia.example/home/song/song-wheat-fields");
        // A song link opens no fragment to check, so success is the shared media player being
        // present and playing.
        assertTrue("the linked song plays", AppHost.waitFor(() -> PatariSingleton.getInstance().mediaPlayer != null
                && PatariSingleton.getInstance().mediaPlayer.isPlaying(), WAIT));
        waitText(main, "Wheat Fields");
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * As on Android, where an intent is copied to the system when an activity is started, so that
     * what the starter does to it afterwards (SplashActivity removes the push extra) doesn't reach
     * the started activity. Robolectric keeps the starter's own object.
     */
    @Implements(Instrumentation.class)
    public static class StartedIntentCopy extends ShadowInstrumentation {
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            // new Intent(intent) copies the action, data, extras and component. Changes the
            // starter later makes to its own object therefore do not reach the intent that is
            // recorded and started.
            return super.execStartActivity(who, thread, token, target, new Intent(intent), requestCode, options);
        }
    }

    /** Library → Settings → the "log in" name row opens LandingActivity over MainActivity. */
    private static Activity landingFromSettings(MainActivity main) throws Exception {
        // The settings icon exists only after the Library tab has loaded, so the test waits for it
        // before clicking.
        click(main, R.id.textViewLibrary);
        waitView(main, R.id.imageViewSettings);
        click(main, R.id.imageViewSettings);
        waitView(main, R.id.textViewUserName);
        Activity landing = next(main, R.id.textViewUserName);
        assertTrue(landing instanceof LandingActivity);
        return landing;
    }

    /**
     * After login or sign-up: the screen hands its result to LandingActivity, and MainActivity
     * (singleTask) gets the new intent, or starts again when it was finished.
     */
    private static MainActivity loggedIn(Activity from, Activity landing, MainActivity main, String name) throws Exception {
        // On timeout, the message lists the dialogs that are showing, which usually explains why
        // the screen did not finish.
        assertTrue("no MainActivity after " + from.getClass().getSimpleName() + ":\n" + dialogs(),
                AppHost.waitFor(from::isFinishing, WAIT));
        // getNextStartedActivity takes the intent off the queue, and it must target MainActivity
        // with updateHomePage set.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("updateHomePage", false));
        // receiveResult delivers the finished screen's result code to LandingActivity by hand, and
        // LandingActivity must finish on it.
        shadowOf(landing).receiveResult(new Intent(landing, from.getClass()), shadowOf(from).getResultCode(), null);
        assertTrue(landing.isFinishing());
        // In the phone flow, MainActivity was finished when login was asked for, so a new one is
        // started. Otherwise the intent is delivered to the running instance.
        if (main.isFinishing()) {
            main = AppHost.start(intent);
        } else {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
            AppHost.idle();
        }
        assertTrue(Prefs.getBoolean(main, "KEY_USER_LOGEDIN", false));
        // The slide menu must show the signed-in name, which proves the new intent updated the
        // screen.
        assertEquals("Logged in as " + name, ((TextView) main.findViewById(R.id.textViewSlideMenuUser)).getText().toString());
        waitText(main, "Top Songs");
        return main;
    }

    /** Settings → Log out → Yes: back to the splash, which fetches a new guest id and opens home. */
    private static MainActivity logOut(MainActivity main, String user) throws Exception {
        click(main, R.id.textViewLibrary);
        waitView(main, R.id.imageViewSettings);
        click(main, R.id.imageViewSettings);
        waitText(main, "Logged in as");
        click(main, R.id.layoutLogout);
        // The Yes button in the confirmation dialog performs the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewYes).performClick();
        assertTrue(main.isFinishing());
        Activity splash = next(main, 0);
        assertTrue(splash instanceof SplashActivity);
        // toMain walks from the splash through whatever it starts until MainActivity.
        main = toMain(splash);
        assertFalse(Prefs.getBoolean(main, "KEY_USER_LOGEDIN", false));
        String guest = pref("KEY_USER_ID");
        assertFalse(guest.isEmpty());
        assertNotEquals(user, guest);
        // Logging out must clear the stored user name to an empty string.
        assertEquals("", pref("KEY_USER_NAME"));
        return main;
    }

    /** Another user's playlist, made on their own device through the server's API; its share id. */
    private static String sharedPlaylist(String name, String song) throws Exception {
        // A second guest id comes from the server. The playlist name has spaces turned into '+'
        // for the form body, so "Tea Time" becomes "Tea+Time".
        String other = new JSONObject(AppHost.post("/user/generateGuestUserID", "")).getString("userID");
        return new JSONObject(AppHost.post("/user/addPlaylist", "userID=" + other + "&name=" + name.replace(" ", "+")
                + "&songs=" + song)).getString("shareId");
    }

    /** A tapped link: Android resolves it to MainActivity, which is running (singleTask). */
    private static void link(MainActivity main, String url) {
        // With the BROWSABLE category and the package set, resolution tests that the manifest's
        // link filter accepts this URL for MainActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(main.getPackageName());
        assertEquals(MainActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // The intent goes to the running activity through onNewIntent rather than starting a new
        // one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        AppHost.idle();
    }

    private static void waitScreen(MainActivity main, Class<? extends Fragment> type, String... texts) {
        // The screen counts as reached when the fragment in R.id.container is of the given type.
        assertTrue("screen " + type.getSimpleName(), AppHost.waitFor(() ->
                type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)), WAIT));
        waitText(main, texts);
    }

    /** Taps the view (0: none) and brings up the activity that the app starts next. */
    private static Activity next(Activity from, int id) throws Exception {
        // With id 0 nothing is clicked, and the method only waits for an activity the app has
        // already started.
        if (id != 0) {
            click(from, id);
        }
        assertTrue("nothing started from " + from.getClass().getSimpleName() + ":\n" + AppHost.screenText(from),
                AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, WAIT));
        // peek leaves the intent in the queue while polling, while getNext removes it, so the same
        // intent is not started twice.
        return AppHost.start(shadowOf(from).getNextStartedActivity());
    }

    private static MainActivity toMain(Activity current) throws Exception {
        // Each step waits up to WAIT, so a chain that stops before MainActivity fails inside next.
        while (!(current instanceof MainActivity)) {
            current = next(current, 0);
        }
        return (MainActivity) current;
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idling after the click runs the work the click posted before the next step looks at the
        // screen.
        AppHost.idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        AppHost.idle();
    }

    private static void waitView(Activity activity, int id) {
        assertTrue(AppHost.waitFor(() -> activity.findViewById(id) != null, WAIT));
    }

    private static void waitVisible(Activity activity, int id) {
        assertTrue(AppHost.screenText(activity) + dialogs(),
                AppHost.waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE, WAIT));
    }

    private static void waitText(Activity activity, String... texts) {
        // All the texts must be present in the same screen snapshot; a partial match keeps the
        // wait going.
        boolean shown = AppHost.waitFor(() -> {
            String screen = AppHost.screenText(activity);
            for (String text : texts) {
                if (!screen.contains(text)) {
                    return false;
                }
            }
            return true;
        }, WAIT);
        // On failure, the message shows the whole screen text next to the texts that were
        // expected.
        assertTrue("expected " + String.join(", ", texts) + " on screen:\n" + AppHost.screenText(activity), shown);
    }

    /** Waits for a showing dialog whose text contains the given text. */
    private static Dialog waitDialog(String text) {
        // A one-element array lets the lambda hand back the dialog it found.
        Dialog[] found = new Dialog[1];
        assertTrue("no dialog with " + text + ":\n" + dialogs(), AppHost.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // getShownDialogs also holds dialogs that have since been dismissed, so isShowing
                // keeps only the open ones.
                if (d.isShowing() && viewText(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, WAIT));
        return found[0];
    }

    private static String dialogs() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.append("[dialog] ").append(viewText(d.getWindow().getDecorView())).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Collects the text of a view and of every view below it, in depth-first order, with a space
     * after each one. EditTexts and Buttons are TextViews, so typed text and labels are included.
     */
    private static String viewText(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(viewText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static int indexOf(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matching uses contains, so the search text only has to appear somewhere in the
            // item's toString.
            if (adapter.getItem(i).toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static String pref(String key) {
        Context app = RuntimeEnvironment.getApplication();
        // The "" default makes a missing key read as empty, which the isEmpty checks above rely
        // on.
        return Prefs.getString(app, key, "");
    }
}
