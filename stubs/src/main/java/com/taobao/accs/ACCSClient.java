// Stand-in for the maker's ACCS push-channel SDK. There is no push server here, so a channel
// never connects; binding the app or a user is recorded locally and acknowledged to the
// receiver with code 200, and data arrives only when something calls deliver().
package com.taobao.accs;

import android.content.Context;

import com.taobao.accs.base.AccsConnectStateListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ACCSClient {
    private static final Map<String, ACCSClient> CLIENTS = new ConcurrentHashMap<>();
    private static volatile int environment;

    private final AccsClientConfig config;
    private final List<AccsConnectStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile IAppReceiver receiver;
    private volatile String boundTtid;
    private volatile String boundUser;

    private ACCSClient(AccsClientConfig config) {
        this.config = config;
    }

    public static void setEnvironment(Context context, int env) {
        environment = env;
    }

    public static String init(Context context, AccsClientConfig config) throws AccsException {
        if (config == null) {
            throw new AccsException("config is null");
        }
        CLIENTS.put(config.tag, new ACCSClient(config));
        return config.tag;
    }

    public static ACCSClient getAccsClient(String tag) throws AccsException {
        ACCSClient client = CLIENTS.get(tag == null ? "default" : tag);
        if (client == null) {
            throw new AccsException("no client for tag " + tag);
        }
        return client;
    }

    public void registerConnectStateListener(AccsConnectStateListener listener) {
        listeners.add(listener);
    }

    public void unRegisterConnectStateListener(AccsConnectStateListener listener) {
        listeners.remove(listener);
    }

    public void bindApp(String ttid, IAppReceiver receiver) {
        this.boundTtid = ttid;
        this.receiver = receiver;
        if (receiver != null) {
            receiver.onBindApp(200);
        }
    }

    public void bindUser(String userId) {
        this.boundUser = userId;
        if (receiver != null) {
            receiver.onBindUser(userId, 200);
        }
    }

    public void unbindUser() {
        this.boundUser = null;
        if (receiver != null) {
            receiver.onUnbindUser(200);
        }
    }

    public String getBoundUser() {
        return boundUser;
    }

    /** Hands a data frame to the bound receiver, as the channel does when data arrives. */
    public void deliver(String dataId, byte[] data) {
        if (receiver != null) {
            receiver.onData(boundUser, dataId, data);
        }
    }
}
