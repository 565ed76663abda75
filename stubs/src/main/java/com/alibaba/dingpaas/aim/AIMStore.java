// Stand-in for the IM (DingPaaS AIM) SDK: the store behind the services (not an SDK class). It keeps the
// signed-in user's conversations and messages in memory and takes the peers' messages from the folder that
// the system property im.peer.dir names (default ../stubs/data/im), one JSON file per peer:
//   {"uid": "<peer uid>", "bizType": "0", "cid": "<optional>", "title": "...", "topRank": 0,
//    "extension": {"<key>": "<value>"}, "reject": {"code": 100010, "reason": "..."},
//    "messages": [{"text": "hi", "createdAt": 1700000000000}, {"customType": 401, "data": "{...}"}]}
// New entries appended to a file arrive as new messages on the next sync (each listing syncs).
// The message and conversation listeners are called on the main thread after the call that caused the
// change has returned, as a messaging service reports from its own thread.
package com.alibaba.dingpaas.aim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.dingpaas.base.DPSError;
import com.alibaba.dingpaas.base.DPSUserId;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

class AIMStore {
    final DPSUserId self;
    final Map<String, AIMConversation> convs = new LinkedHashMap<>();
    final Map<String, List<AIMMessage>> messages = new HashMap<>();
    final Map<String, DPSError> rejects = new HashMap<>();
    private final Map<String, Integer> importedCount = new HashMap<>();
    private long lastTime;

    final CopyOnWriteArrayList<AIMConvChangeListener> convChangeListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<AIMConvListListener> convListListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<AIMMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<AIMMsgChangeListener> msgChangeListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    AIMStore(DPSUserId self) {
        this.self = self;
    }

    synchronized long nextTime(long wanted) {
        long t = Math.max(wanted, lastTime + 1);
        lastTime = t;
        return t;
    }

    static String singleCid(String a, String b) {
        String[] ids = {a == null ? "" : a, b == null ? "" : b};
        Arrays.sort(ids);
        return ids[0] + ":" + ids[1];
    }

    static <T> ArrayList<T> list(T item) {
        ArrayList<T> l = new ArrayList<>();
        l.add(item);
        return l;
    }

    synchronized AIMConversation ensureSingle(String peerUid, String cid, String bizType) {
        if (cid == null || cid.isEmpty()) cid = singleCid(peerUid, self.uid);
        AIMConversation conv = convs.get(cid);
        if (conv != null) return conv;
        conv = new AIMConversation();
        conv.cid = cid;
        conv.bizType = bizType == null ? "0" : bizType;
        conv.userids.add(new DPSUserId(peerUid, self.domain));
        conv.userids.add(new DPSUserId(self.uid, self.domain));
        conv.createdAt = nextTime(System.currentTimeMillis());
        conv.modifyTime = conv.createdAt;
        convs.put(cid, conv);
        messages.put(cid, new ArrayList<>());
        return conv;
    }

    AIMConversation findSingle(String peerUid) {
        synchronized (this) {
            for (AIMConversation c : convs.values()) {
                boolean hasPeer = false;
                for (DPSUserId id : c.userids) {
                    if (id != null && peerUid.equals(id.uid)) hasPeer = true;
                }
                if (hasPeer && c.userids.size() <= 2) return c;
            }
        }
        return null;
    }

    synchronized List<AIMMessage> messagesOf(String cid) {
        List<AIMMessage> l = messages.get(cid);
        if (l == null) {
            l = new ArrayList<>();
            messages.put(cid, l);
        }
        return l;
    }

    synchronized AIMMessage findLocal(String cid, String localid) {
        for (AIMMessage m : messagesOf(cid)) if (m.localid != null && m.localid.equals(localid)) return m;
        return null;
    }

    synchronized AIMMessage findMid(String cid, String mid) {
        for (AIMMessage m : messagesOf(cid)) if (m.mid != null && m.mid.equals(mid)) return m;
        return null;
    }

    /** Adds a message to its conversation and makes it the last one; returns the conversation. */
    AIMConversation append(AIMMessage m) {
        AIMConversation conv;
        synchronized (this) {
            conv = convs.get(m.cid);
            if (conv == null) return null;
            messagesOf(m.cid).add(m);
            conv.lastMsg = m;
            conv.modifyTime = Math.max(conv.modifyTime, m.createdAt);
            if (!isSelf(m.sender) && !m.isRead) conv.redPoint++;
        }
        return conv;
    }

    boolean isSelf(DPSUserId id) {
        return id != null && self.uid.equals(id.uid);
    }

    /** Calls the listeners on the main thread once the current call has returned. */
    void post(Runnable call) {
        main.post(call);
    }

    void fireConvChanged(String what, AIMConversation conv) {
        ArrayList<AIMConversation> l = list(conv);
        post(() -> {
            for (AIMConvChangeListener listener : convChangeListeners) {
                switch (what) {
                    case "last": listener.onConvLastMessageChanged(l); break;
                    case "unread": listener.onConvUnreadCountChanged(l); break;
                    case "draft": listener.onConvDraftChanged(l); break;
                    default: listener.onConvStatusChanged(l); break;
                }
            }
        });
    }

    void fireConvAdded(AIMConversation conv) {
        post(() -> {
            for (AIMConvListListener l : convListListeners) l.onAddedConversations(list(conv));
        });
    }

    void fireNewMessage(AIMMessage m, AIMMsgSourceType type) {
        ArrayList<AIMNewMessage> l = list(new AIMNewMessage(m, type));
        post(() -> {
            for (AIMMsgListener listener : msgListeners) listener.onAddedMessages(l);
        });
    }

    void fireMsgChanged(String what, AIMMessage m) {
        ArrayList<AIMMessage> l = list(m);
        post(() -> {
            for (AIMMsgChangeListener listener : msgChangeListeners) {
                switch (what) {
                    case "recall": listener.onMsgRecalled(l); break;
                    case "read": listener.onMsgReadStatusChanged(l); break;
                    case "unread": listener.onMsgUnreadCountChanged(l); break;
                    case "localExt": listener.onMsgLocalExtensionChanged(l); break;
                    default: listener.onMsgStatusChanged(l); break;
                }
            }
        });
    }

    static File peerDir() {
        return new File(System.getProperty("im.peer.dir", "../stubs/data/im"));
    }

    /** Reads the peer folder; conversations and messages not seen yet are added and announced. */
    synchronized void syncPeers() {
        File[] files = peerDir().listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            try {
                JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                String peer = o.optString("uid", f.getName().substring(0, f.getName().length() - 5));
                boolean isNew;
                AIMConversation conv;
                synchronized (this) {
                    String cid = o.optString("cid", "");
                    isNew = !convs.containsKey(cid.isEmpty() ? singleCid(peer, self.uid) : cid);
                    conv = ensureSingle(peer, cid, o.optString("bizType", "0"));
                    if (isNew) {
                        conv.title = o.optString("title", null);
                        conv.topRank = o.optLong("topRank", 0L);
                        JSONObject ext = o.optJSONObject("extension");
                        if (ext != null) {
                            for (Iterator<String> it = ext.keys(); it.hasNext(); ) {
                                String k = it.next();
                                Object v = ext.get(k);
                                conv.extension.put(k, v instanceof JSONObject ? v.toString() : String.valueOf(v));
                            }
                        }
                    }
                    JSONObject reject = o.optJSONObject("reject");
                    if (reject != null) {
                        rejects.put(conv.cid, new DPSError(reject.optInt("code", 1), reject.optString("reason", "")));
                    } else {
                        rejects.remove(conv.cid);
                    }
                }
                if (isNew) fireConvAdded(conv);
                JSONArray arr = o.optJSONArray("messages");
                int done = importedCount.containsKey(f.getPath()) ? importedCount.get(f.getPath()) : 0;
                if (arr == null || arr.length() <= done) continue;
                for (int i = done; i < arr.length(); i++) {
                    JSONObject mo = arr.getJSONObject(i);
                    AIMMessage m = new AIMMessage();
                    m.cid = conv.cid;
                    m.mid = "peer-" + UUID.randomUUID();
                    m.localid = m.mid;
                    m.sender = new DPSUserId(mo.optString("sender", peer), self.domain);
                    m.createdAt = nextTime(mo.optLong("createdAt", System.currentTimeMillis()));
                    m.status = AIMMsgSendStatus.SEND_STATUS_SENT_SUCCESS;
                    m.receivers.add(new DPSUserId(self.uid, self.domain));
                    m.isRead = isSelf(m.sender) || mo.optBoolean("read", false);
                    if (mo.has("customType")) {
                        m.content.contentType = AIMMsgContentType.CONTENT_TYPE_CUSTOM;
                        m.content.customContent = new AIMMsgCustomContent();
                        m.content.customContent.type = mo.getInt("customType");
                        Object data = mo.opt("data");
                        m.content.customContent.binaryData = (data == null ? "" : data.toString()).getBytes(StandardCharsets.UTF_8);
                        m.content.customContent.title = mo.optString("title", null);
                    } else if (mo.has("image")) {
                        m.content.contentType = AIMMsgContentType.CONTENT_TYPE_IMAGE;
                        m.content.imageContent = new AIMMsgImageContent();
                        m.content.imageContent.originalUrl = mo.getString("image");
                        m.content.imageContent.thumbnailUrl = mo.getString("image");
                        m.content.imageContent.width = mo.optInt("width", 0);
                        m.content.imageContent.height = mo.optInt("height", 0);
                    } else {
                        m.content.contentType = AIMMsgContentType.CONTENT_TYPE_TEXT;
                        m.content.textContent = new AIMMsgTextContent();
                        m.content.textContent.text = mo.optString("text", "");
                    }
                    JSONObject mext = mo.optJSONObject("extension");
                    if (mext != null) {
                        for (Iterator<String> it = mext.keys(); it.hasNext(); ) {
                            String k = it.next();
                            m.extension.put(k, String.valueOf(mext.get(k)));
                        }
                    }
                    append(m);
                    fireNewMessage(m, AIMMsgSourceType.SOURCE_TYPE_ONLINE);
                    fireConvChanged("last", conv);
                }
                importedCount.put(f.getPath(), arr.length());
            } catch (Exception e) {
                // a file that does not parse is skipped
            }
        }
    }
}
