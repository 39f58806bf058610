/*
 * Translates the page's small integer codes into TRTC SDK constants, and turns meeting users into
 * JSON for the page. Each tx method is a pure lookup: a switch or table picks the SDK value for a
 * known code and falls back to a fixed default for anything else, so bad input never throws. The
 * encoder method combines those lookups with fields read from a JSON object. The two js methods
 * serialize UserInfo records one by one or as a list.
 */
package com.garviren.tencenttrtcmeeting;

import com.garviren.tencenttrtcmeeting.model.TRTCMeetingDef;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Turns JS values into the SDK's constants, and users into JS objects. Unknown values give the SDK's default. */
public class RYTrtcMeetingDataModel {
    /**
     * Indexed by the page's resolution code, so position matters: code 2 picks the third entry.
     * The bounds check uses the array length, so a size appended at the end widens the accepted
     * codes with no other change.
     */
    private static final int[] RESOLUTIONS = {
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720};

    /**
     * The put order is the key order the page receives, and the tests compare the serialized text,
     * so reordering these lines changes the answer.
     */
    public JSONObject jsUserInfo(TRTCMeetingDef.UserInfo userInfo) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("userId", userInfo.userId);
            ret.put("userName", userInfo.userName);
            ret.put("userAvatar", userInfo.userAvatar);
            ret.put("isVideoAvailable", userInfo.isVideoAvailable);
            ret.put("isAudioAvailable", userInfo.isAudioAvailable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public JSONArray jsUserInfoList(List<TRTCMeetingDef.UserInfo> list) {
        JSONArray ret = new JSONArray();
        // Keeps the order of the given list; for the meeting's user list that puts the local user
        // first.
        for (TRTCMeetingDef.UserInfo userInfo : list) {
            ret.put(jsUserInfo(userInfo));
        }
        return ret;
    }

    /** 0 fill, 1 fit. */
    public int txVideoFillMode(int mode) {
        // Any value other than 1, negatives included, picks fill.
        return mode == 1 ? TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT : TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
    }

    /** Degrees: 0, 90, 180, 270. */
    public int txVideoRotation(int rotation) {
        // Only exact right angles match; 45 or -90 falls through to no rotation.
        switch (rotation) {
            case 90:
                return TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
            case 180:
                return TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            case 270:
                return TRTCCloudDef.TRTC_VIDEO_ROTATION_270;
            default:
                return TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        }
    }

    /** 0 320x180, 1 480x270, 2 640x360, 3 960x540, 4 1280x720. */
    public int txVideoResolution(int resolution) {
        // The range check comes before indexing: 5 or -1 would fall outside the array, so both
        // fall back to 640x360.
        return resolution >= 0 && resolution < RESOLUTIONS.length ? RESOLUTIONS[resolution] : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
    }

    /** 0 auto, 1 on, 2 off. */
    public int txVideoMirrorType(int type) {
        switch (type) {
            case 1:
                return TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
            case 2:
                return TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
            default:
                return TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        }
    }

    /** 0 speech, 1 default, 2 music. */
    public int txAudioQuality(int quality) {
        // Code 1 and every unknown code share the default branch.
        switch (quality) {
            case 0:
                return TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH;
            case 2:
                return TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC;
            default:
                return TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
        }
    }

    /** {resolution, fps, bitrate}; a missing key keeps the SDK's default. */
    public TRTCCloudDef.TRTCVideoEncParam txVideoEncParam(JSONObject encParam) {
        TRTCCloudDef.TRTCVideoEncParam ret = new TRTCCloudDef.TRTCVideoEncParam();
        // A missing resolution is read as -1, which txVideoResolution turns into 640x360 rather
        // than the SDK object's own default.
        ret.videoResolution = txVideoResolution(encParam.optInt("resolution", -1));
        // The SDK object's current field is the fallback, so an absent fps or bitrate keeps
        // whatever its constructor set.
        ret.videoFps = encParam.optInt("fps", ret.videoFps);
        ret.videoBitrate = encParam.optInt("bitrate", ret.videoBitrate);
        return ret;
    }

    /** 0 smooth, 1 nature, 2 pitu. */
    public int txBeautyStyle(int mode) {
        switch (mode) {
            case 1:
                return TXBeautyManager.TXBeautyStyleNature;
            case 2:
                return TXBeautyManager.TXBeautyStylePitu;
            default:
                return TXBeautyManager.TXBeautyStyleSmooth;
        }
    }
}
