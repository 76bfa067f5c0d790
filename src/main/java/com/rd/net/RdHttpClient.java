/*
 * Sends form, JSON and multipart POST requests through one shared OkHttp client, which init must
 * create first because every request path calls client.newCall. The async calls go through
 * enqueue. Its callback runs off the calling thread and passes only a successful, non-null body to
 * the handler, so on a network failure the handler hears nothing and the failure is only logged.
 * The blocking calls go through execute, which returns the body or null. Both paths use
 * successBody, which reads the body once and decides by the HTTP status.
 */
package com.rd.net;

import android.util.Log;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.NameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the live-stream API, on OkHttp. The async calls hand the body of a successful
 * reply to the handler (on its looper); the blocking calls return it, or null when the call fails.
 */
public class RdHttpClient {
    private static final String TAG = "RdHttpClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Null until init runs, and every request method dereferences it without a check, so init must
     * come first.
     */
    private static OkHttpClient client;

    /**
     * Makes the client. The calling code shows no way of signing requests with the credentials, so
     * none is sent.
     */
    public static void init(String appKey, String appSecret) {
        // A second init keeps the existing client, and the two arguments are not stored anywhere.
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public static void asyncPost(String url, AsyncHttpResponseHandler handler) {
        // An empty map still sends a POST, with a form body that has no fields.
        asyncPost(url, handler, new HashMap<String, String>());
    }

    public static void asyncPost(String url, AsyncHttpResponseHandler handler, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        // Fields are added in the map's iteration order, and a HashMap gives no fixed order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), handler);
    }

    public static void asyncPostJson(String url, AsyncHttpResponseHandler handler, NameValuePair... params) {
        enqueue(jsonRequest(url, params), handler);
    }

    public static String PostJson(String url, NameValuePair... params) {
        return execute(jsonRequest(url, params));
    }

    /**
     * Multipart upload: each of files names a form field and a local file path, params are plain
     * fields.
     */
    public static String postFile(Object tag, String url, List<NameValuePair> files, NameValuePair... params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (NameValuePair file : files) {
            // Each value is taken as a local file path, and the part's filename is the path's last
            // segment: the value /sdcard/a/b.jpg is sent as b.jpg under the pair's name.
            File f = new File(file.getValue());
            body.addFormDataPart(file.getName(), f.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), f));
        }
        for (NameValuePair param : params) {
            body.addFormDataPart(param.getName(), param.getValue());
        }
        // This blocks the calling thread until the reply arrives, and the tag is attached to the
        // OkHttp request.
        return execute(new Request.Builder().url(url).tag(tag).post(body.build()).build());
    }

    private static Request jsonRequest(String url, NameValuePair... params) {
        JSONObject json = new JSONObject();
        try {
            for (NameValuePair param : params) {
                // A later pair with the same name overwrites an earlier one, because
                // JSONObject.put replaces the key.
                json.put(param.getName(), param.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Request.Builder().url(url).post(RequestBody.create(JSON, json.toString())).build();
    }

    private static void enqueue(Request request, final AsyncHttpResponseHandler handler) {
        // enqueue returns at once, and OkHttp runs the callbacks below on one of its worker
        // threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, call.request().url() + ": " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result means a non-2xx status, which successBody has already logged.
                String content = successBody(call.request(), response);
                if (content != null && handler != null) {
                    handler.sendSuccessMessage(content);
                }
            }
        });
    }

    private static String execute(Request request) {
        // try-with-resources closes the response, releasing its connection, after the body has
        // been read into a string.
        try (Response response = client.newCall(request).execute()) {
            return successBody(request, response);
        } catch (IOException e) {
            Log.e(TAG, request.url() + ": " + e);
        }
        return null;
    }

    /**
     * The reply's body, or null (logged) when the server answered with an error.
     */
    private static String successBody(Request request, Response response) throws IOException {
        // The body is read before the status is checked so that error replies can be logged with
        // their text, and string() consumes it, so it cannot be read a second time.
        String content = response.body().string();
        if (response.isSuccessful()) {
            return content;
        }
        Log.e(TAG, request.url() + ": " + response.code() + " " + content);
        return null;
    }
}
