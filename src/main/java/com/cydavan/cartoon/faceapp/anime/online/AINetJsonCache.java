package com.cydavan.cartoon.faceapp.anime.online;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps the JSON each URL answered in the app's preferences, with the time it came and a max age set
 * per URL. getJsonFromNet posts the request on a thread of its own and calls back from that thread.
 */
public class AINetJsonCache {

    public interface NetCacheCallback {
        void jsonDown(String data);

        void dataError();
    }

    /**
     * One URL owns three keys in this file, for example url, url#time and url#max_age.
     */
    private static final String PREFS = "ai_net_json_cache";
    private static final String TIME = "#time";
    private static final String MAX_AGE = "#max_age";

    private final Context mContext;
    /**
     * Read from the worker thread with no synchronization, so set it before calling
     * getJsonFromNet.
     */
    private NetCacheCallback mCallback;

    public AINetJsonCache(Context context) {
        // The application context, so a long-lived cache holds no Activity.
        mContext = context.getApplicationContext();
    }

    public void setNetCacheCallback(NetCacheCallback callback) {
        mCallback = callback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True when url has no cached answer, or it is older than the max age set for url (0 when none is set).
     */
    public boolean isExpires(Context context, String url) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(url)) {
            return true;
        }
        // A missing time reads as 0 and a missing max age as 0, so an entry with no max age
        // expires after any time at all. Example: stored at 1000, max age 60000, checked at 62000:
        // age 61000 > 60000, so it is expired.
        long age = System.currentTimeMillis() - prefs.getLong(url + TIME, 0);
        return age > prefs.getLong(url + MAX_AGE, 0);
    }

    public String get(String url) {
        return prefs(mContext).getString(url, null);
    }

    public void setNetApiMaxAge(Context context, String url, long maxAgeMs) {
        prefs(context).edit().putLong(url + MAX_AGE, maxAgeMs).apply();
    }

    public boolean isMaxSet(Context context, String url) {
        return prefs(context).contains(url + MAX_AGE);
    }

    /**
     * Posts params as the form field "params" to url. An answer with HTTP 200 is cached under url and
     * handed to jsonDown; no answer or another status goes to dataError. flag is the caller's note of
     * whether a max age was already set (1) or not (0); the request is the same either way.
     */
    public void getJsonFromNet(final Context context, final String url, final String params, int flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    // URLEncoder gives form encoding (a space becomes +), which matches the
                    // Content-Type that post sets.
                    body = post(url, "params=" + URLEncoder.encode(params, "UTF-8"));
                } catch (Exception e) {
                    body = null;
                }
                if (body == null) {
                    if (mCallback != null) mCallback.dataError();
                    return;
                }
                // commit, not apply, so the body and its time are on disk before jsonDown runs,
                // and a callback calling get(url) sees the new body. Both go in one edit, so they
                // stay paired.
                prefs(context).edit().putString(url, body).putLong(url + TIME, System.currentTimeMillis()).commit();
                if (mCallback != null) mCallback.jsonDown(body);
            }
        }, "AINetJsonCache").start();
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 s for connect and 15 s for read; running out of either ends in dataError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, even another 2xx, is a failure and leaves the cache as it
            // was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return bytes.toString("UTF-8");
        } finally {
            // In finally, so the connection is also released when writing or reading throws.
            connection.disconnect();
        }
    }
}
