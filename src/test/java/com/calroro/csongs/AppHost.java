package com.calroro.csongs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.calroro.csongs.activities.MainActivity;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.stubserver.BackendServer;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android and a user's device would do it: the stand-in backend behind the one
 * setting, a MediaPlayer that accepts any data source, storage permission granted, and the activities
 * that the app starts brought up one after another from the manifest's launcher, and a signed package.
 */
public final class AppHost {
    public static BackendServer server;
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private AppHost() {
    }

    public static void startBackend() throws Exception {
        services.clear();
        if (server == null) {
            server = new BackendServer();
            server.start();
        }
        System.setProperty(Backend.PROPERTY, server.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // An installed package is signed; Robolectric's has no certificate of its own.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x00})};
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the launcher activity and follows the activities that it starts until MainActivity is up. */
    public static MainActivity launchToMain() throws Exception {
        startBackend();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = start(intent);
        for (int i = 0; i < 10 && !(current instanceof MainActivity); i++) {
            final Activity from = current;
            Intent next = waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 20000)
                    ? shadowOf(from).getNextStartedActivity() : null;
            if (next == null) {
                throw new AssertionError("the app stopped at " + from.getClass().getSimpleName() + ":\n" + screenText(from));
            }
            current = start(next);
        }
        return (MainActivity) current;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Waits as waitFor does, 20 s at most, and fails with the text of every window on screen if it never holds. */
    public static void await(String what, BooleanSupplier condition) {
        if (!waitFor(condition, 20000)) {
            StringBuilder out = new StringBuilder("waited for " + what + "; on screen:\n");
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            for (String name : windows.getViewRootNames()) {
                appendText(windows.getRootView(name), 0, out);
            }
            throw new AssertionError(out);
        }
    }

    public static void await(BooleanSupplier condition) {
        await("the condition", condition);
    }

    /** A request that a test makes to the stand-in backend itself, form-encoded: the reply's body. */
    public static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Images are loaded with Picasso from hosts outside; here every load fails at once, without a network call. */
    public static void noImageDownloads() {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("no image downloads in tests");
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
    }

    /** Runs the main looper, giving background work (network replies) time, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Runs what is due on the main looper, moving its clock on by 50 ms, as time passes on a device, and
     * brings up (or ends) the services that the app started or stopped meanwhile, as Android would.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    services.put(type, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(classOf(intent));
            if (service != null) {
                service.destroy();
            }
        }
        services.values().removeIf(service -> {
            boolean stopped = shadowOf(service.get()).isStoppedBySelf();
            if (stopped) {
                service.destroy();
            }
            return stopped;
        });
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown TextView under the root whose text is exactly the given text, or null. */
    public static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text on screen, as an indented tree of the visible views that show text. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        appendText(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    public static void appendText(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ".repeat(depth)).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendText(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
