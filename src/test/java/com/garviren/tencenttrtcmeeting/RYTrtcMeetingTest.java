/*
 * Exercises RYTrtcMeeting end to end under Robolectric. Each test gets a fresh module on a fresh
 * activity and page, against two local servers started once: a room server that peers join over a
 * line protocol, and a licence server the module reaches through rymeeting.server. call() invokes
 * a jsmethod_ the way the engine does and waits for its first answer, while events from
 * setMeetingListener collect in one list that awaitEvent searches. Peers speak the room protocol
 * directly, so tests can check what the module sends to the room and inject messages in the other
 * direction.
 */
package com.garviren.tencenttrtcmeeting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garviren.tencenttrtcmeeting.model.TRTCMeeting;
import com.tencent.trtc.TRTCCloudDef;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.LicenceServer;
import standin.RoomServer;

@RunWith(RobolectricTestRunner.class)
public class RYTrtcMeetingTest {
    private static RoomServer roomServer;
    private static LicenceServer licenceServer;
    /**
     * Static and incremented per test instance, so every test joins its own room and peers left
     * over from earlier tests never share it.
     */
    private static int nextRoomId = 1000;

    /**
     * JUnit builds a new instance for each test, so this takes the next number every time.
     */
    private final int roomId = nextRoomId++;
    private final List<String> events = new ArrayList<>();
    private final List<Peer> peers = new ArrayList<>();
    private Activity activity;
    private UZWebView page;
    private RYTrtcMeeting module;

    /** A second participant: a plain client of the room protocol. */
    private class Peer {
        final Socket socket;
        final PrintWriter out;
        final BufferedReader in;

        Peer(String userId) throws Exception {
            socket = new Socket("localhost", roomServer.port());
            // A line that never arrives fails the test after 5 s with a socket timeout instead of
            // hanging.
            socket.setSoTimeout(5000);
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // ENTER with room and user must be answered OK before anything else is read.
            out.println("ENTER " + roomId + " " + userId);
            assertEquals("OK", in.readLine());
            peers.add(this);
        }

        /** The next line that starts with prefix. */
        String expect(String prefix) throws Exception {
            // Lines with other prefixes are consumed and lost; a closed stream gives null, and
            // startsWith then fails the test.
            for (String line = in.readLine(); ; line = in.readLine()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        }

        /** The next room message of that type. */
        JSONObject message(String type) throws Exception {
            // The base64 payload is the fifth space-separated field of a CMD line; decoded, it is
            // the JSON the module built in sendCmd.
            JSONObject message = new JSONObject(new String(Base64.getDecoder().decode(expect("CMD ").split(" ")[4]), StandardCharsets.UTF_8));
            // Messages of other types are consumed and skipped, so the order of lookups matters:
            // asking for custom before text would skip the text.
            return message.get("type").equals(type) ? message : message(type);
        }

        void send(String json) {
            // Command id 1 matches the id the meeting model listens on; it ignores any other.
            out.println("CMD 1 " + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Servers are created once for the class, on port 0 so the system picks free ports.
        if (roomServer == null) {
            roomServer = new RoomServer(0);
            licenceServer = new LicenceServer(0);
        }
        // Set again for every test because sdkFailureCodeIsPassedOn points it at a closed port.
        System.setProperty("trtc.room", "localhost:" + roomServer.port());
        System.setProperty("rymeeting.server", "http://localhost:" + licenceServer.port());
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new UZWebView(activity);
        activity.setContentView(page);
        module = new RYTrtcMeeting(page);
        // Server auth is on, so later gated calls depend on the licence server's answers.
        assertEquals("ok {\"status\":true}", call("init", "{\"isServerAuth\": true, \"sdkAppId\": 1400000001}"));
        // Answers to setMeetingListener land in events, which the later event assertions search.
        assertEquals("ok {\"status\":true}", call("setMeetingListener", "{}"));
    }

    @After
    public void tearDown() throws Exception {
        // Drops the shared meeting so the next test starts with no user, room or delegate.
        TRTCMeeting.destroySharedInstance();
        for (Peer peer : peers) {
            peer.socket.close();
        }
    }

    /** Calls jsmethod_<method> as the engine does and answers its first answer, or null if none comes. */
    private String call(String method, String args) throws Exception {
        // The listener's answers go to the shared events list so that every later event is kept;
        // other calls get a private list.
        List<String> answers = method.equals("setMeetingListener") ? events : new ArrayList<>();
        int before = answers.size();
        UZModuleContext context = new UZModuleContext(new JSONObject(args), activity,
                (success, ret) -> answers.add((success ? "ok " : "err ") + ret));
        RYTrtcMeeting.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        // The first answer after the call, or null when none arrives within the await window.
        return await(() -> answers.size() > before) ? answers.get(before) : null;
    }

    private boolean await(BooleanSupplier condition) throws Exception {
        // 500 rounds of 10 ms looper time plus 10 ms real sleep: the looper runs posted work, and
        // the sleep lets worker threads and sockets progress.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private void awaitEvent(String fragment) throws Exception {
        // Matches against the list's toString, so a fragment may span adjacent events joined by ",
        // ".
        assertTrue(fragment, await(() -> events.toString().contains(fragment)));
    }

    private String sdkLog() {
        StringBuilder log = new StringBuilder();
        // The SDK logs its calls under this tag; assertions compare sequences of these lines.
        ShadowLog.getLogsForTag("TRTCCloud").forEach(item -> log.append(item.msg).append('\n'));
        return log.toString();
    }

    private void createMeeting() throws Exception {
        // Same user and app id in every test; the userSig is only passed through.
        assertEquals("ok {\"status\":true}", call("login", "{\"sdkAppId\": 1400000001, \"userId\": \"alice\", \"userSig\": \"sig\"}"));
        assertEquals("ok {\"status\":true}", call("createMeeting", "{\"roomId\": " + roomId + "}"));
    }

    @Test
    public void initAsksForPermissionsAndTheLicence() throws Exception {
        // init requests these permissions in exactly this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("err {\"code\":110,\"msg\":\"您未注册sdktoken平台应用, 请先开通\"}", call("updateLocalView", "{}"));
    }

    @Test
    public void listenerGetsEventsUntilRemoved() throws Exception {
        createMeeting();
        new Peer("bob");
        // Bob's arrival reaches events because the listener was set in setUp.
        awaitEvent("{\"eventType\":\"onUserEnterRoom\",\"userId\":\"bob\"}");
        assertEquals("ok {\"status\":true}", call("removeMeetingListener", "{}"));
        peers.get(0).socket.close();
        // A false await takes the full window, so this check waits about five seconds.
        assertFalse(await(() -> events.toString().contains("onUserLeaveRoom")));
    }

    @Test
    public void destroyLeavesTheRoomAndLetsTheScreenSleep() throws Exception {
        // Set by hand so the test can see destroy clear it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Peer bob = new Peer("bob");
        createMeeting();
        assertEquals("ok {\"status\":true}", call("destroy", "{}"));
        // Bob entered first, so the room server tells him when alice leaves.
        assertEquals("LEAVE alice", bob.expect("LEAVE"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void meetingsNeedLoginAndLogoutLeaves() throws Exception {
        // Before login, enterMeeting fails with the model's -1 and its message.
        assertEquals("err {\"code\":-1,\"msg\":\"please login first\"}", call("enterMeeting", "{\"roomId\": " + roomId + "}"));
        Peer bob = new Peer("bob");
        createMeeting();
        assertEquals("ok {\"status\":true}", call("logout", "{}"));
        assertEquals("LEAVE alice", bob.expect("LEAVE"));
        // logout cleared the userId, so enter is refused again.
        assertEquals("err {\"code\":-1,\"msg\":\"please login first\"}", call("createMeeting", "{\"roomId\": " + roomId + "}"));
    }

    @Test
    public void profileReachesTheRoomAndNewcomers() throws Exception {
        createMeeting();
        Peer bob = new Peer("bob");
        awaitEvent("onUserEnterRoom");
        // Bob's entry makes alice resend her profile; nothing was set yet, so the name is empty.
        assertEquals("", bob.message("profile").get("userName"));
        assertEquals("ok {\"status\":true}", call("setSelfProfile", "{\"userName\": \"Alice\", \"avatarUrl\": \"a.png\"}"));
        JSONObject profile = bob.message("profile");
        assertEquals(Arrays.asList("profile", "Alice", "a.png"),
                Arrays.asList(profile.get("type"), profile.get("userName"), profile.get("userAvatar")));
    }

    @Test
    public void creatorDestroysTheMeetingOthersHearIt() throws Exception {
        Peer bob = new Peer("bob");
        createMeeting();
        assertEquals("ok {\"status\":true}", call("destroyMeeting", "{\"roomId\": " + roomId + "}"));
        // The destroy message arrives before alice's LEAVE because destroyMeeting sends it before
        // exiting.
        bob.message("destroy");
        assertEquals("LEAVE alice", bob.expect("LEAVE"));

        // Re-entering through enterMeeting makes alice a non-creator.
        assertEquals("ok {\"status\":true}", call("enterMeeting", "{\"roomId\": " + roomId + "}"));
        bob.send("{\"type\":\"destroy\"}");
        // A peer's destroy message only raises onRoomDestroy, with the room number as a string;
        // alice stays in the room.
        awaitEvent("{\"eventType\":\"onRoomDestroy\",\"roomId\":\"" + roomId + "\"}");
        // Refused because the creator flag comes only from createMeeting.
        assertEquals("err {\"code\":-1,\"msg\":\"only the meeting's creator can destroy it\"}",
                call("destroyMeeting", "{\"roomId\": " + roomId + "}"));
        assertEquals("ok {\"status\":true}", call("leaveMeeting", "{}"));
        // leaveMeeting is what actually takes alice out.
        assertEquals("LEAVE alice", bob.expect("LEAVE"));
    }

    @Test
    public void userListHasEveryoneYouFirst() throws Exception {
        createMeeting();
        Peer bob = new Peer("bob");
        // Bob's profile updates his stored record because he entered before sending it.
        bob.send("{\"type\":\"profile\",\"userName\":\"Bob\",\"userAvatar\":\"b.png\"}");
        bob.out.println("VIDEO 1");
        awaitEvent("onUserVideoAvailable");
        String bobInfo = "{\"userId\":\"bob\",\"userName\":\"Bob\",\"userAvatar\":\"b.png\",\"isVideoAvailable\":true,\"isAudioAvailable\":false}";
        // Alice comes first with an empty profile and no media; bob follows with his profile and
        // video on.
        assertEquals("ok {\"status\":true,\"userInfoList\":[{\"userId\":\"alice\",\"userName\":\"\",\"userAvatar\":\"\",\"isVideoAvailable\":false,"
                + "\"isAudioAvailable\":false}," + bobInfo + "]}", call("getUserInfoList", "{}"));
        assertEquals("ok {\"status\":true,\"userInfoList\":[" + bobInfo + "]}", call("getUserInfo", "{\"userId\": \"bob\"}"));
        // An id that is not in the meeting gives -1 and names the user.
        assertEquals("err {\"code\":-1,\"msg\":\"user carol is not in the meeting\"}", call("getUserInfo", "{\"userId\": \"carol\"}"));
    }

    @Test
    public void remoteViewsGoOnThePageAndKeepTheirSettings() throws Exception {
        // The rect sets the margins and size of the new view on the page.
        assertEquals("ok {\"status\":true}", call("startRemoteView", "{\"userId\": \"bob\", \"rect\": {\"x\": 10, \"y\": 20, \"w\": 160, \"h\": 90}}"));
        assertEquals(1, page.getChildCount());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) page.getChildAt(0).getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 160, 90), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        call("setRemoteViewFillMode", "{\"userId\": \"bob\", \"mode\": 1}");
        call("setRemoteViewRotation", "{\"userId\": \"bob\", \"rotation\": 270}");
        // The second call resends fill mode 1 alongside the new rotation, showing that per-user
        // render settings persist.
        assertTrue(sdkLog().contains("startRemoteView(bob, 0)\nsetRemoteRenderParams(bob, 0, 1, 0, 0)\nsetRemoteRenderParams(bob, 0, 1, 3, 0)\n"));
        assertEquals("err {\"code\":110,\"msg\":\"您未注册sdktoken平台应用, 请先开通\"}", call("updateRemoteView", "{\"userId\": \"bob\"}"));
        assertEquals("ok {\"status\":true}", call("stopRemoteView", "{\"userId\": \"bob\"}"));
        assertEquals(0, page.getChildCount());
        assertTrue(sdkLog().endsWith("stopRemoteView(bob, 0)\n"));
    }

    @Test
    public void remoteStreamsAreMuted() throws Exception {
        call("muteRemoteAudio", "{\"userId\": \"bob\", \"isMute\": true}");
        // Without isMute the value sent is false.
        call("muteRemoteVideoStream", "{\"userId\": \"bob\"}");
        assertTrue(sdkLog().endsWith("muteRemoteAudio(bob, true)\nmuteRemoteVideoStream(bob, 0, false)\n"));
    }

    @Test
    public void cameraPreviewShowsAndTellsTheRoom() throws Exception {
        createMeeting();
        Peer bob = new Peer("bob");
        awaitEvent("onUserEnterRoom");
        // Starting the preview adds one view, and the room reports alice's video as on.
        assertEquals("ok {\"status\":true}", call("startCameraPreview", "{\"isFront\": true, \"rect\": {\"w\": 160, \"h\": 90}}"));
        assertEquals(1, page.getChildCount());
        assertEquals("VIDEO alice 1", bob.expect("VIDEO"));
        call("switchCamera", "{\"isFront\": true}");
        call("setLocalViewMirror", "{\"type\": 2}");
        call("stopCameraPreview", "{}");
        assertEquals("VIDEO alice 0", bob.expect("VIDEO"));
        // The SDK calls appear in the order made: preview start, camera switch, mirror, preview
        // stop.
        assertTrue(sdkLog().endsWith("startLocalPreview(true)\nswitchCamera(true)\nsetLocalRenderParams(0, 0, 2)\nstopLocalPreview()\n"));
    }

    @Test
    public void encoderKeepsEarlierSettings() throws Exception {
        call("setVideoResolution", "{\"resolution\": 4}");
        call("setVideoFps", "{\"fps\": 20}");
        call("setVideoBitrate", "{\"bitrate\": 800}");
        // The last encoder call carries all three values, because the model resends its single
        // encoder object.
        assertTrue(sdkLog().endsWith("setVideoEncoderParam(112, 20, 800)\n"));
    }

    @Test
    public void microphoneSettingsReachTheSdkAndTheRoom() throws Exception {
        createMeeting();
        Peer bob = new Peer("bob");
        awaitEvent("onUserEnterRoom");
        // Quality is set before the microphone starts, and startLocalAudio then uses the same
        // value.
        call("setAudioQuality", "{\"quality\": 0}");
        call("startMicrophone", "{}");
        // Starting announces alice's audio to the room; muting then turns it off.
        assertEquals("AUDIO alice 1", bob.expect("AUDIO"));
        call("muteLocalAudio", "{\"isMute\": true}");
        assertEquals("AUDIO alice 0", bob.expect("AUDIO"));
        call("setSpeaker", "{\"isUseSpeaker\": false}");
        call("setAudioCaptureVolume", "{\"volume\": 60}");
        call("setAudioPlayoutVolume", "{\"volume\": 70}");
        call("stopMicrophone", "{}");
        assertTrue(sdkLog().endsWith("setAudioQuality(1)\nstartLocalAudio(1)\nmuteLocalAudio(true)\nsetAudioRoute(1)\n"
                + "setAudioCaptureVolume(60)\nsetAudioPlayoutVolume(70)\nstopLocalAudio()\n"));
    }

    @Test
    public void fileDumpingWritesUnderTheAppsFiles() throws Exception {
        assertEquals("ok {\"status\":true}", call("startFileDumping", "{\"filePath\": \"fs://records/a.aac\"}"));
        assertTrue(new File(activity.getFilesDir(), "records/a.aac").exists());
        call("stopFileDumping", "{}");
        assertTrue(sdkLog().endsWith("stopAudioRecording()\n"));
    }

    @Test
    public void audioEvaluationReportsVolumes() throws Exception {
        createMeeting();
        call("enableAudioEvaluation", "{\"enable\": true}");
        // The local user's volume arrives under alice rather than an empty id.
        awaitEvent("{\"eventType\":\"onUserVolumeUpdate\",\"userId\":\"alice\",\"volume\":0}");
    }

    @Test
    public void screenCaptureRunsItsCourse() throws Exception {
        String args = "{\"videoEncParam\": {\"resolution\": 1, \"fps\": 10}, \"rect\": {\"w\": 90, \"h\": 160}}";
        call("startCameraPreview", "{\"isFront\": true, \"rect\": {\"w\": 160, \"h\": 90}}");
        assertEquals("ok {\"status\":true}", call("startScreenCapture", args));
        // The share view is added beside the preview; stopping removes only that view and leaves
        // the preview first.
        assertEquals(2, page.getChildCount());
        call("pauseScreenCapture", "{}");
        call("resumeScreenCapture", "{}");
        View preview = page.getChildAt(0);
        call("stopScreenCapture", "{}");
        assertEquals(1, page.getChildCount());
        assertEquals(preview, page.getChildAt(0));
        // The logged capture call carries the fps given, and the bitrate falls back to the encoder
        // object's default since none was passed.
        assertTrue(sdkLog().contains("startScreenCapture(2, 106, 10, 0)"));
        // The four screen events arrive in order and sit next to each other in events.
        awaitEvent("onScreenCaptureStarted\"}, ok {\"eventType\":\"onScreenCapturePaused\"}, ok {\"eventType\":\"onScreenCaptureResumed\"}, "
                + "ok {\"eventType\":\"onScreenCaptureStopped\",\"reason\":0}");
    }

    @Test
    public void liveUrlNamesTheCurrentRoom() throws Exception {
        // Outside a meeting the URL is empty.
        assertEquals("ok {\"status\":true,\"url\":\"\"}", call("getLiveBroadcastingURL", "{}"));
        createMeeting();
        // JSONObject escapes each slash as \/ in the answer text.
        assertEquals("ok {\"status\":true,\"url\":\"http:\\/\\/play.example.com\\/live\\/1400000001_" + roomId + "_alice_main.flv\"}",
                call("getLiveBroadcastingURL", "{}"));
    }

    @Test
    public void licenceGatesBeautyAndServerUserSig() throws Exception {
        // The licence refusal that every gated method answers.
        String refused = "err {\"code\":110,\"msg\":\"您未注册sdktoken平台应用, 请先开通\"}";
        for (String method : new String[] {"setBeautyStyle", "setBeautyLevel", "setWhitenessLevel", "setRuddyLevel",
                "enableSharpnessEnhancement", "setFilter", "setFilterStrength"}) {
            // One argument set serves every method, and each one is refused whatever its
            // arguments.
            assertEquals(method, refused, call(method, "{\"mode\": 1, \"level\": 5, \"enable\": true, \"img\": \"a.png\", \"strength\": 0.5}"));
        }
        // Under server auth, a login without userSig is refused with code 110.
        assertEquals("err {\"code\":110,\"msg\":\"userSig参数为必填\"}", call("login", "{\"sdkAppId\": 1, \"userId\": \"alice\"}"));
    }

    @Test
    public void roomMessagesGoBothWays() throws Exception {
        createMeeting();
        Peer bob = new Peer("bob");
        awaitEvent("onUserEnterRoom");
        // Both are sent before reading, and bob reads text then custom, matching the send order.
        assertEquals("ok {\"status\":true}", call("sendRoomTextMsg", "{\"msg\": \"hi\"}"));
        assertEquals("ok {\"status\":true}", call("sendRoomCustomMsg", "{\"cmd\": \"hand\", \"msg\": \"up\"}"));
        assertEquals("hi", bob.message("text").get("message"));
        JSONObject custom = bob.message("custom");
        assertEquals(Arrays.asList("custom", "hand", "up"), Arrays.asList(custom.get("type"), custom.get("cmd"), custom.get("message")));
        bob.send("{\"type\":\"text\",\"message\":\"hello\"}");
        bob.send("{\"type\":\"custom\",\"cmd\":\"c\",\"message\":\"m\"}");
        // Bob's messages reach the page together with his user record.
        awaitEvent("{\"eventType\":\"onRecvRoomTextMsg\",\"userInfo\":{\"userId\":\"bob\"");
        awaitEvent("\"message\":\"hello\"}");
        awaitEvent("\"cmd\":\"c\",\"message\":\"m\"}");
    }

    @Test
    public void requiredArgsAnswer911() throws Exception {
        // A missing required argument gives code 911 before any SDK call, as the empty log at the
        // end shows.
        assertEquals("err {\"code\":911,\"msg\":\"sdkAppId和userId参数为必填\"}", call("login", "{\"sdkAppId\": 1}"));
        assertEquals("err {\"code\":911,\"msg\":\"roomId参数为必填\"}", call("createMeeting", "{}"));
        assertEquals("err {\"code\":911,\"msg\":\"videoEncParam和rect参数为必填\"}", call("startScreenCapture", "{\"rect\": {}}"));
        assertEquals("", sdkLog());
    }

    @Test
    public void sdkFailureCodeIsPassedOn() throws Exception {
        // The socket is opened only to get a free port and is closed at once, so nothing listens
        // there.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("trtc.room", "localhost:" + closed.getLocalPort());
        }
        call("login", "{\"sdkAppId\": 1, \"userId\": \"alice\", \"userSig\": \"sig\"}");
        // The SDK's negative enter result is passed on unchanged as the code.
        assertEquals("err {\"code\":-3301,\"msg\":\"enter meeting failed\"}", call("enterMeeting", "{\"roomId\": 1}"));
        awaitEvent("{\"eventType\":\"onError\"}");
        // The failed enter reset the room, so the URL is empty.
        assertEquals("ok {\"status\":true,\"url\":\"\"}", call("getLiveBroadcastingURL", "{}"));
    }

    @Test
    public void unknownJsValuesGiveTheSdkDefaults() {
        RYTrtcMeetingDataModel dataModel = new RYTrtcMeetingDataModel();
        // Each out-of-range code falls back to the SDK's default constant.
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL, dataModel.txVideoFillMode(7));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_ROTATION_0, dataModel.txVideoRotation(45));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, dataModel.txVideoResolution(5));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, dataModel.txVideoResolution(-1));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO, dataModel.txVideoMirrorType(3));
        assertEquals(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT, dataModel.txAudioQuality(-1));
        assertEquals(0, dataModel.txBeautyStyle(9));
    }
}
