// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/devices.json:
// {"bluetoothEnabled":true,"devices":[{"name","address","rssi","sn","firmwareVersion","projectCode",
//   "manufacturerId","bindStatus","protocolVersion","model","systemVersion",
//   "battery":{"percents","level","charging","low"},"storage":{"totalBytes","freeBytes","recBytesPerSec"},
//   "audio":{"sampleRate","channels","frameBytes","frameMs"},"liveSource":"live.opus",
//   "files":[{"sessionId","fileType"}]}]}
// Recorded Opus frames (fixed frameBytes each) live in <device.state.dir>/clip/files/<sessionId>.opus;
// a recording started from the app plays back the frames of clip/<liveSource> in real time.
package com.yc.nadalsdk.ble.open;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yc.nadalsdk.bean.Notify;
import com.yc.nadalsdk.scan.UteScanDevice;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UteBleClient {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public interface ScanListener {
        void onDeviceFound(UteScanDevice device);

        void onScanFinished(List<UteScanDevice> devices);

        void onScanFailed(int errorCode);
    }

    public interface NotifyListener {
        void onNotify(Notify notify);
    }

    public interface ConnectStateListener {
        void onConnectStateChanged(int state);
    }

    private static final UteBleClient INSTANCE = new UteBleClient();
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private Handler worker;
    private volatile boolean scanning;
    private volatile int state = STATE_DISCONNECTED;
    private volatile UteBleConnection connection;
    private Context context;

    public static UteBleClient getInstance() { return INSTANCE; }

    public synchronized void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        worker();
    }

    synchronized Handler worker() {
        if (worker == null) {
            HandlerThread t = new HandlerThread("ute-sim");
            t.start();
            worker = new Handler(t.getLooper());
        }
        return worker;
    }

    static File dir() {
        return new File(System.getProperty("device.state.dir", "../stubs/data/devices"), "clip");
    }

    static JsonObject state() {
        try {
            File f = new File(dir(), "devices.json");
            if (!f.isFile()) return new JsonObject();
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static List<JsonObject> devices() {
        List<JsonObject> out = new ArrayList<>();
        JsonElement arr = state().get("devices");
        if (arr instanceof JsonArray) for (JsonElement e : (JsonArray) arr) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject device(String address) {
        for (JsonObject o : devices()) if (address != null && address.equalsIgnoreCase(str(o, "address"))) return o;
        return null;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String k, long def) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    /**
     * Reads the bluetoothEnabled flag from devices.json instead of the phone's Bluetooth adapter;
     * a missing flag, or a missing or unreadable file, counts as enabled.
     */
    public boolean isBluetoothEnable() {
        JsonElement e = state().get("bluetoothEnabled");
        return e == null || e.getAsBoolean();
    }

    /** Reports each simulated clip, then the whole list; false when Bluetooth is off. */
    public boolean startScan(long timeoutMs, ScanListener listener) {
        if (!isBluetoothEnable()) return false;
        scanning = true;
        // timeoutMs is not used here: rather than scanning the radio, the worker thread reports
        // every device listed in the file at once, and an empty list ends in onScanFailed(0).
        worker().post(() -> {
            List<UteScanDevice> found = new ArrayList<>();
            for (JsonObject o : devices()) {
                if (!scanning) break;
                UteScanDevice d = new UteScanDevice(str(o, "name"), str(o, "address"), (int) num(o, "rssi", -60), str(o, "sn"),
                        str(o, "firmwareVersion"), str(o, "projectCode"), (int) num(o, "manufacturerId", 0),
                        (int) num(o, "bindStatus", 0), (int) num(o, "protocolVersion", 1));
                found.add(d);
                listener.onDeviceFound(d);
            }
            boolean wasScanning = scanning;
            scanning = false;
            if (!wasScanning) return;
            if (found.isEmpty()) listener.onScanFailed(0);
            else listener.onScanFinished(found);
        });
        return true;
    }

    public void stopScan() { scanning = false; }

    /**
     * No Bluetooth link is made, unlike the real SDK: after a fixed 50 ms on the worker thread the
     * address is matched case-insensitively against devices.json, and the state ends at connected,
     * or at disconnected when it is not listed or bluetoothEnabled is false.
     */
    public void connect(String address) {
        setState(STATE_CONNECTING);
        worker().postDelayed(() -> {
            JsonObject o = device(address);
            if (o == null || !isBluetoothEnable()) {
                connection = null;
                setState(STATE_DISCONNECTED);
            } else {
                connection = new UteBleConnection(this, o);
                setState(STATE_CONNECTED);
            }
        }, 50);
    }

    public void disconnect() {
        UteBleConnection c = connection;
        connection = null;
        if (c != null) c.close();
        setState(STATE_DISCONNECTED);
    }

    public int getConnectState() { return state; }

    public UteBleConnection getConnection() { return state == STATE_CONNECTED ? connection : null; }

    private void setState(int s) {
        state = s;
        for (ConnectStateListener l : stateListeners) l.onConnectStateChanged(s);
    }

    public void addNotifyListener(NotifyListener l) { if (!notifyListeners.contains(l)) notifyListeners.add(l); }

    public void removeNotifyListener(NotifyListener l) { notifyListeners.remove(l); }

    public void addConnectStateListener(ConnectStateListener l) { if (!stateListeners.contains(l)) stateListeners.add(l); }

    public void removeConnectStateListener(ConnectStateListener l) { stateListeners.remove(l); }

    void emit(Notify n) {
        for (NotifyListener l : notifyListeners) l.onNotify(n);
    }
}
