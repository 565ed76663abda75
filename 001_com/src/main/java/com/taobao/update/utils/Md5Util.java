/*
 * Computes MD5 hashes as 32-character lowercase hex, both for checking a file against an expected
 * hash and for hashing a string. Both paths share byteToHexString for the hex step.
 */
package com.taobao.update.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Util {

    public final static char[] hexDigits = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 判断一个文件md5是否一样
     */
    public static boolean isMd5Same(String md5, String fpath) {
        // A null or empty expected hash counts as a match, so no file is read.
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        String inputMD5 = md5.toLowerCase();
        if (fpath == null) {
            return false;
        }

        FileInputStream in = null;
        FileChannel ch = null;
        boolean isSuccess = false;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(fpath);
            ch = in.getChannel();
            // The one 100 KiB buffer is reused; its backing array holds bytes 0..readLen after
            // each read.
            ByteBuffer byteBuffer = ByteBuffer.allocate(100 * 1024);
            int readLen = 0;
            while ((readLen = ch.read(byteBuffer)) != -1) {
                mDigest.update(byteBuffer.array(), 0, readLen);
                // Resetting position lets the next read refill from index 0.
                byteBuffer.position(0);
                // Adds about 1 ms per chunk, so a 1 MiB file (11 reads) waits about 11 ms; an
                // interrupt ends up in the catch and gives false.
                Thread.sleep(1);
            }
            byte[] hash = mDigest.digest();
            String md5Str = byteToHexString(hash);
            isSuccess = md5Str.equals(inputMD5);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ch != null) {
                try {
                    ch.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    /**
     * 计算string的md5
     */

    public static String getTextMd5(String fileName) {
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            byte[] md5 = algorithm.digest(fileName.getBytes());
            return byteToHexString(md5);
        } catch (Throwable e) {
        }
        // Reached only when hashing fails.
        return "";
    }

    public final static String byteToHexString(byte[] bytes) {
        char[] strs = new char[32];

        int index = 0;

        // Reads exactly 16 bytes, the MD5 length, high nibble first: byte 0xA3 sign-extends to
        // 0xFFFFFFA3, then >>> 4 & 15 gives 10 ('a') and & 15 gives 3 ('3').
        for(int i = 0; i < 16; ++i) {
            byte b = bytes[i];
            strs[index++] = hexDigits[b >>> 4 & 15];
            strs[index++] = hexDigits[b & 15];
        }

        return new String(strs);
    }
}
