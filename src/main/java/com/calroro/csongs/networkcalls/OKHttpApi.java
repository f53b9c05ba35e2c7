package com.calroro.csongs.networkcalls;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.calroro.csongs.dialogs.AppDialog;
import com.calroro.csongs.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * One asynchronous request per call, answered through ResponseApi on the activity's UI thread.
 * Every answer carries the exact URL string the caller passed, which callers route on: a 2xx reply
 * goes to onResponse(body, url), any other status to onFailed(body, url), a request that could not
 * be made or read to onCrash(url). With no network, onNetworkNotAvailable() is called and nothing
 * is sent. A progress dialog shown by this class is dismissed before the answer is delivered.
 */
public class OKHttpApi {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private final Activity activity;
    private final ResponseApi responseApi;
    /**
     * Off by default: most callers show their own progress display.
     */
    private boolean showProgress = false;
    private Dialog progressDialog;

    public OKHttpApi(Activity activity, ResponseApi responseApi) {
        this.activity = activity;
        this.responseApi = responseApi;
    }

    /**
     * Whether a spinner dialog is shown while the request runs.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Shows a progress dialog with this text at once; it is dismissed when the answer arrives.
     */
    public void showProgressDialogWithTitle(String title, Context context) {
        dismissProgressDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(title);
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
    }

    public void callGetRequest(String url) {
        send(url, new Request.Builder().get());
    }

    /**
     * Posts the body as given, e.g. a form.
     */
    public void callPostRequest(String url, RequestBody body) {
        send(url, new Request.Builder().post(body));
    }

    /**
     * Posts the object's text as application/json.
     */
    public void callPostRequest(String url, JSONObject body) {
        send(url, new Request.Builder().post(RequestBody.create(JSON, body.toString())));
    }

    private void send(final String url, Request.Builder builder) {
        if (!Utils.isOnline(activity)) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    responseApi.onNetworkNotAvailable();
                }
            });
            return;
        }
        Request request;
        try {
            request = builder.url(Backend.url(url)).build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            deliverCrash(url);
            return;
        }
        if (showProgress && progressDialog == null) {
            progressDialog = AppDialog.getProgressDialog(activity);
            progressDialog.show();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                deliverCrash(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                final boolean success = response.isSuccessful();
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    deliverCrash(url);
                    return;
                } finally {
                    response.close();
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            responseApi.onResponse(body, url);
                        } else {
                            responseApi.onFailed(body, url);
                        }
                    }
                });
            }
        });
    }

    private void deliverCrash(final String url) {
        deliver(new Runnable() {
            @Override
            public void run() {
                responseApi.onCrash(url);
            }
        });
    }

    /**
     * Runs the answer on the UI thread, after the progress dialog is gone.
     */
    private void deliver(final Runnable answer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                answer.run();
            }
        });
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }
}
