// Stand-in for the IM (DingPaaS AIM) SDK: conversation service over the in-process store. A call's own
// listener is called on the calling thread, before the call returns; the conversation listeners are called
// on the main thread after it has returned.
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSError;
import com.alibaba.dingpaas.base.DPSUserId;

import java.util.ArrayList;
import java.util.HashMap;

public class AIMConvService {
    private final AIMStore store;

    AIMConvService(AIMStore store) {
        this.store = store;
    }

    public void addConvChangeListener(AIMConvChangeListener listener) {
        if (listener != null) store.convChangeListeners.addIfAbsent(listener);
    }

    public void removeConvChangeListener(AIMConvChangeListener listener) {
        store.convChangeListeners.remove(listener);
    }

    public void addConvListListener(AIMConvListListener listener) {
        if (listener != null) store.convListListeners.addIfAbsent(listener);
    }

    public void removeConvListListener(AIMConvListListener listener) {
        store.convListListeners.remove(listener);
    }

    /** Conversations sorted by top rank, then by last change, newest first. */
    public void listLocalConversationsWithOffset(int offset, int count, AIMConvGetConvListener listener) {
        store.syncPeers();
        ArrayList<AIMConversation> all;
        synchronized (store) {
            all = new ArrayList<>(store.convs.values());
        }
        all.sort((a, b) -> a.topRank != b.topRank ? Long.compare(b.topRank, a.topRank) : Long.compare(b.modifyTime, a.modifyTime));
        ArrayList<AIMConversation> page = new ArrayList<>();
        for (int i = Math.max(0, offset); i < all.size() && page.size() < count; i++) page.add(all.get(i));
        if (listener != null) listener.onSuccess(page);
    }

    public void getConversation(String cid, AIMConvGetConvListener listener) {
        AIMConversation conv;
        synchronized (store) {
            conv = store.convs.get(cid);
        }
        if (listener == null) return;
        if (conv == null) listener.onFailure(new DPSError(404, "conversation not found"));
        else listener.onSuccess(AIMStore.list(conv));
    }

    public void getSingleConversationsWithUserIds(ArrayList<DPSUserId> userIds, AIMConvGetConvListener listener) {
        store.syncPeers();
        ArrayList<AIMConversation> found = new ArrayList<>();
        if (userIds != null) {
            for (DPSUserId id : userIds) {
                if (id == null || id.uid == null) continue;
                AIMConversation c = store.findSingle(id.uid);
                if (c != null && !found.contains(c)) found.add(c);
            }
        }
        if (listener != null) listener.onSuccess(found);
    }

    public void createSingleConversation(AIMConvCreateSingleConvParam param, AIMConvCreateSingleConvListener listener,
                                         HashMap<String, String> ctx) {
        String peer = null;
        if (param != null && param.uids != null) {
            for (DPSUserId id : param.uids) {
                if (id != null && id.uid != null && !store.isSelf(id)) peer = id.uid;
            }
        }
        if (peer == null) {
            if (listener != null) listener.onFailure(new DPSError(400, "no other member"));
            return;
        }
        AIMConversation existing = store.findSingle(peer);
        AIMConversation conv = existing != null ? existing : store.ensureSingle(peer, null, param.bizType);
        if (existing == null && param.ext != null) conv.extension.putAll(param.ext);
        if (existing == null) store.fireConvAdded(conv);
        if (listener != null) listener.onSuccess(conv);
    }

    public void removeLocalConversation(String cid, AIMConvServiceCompleteListener listener) {
        boolean removed;
        synchronized (store) {
            removed = store.convs.remove(cid) != null;
        }
        if (!removed) {
            if (listener != null) listener.onFailure(new DPSError(404, "conversation not found"));
            return;
        }
        store.post(() -> {
            for (AIMConvListListener l : store.convListListeners) l.onRemovedConversations(AIMStore.list(cid));
        });
        if (listener != null) listener.onSuccess();
    }

    public void updateDraftMessage(String cid, String draft, AIMConvServiceCompleteListener listener) {
        AIMConversation conv;
        synchronized (store) {
            conv = store.convs.get(cid);
            if (conv != null) conv.draft = draft;
        }
        if (conv == null) {
            if (listener != null) listener.onFailure(new DPSError(404, "conversation not found"));
            return;
        }
        store.fireConvChanged("draft", conv);
        if (listener != null) listener.onSuccess();
    }

    public void clearRedPoint(String cid, AIMConvServiceCompleteListener listener) {
        AIMConversation conv;
        synchronized (store) {
            conv = store.convs.get(cid);
            if (conv != null) {
                conv.redPoint = 0;
                for (AIMMessage m : store.messagesOf(cid)) if (!store.isSelf(m.sender)) m.isRead = true;
            }
        }
        if (conv != null) store.fireConvChanged("unread", conv);
        if (listener != null) listener.onSuccess();
    }

    private volatile String activeCid = "";

    /** The conversation the user has open; "" when none. */
    public String getActiveCid() {
        return activeCid;
    }

    public void setActiveCid(String cid) {
        activeCid = cid == null ? "" : cid;
    }

    /** Marks the conversation read up to lastMsgId; this store reads all of it. */
    public void clearRedPoint(String cid, String lastMsgId, AIMConvServiceCompleteListener listener) {
        clearRedPoint(cid, listener);
    }
}
