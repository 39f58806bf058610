package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Tencent's cloud: a relay on loopback that keeps room membership and passes video,
 * audio and custom command lines to the others in the room (protocol in the README). main starts
 * it with the licence stand-in, on the ports of the settings trtc.room and rymeeting.server.
 */
public class RoomServer {
    private final ServerSocket mServer;
    private final Map<String, Map<String, Peer>> mRooms = new HashMap<>();

    private static class Peer {
        String userId;
        PrintWriter out;
        boolean video, audio;
        int seq;
    }

    public RoomServer(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::accept);
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return mServer.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = mServer.accept();
                Thread thread = new Thread(() -> serve(socket));
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            System.out.println("room server stopped: " + e.getMessage());
        }
    }

    private void serve(Socket socket) {
        Peer me = new Peer();
        Map<String, Peer> room = null;
        try (Socket s = socket; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            me.out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            for (String line; (line = in.readLine()) != null && !line.equals("LEAVE"); ) {
                String[] w = line.split(" ");
                synchronized (mRooms) {
                    // ENTER is accepted for any room and user ID with no signature check, whereas
                    // TRTC refuses entry without a valid UserSig for the app.
                    if (w[0].equals("ENTER")) {
                        room = mRooms.computeIfAbsent(w[1], k -> new LinkedHashMap<>());
                        me.userId = w[2];
                        me.out.println("OK");
                        for (Peer p : room.values()) {
                            me.out.println("ENTER " + p.userId);
                            if (p.video) {
                                me.out.println("VIDEO " + p.userId + " 1");
                            }
                            if (p.audio) {
                                me.out.println("AUDIO " + p.userId + " 1");
                            }
                        }
                        room.put(me.userId, me);
                        others(room, me, "ENTER " + me.userId);
                    } else if (room != null && w[0].equals("VIDEO") && me.video != w[1].equals("1")) {
                        me.video = !me.video;
                        others(room, me, "VIDEO " + me.userId + " " + w[1]);
                    } else if (room != null && w[0].equals("AUDIO") && me.audio != w[1].equals("1")) {
                        me.audio = !me.audio;
                        others(room, me, "AUDIO " + me.userId + " " + w[1]);
                    } else if (room != null && w[0].equals("CMD")) {
                        others(room, me, "CMD " + me.userId + " " + w[1] + " " + ++me.seq + " " + w[2]);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("participant " + me.userId + " dropped: " + e.getMessage());
        }
        synchronized (mRooms) {
            if (room != null && room.remove(me.userId, me)) {
                others(room, me, "LEAVE " + me.userId);
            }
        }
    }

    private static void others(Map<String, Peer> room, Peer me, String line) {
        for (Peer p : room.values()) {
            if (p != me) {
                p.out.println(line);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        RoomServer room = new RoomServer(Integer.parseInt(System.getProperty("trtc.room", "localhost:8601").split(":")[1]));
        LicenceServer licence = new LicenceServer(Integer.parseInt(System.getProperty("rymeeting.server", "http://localhost:8602").replaceAll(".*:", "")));
        System.out.println("room stand-in on port " + room.port() + ", licence stand-in on port " + licence.port());
        Thread.currentThread().join();
    }
}
