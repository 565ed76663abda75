// Stand-in for the IM (DingPaaS AIM) SDK: message service over the in-process store. Sending adds the
// message to its conversation and reports the result (a conversation whose peer file holds "reject" fails
// with that error, the message then stays local with status SEND_FAIL); listing returns what is stored,
// oldest first. A call's own listener is called on the calling thread, before the call returns; the message
// and conversation listeners are called on the main thread after it has returned.
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AIMMsgService {
    private final AIMStore store;

    AIMMsgService(AIMStore store) {
        this.store = store;
    }

    public void addMsgListener(AIMMsgListener listener) {
        if (listener != null) store.msgListeners.addIfAbsent(listener);
    }

    public void removeMsgListener(AIMMsgListener listener) {
        store.msgListeners.remove(listener);
    }

    public void addMsgChangeListener(AIMMsgChangeListener listener) {
        if (listener != null) store.msgChangeListeners.addIfAbsent(listener);
    }

    public void removeMsgChangeListener(AIMMsgChangeListener listener) {
        store.msgChangeListeners.remove(listener);
    }

    private AIMMessage build(AIMMsgSendMessage send) {
        AIMMessage m = new AIMMessage();
        m.cid = send.cid;
        m.localid = UUID.randomUUID().toString();
        m.sender = store.self;
        m.createdAt = store.nextTime(System.currentTimeMillis());
        m.content = send.content != null ? send.content : new AIMMsgContent();
        if (send.receivers != null) m.receivers.addAll(send.receivers);
        if (send.extension != null) m.extension.putAll(send.extension);
        if (send.localExtension != null) m.localExtension.putAll(send.localExtension);
        m.isRead = true;
        int others = 0;
        for (com.alibaba.dingpaas.base.DPSUserId id : m.receivers) if (id != null && !store.isSelf(id)) others++;
        m.unreadCount = others;
        m.totalCount = others;
        fillMediaUrls(m.content);
        return m;
    }

    private static String fileUrl(String path) {
        return path == null ? null : new File(path).toURI().toString();
    }

    private static void fillMediaUrls(AIMMsgContent c) {
        if (c.imageContent != null && c.imageContent.originalUrl == null) {
            c.imageContent.originalUrl = fileUrl(c.imageContent.localPath);
            c.imageContent.thumbnailUrl = c.imageContent.originalUrl;
        }
        if (c.videoContent != null && c.videoContent.url == null) {
            c.videoContent.url = fileUrl(c.videoContent.localPath);
            c.videoContent.coverUrl = fileUrl(c.videoContent.coverLocalPath);
        }
        if (c.audioContent != null && c.audioContent.url == null) {
            c.audioContent.url = fileUrl(c.audioContent.localPath);
        }
    }

    public void sendMessage(AIMMsgSendMessage send, AIMMsgSendMsgListener listener, HashMap<String, String> ctx) {
        AIMConversation conv;
        synchronized (store) {
            conv = send == null ? null : store.convs.get(send.cid);
        }
        if (conv == null) {
            if (listener != null) listener.onFailure(new DPSError(404, "conversation not found"));
            return;
        }
        AIMMessage m = build(send);
        DPSError reject;
        synchronized (store) {
            reject = store.rejects.get(conv.cid);
        }
        if (reject != null) {
            m.status = AIMMsgSendStatus.SEND_STATUS_SEND_FAIL;
            m.isLocal = true;
            store.append(m);
            store.fireNewMessage(m, AIMMsgSourceType.SOURCE_TYPE_SEND);
            store.fireConvChanged("last", conv);
            if (listener != null) listener.onFailure(new DPSError(reject.code, reject.reason));
            return;
        }
        m.mid = UUID.randomUUID().toString();
        m.status = AIMMsgSendStatus.SEND_STATUS_SENT_SUCCESS;
        if (listener != null) listener.onProgress(1.0);
        store.append(m);
        store.fireNewMessage(m, AIMMsgSourceType.SOURCE_TYPE_SEND);
        store.fireConvChanged("last", conv);
        if (listener != null) listener.onSuccess(m);
    }

    public void sendMessageTolocal(AIMMsgSendMessage send, AIMMsgSendMsgListener listener) {
        AIMConversation conv;
        synchronized (store) {
            conv = send == null ? null : store.convs.get(send.cid);
        }
        if (conv == null) {
            if (listener != null) listener.onFailure(new DPSError(404, "conversation not found"));
            return;
        }
        AIMMessage m = build(send);
        m.isLocal = true;
        m.status = AIMMsgSendStatus.SEND_STATUS_SENT_SUCCESS;
        store.append(m);
        store.fireNewMessage(m, AIMMsgSourceType.SOURCE_TYPE_SEND);
        if (listener != null) listener.onSuccess(m);
    }

    public void resendMessage(AIMMsgReSendMessage resend, AIMMsgReSendMsgListener listener, HashMap<String, String> ctx) {
        AIMMessage m = resend == null ? null : store.findLocal(resend.cid, resend.localid);
        if (m == null) {
            if (listener != null) listener.onFailure(new DPSError(404, "message not found"));
            return;
        }
        DPSError reject;
        synchronized (store) {
            reject = store.rejects.get(m.cid);
        }
        if (reject != null) {
            if (listener != null) listener.onFailure(new DPSError(reject.code, reject.reason));
            return;
        }
        m.mid = UUID.randomUUID().toString();
        m.isLocal = false;
        m.status = AIMMsgSendStatus.SEND_STATUS_SENT_SUCCESS;
        store.fireMsgChanged("status", m);
        if (listener != null) listener.onSuccess(m);
    }

    public void recallMessage(String cid, String mid, AIMMsgRecallMsgListener listener) {
        AIMMessage m = store.findMid(cid, mid);
        if (m == null || !store.isSelf(m.sender)) {
            if (listener != null) listener.onFailure(new DPSError(403, m == null ? "message not found" : "not the sender"));
            return;
        }
        m.isRecall = true;
        store.fireMsgChanged("recall", m);
        if (listener != null) listener.onSuccess();
    }

    public void updateLocalExtension(ArrayList<AIMMsgLocalExtensionUpdateInfo> infos, AIMMsgUpdateLocalExtensionListener listener) {
        if (infos != null) {
            for (AIMMsgLocalExtensionUpdateInfo info : infos) {
                AIMMessage m = store.findLocal(info.cid, info.localid);
                if (m == null) continue;
                m.localExtension = info.extension != null ? new HashMap<>(info.extension) : new HashMap<>();
                store.fireMsgChanged("localExt", m);
            }
        }
        if (listener != null) listener.onSuccess();
    }

    public void updateMessageToRead(String cid, ArrayList<String> mids) {
        if (mids == null) return;
        AIMConversation conv;
        ArrayList<AIMMessage> changed = new ArrayList<>();
        synchronized (store) {
            conv = store.convs.get(cid);
            for (String mid : mids) {
                AIMMessage m = store.findMid(cid, mid);
                if (m != null && !m.isRead && !store.isSelf(m.sender)) {
                    m.isRead = true;
                    changed.add(m);
                    if (conv != null && conv.redPoint > 0) conv.redPoint--;
                }
            }
        }
        for (AIMMessage m : changed) store.fireMsgChanged("read", m);
        if (conv != null && !changed.isEmpty()) store.fireConvChanged("unread", conv);
    }

    private static void page(List<AIMMessage> all, long cursor, int count, boolean[] hasMore, ArrayList<AIMMessage> out) {
        ArrayList<AIMMessage> before = new ArrayList<>();
        for (AIMMessage m : all) if (cursor == -1L || m.createdAt <= cursor) before.add(m);
        int from = Math.max(0, before.size() - Math.max(0, count));
        out.addAll(before.subList(from, before.size()));
        hasMore[0] = from > 0;
    }

    public void listPreviousLocalMsgs(String cid, long cursor, int count, AIMMsgListLocalMsgsListener listener) {
        ArrayList<AIMMessage> out = new ArrayList<>();
        boolean[] hasMore = {false};
        synchronized (store) {
            page(new ArrayList<>(store.messagesOf(cid)), cursor, count, hasMore, out);
        }
        if (listener != null) listener.onSuccess(out, hasMore[0]);
    }

    public void listPreviousMsgs(String cid, long cursor, int count, AIMMsgListPreviousMsgsListener listener) {
        store.syncPeers();
        ArrayList<AIMMessage> out = new ArrayList<>();
        boolean[] hasMore = {false};
        synchronized (store) {
            page(new ArrayList<>(store.messagesOf(cid)), cursor, count, hasMore, out);
        }
        if (listener != null) listener.onSuccess(out, hasMore[0]);
    }
}
