// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the network-ID derivation (k3 of the mesh specification: AES-CMAC, RFC 4493, over javax.crypto's AES).
package com.belderix.sdk.nordicmesh.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SecureUtils {
    private SecureUtils() {
    }

    /** 8-byte network ID of a network key: k3(N) = AES-CMAC_T("id64" || 0x01) mod 2^64, T = AES-CMAC_s1("smk3")(N). */
    public static byte[] calculateK3(byte[] n) {
        byte[] salt = cmac(new byte[16], "smk3".getBytes(StandardCharsets.US_ASCII));
        byte[] t = cmac(salt, n);
        byte[] p = {'i', 'd', '6', '4', 0x01};
        byte[] full = cmac(t, p);
        return Arrays.copyOfRange(full, 8, 16);
    }

    static byte[] cmac(byte[] key, byte[] message) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] l = aes.doFinal(new byte[16]);
            byte[] k1 = shiftXor(l);
            byte[] k2 = shiftXor(k1);
            int blocks = Math.max(1, (message.length + 15) / 16);
            boolean complete = message.length > 0 && message.length % 16 == 0;
            byte[] last = new byte[16];
            int lastStart = (blocks - 1) * 16;
            if (complete) {
                for (int i = 0; i < 16; i++) last[i] = (byte) (message[lastStart + i] ^ k1[i]);
            } else {
                int rem = message.length - lastStart;
                for (int i = 0; i < 16; i++) {
                    byte b = i < rem ? message[lastStart + i] : (i == rem ? (byte) 0x80 : 0);
                    last[i] = (byte) (b ^ k2[i]);
                }
            }
            byte[] x = new byte[16];
            for (int b = 0; b < blocks - 1; b++) {
                for (int i = 0; i < 16; i++) x[i] ^= message[b * 16 + i];
                x = aes.doFinal(x);
            }
            for (int i = 0; i < 16; i++) x[i] ^= last[i];
            return aes.doFinal(x);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] shiftXor(byte[] in) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) (in[i] << 1);
            if (i < 15 && (in[i + 1] & 0x80) != 0) out[i] |= 1;
        }
        if ((in[0] & 0x80) != 0) out[15] ^= (byte) 0x87;
        return out;
    }
}
