/*
 * Reflection helpers for the privacy gate. hookInstrumentation replaces the ActivityThread's
 * Instrumentation with a ProxyInstrumentation so activity creation can be redirected.
 * isBackgroundStartup inspects at most the first five messages pending on the main looper and
 * reports a background start only when every inspected message is a service, receiver or
 * non-launch transaction message. The remaining methods store and read an original Intent and its
 * component class name as extras on a proxy Intent, under the PrivacyConstants keys.
 */
package com.alibaba.android.intl.privacy;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class HookUtil {
    public final static String TAG = "HookUtil";

    /**
     * Any reflection failure is only logged, and the existing Instrumentation then stays in place.
     */
    public static void hookInstrumentation(Context context) {
        try {
            Class activityThreadClz = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClz.getDeclaredMethod("currentActivityThread");
            Object activityThreadIns = method.invoke(null);
            Field instrumentationField = activityThreadClz.getDeclaredField("mInstrumentation");
            instrumentationField.setAccessible(true);
            Instrumentation instrumentation = (Instrumentation) instrumentationField.get(activityThreadIns);
            // The current instance is passed in so the proxy can delegate to it.
            ProxyInstrumentation proxyInstrumentation = new ProxyInstrumentation(instrumentation, context);
            instrumentationField.set(activityThreadIns, proxyInstrumentation);
        } catch (Throwable ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public static boolean isBackgroundStartup() {
        final Looper mainLooper = Looper.getMainLooper();
        try {
            final MessageQueue queue = mainLooper.getQueue();
            Field messagesField = MessageQueue.class.getDeclaredField("mMessages");
            messagesField.setAccessible(true);
            Message msg = (Message) messagesField.get(queue);
            // Stays false for an empty queue, which therefore counts as a foreground start.
            boolean hasOtherMessage = false;
            // At most five messages are checked; e.g. five background messages followed by an
            // activity launch still give true.
            for (int i = 0; i < 5 && msg != null; ++i) {
                boolean isBackgroundMsg = isBackgroundMessage(msg);
                // The first message that does not look like background work decides the result at
                // once.
                if (!isBackgroundMsg) {
                    return false;
                }
                hasOtherMessage = true;

                Field nextField = Message.class.getDeclaredField("next");
                nextField.setAccessible(true);
                msg = (Message) nextField.get(msg);
            }
            if (hasOtherMessage) {
                return true;
            }
        } catch (Throwable ex) {

        }
        // Reached for an empty queue or when reflection throws; both give false.
        Log.d(TAG, "isBackgroundStartup in last case.");
        return false;
    }

    /**
     * Matches on the simple class name of message.obj, so a message with a null obj or any other
     * type counts as foreground.
     */
    public static boolean isBackgroundMessage(final Message message) {
        boolean isBackgroundStatus = false;
        if (message != null && message.obj != null) {
            Object msgObj = message.obj;
            Log.d(TAG, "isBackgroundMessage case " + msgObj.getClass().getSimpleName());
            switch (msgObj.getClass().getSimpleName()) {
                case "BindServiceData":
                case "CreateServiceData":
                case "ServiceArgsData":
                case "ReceiverData": {
                    isBackgroundStatus = true;
                    break;
                }
                // A transaction counts as background unless it carries a launch item; see
                // isBackgroundClientTransaction.
                case "ClientTransaction": {
                   isBackgroundStatus = isBackgroundClientTransaction(msgObj);
                   break;
                }
            }
        }
        return isBackgroundStatus;
    }

    /**
     * Gives true only when mActivityCallbacks is non-empty and holds no LaunchActivityItem; a null
     * or empty list, or a reflection failure, gives false.
     */
    public static boolean isBackgroundClientTransaction(Object msgObj) {
        boolean isBackgroundStatus = false;
        try {
            Field activityCallbacksField = msgObj.getClass().getDeclaredField("mActivityCallbacks");
            activityCallbacksField.setAccessible(true);
            List<Object> clientTransactionItem = (List) activityCallbacksField.get(msgObj);
            boolean hasOtherTransaction = false;
            if (clientTransactionItem != null && !clientTransactionItem.isEmpty()) {
                for (Object clientData : clientTransactionItem) {
                    Log.e(TAG, "handleClientTransaction case " + clientData.getClass().getSimpleName());
                    if ("LaunchActivityItem".equals(clientData.getClass().getSimpleName())) {
                        return false;
                    } else {
                        hasOtherTransaction = true;
                    }

                }
                if (hasOtherTransaction) {
                    isBackgroundStatus = true;
                }
            }
        } catch (Throwable ex) {

        }
        return isBackgroundStatus;
    }

    /**
     * Changes and returns the same proxy Intent; the class name is read from ori's component, so
     * ori needs an explicit component.
     */
    public static Intent  wrapperIntent(Intent proxy, Intent ori) {
        proxy.putExtra(PrivacyConstants.INTENT_ORI_INTENT_DATA, ori);
        ComponentName oriCmp = ori.getComponent();
        proxy.putExtra(PrivacyConstants.INTENT_ORI_CLASS_NAME, oriCmp.getClassName());
        return proxy;
    }

    public static String getIntentOriClassName(Intent proxy) {
        if (proxy != null) {
            return proxy.getStringExtra(PrivacyConstants.INTENT_ORI_CLASS_NAME);
        }
        return null;
    }

    /**
     * Null when proxy is null or carries no Intent under INTENT_ORI_INTENT_DATA.
     */
    public static Intent getIntentOriIntentData(Intent proxy) {
        if (proxy != null) {
            Parcelable parcelable = proxy.getParcelableExtra(PrivacyConstants.INTENT_ORI_INTENT_DATA);
            return (parcelable != null) ? (Intent) parcelable : null;
        }
        return null;
    }
}
