// Stand-in for the MSA OAID SDK. The device answers from the folder named by the setting
// "device.state.dir" (default ../stubs/data/devices): file oaid/oaid.txt holds the OAID (first line;
// a second line "limited" marks ad tracking as limited). No file = device not supported.
// Certificates are accepted when they hold a PEM certificate block.
package com.bun.miitmdid.core;

import android.content.Context;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class MdidSdkHelper {
    public static final int INIT_ERROR_RESULT_OK = 1008610;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static boolean certOk;
    private static long globalTimeout;

    public static boolean InitCert(Context context, String cert) {
        certOk = cert != null && cert.contains("-----BEGIN CERTIFICATE-----");
        return certOk;
    }

    public static void setGlobalTimeout(long millis) {
        globalTimeout = millis;
    }

    public static int InitSdk(Context context, boolean logOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!certOk) return INIT_ERROR_CERT_ERROR;
        File file = new File(new File(System.getProperty("device.state.dir", "../stubs/data/devices"), "oaid"), "oaid.txt");
        if (!file.isFile()) return INIT_ERROR_DEVICE_NOSUPPORT;
        String oaid = "";
        boolean limited = false;
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            if (!lines.isEmpty()) oaid = lines.get(0).trim();
            limited = lines.size() > 1 && "limited".equalsIgnoreCase(lines.get(1).trim());
        } catch (Exception e) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        final String id = oaid;
        final boolean lim = limited;
        if (listener != null) {
            listener.onSupport(new IdSupplier() {
                public boolean isSupported() { return true; }
                public boolean isLimited() { return lim; }
                public String getOAID() { return id; }
                public String getVAID() { return ""; }
                public String getAAID() { return ""; }
            });
        }
        return INIT_ERROR_RESULT_OK;
    }
}
