/*
 * Stores the patch configuration as text in a cache file and reads it back.
 * StringConfigureTransfer converts between the text and SoPatchConfigure. The text last read or
 * written is kept in a static field, so an update that produces the same text skips the disk
 * write. A failed write clears that field so the next update tries again. The static state is not
 * locked.
 */
package com.taobao.android.sopatch.storage;

import android.text.TextUtils;

import com.taobao.android.sopatch.logger.Logger;
import com.taobao.android.sopatch.model.SoPatchConfigure;
import com.taobao.android.sopatch.transfer.StringConfigureTransfer;
import com.taobao.android.sopatch.utils.CloseableUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class SoPatchCache {
    private final static StringConfigureTransfer string2Configure = new StringConfigureTransfer();

    private SoPatchCache() {

    }

    /**
     * Null means nothing is known. Reading sets this to the file's text, or to null when the file
     * is missing or unreadable. A write attempt sets it to the new text.
     */
    private static String lastContent = null;

    public static SoPatchConfigure getSoPatchConfigureFromDb() {
        return getSoPatchConfigureFromFile(FileStorageProxy.getSoPatchCacheFile());
    }

    public static SoPatchConfigure getSoPatchConfigureFromFile(File file) {
        if (file == null) {
            return null;
        }
        // Records the read result even when it is null, so a later update compares against what is
        // actually on disk.
        String content = lastContent = readFileString(file);
        return string2Configure.transfer(content);
    }

    /**
     * Example: if the file read as "abc" and the configure converts back to "abc", nothing is
     * written. If the conversion is null or empty and differs from the last content, the file is
     * deleted.
     */
    public static void updateSoPatchConfigureToDb(SoPatchConfigure soPatchConfigure) {
        String content = string2Configure.antiTransfer(soPatchConfigure);
        if (!TextUtils.equals(content, lastContent)) {
            lastContent = content;
            writeStringToFile(content);
        }
    }

    /**
     * Lines are joined with no separator, so line breaks in the file are lost. The method returns
     * null when the file does not exist or reading fails.
     */
    public static String readFileString(File file) {
        try {
            if (file.exists()) {
                BufferedReader reader = null;
                try {
                    StringBuilder sb = new StringBuilder();
                    reader = new BufferedReader(new FileReader(file));
                    String text;
                    while ((text = reader.readLine()) != null) {
                        sb.append(text);
                    }
                    return sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseableUtils.close(reader);
                }
            }
        } catch (Throwable throwable) {
            Logger.printThrowable(throwable);
        }
        return null;
    }

    /**
     * Empty or null content deletes the cache file instead of writing an empty one. On a write
     * failure, lastContent is cleared so a repeat of the same update is not skipped.
     */
    private static void writeStringToFile(String content) {
        final File file = FileStorageProxy.getSoPatchCacheFile();
        if (file == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(content)) {
                file.delete();
                return;
            }
            BufferedWriter bufferedWriter = null;
            try {
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                bufferedWriter.write(content, 0, content.length());
                bufferedWriter.flush();
            } catch (Exception e) {
                lastContent = null;
                Logger.printThrowable(e);
            } finally {
                CloseableUtils.close(bufferedWriter);
            }
        } catch (Throwable throwable) {
            lastContent = null;
            Logger.printThrowable(throwable);
        }
    }
}
