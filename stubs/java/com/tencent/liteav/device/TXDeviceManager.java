package com.tencent.liteav.device;

/** Stand-in for the TRTC SDK's device interface; the stand-in TRTCCloud logs each call. */
public interface TXDeviceManager {
    /**
     * Always returns 0 here, whatever happens, where the SDK returns a nonzero code when switching
     * fails.
     */
    int switchCamera(boolean frontCamera);
}
