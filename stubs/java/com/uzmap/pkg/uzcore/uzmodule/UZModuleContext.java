package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's call context: the JS args of one module call and its
 * callback. The callback takes (success, ret); it answers once unless success(ret, false) keeps it.
 */
public class UZModuleContext {
    private final JSONObject mArgs;
    private final Context mContext;
    private BiConsumer<Boolean, JSONObject> mCallback;

    public UZModuleContext(JSONObject args, Context context, BiConsumer<Boolean, JSONObject> callback) {
        mArgs = args;
        mContext = context;
        mCallback = callback;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isNull(String name) {
        return mArgs.isNull(name);
    }

    public String optString(String name) {
        return mArgs.optString(name);
    }

    public int optInt(String name) {
        return mArgs.optInt(name);
    }

    public double optDouble(String name) {
        return mArgs.optDouble(name);
    }

    public boolean optBoolean(String name) {
        return mArgs.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mArgs.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mArgs.optJSONObject(name);
    }

    /** fs:// is the app's files folder, cache:// its cache folder; other paths stay as given. */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://")) {
            return mContext.getFilesDir() + "/" + path.substring(5);
        }
        if (path.startsWith("cache://")) {
            return mContext.getCacheDir() + "/" + path.substring(8);
        }
        return path;
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean delete) {
        answer(true, ret, delete);
    }

    public void error(JSONObject ret) {
        answer(false, ret, true);
    }

    /**
     * Results go straight to a Java BiConsumer rather than back to the JavaScript page as in the
     * APICloud engine, and once the callback has been dropped, any later answer is silently
     * ignored.
     */
    private void answer(boolean success, JSONObject ret, boolean delete) {
        BiConsumer<Boolean, JSONObject> callback = mCallback;
        if (callback == null) {
            return;
        }
        if (delete) {
            mCallback = null;
        }
        callback.accept(success, ret);
    }
}
