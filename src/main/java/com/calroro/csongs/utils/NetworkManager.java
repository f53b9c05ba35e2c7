package com.calroro.csongs.utils;

import com.calroro.csongs.networkcalls.Backend;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class NetworkManager {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts params form-encoded to url and returns the reply's body, whatever its status. Throws
     * when the server cannot be reached.
     */
    public static String getHTTPPostRequestResponse(String url, List<NameValuePair> params) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        for (NameValuePair param : params) {
            builder.add(param.getName(), param.getValue());
        }
        Request request = new Request.Builder()
                .url(Backend.url(url))
                .post(builder.build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            return body == null ? null : body.string();
        }
    }
}
