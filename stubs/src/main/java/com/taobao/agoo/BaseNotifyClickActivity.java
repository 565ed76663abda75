// Stand-in for the maker's Agoo push SDK: the screen a vendor-channel notification opens. It
// takes the message body from the intent ("body", or what a registered INotifyListener parses
// from the vendor's extras) and hands an intent with "body" to onMessage.
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseNotifyClickActivity extends Activity {

    public interface INotifyListener {
        String parseMsgFromIntent(Intent intent);

        String getMsgSource();
    }

    private static final List<INotifyListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addNotifyListener(INotifyListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatch(intent);
    }

    private void dispatch(Intent intent) {
        if (intent == null) {
            return;
        }
        String body = intent.getStringExtra("body");
        String source = "agoo";
        if (body == null) {
            for (INotifyListener l : LISTENERS) {
                body = l.parseMsgFromIntent(intent);
                if (body != null) {
                    source = l.getMsgSource();
                    break;
                }
            }
        }
        if (body == null) {
            return;
        }
        Intent message = new Intent(intent);
        message.putExtra("body", body);
        message.putExtra("source", source);
        onMessage(message);
    }

    protected void onMessage(Intent intent) {
    }
}
