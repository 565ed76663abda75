// Stand-in for the BLE-mesh devices themselves (the dorm lights and the proxy node the phone links to): the
// devices and their state come from <device.state.dir>/mesh/devices.json (setting device.state.dir, default
// ../stubs/data/devices) and change in memory only:
// {"devices":[{"name":..,"mac":..,"uuid":..,"elements":1,"models":["09220000"],"deviceKey":"<hex>","proxy":true,
//   "address":"0010" (when already in the network),"groups":["D000"],"on":false,"brightness":80,"colorTemp":50,
//   "advertisement":"<scan record hex>"}]}
// A link (the SDK's GATT connection, by MAC) hands the PDUs of MeshManagerApi here; the answers are PDUs in the
// same JSON form. Lights take the vendor commands: opcode 0x11 set / 0x10 get / 0x12 group set; after the
// transaction id the payload is attribute (2 bytes) + value: 0001 on/off, 2101 brightness, F101 colour
// temperature, 0D00 group list ("00" + little-endian address each), 1800 provisioned notice. A set or get is
// answered with the light's state (opcode 0x13: tid, 0001xx 2101xx F101xx).
package com.belderix.sdk.nordicmesh.sim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plays the mesh devices for the SDK's link. PDUs arrive and leave as UTF-8 JSON text instead of
 * the encrypted binary PDUs of a real mesh, and a PDU that is not a JSON object gets no answer.
 * All state lives in the map read once from devices.json, so changes to addresses, keys, groups
 * and light state last only until the process ends.
 */
public final class MeshDeviceSimulator {
    private static Map<String, JsonObject> devices;

    private MeshDeviceSimulator() {
    }

    public static File dir() {
        return new File(System.getProperty("device.state.dir", "../stubs/data/devices"), "mesh");
    }

    /** The devices by upper-case MAC, read once from the state folder. */
    private static synchronized Map<String, JsonObject> devices() {
        if (devices == null) {
            devices = new LinkedHashMap<>();
            try {
                File f = new File(dir(), "devices.json");
                if (f.isFile()) {
                    JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement e : root.getAsJsonArray("devices")) {
                        JsonObject d = e.getAsJsonObject();
                        devices.put(str(d, "mac").toUpperCase(Locale.ROOT), d);
                    }
                }
            } catch (Exception ignored) {
                // an unreadable state file means no devices in range
            }
        }
        return devices;
    }

    /** All simulated devices (copies), e.g. for their advertisements. */
    public static synchronized List<JsonObject> all() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : devices().values()) out.add(d.deepCopy());
        return out;
    }

    /** Whether a device with this MAC is in range (a link to it can be made). */
    public static synchronized boolean isReachable(String mac) {
        JsonObject d = mac == null ? null : devices().get(mac.toUpperCase(Locale.ROOT));
        return d != null && !(d.has("reachable") && !d.get("reachable").getAsBoolean());
    }

    /** What the devices answer to a PDU written on the link to the device with this MAC. */
    public static synchronized List<byte[]> answer(String mac, byte[] pdu) {
        List<byte[]> out = new ArrayList<>();
        JsonObject link = mac == null ? null : devices().get(mac.toUpperCase(Locale.ROOT));
        if (link == null) return out;
        JsonObject in;
        try {
            in = JsonParser.parseString(new String(pdu, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return out;
        }
        if (in.has("prov")) {
            JsonObject a = provision(link, in);
            if (a != null) out.add(bytes(a));
            return out;
        }
        String type = str(in, "type");
        int dst = Integer.parseInt(str(in, "dst"), 16);
        if (type.startsWith("filter")) {
            if (!link.has("proxy") || link.get("proxy").getAsBoolean()) {
                int size = str(in, "params").length() / 4;
                out.add(bytes(message("filterStatus", 0x03, 0, String.format(Locale.US, "00%04X", size))));
            }
            return out;
        }
        // Addresses from 0xC000 up are mesh group addresses. Here a group message updates every
        // member light but sends no status back, even for an acknowledged vendor message.
        if (dst >= 0xC000) {
            String group = String.format(Locale.US, "%04X", dst);
            for (JsonObject d : devices().values()) {
                if (inGroup(d, group) && type.startsWith("vendor")) vendor(d, in);
            }
            return out;
        }
        JsonObject target = null;
        String uuid = str(in, "uuid");
        for (JsonObject d : devices().values()) {
            if (!uuid.isEmpty() && uuid.equalsIgnoreCase(str(d, "uuid")) && d.has("address")) target = d;
        }
        if (target == null) {
            for (JsonObject d : devices().values()) {
                if (d.has("address")) {
                    int a = Integer.parseInt(str(d, "address"), 16);
                    int n = d.has("elements") ? d.get("elements").getAsInt() : 1;
                    if (dst >= a && dst < a + n) target = d;
                }
            }
        }
        if (target == null) return out;
        int address = Integer.parseInt(str(target, "address"), 16);
        switch (type) {
            case "appKeyAdd": {
                JsonObject a = message("appKeyStatus", 0x8003, address, "00");
                if (in.has("appKeyIndex")) a.add("appKeyIndex", in.get("appKeyIndex"));
                out.add(bytes(a));
                break;
            }
            case "compositionGet": {
                JsonObject a = message("composition", 0x02, address, "00");
                JsonArray elements = new JsonArray();
                int n = target.has("elements") ? target.get("elements").getAsInt() : 1;
                for (int i = 0; i < n; i++) {
                    elements.add(target.has("models") ? target.getAsJsonArray("models").deepCopy() : new JsonArray());
                }
                a.add("elements", elements);
                out.add(bytes(a));
                break;
            }
            case "vendorAcked":
            case "vendorUnacked": {
                String state = vendor(target, in);
                if (state != null) {
                    out.add(bytes(message("vendorStatus", 0x13, dst, state)));
                }
                break;
            }
            default:
                break;
        }
        return out;
    }

    /**
     * Provisioning here takes only two steps: invite is answered with capabilities, and start goes
     * straight to complete, with none of the public key, confirmation, random or data exchange of
     * mesh provisioning. A device without a deviceKey gets 16 random bytes as hex, and a
     * provisioningFails flag answers start with failed.
     */
    private static JsonObject provision(JsonObject link, JsonObject in) {
        String uuid = str(in, "uuid");
        if (!uuid.equalsIgnoreCase(str(link, "uuid"))) return null;
        JsonObject a = new JsonObject();
        a.addProperty("uuid", uuid);
        switch (str(in, "prov")) {
            case "invite":
                a.addProperty("prov", "capabilities");
                a.addProperty("elements", link.has("elements") ? link.get("elements").getAsInt() : 1);
                return a;
            case "start":
                if (link.has("provisioningFails") && link.get("provisioningFails").getAsBoolean()) {
                    a.addProperty("prov", "failed");
                    return a;
                }
                link.addProperty("address", str(in, "address"));
                if (!link.has("deviceKey")) {
                    byte[] key = new byte[16];
                    new SecureRandom().nextBytes(key);
                    StringBuilder sb = new StringBuilder();
                    for (byte b : key) sb.append(String.format(Locale.US, "%02X", b));
                    link.addProperty("deviceKey", sb.toString());
                }
                a.addProperty("prov", "complete");
                a.addProperty("deviceKey", str(link, "deviceKey"));
                a.addProperty("name", str(link, "name"));
                return a;
            default:
                return null;
        }
    }

    /** Applies a vendor command to the light; returns the state payload to answer, or null when no answer is due. */
    private static String vendor(JsonObject d, JsonObject in) {
        int opcode = in.get("opcode").getAsInt();
        String hex = str(in, "params").toUpperCase(Locale.ROOT);
        if (hex.length() < 2) return null;
        String tid = hex.substring(0, 2);
        String body = hex.substring(2);
        if (opcode == 0x11 || opcode == 0x12) {
            int i = 0;
            while (i + 4 <= body.length()) {
                String tag = body.substring(i, i + 4);
                if (tag.equals("0D00")) {
                    JsonArray groups = d.has("groups") ? d.getAsJsonArray("groups") : new JsonArray();
                    for (int g = i + 4; g + 6 <= body.length(); g += 6) {
                        String le = body.substring(g + 2, g + 6);
                        String addr = le.substring(2, 4) + le.substring(0, 2);
                        if (!groups.contains(new com.google.gson.JsonPrimitive(addr))) groups.add(addr);
                    }
                    d.add("groups", groups);
                    break;
                } else if (tag.equals("1800")) {
                    i += 4;
                    continue;
                }
                if (i + 6 > body.length()) break;
                int value = Integer.parseInt(body.substring(i + 4, i + 6), 16);
                if (tag.equals("0001")) d.addProperty("on", value != 0);
                else if (tag.equals("2101")) d.addProperty("brightness", value);
                else if (tag.equals("F101")) d.addProperty("colorTemp", value);
                else break;
                i += 6;
            }
        } else if (opcode != 0x10) {
            return null;
        }
        if (opcode == 0x12) return null;
        boolean on = d.has("on") && d.get("on").getAsBoolean();
        int brightness = d.has("brightness") ? d.get("brightness").getAsInt() : 100;
        int colorTemp = d.has("colorTemp") ? d.get("colorTemp").getAsInt() : 50;
        return String.format(Locale.US, "%s0001%02X2101%02XF101%02X", tid, on ? 1 : 0, brightness, colorTemp);
    }

    private static boolean inGroup(JsonObject d, String group) {
        if (!d.has("groups")) return false;
        for (JsonElement g : d.getAsJsonArray("groups")) if (g.getAsString().equalsIgnoreCase(group)) return true;
        return false;
    }

    private static JsonObject message(String type, int opcode, int src, String params) {
        JsonObject a = new JsonObject();
        a.addProperty("net", true);
        a.addProperty("type", type);
        a.addProperty("opcode", opcode);
        a.addProperty("src", String.format(Locale.US, "%04X", src));
        a.addProperty("params", params);
        return a;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static byte[] bytes(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
