/*
 * A registry that maps channel ids to channels and routes messages between them. Every read or
 * write of the map in this class holds the manager's lock. Messages are delivered to a channel's
 * onMessage after the lock is released. A broadcast asks the source channel to send the message to
 * each of its observers by id, and each send comes back through postMessage. A channel must be
 * registered before observers can be added to it or it can receive anything. Calls with an unknown
 * or empty id do nothing.
 */
package com.taobao.android.ultron.message;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageManager {
    /**
     * The map is exposed through getChannelMap. Outside code touching it should lock this manager
     * to stay in step with the methods here.
     */
    public final Map<String, MessageChannel> channelMap = new HashMap<>();


    /**
     * 添加消息监听
     */
    public void addObserver(String channelId, MessageChannel observer) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        // Lookups take the same lock as register and unregister.
        MessageChannel messageChannel = getChannel(channelId);
        if (messageChannel != null) {
            messageChannel.addObserver(observer);
        }
    }

    /**
     * 销毁当前manager  关闭所有通道
     */
    public void destroy() {
        unregisterAllChannels();
    }

    public Map<String, MessageChannel> getChannelMap() {
        return channelMap;
    }

    private synchronized MessageChannel getChannel(String channelId) {
        return channelMap.get(channelId);
    }

    /**
     * 发送消息
     */
    public void postMessage(String channelId, Object message) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        MessageChannel messageChannel = getChannel(channelId);
        if (messageChannel != null) {
            // The handler runs without this manager's lock held, so other threads can register or
            // post while it works.
            messageChannel.onMessage(message);
        }
    }

    /**
     * 发布广播
     */
    public void postNotification(String channelId, Object message) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        MessageChannel messageChannel = getChannel(channelId);
        if (messageChannel != null) {
            // Each observer gets the message only if its own id is still registered at send time.
            messageChannel.postNotification(message);
        }
    }

    public synchronized void registerChannel(MessageChannel messageChannel) {
        String channelId = messageChannel.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            // A second channel with the same id replaces the first. Channels with an empty id are
            // ignored without error.
            channelMap.put(channelId, messageChannel);
        }
    }

    /**
     * 移除消息监听
     */
    public void removeObserver(String channelId, MessageChannel observer) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        MessageChannel messageChannel = getChannel(channelId);
        if (messageChannel != null) {
            messageChannel.removeObserver(observer);
        }
    }

    /**
     * 关闭所有消息通道
     */
    public void unregisterAllChannels() {
        synchronized (this) {
            // Only the lookups are dropped. The channels' own observer lists stay as they were,
            // but posts by id no longer reach anyone.
            channelMap.clear();
        }
    }

    public synchronized void unregisterChannel(MessageChannel messageChannel) {
        String channelId = messageChannel.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            channelMap.remove(channelId);
        }
    }
}
