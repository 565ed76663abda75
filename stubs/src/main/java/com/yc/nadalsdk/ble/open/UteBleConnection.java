// Stand-in for the UTE nadal BLE SDK core (clip recorder): the command side of a connected clip,
// answering from the simulated device described in UteBleClient.java.
package com.yc.nadalsdk.ble.open;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yc.nadalsdk.bean.BatteryInfo;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.bean.Response;
import com.yc.nadalsdk.bean.recorder.AudioRecordInfo;
import com.yc.nadalsdk.bean.recorder.AudioRecordStopInfo;
import com.yc.nadalsdk.bean.recorder.RequestSyncAudioRecordFileInfo;
import com.yc.nadalsdk.bean.recorder.ResultHandshakeInfo;
import com.yc.nadalsdk.bean.recorder.SyncAudioRecordFileStatus;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UteBleConnection {
    public static final int NOTIFY_SYNC_SECTION = 669;
    public static final int NOTIFY_SYNC_DONE = 670;
    public static final int NOTIFY_SYNC_ABORT = 671;
    private static final Set<String> DELETED = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> RECORDED = new ConcurrentHashMap<>();

    private final UteBleClient client;
    private final JsonObject device;
    private volatile boolean closed;
    private volatile String recordingSession;
    private volatile byte[] liveBytes = new byte[0];
    private volatile long recordStartMs;
    private volatile long pausedAtMs;
    private volatile long pausedTotalMs;
    private volatile int syncGeneration;

    UteBleConnection(UteBleClient client, JsonObject device) {
        this.client = client;
        this.device = device;
    }

    void close() {
        closed = true;
        syncGeneration++;
    }

    private JsonObject obj(String key) {
        JsonElement e = device.get(key);
        return e instanceof JsonObject ? (JsonObject) e : new JsonObject();
    }

    private int frameBytes() { return (int) UteBleClient.num(obj("audio"), "frameBytes", 40); }

    private int frameMs() { return (int) UteBleClient.num(obj("audio"), "frameMs", 20); }

    public Response<ResultHandshakeInfo> handshake(String bindToken) {
        if (closed) return Response.fail(1);
        boolean ok = bindToken != null && !bindToken.isEmpty();
        return ok ? Response.ok(new ResultHandshakeInfo(true, UteBleClient.str(device, "sn"))) : Response.fail(2);
    }

    public Response<Void> unbind() { return closed ? Response.fail(1) : Response.ok(null); }

    public Response<BatteryInfo> queryBattery() {
        if (closed) return Response.fail(1);
        JsonObject b = obj("battery");
        JsonElement charging = b.get("charging");
        JsonElement low = b.get("low");
        return Response.ok(new BatteryInfo((int) UteBleClient.num(b, "percents", 100), (int) UteBleClient.num(b, "level", 0),
                charging != null && charging.getAsBoolean(), low != null && low.getAsBoolean()));
    }

    /** totalBytes, freeBytes, recBytesPerSec. */
    public Response<Map<String, Long>> queryStorage() {
        if (closed) return Response.fail(1);
        JsonObject s = obj("storage");
        Map<String, Long> m = new HashMap<>();
        m.put("totalBytes", UteBleClient.num(s, "totalBytes", 0));
        m.put("freeBytes", UteBleClient.num(s, "freeBytes", 0));
        m.put("recBytesPerSec", UteBleClient.num(s, "recBytesPerSec", 0));
        return Response.ok(m);
    }

    /** systemVersion, serialNumber, model, mac, protocolVersion. */
    public Response<Map<String, String>> queryDeviceInfo() {
        if (closed) return Response.fail(1);
        Map<String, String> m = new HashMap<>();
        m.put("systemVersion", String.valueOf(UteBleClient.str(device, "systemVersion")));
        m.put("serialNumber", String.valueOf(UteBleClient.str(device, "sn")));
        m.put("model", String.valueOf(UteBleClient.str(device, "model")));
        m.put("mac", String.valueOf(UteBleClient.str(device, "address")));
        m.put("protocolVersion", String.valueOf(UteBleClient.num(device, "protocolVersion", 1)));
        return Response.ok(m);
    }

    /** sampleRate, channels, frameBytes, frameMs. */
    public Response<Map<String, Integer>> queryAudioFormat() {
        if (closed) return Response.fail(1);
        JsonObject a = obj("audio");
        Map<String, Integer> m = new HashMap<>();
        m.put("sampleRate", (int) UteBleClient.num(a, "sampleRate", 16000));
        m.put("channels", (int) UteBleClient.num(a, "channels", 1));
        m.put("frameBytes", frameBytes());
        m.put("frameMs", frameMs());
        return Response.ok(m);
    }

    private byte[] fileBytes(String sessionId) {
        if (sessionId == null || DELETED.contains(sessionId)) return null;
        byte[] rec = RECORDED.get(sessionId);
        if (rec != null) return rec;
        try {
            File f = new File(new File(UteBleClient.dir(), "files"), sessionId + ".opus");
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The recordings kept on the clip: sessionId -> {fileSize, fileType}. */
    public Response<Map<String, long[]>> queryRecordFiles() {
        if (closed) return Response.fail(1);
        Map<String, long[]> out = new LinkedHashMap<>();
        JsonElement arr = device.get("files");
        if (arr instanceof JsonArray) {
            for (JsonElement e : (JsonArray) arr) {
                JsonObject o = e.getAsJsonObject();
                String id = UteBleClient.str(o, "sessionId");
                byte[] data = fileBytes(id);
                if (data != null) out.put(id, new long[]{data.length, UteBleClient.num(o, "fileType", 1)});
            }
        }
        for (Map.Entry<String, byte[]> e : RECORDED.entrySet()) {
            if (!DELETED.contains(e.getKey())) out.put(e.getKey(), new long[]{e.getValue().length, 1});
        }
        return Response.ok(out);
    }

    public Response<Void> deleteRecordFile(String sessionId, int fileType) {
        if (closed) return Response.fail(1);
        if (fileBytes(sessionId) == null) return Response.fail(2);
        DELETED.add(sessionId);
        return Response.ok(null);
    }

    /** recording (1/0), sessionId, fileSize of the running recording. */
    public Response<Map<String, String>> queryRecordState() {
        if (closed) return Response.fail(1);
        Map<String, String> m = new HashMap<>();
        String s = recordingSession;
        m.put("recording", s == null ? "0" : "1");
        m.put("sessionId", s == null ? "" : s);
        m.put("fileSize", String.valueOf(s == null ? 0 : revealed()));
        return Response.ok(m);
    }

    private long revealed() {
        if (recordingSession == null) return 0;
        long now = pausedAtMs > 0 ? pausedAtMs : System.currentTimeMillis();
        long frames = Math.max(0, now - recordStartMs - pausedTotalMs) / Math.max(1, frameMs());
        return Math.min(liveBytes.length, frames * frameBytes());
    }

    public Response<AudioRecordInfo> appStartAudioRecord() {
        if (closed) return Response.fail(1);
        if (recordingSession != null) return Response.fail(3);
        byte[] live = new byte[0];
        try {
            String src = UteBleClient.str(device, "liveSource");
            File f = new File(UteBleClient.dir(), src == null ? "live.opus" : src);
            if (f.isFile()) live = Files.readAllBytes(f.toPath());
        } catch (Exception ignored) {
        }
        liveBytes = live;
        recordStartMs = System.currentTimeMillis();
        pausedAtMs = 0;
        pausedTotalMs = 0;
        // The clip names a recording by its start time in seconds.
        recordingSession = String.valueOf(recordStartMs / 1000L);
        return Response.ok(new AudioRecordInfo(recordingSession));
    }

    public Response<AudioRecordStopInfo> appStopAudioRecord() {
        if (closed) return Response.fail(1);
        String s = recordingSession;
        if (s == null) return Response.fail(3);
        long size = revealed();
        byte[] kept = new byte[(int) size];
        System.arraycopy(liveBytes, 0, kept, 0, kept.length);
        RECORDED.put(s, kept);
        recordingSession = null;
        client.emit(new Notify(917, null));
        return Response.ok(new AudioRecordStopInfo(0, 1, kept.length));
    }

    public Response<Void> pauseRecord(String sessionId) {
        if (closed || recordingSession == null || !recordingSession.equals(sessionId) || pausedAtMs > 0) return Response.fail(3);
        pausedAtMs = System.currentTimeMillis();
        return Response.ok(null);
    }

    public Response<Void> continueRecord(String sessionId) {
        if (closed || recordingSession == null || !recordingSession.equals(sessionId) || pausedAtMs == 0) return Response.fail(3);
        pausedTotalMs += System.currentTimeMillis() - pausedAtMs;
        pausedAtMs = 0;
        return Response.ok(null);
    }

    /**
     * Sends the bytes [start, end) of a recording as notifications: while the recording runs
     * (realSync), a 669 section once the bytes exist; for a finished file, one 670 with the window.
     */
    public Response<SyncAudioRecordFileStatus> syncAudioRecordFile(RequestSyncAudioRecordFileInfo req) {
        if (closed) return Response.fail(1);
        final String sessionId = req.sessionId;
        final boolean live = sessionId != null && sessionId.equals(recordingSession);
        final byte[] file = live ? null : fileBytes(sessionId);
        if (!live && file == null) return Response.ok(new SyncAudioRecordFileStatus(2));
        final int generation = ++syncGeneration;
        final long start = Math.max(0, req.start);
        final long end = Math.max(start, req.end);
        client.worker().post(new Runnable() {
            @Override
            public void run() {
                if (closed || generation != syncGeneration) return;
                if (live && sessionId.equals(recordingSession)) {
                    long have = revealed();
                    if (have < Math.min(end, liveBytes.length)) {
                        client.worker().postDelayed(this, Math.max(20, frameMs() * 5L));
                        return;
                    }
                    client.emit(new Notify(NOTIFY_SYNC_SECTION, dataInfo(start, slice(liveBytes, start, end), sessionId)));
                    return;
                }
                byte[] all = live ? RECORDED.get(sessionId) : file;
                if (all == null) all = new byte[0];
                client.emit(new Notify(NOTIFY_SYNC_DONE, dataInfo(start, slice(all, start, end), sessionId)));
            }
        });
        return Response.ok(new SyncAudioRecordFileStatus(0));
    }

    public Response<Void> stopSyncAudioRecordFile() {
        if (closed) return Response.fail(1);
        syncGeneration++;
        client.worker().post(() -> client.emit(new Notify(NOTIFY_SYNC_ABORT, null)));
        return Response.ok(null);
    }

    private static byte[] slice(byte[] all, long start, long end) {
        int from = (int) Math.min(all.length, start);
        int to = (int) Math.min(all.length, end);
        byte[] out = new byte[Math.max(0, to - from)];
        System.arraycopy(all, from, out, 0, out.length);
        return out;
    }

    /**
     * The SDK's sync data bean (its class ships with the app's copy of the SDK beans). Its position is
     * the file offset reached after the chunk (start + chunk length), as the app's pullers expect.
     */
    private static Object dataInfo(long start, byte[] data, String sessionId) {
        long position = start + (data == null ? 0 : data.length);
        long session;
        try {
            session = Long.parseLong(sessionId);
        } catch (Exception e) {
            session = 0;
        }
        try {
            Class<?> c = Class.forName("com.yc.nadalsdk.bean.recorder.SyncAudioDataInfo");
            return c.getConstructor(long.class, byte[].class, long.class).newInstance(position, data, session);
        } catch (Exception e) {
            return null;
        }
    }

    static List<String> ids(Map<String, ?> m) { return new ArrayList<>(m.keySet()); }
}
