/*
 * Tests OKHttpApi against a JDK HttpServer on a free local port, reached by pointing
 * Backend.PROPERTY at it so the public-looking URLs in the tests hit its /site/ok and /site/bad
 * contexts. Each test issues one request and Recorder.await pumps the main looper until a
 * ResponseApi callback is recorded. Assertions then read what Recorder captured on the callback
 * side and what the handler captured on the server side.
 */
package com.calroro.csongs.networkcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * OKHttpApi against a local server: how each outcome reaches ResponseApi, always with the exact URL
 * string the caller passed, which callers route on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class OKHttpApiTest {

    private HttpServer server;
    /**
     * Server-side counts and captures; the handler runs on the server's thread, hence the atomic
     * counter and volatile fields.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String lastContentType;
    private volatile String lastBody;
    private Activity activity;
    private Recorder recorder;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/site/ok", exchange -> reply(exchange, 200, "{\"userID\":\"u1\"}"));
        server.createContext("/site/bad", exchange -> reply(exchange, 400,
                "{\"error_type\":\"API_EXCEPTION\",\"error_body\":\"nope\"}"));
        server.start();
        // Set after start so the real bound port is known.
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // A real activity is needed for the connectivity service and for showing the progress
        // dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new Recorder();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so later tests fall back to the default backend.
        System.clearProperty(Backend.PROPERTY);
    }

    /**
     * Records the request's content type and body before replying; the length sent with the
     * headers must match the bytes written.
     */
    private void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws IOException {
        requests.incrementAndGet();
        lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody()) {
            lastBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void a2xxReplyGoesToOnResponseWithTheGivenUrlOnTheMainThread() {
        // This host is never contacted; the request reaches the local /site/ok context.
        String url = "https://api.music.example/site/ok";
        new OKHttpApi(activity, recorder).callGetRequest(url);

        recorder.await();
        assertEquals("onResponse", recorder.calls.get(0));
        assertEquals("{\"userID\":\"u1\"}", recorder.first);
        assertEquals(url, recorder.second);
        assertTrue(recorder.onMainThread);
    }

    @Test
    public void aNon2xxReplyGoesToOnFailedWithItsBodyAndTheGivenUrl() {
        // A 400 reply takes the failure path with the raw error body handed over unchanged.
        String url = "https://api.tunes.example/site/bad";
        new OKHttpApi(activity, recorder).callPostRequest(url, new JSONObject());

        recorder.await();
        assertEquals("onFailed", recorder.calls.get(0));
        assertEquals("{\"error_type\":\"API_EXCEPTION\",\"error_body\":\"nope\"}", recorder.first);
        assertEquals(url, recorder.second);
    }

    @Test
    public void aJsonObjectIsPostedAsJson() throws Exception {
        JSONObject body = new JSONObject().put("pageSlug", "podcasts");
        new OKHttpApi(activity, recorder).callPostRequest("https://api.music-app.example/site/ok", body);

        recorder.await();
        // Prefix match, since a charset may be appended to the type.
        assertTrue(lastContentType.startsWith("application/json"));
        assertEquals("podcasts", new JSONObject(lastBody).getString("pageSlug"));
    }

    @Test
    public void withoutNetworkNothingIsSentAndOnNetworkNotAvailableIsCalled() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        new OKHttpApi(activity, recorder).callGetRequest("https://api.music.example/site/ok");

        recorder.await();
        assertEquals(1, recorder.calls.size());
        assertEquals("onNetworkNotAvailable", recorder.calls.get(0));
        // The server was never hit, so the check happens before any request is sent.
        assertEquals(0, requests.get());
    }

    @Test
    public void anUnreachableServerGoesToOnCrash() throws IOException {
        int closedPort;
        // The port is bound and released at once, so nothing listens there and the connection
        // fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:" + closedPort);
        String url = "https://api.music.example/site/ok";
        new OKHttpApi(activity, recorder).callGetRequest(url);

        recorder.await();
        assertEquals("onCrash", recorder.calls.get(0));
        // onCrash puts the URL in the recorder's first slot.
        assertEquals(url, recorder.first);
    }

    @Test
    public void itsOwnProgressDialogIsGoneBeforeTheAnswerArrives() {
        OKHttpApi api = new OKHttpApi(activity, recorder);
        api.showProgressDialogWithTitle("Please wait...", activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Given to the recorder so it notes whether the dialog was still showing when the callback
        // ran.
        recorder.dialog = dialog;

        api.callGetRequest("https://api.music.example/site/ok");

        recorder.await();
        assertFalse(recorder.dialogShowingAtAnswer);
        assertFalse(dialog.isShowing());
    }

    /**
     * Keeps the last callback's arguments; what first and second hold depends on which callback
     * ran.
     */
    private static class Recorder implements ResponseApi {
        final List<String> calls = new ArrayList<>();
        String first;
        String second;
        boolean onMainThread;
        Dialog dialog;
        boolean dialogShowingAtAnswer;

        private void record(String call, String a, String b) {
            calls.add(call);
            first = a;
            second = b;
            // Whether the callback ran on the main thread, checked by the success test.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            dialogShowingAtAnswer = dialog != null && dialog.isShowing();
        }

        @Override
        public void onResponse(String response, String url) {
            record("onResponse", response, url);
        }

        @Override
        public void onFailed(String errorBody, String url) {
            record("onFailed", errorBody, url);
        }

        @Override
        public void onNetworkNotAvailable() {
            record("onNetworkNotAvailable", null, null);
        }

        @Override
        public void onCrash(String url) {
            record("onCrash", url, null);
        }

        /**
         * Runs the main looper until an answer has been delivered (at most 10 s).
         */
        void await() {
            // Idles the main looper and sleeps 10 ms between tries; an interrupt restores the flag
            // and returns before the final check.
            long end = System.currentTimeMillis() + 10000;
            while (calls.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (calls.isEmpty()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            assertFalse("no answer arrived", calls.isEmpty());
        }
    }
}
