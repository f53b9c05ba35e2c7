/*
 * Robolectric tests that drive MainActivity as a signed-in user through downloads, settings,
 * premium payment, the event page and the genre popup. Each test first calls logIn, which creates
 * an account on the test server, marks it paid if asked, walks the login screens and hands the
 * resulting intent back to the running MainActivity. The helpers tap, type and flip act on views
 * the way a user would and idle the main looper after each action. Asynchronous server answers are
 * polled with AppHost.waitFor. The AndroidDownloads shadow and completeDownloads together play the
 * system's part of a download, and the fields main and userId, set by logIn, are read by nearly
 * every helper.
 */
package com.calroro.csongs.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calroro.csongs.AppHost;
import com.calroro.csongs.R;
import com.calroro.csongs.activities.LandingActivity;
import com.calroro.csongs.activities.LoginActivity;
import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.app.PatariSingleton;
import com.calroro.csongs.db.DownloadedSongsTableDataManager;
import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.offlinemedia.SongDecryption;
import com.calroro.csongs.utils.Prefs;
import com.calroro.csongs.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * From the launcher, as a signed-in user runs them: downloads, settings,
 * premium and payment, the event page and the genre popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountPremiumJobsTest.AndroidDownloads.class)
public class AccountPremiumJobsTest {
    /**
     * Upper bound passed to most AppHost.waitFor polls, in the same unit as the longer bounds some
     * polls pass instead.
     */
    private static final long WAIT = 20000;
    /**
     * Activity under test; logIn and the relaunch in the genre test replace it, and v, text and
     * flip always read the current one.
     */
    private MainActivity main;
    /**
     * Server-side _id of the account made by the latest logIn, compared later with the stored user
     * id and with request bodies.
     */
    private String userId;

    // ---------------------------------------------------------------------------------------------
    // Download for offline, play it offline, remove it

    @Test
    public void downloadPlayOfflineAndRemove() throws Exception {
        // A paid account, so that the download control is available for the song.
        logIn(true);
        // Lower bound for the download start time that the saved row must report later.
        long before = System.currentTimeMillis();
        tap(main.findViewById(R.id.textViewBrowse));
        // The browse page fills from the server, so the album tile is awaited before it is tapped.
        assertTrue(AppHost.waitFor(() -> find(v(R.id.container), "First Light") != null, WAIT));
        tapText(v(R.id.container), "First Light");
        assertTrue(AppHost.waitFor(() -> find(v(R.id.container), "Morning Rain") != null, WAIT));
        // row climbs from the song title to its list row, so the download control of this song is
        // tapped and not another row's.
        tap(row(v(R.id.container), "Morning Rain").findViewById(R.id.layoutDownload));

        // The manifest comes first, then the request to DownloadManager; the host completes it.
        String id = "song-morning-rain";
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is expected, because the single tap enqueues one download.
        assertTrue(AppHost.waitFor(() -> shadowOf(downloads).getRequestCount() == 1, WAIT));
        // The manifest for the song must already be on disk when the request is seen.
        assertTrue(Utils.file(main, "purchases/manifest", id).length() > 0);
        // No real download runs under Robolectric; completeDownloads writes the file and sends the
        // completion broadcast.
        completeDownloads(downloads);
        // isSongSaved is given a Song that carries only the id, which is all songOf sets.
        assertTrue(AppHost.waitFor(() -> Utils.isSongSaved(main, songOf(id)), WAIT));
        // Once the song is saved, the copy under purchases for this id no longer exists.
        assertFalse(Utils.file(main, "purchases", id).exists());
        // The row reads back the path and the start time as they were written.
        DownloadedSong row = DownloadedSongsTableDataManager.getInstance().findSong(id);
        assertEquals("Downloaded", row.getDownloadingStatus());
        assertEquals(id, row.getDownloadedUrl());
        // The start time must fall between the moment before the tap and now, so it was written
        // during this run.
        assertTrue(row.getDownloadStart() >= before && row.getDownloadStart() <= System.currentTimeMillis());

        // The saved songs list shows it, and a tap plays the decrypted local copy.
        tap(main.findViewById(R.id.textViewLibrary));
        // The downloads entry of the library opens the saved songs list that is checked below.
        tap(v(R.id.layoutDownloads));
        ListView saved = v(R.id.lv_downloadedSongs);
        assertTrue(AppHost.waitFor(() -> find(saved, "Morning Rain") != null, WAIT));
        tap(row(saved, "Morning Rain").findViewById(R.id.layoutMain));
        // The decrypted copy is expected under this fixed name in the app's external purchases
        // directory.
        File decrypted = new File(main.getExternalFilesDir("purchases"), "Morwen");
        // Both conditions must hold together: decryption reports 100 percent, and the shared
        // player is playing from exactly that file.
        assertTrue(AppHost.waitFor(() -> SongDecryption.percentage == 100 && playing(decrypted), WAIT));
        // The decrypted bytes must equal what the server serves for the song's video path, so
        // encryption and decryption round-trip exactly.
        assertArrayEquals(get("/video/" + id + ".mp4"), Files.readAllBytes(decrypted.toPath()));

        // Remove the download: it is no longer saved, nor listed.
        tap(row(saved, "Morning Rain").findViewById(R.id.layoutDownload));
        // On a row that is already saved, the download control asks for removal instead of
        // downloading again.
        assertEquals(main.getString(R.string.track_remove), dialogText(R.id.textViewMessage));
        tapDialog(R.id.textViewYes);
        // These checks run right after the Yes tap, whose idle lets the removal finish; only the
        // list refresh is polled.
        assertFalse(Utils.isSongSaved(main, songOf(id)));
        assertFalse(Utils.file(main, "songs", id).exists());
        assertEquals(null, DownloadedSongsTableDataManager.getInstance().findSong(id));
        assertTrue(AppHost.waitFor(() -> find(saved, "Morning Rain") == null, WAIT));
    }

    /**
     * The host's DownloadManager: Robolectric's, whose query answers with a cursor whose columns
     * read as Android's do (getInt of a size gives the size; -1 while it is not known).
     */
    @Implements(DownloadManager.class)
    public static class AndroidDownloads extends ShadowDownloadManager {
        /**
         * Builds a new cursor on each query, with one row per queried id that has a request; ids
         * without a request get no row. For example, a request that was just enqueued reads
         * STATUS_PENDING, size -1 and 0 bytes until completeDownloads sets its sizes and status.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TITLE});
            // Only the ids the app put into its Query are reported.
            for (long id : shadowOf(query).getIds()) {
                DownloadManager.Request request = getRequest(id);
                if (request != null) {
                    ShadowRequest r = shadowOf(request);
                    // MatrixCursor rows are positional, so the values must follow the column order
                    // declared above; a status of 0, meaning never set, is reported as pending.
                    cursor.addRow(new Object[]{id, r.getStatus() == 0 ? DownloadManager.STATUS_PENDING : r.getStatus(),
                            r.getTotalSize() > 0 ? r.getTotalSize() : -1, r.getBytesSoFar(), r.getUri(), r.getTitle()});
                }
            }
            return cursor;
        }
    }

    private static Song songOf(String id) {
        // isSongSaved and the removal checks need only the id, so the other fields stay unset.
        Song song = new Song();
        song.setSongID(id);
        return song;
    }

    /**
     * True only while the shared player plays and its data source matches the file's path,
     * compared through DataSource so both sides are in the shadow's form.
     */
    private static boolean playing(File file) {
        MediaPlayer player = PatariSingleton.getInstance().mediaPlayer;
        return player != null && player.isPlaying()
                && DataSource.toDataSource(file.getPath()).equals(shadowOf(player).getDataSource());
    }

    /**
     * The host's part of a download, as Android's DownloadManager does it: fetches what each open
     * request asks for, writes it where the request says, marks it complete and tells the app.
     */
    private static void completeDownloads(DownloadManager downloads) throws Exception {
        // Only request ids below 50 are visited. Missing ids are skipped, and requests already
        // marked successful are not fetched or broadcast a second time.
        for (long id = 0; id < 50; id++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            // get fetches the request's URI as given if it is absolute, or relative to the server
            // otherwise.
            byte[] body = get(shadow.getUri().toString());
            File to = new File(shadow.getDestination().getPath());
            // The destination directory may not exist yet, and the write would fail without it.
            to.getParentFile().mkdirs();
            Files.write(to.toPath(), body);
            // The sizes are set before the status, so any query made after completion reports the
            // full total and bytes downloaded.
            shadow.setTotalSize(body.length);
            shadow.setBytesSoFar(body.length);
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The broadcast carries the request id, which is how the app's receiver matches it to
            // its own download.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // Lets the receivers and the work they post run before the test checks the result.
        AppHost.idle();
    }

    // ---------------------------------------------------------------------------------------------
    // Settings

    @Test
    public void settingsOfAPaidUser() throws Exception {
        // A paid account, so the premium status shows an expiry date and renewal reads On.
        logIn(true);
        openSettings();
        TextView status = v(R.id.textViewPremiumStatus);
        // The premium status arrives from the server; the poll waits until it reads as a date such
        // as 2030-01-31.
        assertTrue(AppHost.waitFor(() -> status.getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"), WAIT));
        assertEquals("On", text(R.id.textViewPremiumRenewalStatus));

        // Recommendations (on at first) off, and on again with its prompt.
        assertTrue(flip(R.id.switch_recommendations, "RECOMMENDATIONS", false));
        assertTrue(flip(R.id.switch_recommendations, "RECOMMENDATIONS", true));
        assertEquals(main.getString(R.string.recomandation_propmt), dialogText(R.id.textViewTitle));

        // Offline mode on: the prompt shows once, and not again after its OK; then off.
        assertTrue(flip(R.id.switch_button, "OFFLINE_MODE", true));
        // Turning offline mode on also writes RECOMMENDATIONS false; the default of true makes the
        // check fail if the key was never written.
        assertFalse(Prefs.getBoolean(main, "RECOMMENDATIONS", true));
        assertEquals(main.getString(R.string.offline_prompt_new), dialogText(R.id.textViewTitle));
        tapDialog(R.id.textViewOk);
        assertTrue(flip(R.id.switch_button, "OFFLINE_MODE", false));
        // The count of dialogs shown so far; the same count after turning offline mode on again
        // proves that no second prompt appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(flip(R.id.switch_button, "OFFLINE_MODE", true));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(flip(R.id.switch_button, "OFFLINE_MODE", false));

        // Feedback, privacy and terms.
        tap(v(R.id.feedbackLinearLayout));
        // The feedback tap is detected through the feedback library's log tag, by a message
        // beginning with "show".
        assertTrue(ShadowLog.getLogsForTag("Instabug").stream().anyMatch(l -> l.msg.startsWith("show")));
        tap(v(R.id.layoutPolicy));
        // getNextStartedActivity consumes the intent, so the next check sees only the one started
        // by the terms tap.
        assertEquals("http://musicapp.example/privacy", shadowOf(main).getNextStartedActivity().getDataString());
        tap(v(R.id.layoutTerms));
        assertEquals("http://musicapp.example/terms", shadowOf(main).getNextStartedActivity().getDataString());

        // Unsubscribe: renewal goes off.
        tap(v(R.id.layoutUnSubscribe));
        tapDialog(R.id.textViewYes);
        // Renewal turns off only after the server answers, so it is polled; the unsubscribe row is
        // then hidden.
        assertTrue(AppHost.waitFor(() -> "Off".equals(text(R.id.textViewPremiumRenewalStatus)), WAIT));
        assertEquals(View.GONE, v(R.id.layoutUnSubscribe).getVisibility());

        // De-authorise this device; a second try is refused on the device.
        tap(v(R.id.layoutDeAuthorized));
        tapDialog(R.id.textViewYes);
        // The default of true means the check passes only once the key has been written false.
        assertTrue(AppHost.waitFor(() -> !Prefs.getBoolean(main, "KEY_DEVICE_AUTHORISED", true), WAIT));
        assertEquals(main.getString(R.string.deauthorised_error_message), dialogText(R.id.textViewMessage));
        tap(v(R.id.layoutDeAuthorized));
        // The second attempt is refused without a server call, so its message is read immediately.
        assertEquals("This device is already deauthorized.", dialogText(R.id.textViewMessage));
    }

    // ---------------------------------------------------------------------------------------------
    // Premium screen and payment

    @Test
    public void premiumPaymentIsRefusedByTheBillingStandIn() throws Exception {
        // A free account, so the premium screen offers the packages for sale.
        logIn(false);
        tap(main.findViewById(R.id.textViewHome));
        tap(v(R.id.layoutPremium));
        assertTrue(AppHost.waitFor(() -> find(v(R.id.recyclerViewPackages), "Monthly") != null, WAIT));
        assertNotNull(find(v(R.id.recyclerViewPackages), "Daily"));
        tapText(v(R.id.recyclerViewPackages), "Monthly");
        // Tapping a package shows its price; Monthly is expected at 99.
        assertEquals("99", text(R.id.textViewPackagePrice));

        // Subscribe: the payment methods, a mobile operator's balance chosen, the number, the OTP.
        View payment = openPayment();
        assertNotNull(find(payment, "Card"));
        tapText(payment, "Mobile Balance");
        // With an empty phone number the OTP tap only sets an error on the field, and no dialog
        // opens.
        tap(payment.findViewById(R.id.buttonOTP));
        assertEquals(main.getString(R.string.phone_validator), ((EditText) payment.findViewById(R.id.editTextPhone)).getError());
        type(payment.findViewById(R.id.editTextPhone), "3001234567");
        tap(payment.findViewById(R.id.buttonOTP));
        // A valid number makes the app request an OTP, and the OTP entry comes up as its own
        // dialog.
        assertTrue(AppHost.waitFor(() -> dialogWith(R.id.buttonSubmitOtp) != null, WAIT));
        Dialog otp = dialogWith(R.id.buttonSubmitOtp);
        type(otp.findViewById(R.id.editTextOtp), "1234");
        tap(otp.findViewById(R.id.buttonSubmitOtp));
        // The server refuses the payment, and the subscription flag is not set; the default of
        // true passes only if it was written false.
        assertTrue(AppHost.waitFor(() -> "The payment could not be completed.".equals(dialogText(R.id.textViewMessage)), WAIT));
        assertFalse(Prefs.getBoolean(main, "KEY_SUBSCRIPTION_ACTIVE", true));

        // A promo code: its entry opens from the payment screen, and the check refuses the code.
        tapDialog(R.id.textViewOkay);
        tap(openPayment().findViewById(R.id.textViewPromoCode));
        // The promo entry replaces the payment dialog with a screen whose carrier spinner lists
        // three entries.
        assertTrue(AppHost.waitFor(() -> v(R.id.spinnerCarrier) != null && ((Spinner) v(R.id.spinnerCarrier)).getCount() == 3, WAIT));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("PaymentFragment"));
        ((Spinner) v(R.id.spinnerCarrier)).setSelection(2);
        // Idling delivers the spinner's selection callback before the fields are filled.
        AppHost.idle();
        type(v(R.id.editTextPhone), "3001234567");
        type(v(R.id.editTextPromoCode), "WELCOME1");
        tap(v(R.id.buttonOTP));
        // The refusal message names the code that was sent.
        assertTrue(AppHost.waitFor(() -> "The promo code WELCOME1 is not valid.".equals(dialogText(R.id.textViewMessage)), WAIT));
    }

    /**
     * Taps Subscribe, asserts that the payment dialog was added under the PaymentFragment tag,
     * waits until its payment methods have loaded and returns its root view.
     */
    private View openPayment() {
        tap(v(R.id.buttonSubscribe));
        DialogFragment payment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PaymentFragment");
        assertNotNull(payment);
        assertTrue(AppHost.waitFor(() -> find(payment.getView(), "Mobile Balance") != null, WAIT));
        return payment.getView();
    }

    // ---------------------------------------------------------------------------------------------
    // The event page

    @Test
    public void eventPageCountsDownAndItsPromoSignUpIsRefused() throws Exception {
        // A free account, so the event announcement is offered after login.
        logIn(false);
        // A free user in a non-paying country gets the event's announcement; its button opens the page.
        assertTrue(AppHost.waitFor(() -> dialogWith(R.id.textViewPopupDone) != null, WAIT));
        assertEquals("See the event", dialogText(R.id.textViewPopupDone));
        tapDialog(R.id.textViewPopupDone);
        // The event page loads from the server; its title is polled until it matches.
        assertTrue(AppHost.waitFor(() -> v(R.id.textViewEventTitle) != null && "Summer Concert".equals(text(R.id.textViewEventTitle)), WAIT));
        RecyclerView lineup = v(R.id.recyclerViewArtists);
        for (String artist : new String[]{"Noor Saba", "River Band", "Kamal Dilshad"}) {
            assertNotNull(artist, find(lineup, artist));
        }
        // The partner list must have exactly two entries.
        assertEquals(2, ((RecyclerView) v(R.id.recyclerViewPartners)).getAdapter().getItemCount());

        // The countdown moves.
        assertTrue(AppHost.waitFor(() -> !countdown().equals("00000000"), WAIT));
        String first = countdown();
        assertTrue(AppHost.waitFor(() -> !countdown().equals(first), 70000));

        // Promo sign-up: a missing code is refused on the device; a typed code goes to the billing
        // stand-in, which knows no promo code, and the screen says so.
        tap(v(R.id.buttonOTP));
        // The empty promo code is refused on the device with an error on the field, before any
        // carrier or number is given.
        assertEquals(main.getString(R.string.promo_code_character), ((EditText) v(R.id.editTextPromoCode)).getError());
        type(v(R.id.editTextPromoCode), "SUMMER31");
        ((Spinner) v(R.id.spinnerCarrier)).setSelection(1);
        AppHost.idle();
        type(v(R.id.editTextPhone), "3001234567");
        tap(v(R.id.buttonOTP));
        assertTrue(AppHost.waitFor(() -> "The promo code SUMMER31 is not valid.".equals(dialogText(R.id.textViewMessage)), WAIT));
        // The refusal leaves the subscription flag unset and the progress bar no longer visible.
        assertFalse(Prefs.getBoolean(main, "KEY_SUBSCRIPTION_ACTIVE", true));
        assertNotEquals(View.VISIBLE, v(R.id.progressBarEvent).getVisibility());
    }

    /**
     * Concatenates the four countdown fields, so "02", "05", "13" and "40" give "02051340"; any
     * change in any field changes the result.
     */
    private String countdown() {
        return text(R.id.textViewRemainingDays) + text(R.id.textViewRemainingHours)
                + text(R.id.textViewRemainingMinutes) + text(R.id.textViewRemainingSeconds);
    }

    // ---------------------------------------------------------------------------------------------
    // Genre preference popup

    @Test
    public void genresPickedAfterLoginGoWithTheNextHomeRequest() throws Exception {
        logIn(false);
        // The latest home request made before any genre was chosen must report hasSetPreference
        // false.
        assertFalse(AppHost.server.lastRequest("/site/getAllHomeSections").get("hasSetPreference").getAsBoolean());
        GridView grid = main.findViewById(R.id.gridViewPopup);
        // The popup is ready once it is visible and the grid shows its four genre cells.
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.layoutPreferencePopup).getVisibility() == View.VISIBLE
                && grid.getChildCount() == 4, WAIT));
        for (String genre : new String[]{"Pop", "Rock"}) {
            View item = find(grid, genre);
            // Climbs from the genre's text to the grid's direct child, because getPositionForView
            // and performItemClick work on grid cells.
            while (item.getParent() != grid) {
                item = (View) item.getParent();
            }
            int position = grid.getPositionForView(item);
            // performItemClick goes through the grid's item click listener, as a tap on the cell
            // does.
            grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
            AppHost.idle();
        }
        tap(main.findViewById(R.id.textViewPreferenceDone));
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.layoutPreferencePopup).getVisibility() == View.GONE, WAIT));
        // The chosen genre ids are sent joined by commas, in the order in which they were picked.
        assertEquals("genre-pop,genre-rock", AppHost.server.lastRequest("/user/setUserPreference").get("preference").getAsString());

        // The next start: no popup, and the home request says that the preference is set.
        JsonObject earlier = AppHost.server.lastRequest("/site/getAllHomeSections");
        // A fresh launch replaces main, and the home request it sends must carry the logged-in
        // user.
        main = AppHost.launchToMain();
        assertTrue(AppHost.waitFor(() -> AppHost.server.lastRequest("/site/getAllHomeSections") != earlier, WAIT));
        JsonObject home = AppHost.server.lastRequest("/site/getAllHomeSections");
        assertEquals(userId, home.get("userID").getAsString());
        assertTrue(home.get("hasSetPreference").getAsBoolean());
        assertEquals(View.GONE, main.findViewById(R.id.layoutPreferencePopup).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------
    // Shared: an account on the server, logged in through the app

    /**
     * Launches as a guest, makes an account on the server (paid if asked, through the test-only
     * setPaid) and logs in with it: Library, Settings, Log in, email and password.
     */
    private void logIn(boolean paid) throws Exception {
        // Starts as a guest; the account is created only on the server, and the app learns about
        // it only through the login screens below.
        main = AppHost.launchToMain();
        // nanoTime makes each email and password unique, so repeated calls never meet an existing
        // account.
        String email = "user" + System.nanoTime() + "@mail.example";
        String password = "secret-" + System.nanoTime();
        // The password is stored hashed with the app's own MD5 helper, while the login form below
        // is given the plain text; the _id in the response becomes userId.
        userId = JsonParser.parseString(AppHost.post("/user/signupUser", "username=Asha&email=" + email + "&password="
                + Utils.getMD5FromString(password))).getAsJsonObject().get("_id").getAsString();
        if (paid) {
            AppHost.server.setPaid(userId);
        }
        openSettings();
        tap(v(R.id.textViewUserName));
        // AppHost.start launches the activity from the captured intent, so the test can act on the
        // landing screen.
        LandingActivity landing = AppHost.start(shadowOf(main).getNextStartedActivity());
        tap(landing.findViewById(R.id.buttonLandingLogin));
        LoginActivity login = AppHost.start(shadowOf(landing).getNextStartedActivity());
        type(login.findViewById(R.id.emailEditText), email);
        type(login.findViewById(R.id.passwordEditText), password);
        tap(login.findViewById(R.id.loginButton));
        // peek leaves the intent in place, so the next line can still take it.
        assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, WAIT));
        // MainActivity is singleTask: the running one receives the intent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // onNewIntent is protected, so it is called by reflection with the login's intent, as the
        // system would for the running activity.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, intent));
        AppHost.idle();
        assertEquals(userId, Prefs.getString(main, "KEY_USER_ID", ""));
        if (paid) {
            // For a paid account, the subscription flag arrives after login and is polled.
            assertTrue(AppHost.waitFor(() -> Prefs.getBoolean(main, "KEY_SUBSCRIPTION_ACTIVE", false), WAIT));
        }
    }

    /**
     * Settings is reached through the Library tab's settings icon; logIn uses the same path to
     * find the user name entry.
     */
    private void openSettings() {
        tap(v(R.id.textViewLibrary));
        tap(v(R.id.imageViewSettings));
    }

    private static byte[] get(String pathOrUrl) throws Exception {
        // A value such as "/video/x.mp4" is appended to the server's base URL; anything beginning
        // with "http" is used as it is. The whole body is returned.
        String url = pathOrUrl.startsWith("http") ? pathOrUrl : AppHost.server.baseUrl() + pathOrUrl;
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Views

    private static void tap(View view) {
        // A null view fails here rather than inside performClick; the idle lets the work posted by
        // the click run before the caller asserts.
        assertNotNull(view);
        view.performClick();
        AppHost.idle();
    }

    /** A view of the screen on top: the fragment in the container first, as screens fade in over the last. */
    private <T extends View> T v(int id) {
        // Looks in the top fragment of the container first, then anywhere in the activity, as with
        // the tab bar or overlays; null if neither has the id.
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.container);
        T view = top == null || top.getView() == null ? null : top.getView().findViewById(id);
        return view != null ? view : main.findViewById(id);
    }

    /** A tap on a switch, as a finger does it; true once the switch's setting holds the value. */
    private boolean flip(int id, String key, boolean value) {
        View view = v(id);
        // Both events share the down time t, the up comes 50 later, and both land at the view's
        // centre, so the switch treats them as one tap inside its bounds.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The default of the opposite value means a missing key counts as not yet switched.
        return AppHost.waitFor(() -> Prefs.getBoolean(main, key, !value) == value, WAIT);
    }

    /**
     * Typing: the field takes the focus, as a finger's tap gives it, then the text. The host's part:
     * Robolectric's activity reports as its current focus only what it is told.
     */
    private static void type(View field, String text) {
        assertTrue(field.requestFocus());
        Context context = field.getContext();
        // Unwraps ContextWrapper layers until the Activity that hosts the field, whose shadow must
        // be told about the focus.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        shadowOf((Activity) context).setCurrentFocus(field);
        ((EditText) field).setText(text);
        AppHost.idle();
    }

    /** The list row that shows this text. */
    private static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs until the parent is the list, so the row itself is returned; the text must lie
        // inside a RecyclerView or ListView.
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs to the nearest ancestor that has a click listener or is Checkable, since the text
        // itself is often not clickable.
        while (!view.hasOnClickListeners() && !(view instanceof Checkable)) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** The newest dialog on screen that has this view, or null. */
    private static Dialog dialogWith(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dialogs that have been dismissed, so a closed dialog
        // with the same view is never returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static void tapDialog(int id) {
        Dialog dialog = dialogWith(id);
        assertNotNull(dialog);
        tap(dialog.findViewById(id));
    }

    private static String dialogText(int id) {
        Dialog dialog = dialogWith(id);
        // Returns an empty string when no such dialog is showing, so the waitFor comparisons stay
        // false instead of throwing.
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static View find(View view, String text) {
        return AppHost.findText(view, text);
    }
}
