// Stand-in for the Agoo push SDK's vendor-token helper (the SDK ships it in this short package):
// keeps the last registration id a vendor channel delivered, for the push channel to report.
package m.a.a.a;

public class PushRegIdHelper {
    private static volatile String regId;

    public static void setRegId(String id) {
        regId = id;
    }

    public static String getRegId() {
        return regId;
    }
}
