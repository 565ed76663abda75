/*
 * A named message endpoint that belongs to a MessageManager and keeps a list of other channels as
 * observers. Direct messages and broadcasts both go through the manager by channel id. The manager
 * looks up the registered channel and calls its onMessage. The observer list is guarded by this
 * channel's own lock. Closing only drops the manager's entry for this id.
 */
package com.taobao.android.ultron.message;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageChannel {


    public final String channelId;
    public final MessageManager messageManager;
    public JSONObject extParams;
    /**
     * Adding does not check for duplicates, so an observer added twice gets each broadcast twice.
     */
    public final List<MessageChannel> observers = new ArrayList<>();

    public MessageChannel(String channelId, MessageManager messageManager) {
        this.messageManager = messageManager;
        this.channelId = channelId;
    }

    public synchronized void addObserver(MessageChannel observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    /**
     * 关闭消息通道
     */
    public void close() {
        // Removal is by id, so if another channel later registered with the same id, that channel
        // is the one dropped.
        messageManager.unregisterChannel(this);
    }

    public String getChannelId() {
        return channelId;
    }

    public JSONObject getExtParams() {
        return extParams;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Does nothing in this class. Handling comes only from a subclass that overrides it.
     */
    public void onMessage(Object message) {

    }

    /**
     * 发送消息
     */
    public void postMessage(String channelId, Object message) {
        messageManager.postMessage(channelId, message);
    }

    /**
     * 发布广播
     */
    public void postNotification(Object message) {
        // Iterates a copy taken under the lock that guards add and remove, so changing observers
        // from another thread during a broadcast does not affect this broadcast.
        List<MessageChannel> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(observers);
        }
        for (MessageChannel messageChannel : snapshot) {
            // Observers that were never registered, or have been closed, receive nothing here.
            postMessage(messageChannel.channelId, message);
        }
    }


    public synchronized void removeObserver(MessageChannel observer) {
        if (observer != null) {
            // Removes only the first matching entry if it was added more than once.
            observers.remove(observer);
        }
    }


}
