package cj.mobile.util;

import android.os.Message;

import cj.mobile.device.AdHelper;
import cj.mobile.device.StringDecoder;
import cj.mobile.log.Logger2;

import java.util.Map;

public class MessageUtil {

    /**
     * Stores adFailed under key in the caller's map and returns an empty Message.
     */
    public static Message createMessage(boolean adFailed, Map map, String key) {
        map.put(key,adFailed);
        return new Message();
    }

    /**
     * Logs tag+replace under replace1 and hands adFailed back unchanged so the call can sit inside
     * an expression.
     */
    public static Boolean logBoolean(String tag, String replace, String replace1, boolean adFailed) {
        Logger2.debug(replace1,tag + replace);
        return adFailed;
    }

    public static String concat(String tag, String replace) {
        return tag + replace;
    }

    /**
     * Appends the seed after what the caller built, then decodes the whole string, so the seed
     * always comes last.
     */
    public static String finishSignedBuild(StringBuilder sb) {
        sb.append(AdHelper.extractSeed());
        return StringDecoder.decode(sb.toString());
    }

    public static String appendBoth(StringBuilder sb, String tag, String replace) {
        sb.append(tag);
        sb.append(replace);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag);
        return sb;
    }

    public static void logConcat(String tag, String replace1, String replace2) {
        // The first two arguments are joined as the log tag and the third is the message, unlike
        // logPrefixed.
        Logger2.debug(tag+replace1,replace2);
    }

    public static void logConcatLast(String tag, String replace, String replace1, String tag1) {
        Logger2.debug(tag1, tag + replace + replace1);
    }

    /**
     * Mutates the caller's builder; the logged text includes whatever it already held.
     */
    public static void appendAndLog(StringBuilder sb, String tag, String replace, String tag1) {
        sb.append(tag);
        sb.append(replace);
        Logger2.debug(tag1,sb.toString());
    }

    public static void logPrefixed(String replace, String tag, String replace1) {
        Logger2.debug(replace1,replace+tag);
    }

    public static void appendAndLogSecond(StringBuilder sb, String replace, String replace1) {
        sb.append(replace);
        Logger2.debug(replace1,sb.toString());
    }
}
