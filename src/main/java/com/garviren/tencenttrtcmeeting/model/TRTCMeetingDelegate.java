/*
 * Receives meeting events from TRTCMeeting, which forwards SDK callbacks and decoded room messages
 * to it. Default methods let an implementation handle only the events it cares about.
 */
package com.garviren.tencenttrtcmeeting.model;

import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/** Meeting events, called on the main thread. Each does nothing unless overridden. */
public interface TRTCMeetingDelegate {
    default void onError(int errCode, String errMsg) {
    }

    /**
     * roomId is the receiver's current room as a decimal string, raised when a peer's destroy
     * message arrives.
     */
    default void onRoomDestroy(String roomId) {
    }

    default void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    /**
     * The local user is reported under its own userId, not the SDK's empty id.
     */
    default void onUserVolumeUpdate(String userId, int volume) {
    }

    default void onUserEnterRoom(String userId) {
    }

    default void onUserLeaveRoom(String userId) {
    }

    default void onUserVideoAvailable(String userId, boolean available) {
    }

    default void onUserAudioAvailable(String userId, boolean available) {
    }

    /**
     * userInfo is the sender's stored record, or a new one carrying only the id when the sender is
     * not known.
     */
    default void onRecvRoomTextMsg(String message, TRTCMeetingDef.UserInfo userInfo) {
    }

    default void onRecvRoomCustomMsg(String cmd, String message, TRTCMeetingDef.UserInfo userInfo) {
    }

    default void onScreenCaptureStarted() {
    }

    default void onScreenCapturePaused() {
    }

    default void onScreenCaptureResumed() {
    }

    default void onScreenCaptureStopped(int reason) {
    }
}
