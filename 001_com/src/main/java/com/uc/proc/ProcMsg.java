/*
 * Immutable record of a message between processes, built by native code through create and
 * rendered as one line of text by describe.
 */
package com.uc.proc;

import java.util.HashMap;
import java.util.Locale;

import org.chromium.base.annotations.CalledByNativeUnchecked;

public class ProcMsg
{
    public final int sourceId;

    public final int msgId;

    public final String bids;

    public final HashMap extras;

    public final int param2;

    public final int param3;

    public ProcMsg(int sourceId, int msgId, String bids, int param2, int param3, HashMap extras)
    {
        this.sourceId = sourceId;
        this.msgId = msgId;
        this.bids = bids;
        this.param2 = param2;
        this.param3 = param3;
        this.extras = extras;
    }

    /**
     * processId and details are accepted but dropped; only the other six values reach the record.
     */
    @CalledByNativeUnchecked
    public static ProcMsg create(int processId, int sourceId, int msgId, String bids, String details, int param2, int param3, HashMap extras)
    {
        return new ProcMsg(sourceId, msgId, bids, param2, param3, extras);
    }

    @CalledByNativeUnchecked
    public static String msgIdDesc(int msgId)
    {
        return MsgIdNames.describe(msgId);
    }

    public final String describe()
    {
        // For example, msgId 3 with param2 1 and param3 0 gives "msgId: <name>, arg2: 1, arg3: 0",
        // with the name taken from MsgIdNames.
        String msg = String.format(Locale.getDefault(), "msgId: %s, arg2: %d, arg3: %d", msgIdDesc(msgId), param2, param3);
        // Only message id 7 adds bids to the text, and only when bids is non-null.
        if(msgId == 7 && bids != null)
        {
            msg = msg + ", bids: " + bids;
        }
        return msg;
    }
}
