/*
 * Sends JSON requests to the token server over HTTP and hands the parsed reply back to the caller
 * as a plain value. The public methods build a body and call post(), which runs the request in a
 * FutureTask on a new thread. The caller then blocks on the task's result, so each public call
 * returns only after the server answers, times out or fails. Every failure becomes a null reply,
 * which the public methods turn into false or "".
 */
package com.garviren.tencenttrtcmeeting;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the module's token platform: POSTs JSON to the server of the setting rymeeting.server
 * (default http://localhost:8602) on a worker thread and waits for the answer.
 */
public class RYMeetingUtils {
    private static RYMeetingUtils sInstance;

    /**
     * Synchronized so that two threads arriving first at the same moment still share one instance.
     */
    public static synchronized RYMeetingUtils getInstance() {
        if (sInstance == null) {
            sInstance = new RYMeetingUtils();
        }
        return sInstance;
    }

    /** true only when the server answers {status: true}; any failure gives false. */
    public boolean checkAuth(String path, JSONObject params) {
        JSONObject ret = post(path, params);
        // optBoolean gives false when status is missing or is not a boolean, so a reply of {}
        // counts as a refusal.
        return ret != null && ret.optBoolean("status");
    }

    /** The server's userSig for userId; any failure gives "". */
    public String getUserSig(String path, String userId) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject ret = post(path, params);
        // optString gives "" when the reply has no userSig key, the same answer as a failed
        // request.
        return ret == null ? "" : ret.optString("userSig");
    }

    private JSONObject post(String path, JSONObject params) {
        FutureTask<JSONObject> request = new FutureTask<>(() -> {
            // The server address is read again on every request, so a change to rymeeting.server
            // takes effect on the next call.
            URL url = new URL(System.getProperty("rymeeting.server", "http://localhost:8602") + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 5000 ms, so a silent server costs the blocked
            // caller about ten seconds at most before null comes back.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token; an empty body makes next() throw, and that also ends as null.
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        });
        // Android refuses network on the main thread.
        new Thread(request).start();
        try {
            // get() blocks until the worker thread finishes; anything thrown inside the task comes
            // out wrapped in an ExecutionException and lands in the catch below.
            return request.get();
        } catch (Exception e) {
            // Covers interruption, connection and read errors, error statuses (getInputStream
            // throws for those) and unparsable JSON alike.
            return null;
        }
    }
}
