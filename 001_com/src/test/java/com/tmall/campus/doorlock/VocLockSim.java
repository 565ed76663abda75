/*
 * Reads the first lock in locks.json under the device.state.dir property (or the stubs default),
 * grants the Bluetooth permissions and enables the shadowed adapter. play() waits for the app's
 * scan and feeds it a result built from the advertisement hex. It then waits for the app's new
 * GATT link and wraps the app's callback. It offers the service and connects, then steps the main
 * looper and gathers written packets into one frame until a step adds none. The frame goes to
 * answer() and the reply comes back as a notification. answer() keeps key and newKey across
 * frames, so the order of commands within and across sessions matters.
 */
package com.tmall.campus.doorlock;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tmall.campus.doorlock.bluetooth.BluetoothHelper;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.utils.AESUtils;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The VOC lock of device.state.dir/voc/locks.json, played over Robolectric's GATT shadows: it advertises to the app's scan,
 * offers its service (write + notify) and answers each whole command frame as the app's frames expect: random number,
 * encrypted link, unlock, new key, activate, battery, reset. Frames sealed with a wrong key are refused.
 */
public class VocLockSim {
    /**
     * Copied once from the lock entry; random goes into every random-number frame and into the AES
     * key.
     */
    public final String mac, factoryKey, random, advertisement;
    public final int battery;
    /** The activation key the lock holds (null once reset: it then speaks with its factory key). */
    public String key;
    /**
     * Set true by a 0B command that decrypts with the right key.
     */
    public boolean opened;
    /** Whether the lock drops each link as it is made. */
    public boolean drops;
    /**
     * A key received in a 0E command and held until an 06 command commits it; while it is set,
     * frames are read and replies sealed with it.
     */
    private String newKey;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Bytes of every packet written since the last whole frame; reset once that frame is answered.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Number of packets written since the last frame, compared step by step to tell when a frame
     * is complete.
     */
    private int writes;

    public VocLockSim(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(adapter).setEnabled(true);
        JsonObject lock = JsonParser.parseString(HomeTestSupport.read(new File(System.getProperty("device.state.dir",
                "../stubs/data/devices"), "voc/locks.json"))).getAsJsonObject().getAsJsonArray("locks").get(0).getAsJsonObject();
        mac = lock.get("mac").getAsString();
        key = lock.get("activationKey").getAsString();
        factoryKey = lock.get("factoryKey").getAsString();
        random = lock.get("randomNumber").getAsString();
        advertisement = lock.get("advertisement").getAsString();
        battery = lock.get("battery").getAsInt();
        // Publishes the factory key under voc.default.key for code that reads that property.
        System.setProperty("voc.default.key", factoryKey);
    }

    /** The page's parameters for this lock with an activation key. */
    public String params(String activationKey) {
        // The key is inserted as is, with no JSON escaping.
        return "{\"macAddress\":\"" + mac + "\",\"activationKey\":\"" + activationKey + "\"}";
    }

    /** A page's callback context that records each answer as "success json". */
    public static WVCallBackContext page(List<String> answers) {
        // Each context gets its own web view on the shared test page activity.
        return new WVCallBackContext(new WVUCWebView(HomeTestSupport.page())) {
            @Override
            protected void callback(boolean success, String json) {
                answers.add(success + " " + json);
            }
        };
    }

    /**
     * Tests use the scanner shadow to see which scan callbacks are currently registered.
     */
    public ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /** Plays one of the app's sessions (scan, link, commands) until the page has one answer more. */
    public void play(List<String> answers) throws Exception {
        int before = answers.size();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // Counts the links that already exist, so the one this session opens can be picked by its
        // index.
        int links = shadowOf(device).getBluetoothGatts().size();
        HomeTestSupport.idleUntil(() -> !scanner().getScanCallbacks().isEmpty());
        // parseFromBytes is not public, so reflection is used to turn the advertisement bytes into
        // a ScanRecord.
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        ScanResult seen = new ScanResult(device, (ScanRecord) parse.invoke(null, (Object) BluetoothHelper.INSTANCE
                .hexStringToByteArray(advertisement)), -50, SystemClock.elapsedRealtimeNanos());
        // Iterates over a copy, so a callback that stops its scan cannot change the list mid-loop.
        for (ScanCallback cb : new ArrayList<>(scanner().getScanCallbacks())) cb.onScanResult(1, seen);

        HomeTestSupport.idleUntil(() -> shadowOf(device).getBluetoothGatts().size() > links);
        // The link at index links is the first one made after the count above.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(links);
        if (drops) {
            // Status 133 with a disconnected state goes straight to the app's callback, before any
            // service exists.
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            // idle waits for the page's answer, but its result is not checked here.
            HomeTestSupport.idle(() -> answers.size() > before);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(VocStatistics.SERVICE_UUID), 0);
        // The notify characteristic carries the lock's replies. Its client config descriptor lets
        // the app turn on notifications.
        BluetoothGattCharacteristic outbox = new BluetoothGattCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        outbox.addDescriptor(new BluetoothGattDescriptor(VocLockHelperV2.Companion.getCLIENT_CONFIG(), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                received.write(value, 0, value.length);
                writes++;
                return super.setValue(value);
            }
        });
        service.addCharacteristic(outbox);
        // a real link reports a write after writeCharacteristic returns and a state change after the call
        // that made it, none once closed (the shadow reports them inside, and disconnect only once connected)
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        Handler main = new Handler(Looper.getMainLooper());
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                main.post(() -> app.onCharacteristicWrite(g, c, status));
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                main.post(() -> {
                    // A state change that arrives after the app has closed the link is dropped.
                    if (!shadowOf(g).isClosed()) app.onConnectionStateChange(g, status, state);
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // Service discovery and descriptor writes are passed on right away; only writes
                // and state changes are deferred.
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }
        });
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(outbox);
        // Connecting last means the app sees a link whose service and notifications are already in
        // place.
        shadowOf(gatt).notifyConnection(mac);

        // a whole frame is in once a step brings no packet
        int seenWrites = 0;
        // Runs at most 200 steps and stops as soon as the page has its answer. If none comes, it
        // returns without failing.
        for (int i = 0; i < 200 && answers.size() == before; i++) {
            HomeTestSupport.step();
            // A frame counts as complete when packets arrived earlier and this step added none.
            // For example 3 writes after one step and still 3 after the next.
            if (writes > 0 && writes == seenWrites) {
                // Uppercase hex, so the prefix checks in answer() match.
                String frame = BluetoothHelper.INSTANCE.byteArrayToHex(received.toByteArray()).toUpperCase();
                received.reset();
                // Cleared before answering, so the next frame starts empty.
                writes = 0;
                outbox.setValue(BluetoothHelper.INSTANCE.hexStringToByteArray(answer(frame)));
                // The reply is delivered synchronously as a notification on the outbox.
                app.onCharacteristicChanged(gatt, outbox);
            }
            seenWrites = writes;
        }
    }

    /** What the lock answers to a whole command frame. */
    private String answer(String frame) {
        // The random-number reply: a fixed header, "00" and the lock's random value, followed by
        // its validate code.
        String head = "55AAFF0D0011" + "00" + random;
        String randomFrame = head + BluetoothHelper.INSTANCE.computeValidateCode(head);
        // A 0D frame asks for the random number and gets the plain random frame.
        if (frame.startsWith("55AAFF0D")) return randomFrame;
        // After a reset key is null and the factory key is used.
        String current = key != null ? key : factoryKey;
        if (frame.startsWith("55AAFF13")) return BluetoothHelper.INSTANCE.build("13", "00", randomFrame, current);
        // A pending new key takes over both for reading this frame and for sealing the reply.
        String sealedWith = newKey != null ? newKey : current;
        // The AES key is the random number xored with the sealing key.
        String plain = AESUtils.INSTANCE.decryptHexString(BluetoothHelper.INSTANCE.extractMessage(frame, null),
                BluetoothHelper.INSTANCE.xor(BluetoothHelper.INSTANCE.fetchRandomNumber(randomFrame), sealedWith));
        // A null decrypt becomes "". Then, as with any text not starting FF, the sign is 00 and
        // the default branch replies 01.
        plain = plain == null ? "" : plain.toUpperCase();
        // The sign is the two hex digits after FF; for example "FF0E…" gives "0E".
        String sign = plain.startsWith("FF") ? plain.substring(2, 4) : "00";
        String reply = "00";
        switch (sign) {
            case "0B": opened = true; break;
            // Characters 8 to 40 of the plain text: 32 hex digits, a 16-byte key.
            case "0E": newKey = plain.substring(8, 40); break;
            // Commits the pending key. With none pending, this leaves key null.
            case "06": key = newKey; newKey = null; break;
            // The battery reply is 00 followed by the level as two hex digits; a battery of 87
            // gives "0057".
            case "01": reply = String.format("00%02X", battery); break;
            // Clearing the key makes later frames use the factory key.
            case "0C": key = null; break;
            default: reply = "01";
        }
        // sealedWith was chosen before the switch, so the reply uses the key the command was read
        // with, even after an 06 or 0C changes it.
        return BluetoothHelper.INSTANCE.build(sign, reply, randomFrame, sealedWith);
    }
}
