/*
 * Bridges JavaScript calls from a UZWebView page to a TRTCMeeting instance. Each jsmethod_ reads
 * its arguments from a UZModuleContext, checks the required ones, calls the meeting, its beauty
 * manager or the dataModel converter, and replies through the callbackSucc, callbackFail or
 * callbackParam helpers. jsmethod_init must run first: it creates the meeting instance, beauty
 * manager, dataModel and remote-view map, and sets isAuth, which gates the userSig lookup in
 * login, the view-update methods and every beauty method. Video is drawn into TXCloudVideoView
 * objects built here and placed in the current window at rectangles given by JS; remote views are
 * kept per userId. Meeting events come back through one delegate that turns each into a JSON
 * object tagged with eventType and sends it to the single stored listener context.
 */
package com.garviren.tencenttrtcmeeting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garviren.tencenttrtcmeeting.model.TRTCMeeting;
import com.garviren.tencenttrtcmeeting.model.TRTCMeetingCallback;
import com.garviren.tencenttrtcmeeting.model.TRTCMeetingDef;
import com.garviren.tencenttrtcmeeting.model.TRTCMeetingDelegate;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RYTrtcMeeting extends UZModule {
    /**
     * Shared meeting instance set in init; every jsmethod except init reads it, so init has to be
     * called before any of them.
     */
    private TRTCMeeting mMeeting;
    private TXBeautyManager mBeautyManager;
    /**
     * Converts between the JS side and the SDK: it maps JS integers to SDK constants (fill mode,
     * rotation, resolution, mirror, audio quality, beauty style), builds encoder params and turns
     * UserInfo objects into JSON.
     */
    private RYTrtcMeetingDataModel dataModel;
    /**
     * Remote userId to the view made for it in startRemoteView; updateRemoteView and
     * stopRemoteView find views here, and a second startRemoteView for the same userId overwrites
     * the entry.
     */
    private Map<String, TXCloudVideoView> mRemoteViewList;
    /**
     * Camera preview view; each startCameraPreview replaces it with a new one, and updateLocalView
     * acts on the latest.
     */
    private TXCloudVideoView mLocalView;
    /**
     * Floating view handed to the SDK in startScreenCapture and taken out of the window in
     * stopScreenCapture.
     */
    private TXCloudVideoView mFloatingView;
    /**
     * Boxed flag, null until init sets it; the methods that unbox it (login without userSig,
     * updateRemoteView, updateLocalView, the beauty setters) therefore depend on init having run.
     */
    private Boolean isAuth;

    /**
     * The context given by setMeetingListener; delegate events are pushed to it with success(ret,
     * false), while one-shot replies elsewhere use success(ret).
     */
    private UZModuleContext meetingListenCallback;

    public RYTrtcMeeting(UZWebView webView) {
        super(webView);
    }

    /**
     * Permission checks, the optional server check and creation of all module state happen in this
     * one call, and it replies success on the same context whatever the check returned.
     */
    public void jsmethod_init(UZModuleContext moduleContext) {
        checkPermission();
        // Reset before the check, so calling init again without isServerAuth drops a grant from an
        // earlier init.
        isAuth = false;
        Boolean isServerAuth = moduleContext.optBoolean("isServerAuth");
        // The server check runs only when isServerAuth is true and sdkAppId is present; otherwise
        // isAuth stays false, login then requires userSig, and the auth-gated methods answer with
        // code 110.
        if (isServerAuth && !moduleContext.isNull("sdkAppId")) {
            String packageName = moduleContext.getContext().getPackageName();
            int sdkAppId = moduleContext.optInt("sdkAppId");
            // Payload for the auth endpoint: the caller's sdkAppId, the host app's package name
            // and a fixed module tag.
            JSONObject paramsObject = new JSONObject();
            try {
                paramsObject.put("sdkAppId", sdkAppId);
                paramsObject.put("packageName", packageName);
                paramsObject.put("module", "trtcmeeting");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Default endpoint path, replaced when the caller passes authPath.
            String authPath = "/app/trtcmeeting/auth";
            if (!moduleContext.isNull("authPath")) {
                authPath = moduleContext.optString("authPath");
            }
            // checkAuth is called inline, so init's reply is sent only after it returns; its
            // boolean becomes isAuth.
            isAuth = RYMeetingUtils.getInstance().checkAuth(authPath, paramsObject);
        }
        dataModel = new RYTrtcMeetingDataModel();
        mRemoteViewList = new HashMap<>();
        // Beauty manager is taken from the same instance, so both fields must be refreshed
        // together whenever the instance is recreated.
        mMeeting = TRTCMeeting.sharedInstance(getContext());
        mBeautyManager = mMeeting.getBeautyManager();
        callbackSucc(moduleContext);
    }

    /**
     * Stores the context and installs a fresh delegate, then sends {status:true} on that context;
     * the listener sees that first message and then one message per event, each told apart by
     * eventType.
     */
    public void jsmethod_setMeetingListener(UZModuleContext moduleContext) {
        meetingListenCallback = moduleContext;
        mMeeting.setDelegate(getMeetingDelegate());
        JSONObject result = new JSONObject();
        try {
            result.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        meetingListenCallback.success(result, false);
    }

    /**
     * Each override returns early when no listener context is stored, otherwise builds a JSON
     * object whose eventType is the callback's name plus its arguments, and sends it without
     * closing the JS callback.
     */
    private TRTCMeetingDelegate getMeetingDelegate() {
        return new TRTCMeetingDelegate() {
            // The payload carries only eventType; errCode and errMsg are not copied into it.
            @Override
            public void onError(int errCode, String errMsg) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onError");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            @Override
            public void onRoomDestroy(String roomId) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRoomDestroy");
                    ret.put("roomId", roomId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            // Early return is the method's whole body.
            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality) {
                // Network quality is not forwarded to the JS side
                if (meetingListenCallback == null) {
                    return;
                }
            }

            // volume is forwarded as the integer the SDK reports, unscaled.
            @Override
            public void onUserVolumeUpdate(String userId, int volume) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onUserVolumeUpdate");
                    ret.put("userId", userId);
                    ret.put("volume", volume);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            @Override
            public void onUserEnterRoom(String userId) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onUserEnterRoom");
                    ret.put("userId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            @Override
            public void onUserLeaveRoom(String userId) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onUserLeaveRoom");
                    ret.put("userId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            // available mirrors isAvailable, so JS gets both the on and off transitions for the
            // same userId.
            @Override
            public void onUserVideoAvailable(String userId, boolean isAvailable) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onUserVideoAvailable");
                    ret.put("userId", userId);
                    ret.put("available", isAvailable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean isAvailable) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onUserAudioAvailable");
                    ret.put("userId", userId);
                    ret.put("available", isAvailable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            // The sender is converted by dataModel.jsUserInfo and nested under userInfo, with the
            // text under message.
            @Override
            public void onRecvRoomTextMsg(String msg, TRTCMeetingDef.UserInfo userInfo) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject jsUserInfo = dataModel.jsUserInfo(userInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRecvRoomTextMsg");
                    ret.put("userInfo", jsUserInfo);
                    ret.put("message", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            // Same shape as the text event plus cmd, so JS can route on cmd before reading
            // message.
            @Override
            public void onRecvRoomCustomMsg(String cmd, String msg, TRTCMeetingDef.UserInfo userInfo) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject jsUserInfo = dataModel.jsUserInfo(userInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRecvRoomCustomMsg");
                    ret.put("userInfo", jsUserInfo);
                    ret.put("cmd", cmd);
                    ret.put("message", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            @Override
            public void onScreenCaptureStarted() {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onScreenCaptureStarted");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            @Override
            public void onScreenCapturePaused() {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onScreenCapturePaused");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            @Override
            public void onScreenCaptureResumed() {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onScreenCaptureResumed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }

            // reason is passed through as the SDK's integer, not mapped by dataModel.
            @Override
            public void onScreenCaptureStopped(int reason) {
                if (meetingListenCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onScreenCaptureStopped");
                    ret.put("reason", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                meetingListenCallback.success(ret, false);
            }
        };
    }

    /**
     * Detaching the delegate stops all event pushes; when setMeetingListener was never called the
     * method returns before sending any reply.
     */
    public void jsmethod_removeMeetingListener(UZModuleContext moduleContext) {
        if (meetingListenCallback == null) {
            return;
        }
        mMeeting.setDelegate(null);
        callbackSucc(moduleContext);
    }

    /**
     * The context is cast to Activity to clear the keep-screen-on window flag before the shared
     * meeting instance is destroyed.
     */
    public void jsmethod_destroy(UZModuleContext moduleContext) {
        Context context = moduleContext.getContext();
        ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TRTCMeeting.destroySharedInstance();
        callbackSucc(moduleContext);
    }

    /**
     * sdkAppId and userId are required (code 911). A userSig from the caller is used as given;
     * without one it is fetched from the server only when isAuth is true, and otherwise the call
     * answers code 110.
     */
    public void jsmethod_login(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("sdkAppId") || moduleContext.isNull("userId")) {
            callbackFail(moduleContext, "sdkAppId和userId参数为必填");
            return;
        }
        int sdkAppId = moduleContext.optInt("sdkAppId");
        String userId = moduleContext.optString("userId");
        String userSig = "";
        if (!moduleContext.isNull("userSig")) {
            userSig = moduleContext.optString("userSig");
        } else {
            if (!isAuth) {
                callbackParam(moduleContext, "userSig参数为必填");
                return;
            }
            // Default path for the userSig request, replaced by urlPath; the fetched value goes
            // into login unchecked.
            String urlPath = "/app/trtcmeeting/getusersig";
            if (!moduleContext.isNull("urlPath")) {
                urlPath = moduleContext.optString("urlPath");
            }
            userSig = RYMeetingUtils.getInstance().getUserSig(urlPath, userId);
        }
        // The reply waits for the SDK callback: code 0 becomes {status:true}, any other code is
        // passed to JS together with the SDK's msg.
        mMeeting.login(sdkAppId, userId, userSig, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Same deferred reply as login; no arguments are needed.
     */
    public void jsmethod_logout(final UZModuleContext moduleContext) {
        mMeeting.logout(new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Both userName and avatarUrl must be present; the reply comes from the SDK callback.
     */
    public void jsmethod_setSelfProfile(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("userName") || moduleContext.isNull("avatarUrl")) {
            callbackFail(moduleContext, "userName和avatarUrl参数为必填");
            return;
        }
        String userName = moduleContext.optString("userName");
        String avatarUrl = moduleContext.optString("avatarUrl");
        mMeeting.setSelfProfile(userName, avatarUrl, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * roomId is read as an int; success or the SDK error code is reported once the SDK answers.
     */
    public void jsmethod_createMeeting(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("roomId")) {
            callbackFail(moduleContext, "roomId参数为必填");
            return;
        }
        int roomId = moduleContext.optInt("roomId");
        mMeeting.createMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Same pattern as createMeeting, on the room given by roomId.
     */
    public void jsmethod_destroyMeeting(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("roomId")) {
            callbackFail(moduleContext, "roomId参数为必填");
            return;
        }
        int roomId = moduleContext.optInt("roomId");
        mMeeting.destroyMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Joins the room by roomId; the reply is sent only from the SDK callback.
     */
    public void jsmethod_enterMeeting(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("roomId")) {
            callbackFail(moduleContext, "roomId参数为必填");
            return;
        }
        int roomId = moduleContext.optInt("roomId");
        mMeeting.enterMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {

                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Leaves the current room with no arguments; the reply follows the SDK result.
     */
    public void jsmethod_leaveMeeting(final UZModuleContext moduleContext) {
        mMeeting.leaveMeeting(new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Replies with success(ret) directly instead of callbackSucc so the converted list can travel
     * as userInfoList next to status.
     */
    public void jsmethod_getUserInfoList(final UZModuleContext moduleContext) {
        mMeeting.getUserInfoList(new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list) {
                if (code == 0) {
                    JSONArray jsArray = dataModel.jsUserInfoList(list);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("userInfoList", jsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Uses the same list callback as getUserInfoList, so even one user comes back as an array
     * under userInfoList.
     */
    public void jsmethod_getUserInfo(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId")) {
            callbackFail(moduleContext, "userId参数为必填");
            return;
        }
        String userId = moduleContext.optString("userId");
        mMeeting.getUserInfo(userId, new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list) {
                if (code == 0) {
                    JSONArray jsArray = dataModel.jsUserInfoList(list);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("userInfoList", jsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * rect x and y become the left and top margins, and w and h the size: {x:10, y:20, w:160,
     * h:120} gives a 160 by 120 view offset 10 from the left and 20 from the top.
     */
    public void jsmethod_startRemoteView(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId") || moduleContext.isNull("rect") ) {
            callbackFail(moduleContext, "userId和rect参数为必填");
            return;
        }
        String userId = moduleContext.optString("userId");
        JSONObject rectObj = moduleContext.optJSONObject("rect");
        int x = rectObj.optInt("x");
        int y = rectObj.optInt("y");
        int w = rectObj.optInt("w");
        int h = rectObj.optInt("h");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.setMargins(x, y, 0, 0);

        TXCloudVideoView txCloudVideoView = new TXCloudVideoView(getContext());
        // Registered before the SDK is asked to render, so the view is in the map even if the SDK
        // later reports failure.
        mRemoteViewList.put(userId, txCloudVideoView);

        // With fixedOn the view goes through the overload that also takes the fixedOn name and the
        // fixed flag (false when omitted); without it, the two-argument overload is used.
        if (!moduleContext.isNull("fixedOn")) {
            String fixedOn = moduleContext.optString("fixedOn");
            Boolean fixed = moduleContext.optBoolean("fixed", false);
            insertViewToCurWindow(txCloudVideoView, lp, fixedOn, fixed);

        } else {
            insertViewToCurWindow(txCloudVideoView, lp);
        }
        mMeeting.startRemoteView(userId, txCloudVideoView, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Auth-gated (code 110), and a missing userId also answers 110 here, unlike most methods. rect
     * and isFront are both optional, so a call with only userId changes nothing and still
     * succeeds.
     */
    public void jsmethod_updateRemoteView(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (moduleContext.isNull("userId")) {
            callbackParam(moduleContext, "userId参数为必填");
            return;
        }
        String userId = moduleContext.optString("userId");
        TXCloudVideoView txCloudVideoView = mRemoteViewList.get(userId);
        // New layout params replace the old ones wholesale, so all four rect fields should be
        // sent; missing ones are read by optInt.
        if (!moduleContext.isNull("rect")) {
            JSONObject rectObj = moduleContext.optJSONObject("rect");
            int x = rectObj.optInt("x");
            int y = rectObj.optInt("y");
            int w = rectObj.optInt("w");
            int h = rectObj.optInt("h");

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.setMargins(x, y, 0, 0);
            txCloudVideoView.setLayoutParams(lp);
        }
        // Defaults to false, so leaving isFront out leaves the view's z-order as it is.
        Boolean isFront = false;
        if (!moduleContext.isNull("isFront")) {
            isFront = moduleContext.optBoolean("isFront");
        }
        if (isFront) {
            txCloudVideoView.bringToFront();
        }
        callbackSucc(moduleContext);
    }

    /**
     * The view is taken out of the window first, then the SDK is asked to stop; the reply follows
     * the SDK callback.
     */
    public void jsmethod_stopRemoteView(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId")) {
            callbackFail(moduleContext, "userId参数为必填");
            return;
        }
        String userId = moduleContext.optString("userId");
        TXCloudVideoView txCloudVideoView = mRemoteViewList.get(userId);
        removeViewFromCurWindow(txCloudVideoView);
        mMeeting.stopRemoteView(userId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * mode is mapped to the SDK's fill-mode constant by dataModel before use.
     */
    public void jsmethod_setRemoteViewFillMode(UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId") || moduleContext.isNull("mode")) {
            callbackFail(moduleContext, "userId和mode参数为必填");
            return;
        }
        String userId = moduleContext.optString("userId");
        int mode = moduleContext.optInt("mode");
        int videoFillMode = dataModel.txVideoFillMode(mode);
        mMeeting.setRemoteViewFillMode(userId, videoFillMode);
        callbackSucc(moduleContext);
    }

    /**
     * rotation is mapped by dataModel.txVideoRotation, so JS sends its own codes rather than SDK
     * constants.
     */
    public void jsmethod_setRemoteViewRotation(UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId") || moduleContext.isNull("rotation")) {
            callbackFail(moduleContext, "userId和rotation参数为必填");
            return;
        }
        String userId = moduleContext.optString("userId");
        int rotation = moduleContext.optInt("rotation");
        int txVideoRotation = dataModel.txVideoRotation(rotation);
        mMeeting.setRemoteViewRotation(userId, txVideoRotation);
        callbackSucc(moduleContext);
    }

    /**
     * Only userId is required; isMute is read with optBoolean and is never checked for presence,
     * unlike in muteLocalAudio.
     */
    public void jsmethod_muteRemoteAudio(UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId")) {
            callbackFail(moduleContext, "userId参数为必填");
            return;
        }
        String userId = moduleContext.optString("userId");
        Boolean isMute = moduleContext.optBoolean("isMute");
        mMeeting.muteRemoteAudio(userId, isMute);
        callbackSucc(moduleContext);
    }

    /**
     * Same as muteRemoteAudio, but for the remote user's video stream.
     */
    public void jsmethod_muteRemoteVideoStream(UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId")) {
            callbackFail(moduleContext, "userId参数为必填");
            return;
        }
        String userId = moduleContext.optString("userId");
        Boolean isMute = moduleContext.optBoolean("isMute");
        mMeeting.muteRemoteVideoStream(userId, isMute);
        callbackSucc(moduleContext);
    }

    /**
     * Each call builds a new view at the given rect and inserts it, then starts the preview on it
     * and replies at once, without waiting for any SDK result.
     */
    public void jsmethod_startCameraPreview(UZModuleContext moduleContext) {
        if (moduleContext.isNull("isFront") || moduleContext.isNull("rect")) {
            callbackFail(moduleContext, "isFront和rectc参数为必填");
            return;
        }
        Boolean isFront = moduleContext.optBoolean("isFront");
        JSONObject rectObj = moduleContext.optJSONObject("rect");
        int x = rectObj.optInt("x");
        int y = rectObj.optInt("y");
        int w = rectObj.optInt("w");
        int h = rectObj.optInt("h");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.setMargins(x, y, 0, 0);

        mLocalView = new TXCloudVideoView(context());
        if (!moduleContext.isNull("fixedOn")) {
            String fixedOn = moduleContext.optString("fixedOn");
            Boolean fixed = moduleContext.optBoolean("fixed", false);
            insertViewToCurWindow(mLocalView, lp, fixedOn, fixed);
        } else {
            insertViewToCurWindow(mLocalView, lp);
        }
        mMeeting.startCameraPreview(isFront, mLocalView);
        callbackSucc(moduleContext);
    }

    /**
     * Auth-gated like updateRemoteView; it acts on the view from the latest startCameraPreview.
     */
    public void jsmethod_updateLocalView(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!moduleContext.isNull("rect")) {
            JSONObject rectObj = moduleContext.optJSONObject("rect");
            int x = rectObj.optInt("x");
            int y = rectObj.optInt("y");
            int w = rectObj.optInt("w");
            int h = rectObj.optInt("h");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.setMargins(x, y, 0, 0);
            mLocalView.setLayoutParams(lp);
        }
        Boolean isFront = false;
        if (!moduleContext.isNull("isFront")) {
            isFront = moduleContext.optBoolean("isFront");
        }
        if (isFront) {
            mLocalView.bringToFront();
        }
        callbackSucc(moduleContext);
    }

    /**
     * The reply does not wait on the SDK; mLocalView stays referenced for any later
     * updateLocalView.
     */
    public void jsmethod_stopCameraPreview(UZModuleContext moduleContext) {
        mMeeting.stopCameraPreview();
        callbackSucc(moduleContext);
    }

    /**
     * isFront defaults to false, so calling with no argument passes false to switchCamera.
     */
    public void jsmethod_switchCamera(UZModuleContext moduleContext) {
        Boolean isFront = false;
        if (!moduleContext.isNull("isFront")) {
            isFront = moduleContext.optBoolean("isFront");
        }
        mMeeting.switchCamera(isFront);
        callbackSucc(moduleContext);
    }

    /**
     * resolution is translated by dataModel into the SDK resolution constant.
     */
    public void jsmethod_setVideoResolution(UZModuleContext moduleContext) {
        if (moduleContext.isNull("resolution")) {
            callbackFail(moduleContext, "resolution参数为必填");
            return;
        }
        int resolution = moduleContext.optInt("resolution");
        int txVideoResolution = dataModel.txVideoResolution(resolution);
        mMeeting.setVideoResolution(txVideoResolution);
        callbackSucc(moduleContext);
    }

    /**
     * fps goes to the SDK unchanged; no range is enforced here.
     */
    public void jsmethod_setVideoFps(UZModuleContext moduleContext) {
        if (moduleContext.isNull("fps")) {
            callbackFail(moduleContext, "fps参数为必填");
            return;
        }
        int fps = moduleContext.optInt("fps");
        mMeeting.setVideoFps(fps);
        callbackSucc(moduleContext);
    }

    /**
     * bitrate is passed through as given; its unit and range are left to the SDK.
     */
    public void jsmethod_setVideoBitrate(UZModuleContext moduleContext) {
        if (moduleContext.isNull("bitrate")) {
            callbackFail(moduleContext, "bitrate参数为必填");
            return;
        }
        int bitrate = moduleContext.optInt("bitrate");
        mMeeting.setVideoBitrate(bitrate);
        callbackSucc(moduleContext);
    }

    /**
     * The JS mirror type is mapped by dataModel.txVideoMirrorType before use.
     */
    public void jsmethod_setLocalViewMirror(UZModuleContext moduleContext) {
        if (moduleContext.isNull("type")) {
            callbackFail(moduleContext, "type参数为必填");
            return;
        }
        int type = moduleContext.optInt("type");
        int txVideoMirrorType = dataModel.txVideoMirrorType(type);
        mMeeting.setLocalViewMirror(txVideoMirrorType);
        callbackSucc(moduleContext);
    }

    /**
     * Starts capture and replies success in the same call.
     */
    public void jsmethod_startMicrophone(UZModuleContext moduleContext) {
        mMeeting.startMicrophone();
        callbackSucc(moduleContext);
    }

    /**
     * Replies success as soon as the SDK call returns.
     */
    public void jsmethod_stopMicrophone(UZModuleContext moduleContext) {
        mMeeting.stopMicrophone();
        callbackSucc(moduleContext);
    }

    /**
     * quality is mapped by dataModel to the SDK audio quality constant.
     */
    public void jsmethod_setAudioQuality(UZModuleContext moduleContext) {
        if (moduleContext.isNull("quality")) {
            callbackFail(moduleContext, "quality参数为必填");
            return;
        }
        int quality = moduleContext.optInt("quality");
        int txAudioQuality = dataModel.txAudioQuality(quality);
        mMeeting.setAudioQuality(txAudioQuality);
        callbackSucc(moduleContext);
    }

    /**
     * isMute must be present, unlike in the remote mute methods.
     */
    public void jsmethod_muteLocalAudio(UZModuleContext moduleContext) {
        if (moduleContext.isNull("isMute")) {
            callbackFail(moduleContext, "isMute参数为必填");
            return;
        }
        Boolean isMute = moduleContext.optBoolean("isMute");
        mMeeting.muteLocalAudio(isMute);
        callbackSucc(moduleContext);
    }

    /**
     * true or false is passed straight through to choose the speaker or the earpiece route.
     */
    public void jsmethod_setSpeaker(UZModuleContext moduleContext) {
        if (moduleContext.isNull("isUseSpeaker")) {
            callbackFail(moduleContext, "isUseSpeaker参数为必填");
            return;
        }
        Boolean isUseSpeaker = moduleContext.optBoolean("isUseSpeaker");
        mMeeting.setSpeaker(isUseSpeaker);
        callbackSucc(moduleContext);
    }

    /**
     * volume is handed over unchanged, with no clamping done here.
     */
    public void jsmethod_setAudioCaptureVolume(UZModuleContext moduleContext) {
        if (moduleContext.isNull("volume")) {
            callbackFail(moduleContext, "volume参数为必填");
            return;
        }
        int volume = moduleContext.optInt("volume");
        mMeeting.setAudioCaptureVolume(volume);
        callbackSucc(moduleContext);
    }

    /**
     * Same as setAudioCaptureVolume, but for playback volume.
     */
    public void jsmethod_setAudioPlayoutVolume(UZModuleContext moduleContext) {
        if (moduleContext.isNull("volume")) {
            callbackFail(moduleContext, "volume参数为必填");
            return;
        }
        int volume = moduleContext.optInt("volume");
        mMeeting.setAudioPlayoutVolume(volume);
        callbackSucc(moduleContext);
    }

    /**
     * filePath is resolved with makeRealPath, and its parent folders are created before the SDK
     * gets the recording params; the reply is sent immediately.
     */
    public void jsmethod_startFileDumping(UZModuleContext moduleContext) {
        if (moduleContext.isNull("filePath")) {
            callbackFail(moduleContext, "filePath参数为必填");
            return;
        }
        String filePath = moduleContext.optString("filePath");
        filePath = moduleContext.makeRealPath(filePath);
        // 检查文件夹存不存在，不存在则首先创建文件夹
        File file = new File(filePath);
        // getParentFile is taken from the resolved absolute path, so the directory created is the
        // real folder, not the JS-side one.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        TRTCCloudDef.TRTCAudioRecordingParams audioRecordingParams = new TRTCCloudDef.TRTCAudioRecordingParams();
        audioRecordingParams.filePath = filePath;
        mMeeting.startFileDumping(audioRecordingParams);
        callbackSucc(moduleContext);
    }

    /**
     * Replies success without waiting for the SDK.
     */
    public void jsmethod_stopFileDumping(UZModuleContext moduleContext) {
        mMeeting.stopFileDumping();
        callbackSucc(moduleContext);
    }

    /**
     * The enable flag is passed through as given; it must be present.
     */
    public void jsmethod_enableAudioEvaluation(UZModuleContext moduleContext) {
        if (moduleContext.isNull("enable")) {
            callbackFail(moduleContext, "enable参数为必填");
            return;
        }
        Boolean enable = moduleContext.optBoolean("enable");
        mMeeting.enableAudioEvaluation(enable);
        callbackSucc(moduleContext);
    }

    /**
     * videoEncParam and rect are both required (code 911).
     */
    public void jsmethod_startScreenCapture(UZModuleContext moduleContext) {
        if (moduleContext.isNull("videoEncParam") || moduleContext.isNull("rect")) {
            callbackFail(moduleContext, "videoEncParam和rect参数为必填");
            return;
        }

        // On Android 6.0 (API 23) and later without overlay permission, the system settings screen
        // is opened, but the method does not wait and goes on to start capture in the same call.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getContext())) {
                //启动Activity让用户授权
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
            }
        }

        // The JS encoder object is turned into TRTCVideoEncParam by dataModel.txVideoEncParam.
        JSONObject encJSObj = moduleContext.optJSONObject("videoEncParam");
        TRTCCloudDef.TRTCVideoEncParam encParam = dataModel.txVideoEncParam(encJSObj);

        JSONObject rectObj = moduleContext.optJSONObject("rect");
        int x = rectObj.optInt("x");
        int y = rectObj.optInt("y");
        int w = rectObj.optInt("w");
        int h = rectObj.optInt("h");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.setMargins(x, y, 0, 0);

        // A new floating view is built at rect and inserted into the window before being passed as
        // the share params' floatingView.
        mFloatingView = new TXCloudVideoView(context());
        insertViewToCurWindow(mFloatingView, lp);

        //设置屏幕分享浮层view
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        screenShareParams.floatingView = mFloatingView;

        mMeeting.startScreenCapture(encParam, screenShareParams);
        callbackSucc(moduleContext);
    }

    /**
     * The floating view is removed from the window before capture stops.
     */
    public void jsmethod_stopScreenCapture(UZModuleContext moduleContext) {
        removeViewFromCurWindow(mFloatingView);
        mMeeting.stopScreenCapture();
        callbackSucc(moduleContext);
    }

    /**
     * Pausing and resuming both reply success at once; the screen-capture events reach JS through
     * the listener.
     */
    public void jsmethod_pauseScreenCapture(UZModuleContext moduleContext) {
        mMeeting.pauseScreenCapture();
        callbackSucc(moduleContext);
    }

    public void jsmethod_resumeScreenCapture(UZModuleContext moduleContext) {
        mMeeting.resumeScreenCapture();
        callbackSucc(moduleContext);
    }

    /**
     * Synchronous: the URL is read at once and returned under url with status true.
     */
    public void jsmethod_getLiveBroadcastingURL(UZModuleContext moduleContext) {
        String url = mMeeting.getLiveBroadcastingURL();
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret);
    }

    /**
     * The auth check runs before the parameter check, so an unauthorized caller gets code 110 even
     * when mode is missing.
     */
    public void jsmethod_setBeautyStyle(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (moduleContext.isNull("mode")) {
            callbackFail(moduleContext, "mode参数为必填");
            return;
        }
        int mode = moduleContext.optInt("mode");
        // mode is mapped to the SDK beauty style by dataModel.txBeautyStyle.
        int txBeautyStyle = dataModel.txBeautyStyle(mode);
        mBeautyManager.setBeautyStyle(txBeautyStyle);
        callbackSucc(moduleContext);
    }

    /**
     * level is passed to the beauty manager unchanged.
     */
    public void jsmethod_setBeautyLevel(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (moduleContext.isNull("level")) {
            callbackFail(moduleContext, "level参数为必填");
            return;
        }
        int level = moduleContext.optInt("level");
        mBeautyManager.setBeautyLevel(level);
        callbackSucc(moduleContext);
    }

    /**
     * Same gating and checks as setBeautyLevel, for the whitening level.
     */
    public void jsmethod_setWhitenessLevel(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (moduleContext.isNull("level")) {
            callbackFail(moduleContext, "level参数为必填");
            return;
        }
        int level = moduleContext.optInt("level");
        mBeautyManager.setWhitenessLevel(level);
        callbackSucc(moduleContext);
    }

    /**
     * Same gating and checks as setBeautyLevel, for the ruddy level.
     */
    public void jsmethod_setRuddyLevel(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (moduleContext.isNull("level")) {
            callbackFail(moduleContext, "level参数为必填");
            return;
        }
        int level = moduleContext.optInt("level");
        mBeautyManager.setRuddyLevel(level);
        callbackSucc(moduleContext);
    }

    /**
     * Auth-gated; enable must be present.
     */
    public void jsmethod_enableSharpnessEnhancement(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (moduleContext.isNull("enable")) {
            callbackFail(moduleContext, "enable参数为必填");
            return;
        }
        Boolean enable = moduleContext.optBoolean("enable");
        mBeautyManager.enableSharpnessEnhancement(enable);
        callbackSucc(moduleContext);
    }

    /**
     * img is resolved with makeRealPath and decoded with BitmapFactory.decodeFile, which yields
     * null when the file can't be decoded; whatever it returns goes to setFilter.
     */
    public void jsmethod_setFilter(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (moduleContext.isNull("img")) {
            callbackFail(moduleContext, "img参数为必填");
            return;
        }
        String imgPath = moduleContext.makeRealPath(moduleContext.optString("img"));
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        mBeautyManager.setFilter(bitmap);
        callbackSucc(moduleContext);
    }

    public void jsmethod_setFilterStrength(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (moduleContext.isNull("strength")) {
            callbackFail(moduleContext, "strength参数为必填");
            return;
        }
        // Read as a double and narrowed to float for the beauty manager.
        float strength = (float)moduleContext.optDouble("strength");
        mBeautyManager.setFilterStrength(strength);
        callbackSucc(moduleContext);
    }

    /**
     * msg is required; the reply follows the SDK send result.
     */
    public void jsmethod_sendRoomTextMsg(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("msg")) {
            callbackFail(moduleContext, "msg参数为必填");
            return;
        }
        String msg = moduleContext.optString("msg");
        mMeeting.sendRoomTextMsg(msg, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * cmd and msg are both required; the reply comes from the SDK callback.
     */
    public void jsmethod_sendRoomCustomMsg(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("cmd") || moduleContext.isNull("msg")) {
            callbackFail(moduleContext, "cmd和msg参数为必填");
            return;
        }
        String cmd = moduleContext.optString("cmd");
        String msg = moduleContext.optString("msg");
        mMeeting.sendRoomCustomMsg(cmd, msg, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * On Android 6.0 (API 23) and later, gathers the four permissions not yet granted and asks for
     * all of them in one request; below that it returns true, since permissions there are granted
     * at install.
     */
    private Boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needApplyList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                needApplyList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                needApplyList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                needApplyList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                needApplyList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Returns false as soon as a request is made, since the answer arrives later and only
            // the Activity receives it.
            if (needApplyList.size() != 0) {
                ActivityCompat.requestPermissions((Activity) context(),
                        needApplyList.toArray(new String[0]),
                        4 << 10);
                return false;
            }
        }
        return true;
    }

    /**
     * Error reply of the form {code, msg}, the same shape callbackFail sends.
     */
    private void callbackParam(UZModuleContext moduleContext, int code, String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.error(ret);
    }
    /**
     * Code 110: used for the isAuth gates, for the missing userSig in login and for the missing
     * userId in updateRemoteView.
     */
    private void callbackParam(UZModuleContext moduleContext, String msg) {
        callbackParam(moduleContext, 110, msg);
    }

    /**
     * Success reply of the form {status}.
     */
    private void callbackSucc(UZModuleContext moduleContext, Boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret);
    }
    /**
     * Used by most methods, so a plain success is always {status:true}.
     */
    private void callbackSucc(UZModuleContext moduleContext) {
        callbackSucc(moduleContext, true);
    }

    /**
     * Carries either the SDK's own non-zero code and msg or, through the overload below, a fixed
     * code for a missing argument.
     */
    private void callbackFail(UZModuleContext moduleContext, int code, String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.error(ret);
    }
    /**
     * Code 911 marks a missing required argument, as distinct from 110 and from SDK codes.
     */
    private void callbackFail(UZModuleContext moduleContext, String msg) {
        callbackFail(moduleContext, 911, msg);
    }

}
