/*
 * Static string and logging helpers that build text by concatenation or in a StringBuilder and
 * send it to Logger2.debug, plus one that records a flag in a map. The methods share no state.
 * Each builder-taking method mutates the builder the caller passed in, so text appended earlier
 * stays in it for later calls.
 */
package cj.mobile.util;

import android.os.Message;

import cj.mobile.device.AdHelper;
import cj.mobile.device.StringDecoder;
import cj.mobile.log.Logger2;

import java.util.Map;

public class MessageUtil {

    /**
     * Stores adFailed under key in the caller's map, then returns a new empty Message that carries
     * none of that data.
     */
    public static Message createMessage(boolean adFailed, Map map, String key) {
        map.put(key,adFailed);
        return new Message();
    }

    /**
     * Logs first+second under logTag and hands adFailed back unchanged so the call can sit inside
     * an expression.
     */
    public static Boolean logBoolean(String first, String second, String logTag, boolean adFailed) {
        Logger2.debug(logTag,first + second);
        return adFailed;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Appends the value from AdHelper.extractSeed to the caller's builder, then decodes the whole
     * text; the builder keeps the seed afterwards.
     */
    public static String finishSignedBuild(StringBuilder sb) {
        sb.append(AdHelper.extractSeed());
        return StringDecoder.decode(sb.toString());
    }

    public static String appendBoth(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String first) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        return sb;
    }

    /**
     * The log tag is the two parts joined, e.g. "Ad" and "Log" give tag "AdLog".
     */
    public static void logConcat(String tagStart, String tagEnd, String message) {
        Logger2.debug(tagStart+tagEnd,message);
    }

    public static void logConcatLast(String first, String second, String third, String logTag) {
        Logger2.debug(logTag, first + second + third);
    }

    /**
     * Logs the builder's full text, including anything appended before this call, not just first
     * and second.
     */
    public static void appendAndLog(StringBuilder sb, String first, String second, String logTag) {
        sb.append(first);
        sb.append(second);
        Logger2.debug(logTag,sb.toString());
    }

    public static void logPrefixed(String first, String second, String logTag) {
        Logger2.debug(logTag,first+second);
    }

    public static void appendAndLogSecond(StringBuilder sb, String text, String logTag) {
        sb.append(text);
        Logger2.debug(logTag,sb.toString());
    }
}
