/*
 * Drives one TRTC room session for the page and keeps its own view of who is in it. Calls from the
 * page go straight to the shared TRTCCloud. The SDK's events come back through one listener, which
 * updates mUsers, mSelf and the room state and forwards each event to the current delegate. Login
 * only stores credentials and must come before createMeeting or enterMeeting; an enter is answered
 * later, from onEnterRoom. Room messages are JSON objects sent as custom command 1 and decoded
 * back into delegate calls on the receiving side.
 */
package com.garviren.tencenttrtcmeeting.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video-meeting model over the TRTC SDK, one shared instance. It keeps the participants from
 * SDK events and carries room messages (text, custom, profile, destroy) as one JSON payload each in
 * a custom command message.
 */
public class TRTCMeeting {
    private static final String TAG = "TRTCMeeting";
    private static final String PLAY_DOMAIN = "play.example.com";
    /**
     * Room messages travel on this one command id; incoming commands with any other id are
     * ignored.
     */
    private static final int CMD_ID = 1;
    /**
     * Error code for this class's own refusals, such as an enter before login or a destroy by a
     * non-creator.
     */
    private static final int CODE_FAIL = -1;
    /**
     * Used whenever no delegate is set, so the listener can call mDelegate without a null check
     * and events are simply dropped.
     */
    private static final TRTCMeetingDelegate NO_DELEGATE = new TRTCMeetingDelegate() {
    };
    private static TRTCMeeting sInstance;

    private final TRTCCloud mTRTCCloud;
    private TRTCMeetingDelegate mDelegate = NO_DELEGATE;
    /**
     * The local user; it is never put in mUsers, and getUserInfoList always lists it first.
     */
    private final TRTCMeetingDef.UserInfo mSelf = new TRTCMeetingDef.UserInfo();
    /**
     * Remote participants keyed by userId; insertion order keeps them in the order they entered.
     */
    private final Map<String, TRTCMeetingDef.UserInfo> mUsers = new LinkedHashMap<>();
    /**
     * One encoder parameter object is kept and resent whole, so setting fps keeps an earlier
     * resolution and bitrate.
     */
    private final TRTCCloudDef.TRTCVideoEncParam mEncParam = new TRTCCloudDef.TRTCVideoEncParam();
    private final TRTCCloudDef.TRTCRenderParams mLocalRenderParams = new TRTCCloudDef.TRTCRenderParams();
    /**
     * Render settings per remote user, so a later rotation change resends the fill mode set before
     * it.
     */
    private final Map<String, TRTCCloudDef.TRTCRenderParams> mRemoteRenderParams = new HashMap<>();
    private int mSdkAppId;
    private String mUserSig;
    /** 0 when not in a meeting. */
    private int mRoomId;
    /**
     * True only after an enter that came from createMeeting; destroyMeeting requires it.
     */
    private boolean mIsCreator;
    /**
     * Together with mAudioMuted this decides mSelf.isAudioAvailable: on and not muted.
     */
    private boolean mMicrophoneOn;
    private boolean mAudioMuted;
    /**
     * Remembered so that each startMicrophone starts capture at the last quality set.
     */
    private int mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
    /**
     * The answer owed to the page for the pending enter; onEnterRoom consumes it at most once.
     */
    private TRTCMeetingCallback.ActionCallback mEnterCallback;

    private final TRTCCloudListener mListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            mDelegate.onError(errCode, errMsg);
        }

        @Override
        public void onEnterRoom(long result) {
            // Cleared before calling out, so a later onEnterRoom does not answer the same request
            // twice, and an enter started from inside the callback keeps its own callback.
            TRTCMeetingCallback.ActionCallback callback = mEnterCallback;
            mEnterCallback = null;
            // A negative result is the SDK's error code. A failed enter resets the room state, so
            // getLiveBroadcastingURL and destroyMeeting treat the user as outside any room.
            // Example: -3301 answers (-3301, "enter meeting failed").
            if (result < 0) {
                mRoomId = 0;
                mIsCreator = false;
            }
            if (callback != null) {
                // Every non-negative result answers code 0.
                callback.onCallback(result < 0 ? (int) result : 0, result < 0 ? "enter meeting failed" : "enter meeting success");
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // user() returns the existing entry when the id is already known, so a repeated entry
            // keeps the profile received earlier.
            mUsers.put(userId, user(userId));
            // Everyone sends its profile again, so that the newcomer learns it.
            sendProfile();
            mDelegate.onUserEnterRoom(userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            mUsers.remove(userId);
            mDelegate.onUserLeaveRoom(userId);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // user() does not store an unknown id, so the flag persists only for users already in
            // mUsers.
            user(userId).isVideoAvailable = available;
            mDelegate.onUserVideoAvailable(userId, available);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            user(userId).isAudioAvailable = available;
            mDelegate.onUserAudioAvailable(userId, available);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // The SDK names the local user with an empty userId.
                mDelegate.onUserVolumeUpdate(TextUtils.isEmpty(info.userId) ? mSelf.userId : info.userId, info.volume);
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            if (cmdID != CMD_ID) {
                return;
            }
            // For a sender not in mUsers this is a fresh record with only the id and an empty
            // profile, so a profile from such a sender is not kept.
            TRTCMeetingDef.UserInfo sender = user(userId);
            try {
                JSONObject msg = new JSONObject(new String(message, StandardCharsets.UTF_8));
                // An unknown type matches no case and is dropped silently; a missing key makes
                // getString throw, which is logged below and never reaches the delegate.
                switch (msg.getString("type")) {
                    case "text":
                        mDelegate.onRecvRoomTextMsg(msg.getString("message"), sender);
                        break;
                    case "custom":
                        mDelegate.onRecvRoomCustomMsg(msg.getString("cmd"), msg.getString("message"), sender);
                        break;
                    case "profile":
                        sender.userName = msg.getString("userName");
                        sender.userAvatar = msg.getString("userAvatar");
                        break;
                    case "destroy":
                        // Only reported: this side does not leave here, so the page must still
                        // call leave. mRoomId is the room this side is in.
                        mDelegate.onRoomDestroy(String.valueOf(mRoomId));
                        break;
                }
            } catch (JSONException e) {
                Log.w(TAG, "unreadable room message from " + userId, e);
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            mDelegate.onScreenCaptureStarted();
        }

        @Override
        public void onScreenCapturePaused() {
            mDelegate.onScreenCapturePaused();
        }

        @Override
        public void onScreenCaptureResumed() {
            mDelegate.onScreenCaptureResumed();
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            mDelegate.onScreenCaptureStopped(reason);
        }
    };

    private TRTCMeeting(Context context) {
        // The SDK's shared instance is reused; the listener is added once because this object is
        // built only once per shared instance.
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mTRTCCloud.addListener(mListener);
    }

    public static synchronized TRTCMeeting sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCMeeting(context);
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            // The delegate is detached first, so SDK events arriving during teardown reach the
            // empty delegate rather than the page. The next sharedInstance call builds a new
            // object with clean state.
            sInstance.mDelegate = NO_DELEGATE;
            sInstance = null;
            TRTCCloud.destroySharedInstance();
        }
    }

    public void setDelegate(TRTCMeetingDelegate delegate) {
        // Passing null restores the empty delegate, which is how a listener is removed.
        mDelegate = delegate == null ? NO_DELEGATE : delegate;
    }

    public TXBeautyManager getBeautyManager() {
        return mTRTCCloud.getBeautyManager();
    }

    /**
     * Nothing goes to the network here; the stored credentials are used at the next enter.
     */
    public void login(int sdkAppId, String userId, String userSig, TRTCMeetingCallback.ActionCallback callback) {
        mSdkAppId = sdkAppId;
        mSelf.userId = userId;
        mUserSig = userSig;
        callback.onCallback(0, "login success");
    }

    public void logout(TRTCMeetingCallback.ActionCallback callback) {
        // Leaves any current room first; afterwards enter refuses with "please login first"
        // because userId is null again.
        exitMeeting();
        mSelf.userId = null;
        mUserSig = null;
        callback.onCallback(0, "logout success");
    }

    public void setSelfProfile(String userName, String avatarUrl, TRTCMeetingCallback.ActionCallback callback) {
        mSelf.userName = userName;
        mSelf.userAvatar = avatarUrl;
        // The send result is ignored, so outside a room the profile only takes effect locally; it
        // is resent whenever someone enters.
        sendProfile();
        callback.onCallback(0, "set profile success");
    }

    public void createMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        enter(roomId, true, callback);
    }

    public void enterMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        enter(roomId, false, callback);
    }

    private void enter(int roomId, boolean creator, TRTCMeetingCallback.ActionCallback callback) {
        // The only precondition checked; sdkAppId and userSig are passed through as stored.
        if (mSelf.userId == null) {
            callback.onCallback(CODE_FAIL, "please login first");
            return;
        }
        // Set before enterRoom so that onEnterRoom can reset them on failure, and so the creator
        // flag is already in place if destroyMeeting follows.
        mRoomId = roomId;
        mIsCreator = creator;
        mEnterCallback = callback;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mSdkAppId;
        params.userId = mSelf.userId;
        params.userSig = mUserSig;
        params.roomId = roomId;
        // Anchor role, so this user can publish camera and microphone.
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    public void leaveMeeting(TRTCMeetingCallback.ActionCallback callback) {
        exitMeeting();
        callback.onCallback(0, "leave meeting success");
    }

    public void destroyMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        // Refuses both a non-creator and a room number other than the current one; a failed enter
        // has reset both fields, so destroy is refused then too.
        if (!mIsCreator || roomId != mRoomId) {
            callback.onCallback(CODE_FAIL, "only the meeting's creator can destroy it");
            return;
        }
        // The destroy message goes out before exitRoom because sending needs the room; peers
        // receive it ahead of this user's leave.
        sendCmd(null, "type", "destroy");
        exitMeeting();
        callback.onCallback(0, "destroy meeting success");
    }

    private void exitMeeting() {
        // Also run when not in a room, as logout does; the state below is reset either way.
        mTRTCCloud.exitRoom();
        mUsers.clear();
        mRoomId = 0;
        mIsCreator = false;
    }

    public void getUserInfoList(TRTCMeetingCallback.UserListCallback callback) {
        List<TRTCMeetingDef.UserInfo> list = new ArrayList<>();
        // The records are the live objects rather than copies.
        list.add(mSelf);
        list.addAll(mUsers.values());
        callback.onCallback(0, "success", list);
    }

    public void getUserInfo(String userId, TRTCMeetingCallback.UserListCallback callback) {
        // The local user is matched first; an unknown id, or one that has left, gives CODE_FAIL
        // with a null list.
        TRTCMeetingDef.UserInfo info = userId.equals(mSelf.userId) ? mSelf : mUsers.get(userId);
        if (info == null) {
            callback.onCallback(CODE_FAIL, "user " + userId + " is not in the meeting", null);
        } else {
            callback.onCallback(0, "success", Collections.singletonList(info));
        }
    }

    public void startRemoteView(String userId, TXCloudVideoView view, TRTCMeetingCallback.ActionCallback callback) {
        // Always answers 0; only the big stream is played.
        mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
        callback.onCallback(0, "success");
    }

    public void stopRemoteView(String userId, TRTCMeetingCallback.ActionCallback callback) {
        mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        callback.onCallback(0, "success");
    }

    public void setRemoteViewFillMode(String userId, int fillMode) {
        TRTCCloudDef.TRTCRenderParams params = remoteRenderParams(userId);
        params.fillMode = fillMode;
        mTRTCCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, params);
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        TRTCCloudDef.TRTCRenderParams params = remoteRenderParams(userId);
        params.rotation = rotation;
        mTRTCCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, params);
    }

    private TRTCCloudDef.TRTCRenderParams remoteRenderParams(String userId) {
        // Created on first use and kept, so one user's fill mode and rotation accumulate across
        // calls.
        return mRemoteRenderParams.computeIfAbsent(userId, k -> new TRTCCloudDef.TRTCRenderParams());
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userId, mute);
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        mTRTCCloud.muteRemoteVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mute);
    }

    public void startCameraPreview(boolean isFront, TXCloudVideoView view) {
        mTRTCCloud.startLocalPreview(isFront, view);
        // mSelf's flag follows the preview, so getUserInfoList reports it.
        mSelf.isVideoAvailable = true;
    }

    public void stopCameraPreview() {
        mTRTCCloud.stopLocalPreview();
        mSelf.isVideoAvailable = false;
    }

    public void switchCamera(boolean isFront) {
        mTRTCCloud.getDeviceManager().switchCamera(isFront);
    }

    public void setVideoResolution(int resolution) {
        mEncParam.videoResolution = resolution;
        mTRTCCloud.setVideoEncoderParam(mEncParam);
    }

    public void setVideoFps(int fps) {
        mEncParam.videoFps = fps;
        mTRTCCloud.setVideoEncoderParam(mEncParam);
    }

    public void setVideoBitrate(int bitrate) {
        mEncParam.videoBitrate = bitrate;
        mTRTCCloud.setVideoEncoderParam(mEncParam);
    }

    public void setLocalViewMirror(int type) {
        mLocalRenderParams.mirrorType = type;
        mTRTCCloud.setLocalRenderParams(mLocalRenderParams);
    }

    public void startMicrophone() {
        mTRTCCloud.startLocalAudio(mAudioQuality);
        // The muted flag is kept, so starting the microphone after muteLocalAudio(true) still
        // reports audio as unavailable.
        setLocalAudio(true, mAudioMuted);
    }

    public void stopMicrophone() {
        mTRTCCloud.stopLocalAudio();
        setLocalAudio(false, mAudioMuted);
    }

    public void muteLocalAudio(boolean mute) {
        mTRTCCloud.muteLocalAudio(mute);
        setLocalAudio(mMicrophoneOn, mute);
    }

    private void setLocalAudio(boolean microphoneOn, boolean muted) {
        mMicrophoneOn = microphoneOn;
        mAudioMuted = muted;
        // Example: start then mute gives true && !true = false; unmuting while stopped gives false
        // && true = false.
        mSelf.isAudioAvailable = microphoneOn && !muted;
    }

    public void setAudioQuality(int quality) {
        // Stored for the next startMicrophone as well as applied now.
        mAudioQuality = quality;
        mTRTCCloud.setAudioQuality(quality);
    }

    public void setSpeaker(boolean useSpeaker) {
        mTRTCCloud.setAudioRoute(useSpeaker ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    public void setAudioCaptureVolume(int volume) {
        mTRTCCloud.setAudioCaptureVolume(volume);
    }

    public void setAudioPlayoutVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
    }

    public void startFileDumping(TRTCCloudDef.TRTCAudioRecordingParams params) {
        mTRTCCloud.startAudioRecording(params);
    }

    public void stopFileDumping() {
        mTRTCCloud.stopAudioRecording();
    }

    public void enableAudioEvaluation(boolean enable) {
        mTRTCCloud.enableAudioVolumeEvaluation(enable, new TRTCCloudDef.TRTCAudioVolumeEvaluateParams());
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        // Screen sharing uses the sub stream, so the camera keeps the big stream.
        mTRTCCloud.startScreenCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, encParam, shareParams);
    }

    public void pauseScreenCapture() {
        mTRTCCloud.pauseScreenCapture();
    }

    public void resumeScreenCapture() {
        mTRTCCloud.resumeScreenCapture();
    }

    public void stopScreenCapture() {
        mTRTCCloud.stopScreenCapture();
    }

    /** The CDN address of your stream in the current meeting; "" outside a meeting. */
    public String getLiveBroadcastingURL() {
        if (mRoomId == 0) {
            return "";
        }
        // Example: sdkAppId 1400000001, room 1000 and user alice end the path in
        // /live/1400000001_1000_alice_main.flv.
        return "http://" + PLAY_DOMAIN + "/live/" + mSdkAppId + "_" + mRoomId + "_" + mSelf.userId + "_main.flv";
    }

    public void sendRoomTextMsg(String message, TRTCMeetingCallback.ActionCallback callback) {
        sendCmd(callback, "type", "text", "message", message);
    }

    public void sendRoomCustomMsg(String cmd, String message, TRTCMeetingCallback.ActionCallback callback) {
        sendCmd(callback, "type", "custom", "cmd", cmd, "message", message);
    }

    private void sendProfile() {
        sendCmd(null, "type", "profile", "userName", mSelf.userName, "userAvatar", mSelf.userAvatar);
    }

    /** Sends the key/value pairs as one JSON room message; the callback, if any, learns whether it left. */
    private void sendCmd(TRTCMeetingCallback.ActionCallback callback, String... keysAndValues) {
        Map<String, String> msg = new HashMap<>();
        // keysAndValues alternates key and value, so callers must pass an even count; an odd count
        // would index past the end. A repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            msg.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Sent reliably and in order. A false result becomes CODE_FAIL with "not in a meeting".
        // Example: sendRoomTextMsg("hi") sends {"type":"text","message":"hi"} as UTF-8.
        boolean sent = mTRTCCloud.sendCustomCmdMsg(CMD_ID, new JSONObject(msg).toString().getBytes(StandardCharsets.UTF_8), true, true);
        if (callback != null) {
            callback.onCallback(sent ? 0 : CODE_FAIL, sent ? "send success" : "not in a meeting");
        }
    }

    private TRTCMeetingDef.UserInfo user(String userId) {
        // Looks up without inserting: an unknown id gets a new record carrying only the id and an
        // empty profile, and only the enter handler stores such a record.
        TRTCMeetingDef.UserInfo info = mUsers.get(userId);
        if (info == null) {
            info = new TRTCMeetingDef.UserInfo();
            info.userId = userId;
        }
        return info;
    }
}
