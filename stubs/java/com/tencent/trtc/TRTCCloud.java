package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for Tencent's TRTC SDK (LiteAVSDK_TRTC 13.2.0.20058), whose engine is native Android
 * code that needs Tencent's cloud. It logs each call under the tag TRTCCloud, renders and captures
 * nothing, calls listeners on the main thread, and reaches the other participants through the room
 * stand-in (standin.RoomServer) at the system property trtc.room, default localhost:8601.
 */
public class TRTCCloud {
    private static final String TAG = "TRTCCloud";
    private static final int ERR_ROOM_ENTER_FAIL = -3301;
    private static TRTCCloud sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    private final List<TRTCCloudListener> mListeners = new CopyOnWriteArrayList<>();
    private final Set<String> mAudibleUsers = ConcurrentHashMap.newKeySet();
    /**
     * Every call on these two managers is only logged, and one returning int gives 0 and any other
     * gives null, where the SDK applies the beauty effect or switches the camera.
     */
    private final TXBeautyManager mBeautyManager = logged(TXBeautyManager.class);
    private final TXDeviceManager mDeviceManager = logged(TXDeviceManager.class);
    private volatile PrintWriter mOut;
    private volatile boolean mVideo, mAudio, mAudioMuted;
    private int mVolumeInterval;
    private final Runnable mVolumeTask = new Runnable() {
        @Override
        public void run() {
            // The local user is the one with an empty userId; nothing is captured, so volumes are 0.
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
            List<String> userIds = new ArrayList<>(mAudibleUsers);
            userIds.add(0, "");
            for (String userId : userIds) {
                TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
                info.userId = userId;
                volumes.add(info);
            }
            emit(l -> l.onUserVoiceVolume(volumes, 0));
            mMain.postDelayed(this, mVolumeInterval);
        }
    };

    /**
     * The context is ignored here, while the SDK needs it to set up its engine.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.exitRoom();
            sInstance.mMain.removeCallbacks(sInstance.mVolumeTask);
            sInstance.mSender.shutdown();
            sInstance = null;
        }
    }

    public void addListener(TRTCCloudListener listener) {
        mListeners.add(listener);
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        log("enterRoom", params.sdkAppId, params.roomId, params.userId, params.role, scene);
        long start = System.currentTimeMillis();
        mSender.execute(() -> {
            try {
                String[] address = System.getProperty("trtc.room", "localhost:8601").split(":");
                Socket socket = new Socket(address[0], Integer.parseInt(address[1]));
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                out.println("ENTER " + params.roomId + " " + params.userId);
                if (!"OK".equals(in.readLine())) {
                    socket.close();
                    throw new IOException("the room refused " + params.userId);
                }
                mOut = out;
                sendVideo();
                sendAudio();
                emit(l -> l.onEnterRoom(System.currentTimeMillis() - start));
                new Thread(() -> receive(in)).start();
            } catch (IOException | RuntimeException e) {
                emit(l -> {
                    l.onError(ERR_ROOM_ENTER_FAIL, "enter room failed: " + e.getMessage(), null);
                    l.onEnterRoom(ERR_ROOM_ENTER_FAIL);
                });
            }
        });
    }

    public void exitRoom() {
        log("exitRoom");
        PrintWriter out = mOut;
        mOut = null;
        mAudibleUsers.clear();
        if (out != null) {
            mSender.execute(() -> {
                out.println("LEAVE");
                out.close();
            });
        }
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        log("sendCustomCmdMsg", cmdID, new String(data, StandardCharsets.UTF_8), reliable, ordered);
        return send("CMD " + cmdID + " " + Base64.getEncoder().encodeToString(data));
    }

    /**
     * Opens no camera and draws nothing into view, unlike the SDK; it only marks video as on and
     * tells the room.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        log("startLocalPreview", frontCamera);
        mVideo = true;
        sendVideo();
    }

    public void stopLocalPreview() {
        log("stopLocalPreview");
        mVideo = false;
        sendVideo();
    }

    /**
     * Opens no microphone, unlike the SDK; the room only hears whether audio is on and unmuted.
     */
    public void startLocalAudio(int quality) {
        log("startLocalAudio", quality);
        mAudio = true;
        sendAudio();
    }

    public void stopLocalAudio() {
        log("stopLocalAudio");
        mAudio = false;
        sendAudio();
    }

    public void muteLocalAudio(boolean mute) {
        log("muteLocalAudio", mute);
        mAudioMuted = mute;
        sendAudio();
    }

    /**
     * Draws nothing into view, unlike the SDK.
     */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        log("startRemoteView", userId, streamType);
    }

    public void stopRemoteView(String userId, int streamType) {
        log("stopRemoteView", userId, streamType);
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        log("muteRemoteVideoStream", userId, streamType, mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        log("muteRemoteAudio", userId, mute);
    }

    /**
     * Only logged here, where the SDK would apply these settings to its encoder.
     */
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        log("setVideoEncoderParam", param.videoResolution, param.videoFps, param.videoBitrate);
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        log("setLocalRenderParams", params.fillMode, params.rotation, params.mirrorType);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        log("setRemoteRenderParams", userId, streamType, params.fillMode, params.rotation, params.mirrorType);
    }

    public void setAudioQuality(int quality) {
        log("setAudioQuality", quality);
    }

    public void setAudioRoute(int route) {
        log("setAudioRoute", route);
    }

    public void setAudioCaptureVolume(int volume) {
        log("setAudioCaptureVolume", volume);
    }

    public void setAudioPlayoutVolume(int volume) {
        log("setAudioPlayoutVolume", volume);
    }

    /** Creates the file it is given and leaves it empty: there is no microphone here. */
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        log("startAudioRecording", params.filePath);
        try {
            new File(params.filePath).createNewFile();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void stopAudioRecording() {
        log("stopAudioRecording");
    }

    public void enableAudioVolumeEvaluation(boolean enable, TRTCCloudDef.TRTCAudioVolumeEvaluateParams params) {
        log("enableAudioVolumeEvaluation", enable, params.interval);
        mMain.removeCallbacks(mVolumeTask);
        mVolumeInterval = params.interval;
        if (enable) {
            mMain.postDelayed(mVolumeTask, mVolumeInterval);
        }
    }

    /**
     * Captures nothing and reports the start at once, where the SDK first needs the user's consent
     * to record the screen.
     */
    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        log("startScreenCapture", streamType, encParam.videoResolution, encParam.videoFps, encParam.videoBitrate);
        emit(TRTCCloudListener::onScreenCaptureStarted);
    }

    public void pauseScreenCapture() {
        log("pauseScreenCapture");
        emit(TRTCCloudListener::onScreenCapturePaused);
    }

    public void resumeScreenCapture() {
        log("resumeScreenCapture");
        emit(TRTCCloudListener::onScreenCaptureResumed);
    }

    public void stopScreenCapture() {
        log("stopScreenCapture");
        emit(l -> l.onScreenCaptureStopped(0));
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public TXDeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    private void receive(BufferedReader in) {
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.split(" ");
                switch (w[0]) {
                    case "ENTER":
                        emit(l -> l.onRemoteUserEnterRoom(w[1]));
                        break;
                    case "LEAVE":
                        mAudibleUsers.remove(w[1]);
                        emit(l -> l.onRemoteUserLeaveRoom(w[1], 0));
                        break;
                    case "VIDEO":
                        emit(l -> l.onUserVideoAvailable(w[1], w[2].equals("1")));
                        break;
                    case "AUDIO":
                        if (w[2].equals("1")) {
                            mAudibleUsers.add(w[1]);
                        } else {
                            mAudibleUsers.remove(w[1]);
                        }
                        emit(l -> l.onUserAudioAvailable(w[1], w[2].equals("1")));
                        break;
                    case "CMD":
                        byte[] data = Base64.getDecoder().decode(w[4]);
                        emit(l -> l.onRecvCustomCmdMsg(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]), data));
                        break;
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "left the room: " + e.getMessage());
        }
    }

    private void sendVideo() {
        send("VIDEO " + (mVideo ? 1 : 0));
    }

    private void sendAudio() {
        send("AUDIO " + (mAudio && !mAudioMuted ? 1 : 0));
    }

    /** Queues a line for the room; false when not in a room. */
    private boolean send(String line) {
        PrintWriter out = mOut;
        if (out == null) {
            return false;
        }
        mSender.execute(() -> out.println(line));
        return true;
    }

    private void emit(Consumer<TRTCCloudListener> event) {
        mMain.post(() -> {
            for (TRTCCloudListener listener : mListeners) {
                event.accept(listener);
            }
        });
    }

    private static void log(String call, Object... args) {
        String list = Arrays.deepToString(args);
        Log.i(TAG, call + "(" + list.substring(1, list.length() - 1) + ")");
    }

    @SuppressWarnings("unchecked")
    private static <T> T logged(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            log(method.getName(), args == null ? new Object[0] : args);
            return method.getReturnType() == int.class ? 0 : null;
        });
    }
}
