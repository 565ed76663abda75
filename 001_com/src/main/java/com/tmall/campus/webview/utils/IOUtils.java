/*
 * Static helpers for files, streams, hex text, digests, HTTP downloads and zip archives, with no
 * shared state. The stream helpers work in 1024-byte chunks, and none of them closes a stream the
 * caller passes in; closeQuiet releases only the streams they open themselves. digest renders each
 * hash through bytesToHexString, and checkUnZip uses MD5 digests to compare each archive entry
 * with the file unZip would write for it under the same directory.
 */
package com.tmall.campus.webview.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IOUtils {

    /**
     * Returns true whenever the path already exists, even as a directory. Missing parent
     * directories are created first; a bare name with no parent path has none to create.
     */
    public static boolean createFile(File file) throws IOException {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        // Existing parents are skipped because mkdirs returns false for a directory that already
        // exists.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        return file.createNewFile();
    }

    /**
     * Null or empty text gives false without touching the file system, and a directory also counts
     * as existing.
     */
    public static boolean pathExist(String path){
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Scales a byte count by 1024 per step toward the named unit, and zero returns at once. For
     * example, 1048576 with "MB" is divided twice and gives 1.0.
     */
    public static double toUnit(double size, @Nullable String unit) {
        if (size == 0) {
            return size;
        }
        // Only a lowercase b picks the bit scale, so "MB" stays in bytes while "Mb" switches to
        // bits.
        boolean bits = unit != null && unit.contains("b");
        List<String> units = bits ? Arrays.asList("b", "Kb", "Mb", "Gb") : Arrays.asList("B", "KB", "MB", "GB");
        String baseUnit = units.get(0);
        if (bits) {
            // Bits are counted before scaling, so 1048576 bytes in "Mb" becomes 8388608, then
            // 8192, then 8.
            size = size * 8;
        }
        double base = 1024;
        // With a listed unit, each step divides until baseUnit reaches that unit and the break
        // stops the loop. With null or any other unit, a step divides only while size exceeds
        // 1024, at most three times.
        boolean end = units.contains(unit);
        for (int i = 1; i < units.size(); i++) {
            if (size > base || end) {
                if (TextUtils.equals(unit, baseUnit)) {
                    break;
                }
                baseUnit = units.get(i);
                size = size / base;
            }
        }
        return size;
    }

    public static String digest(String content, final String algorithm) throws IOException {
        InputStream input = null;
        try {
            input = new ByteArrayInputStream(content.getBytes());
            return digest(input, algorithm);
        } finally {
            closeQuiet(input);
        }
    }

    /**
     * Hashes the stream to its end and returns lowercase hex, for example 32 characters for "MD5".
     * The stream is left open, and an unknown algorithm name throws IllegalStateException.
     */
    public static String digest(InputStream input, String algorithm) throws IOException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[1024];
            int bytesRead;
            for (bytesRead = input.read(buffer, 0, 1024); bytesRead > -1; bytesRead = input.read(buffer, 0, 1024)) {
                messageDigest.update(buffer, 0, bytesRead);
            }
            return bytesToHexString(messageDigest.digest());
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("Security exception", ex);
        }
    }

    /**
     * 字节数组转十六进制字符串
     * @param byteArray 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHexString(byte[] byteArray) {
        StringBuilder stringBuilder = new StringBuilder(128);
        // Null or empty input gives null, not an empty string.
        if (byteArray == null || byteArray.length <= 0) {
            return null;
        }
        for (byte aByte : byteArray) {
            // The mask maps signed bytes to 0..255, so -1 gives ff, and values below 16 get a
            // leading zero, so 10 gives 0a.
            int v = aByte & 0xFF;
            String hexStr = Integer.toHexString(v);
            if (hexStr.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexStr);
        }
        return stringBuilder.toString();
    }

    /**
     * 十六进制字符串转字节数组
     * @param hexStr 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexStr2Bytes(String hexStr) {
        if(TextUtils.isEmpty(hexStr)){
            return null;
        }
        int m = 0, n = 0;
        // An odd trailing character is dropped, so "abc" yields one byte.
        int l = hexStr.length() / 2;
        System.out.println(l);
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            m = i * 2 + 1;
            n = m + 1;
            // Each pair is parsed in base 16 and then cast, so "ff" gives -1, and a non-hex pair
            // throws NumberFormatException.
            ret[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, m)+ hexStr.substring(m, n), 16);
        }
        return ret;
    }

    /**
     * Sums file lengths recursively. Directories add nothing themselves, and a missing or
     * unlistable path counts as 0.
     */
    public static long getDirSize(File dir) {
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    /**
     * Flattens every non-directory path under dir into one list, depth first. A null or missing
     * path gives null, and a non-directory gives a fixed-size list holding only itself. A
     * directory with no such entries also gives null, never an empty list.
     */
    public static List<File> listDir(File dir) {
        if (dir == null || !dir.exists()) {
            return null;
        }
        if (dir.isDirectory() || !dir.exists()) {
            File[] files = dir.listFiles();
            List<File> found = null;
            if (files != null) {
                for (File child : files) {
                    List<File> dirs = listDir(child);
                    if (dirs != null && !dirs.isEmpty()) {
                        if (found == null) found = new ArrayList<>();
                        found.addAll(dirs);
                    }
                }
            }
            return found;
        } else {
            return Collections.singletonList(dir);
        }
    }

    /**
     * Deletes a tree depth first and treats a null or missing path as already gone. Children go
     * first because File.delete fails on a non-empty directory. The first failure, or a directory
     * that cannot be listed, returns false and leaves the rest in place.
     */
    public static boolean deleteDir(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return false;
            }
            for (File child : children) {
                if (!deleteDir(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Returns the number of bytes copied, 0 for an empty source, or -1 when either stream is null.
     * The output is flushed, but neither stream is closed.
     */
    public static long copy(InputStream srcIns, OutputStream outs) throws IOException {
        if (srcIns == null || outs == null) {
            return -1;
        }
        byte[] buff = new byte[1024];
        int len = 0;
        long totalSize = 0;
        while ((len = srcIns.read(buff)) != -1) {
            outs.write(buff, 0, len);
            totalSize += len;
        }
        outs.flush();
        return totalSize;
    }

    /**
     * Buffers the whole stream in memory. An empty stream gives an empty array, and a null stream
     * gives null.
     */
    public static byte[] read(InputStream ins) throws IOException {
        if (ins == null) {
            return null;
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = ins.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            return out.toByteArray();
        } finally {
            closeQuiet(out);
        }
    }

    /**
     * Swallows IOException so it can sit in finally blocks, and under the Closeable contract
     * closing an already closed stream has no effect.
     */
    public static void closeQuiet(Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Timeouts of zero or less fall back to 3 seconds to connect and 60 seconds to read. An HTTP
     * error status surfaces as IOException from getInputStream after the connection is released.
     */
    public static byte[] readData(@NonNull String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = null;
        InputStream ins = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout > 0 ? connectTimeout : 3 * 1000);
            connection.setReadTimeout(readTimeout > 0 ? readTimeout : 60 * 1000);
            ins = connection.getInputStream();
            return read(ins);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            closeQuiet(ins);
        }
    }

    /**
     * Writes each entry under targetDir, overwriting existing files and skipping names that
     * contain "../". It returns true whenever no exception escapes.
     */
    public static boolean unZip(@NonNull InputStream zipInputStream, @NonNull String targetDir) throws IOException {
        ZipInputStream zins = null;
        byte[] buf = null;
        FileOutputStream fos = null;
        try {
            zins = new ZipInputStream(zipInputStream);
            buf = new byte[1024];
            ZipEntry entry;
            while ((entry = zins.getNextEntry()) != null) {
                if (entry.getName().contains("../")) continue;
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // A file entry may arrive without its own directory entry, so its parent is
                    // made here.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(file);
                    int len = 0;
                    while ((len = zins.read(buf, 0, 1024)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                }
            }
        } finally {
            closeQuiet(fos);
        }
        return true;
    }

    /**
     * Throws IOException naming the first entry path that is missing, has the wrong type or
     * differs in MD5. Entries containing "../" are skipped as in unZip, and extra files in
     * targetDir are not checked.
     */
    public static void checkUnZip(@NonNull InputStream zipInputStream, String targetDir) throws IOException {
        ZipInputStream zins = null;
        FileInputStream fis = null;
        try {
            zins = new ZipInputStream(zipInputStream);
            ZipEntry entry;
            while ((entry = zins.getNextEntry()) != null) {
                if (entry.getName().contains("../")) continue;
                File file = new File(targetDir, entry.getName());
                if (!file.exists()) {
                    throw new IOException(file.getPath() + " is not exist");
                } else if (entry.isDirectory() != file.isDirectory()) {
                    throw new IOException(file.getPath() + "'s type is incorrect");
                } else if (file.isDirectory()) continue;

                fis = new FileInputStream(file);
                // Reading zins stops at the end of the current entry, so getNextEntry then moves
                // on to the next one.
                String srcDigest = IOUtils.digest(zins, "MD5");
                String targetDigest = IOUtils.digest(fis, "MD5");
                closeQuiet(fis);
                if (!TextUtils.equals(srcDigest, targetDigest)) {
                    throw new IOException(file.getPath() + "'s md5 is incorrect");
                }
            }
        } finally {
            closeQuiet(fis);
        }
    }
}
