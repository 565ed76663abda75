// Stand-in for the maker's Agoo push SDK: the service that receives push messages. An intent
// with action "org.agoo.android.intent.action.RECEIVE" (extras "id", "body") is handed to
// onMessage; registration results to onRegistered/onError.
package com.taobao.agoo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class TaobaoBaseIntentService extends Service {
    public static final String ACTION_RECEIVE = "org.agoo.android.intent.action.RECEIVE";
    public static final String ACTION_REGISTRATION = "org.agoo.android.intent.action.REGISTRATION";
    public static final String ACTION_ERROR = "org.agoo.android.intent.action.ERROR";

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handle(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Dispatches one intent as the SDK does when a message or a registration result arrives. */
    public void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            onRegistered(this, intent.getStringExtra("registration_id"));
        } else if (ACTION_ERROR.equals(action)) {
            onError(this, intent.getStringExtra("error"));
        } else {
            onMessage(this, intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
