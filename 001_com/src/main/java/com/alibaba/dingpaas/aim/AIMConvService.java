/*
 * Declares the conversation operations of an instant-messaging service and implements them in
 * CppProxy, which wraps a native object's handle. Each proxy method passes that handle and its own
 * arguments to a private native method. Every operation returns void, so any outcome can only come
 * back through the listener arguments. The proxy owns its native object: djinniPrivateDestroy, or
 * finalization, frees it. An atomic flag keeps that release from happening twice.
 */
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSUserId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callers program against this abstract type. The only implementation in this file is CppProxy
 * below.
 */
public abstract class AIMConvService {
    /**
     * 导入会话
     * @param conversations 待导入的会话列表
     */
    public abstract void importConversations(ArrayList<AIMConversation> conversations, AIMConvServiceCompleteListener completionHandler);

    /**
     * Unlike the other operations, the extension map comes after the completion handler. CppProxy
     * passes the arguments to native in this same order.
     */
    public abstract void createSingleConversation(AIMConvCreateSingleConvParam params, AIMConvCreateSingleConvListener completionHandler, HashMap<String, String> extensionMap);

    /**
     * 获取本地会话
     * @param offset 查询偏移量
     * @param limit 拉取会话数目限制
     */
    public abstract void listLocalConversationsWithOffset(int offset, int limit, AIMConvGetConvListener completionHandler);

    /**
     * 获取本地会话
     * @param lastCid 上一页最后一条会话cid
     * @param limit 拉取会话数目限制
     */
    public abstract void listLocalConversationsWithCid(String lastCid, int limit, AIMConvGetConvListener completionHandler);

    /**
     * 获取本地会话，包括被隐藏和删除的会话
     * @param offset 查询偏移量
     * @param limit 拉取会话数目限制
     */
    public abstract void listAllStatusLocalConvs(int offset, int limit, AIMConvGetConvListener completionHandler);

    /**
     * 获取单个会话
     * @param cid 会话id
     */
    public abstract void getConversation(String cid, AIMConvGetSingleConvListener completionHandler);

    /**
     * 根据会话id列表,获取相应的会话列表
     * @param cids 要获取的会话的cid列表
     */
    public abstract void getConversations(ArrayList<String> cids, AIMConvGetConvListener completionHandler);

    /**
     * 根据会话id列表,从本地获取相应的会话列表
     * @param cids 要获取的会话的cid列表
     */
    public abstract void getLocalConversations(ArrayList<String> cids, AIMConvGetConvListener completionHandler);

    /**
     * 根据会话id列表,从远端获取相应的会话列表
     * @param cids 要获取的会话的cid列表
     */
    public abstract void getRemoteConversations(ArrayList<String> cids, AIMConvGetConvListener completionHandler);

    /**
     * 获取单聊-单个会话
     * @param otherId 会话参与用户的id
     */
    public abstract void getSingleConversations(DPSUserId otherId, AIMConvGetConvListener completionHandler);

    /**
     * 获取单聊-会话
     * @param otherIds 会话参与者id集合
     */
    public abstract void getSingleConversationsWithUserIds(ArrayList<DPSUserId> otherIds, AIMConvGetConvListener completionHandler);

    /**
     * 删除本地会话
     * @param cid 会话id。
     */
    public abstract void removeLocalConversation(String cid, AIMConvServiceCompleteListener completionHandler);

    /**
     * 更新输入状态
     * @param cid 会话id
     * @param uid 输入者id
     * @param command 输入类型，开始输入，结束输入
     * @param content 输入相关信息
     */
    public abstract void updateTypingStatus(String cid, DPSUserId uid, AIMConvTypingCommand command, AIMConvTypingMessageContent content, AIMConvServiceCompleteListener completionHandler);

    /**
     * 更新草稿
     * @param cid 会话id
     * @param draft 草稿
     */
    public abstract void updateDraftMessage(String cid, String draft, AIMConvServiceCompleteListener completionHandler);

    /**
     * 更新本地扩展（此接口会全量更新本地扩展，不会与之前的进行merge）
     * @param cid 会话id
     * @param ext 会话扩展信息
     */
    public abstract void updateLocalExtension(String cid, HashMap<String, String> ext, AIMConvServiceCompleteListener completionHandler);

    /**
     * 根据key更新本地扩展（此接口会与之前的进行合并,新的value会覆盖老的value）
     * @param cid 会话id
     * @param ext 本地存储的扩展map
     */
    public abstract void updateLocalExtensionByKeys(String cid, HashMap<String, String> ext, AIMConvServiceCompleteListener completionHandler);

    /**
     * 根据会话id修改本地扩展（此接口会与之前的进行合并,新的value会覆盖老的value）
     * @param extensionMap <cid,ext> 每个cid对应其需要存入的map
     */
    public abstract void bulkUpdateLocalExtensionByKeys(HashMap<String, HashMap<String, String>> extensionMap, AIMConvServiceCompleteListener completionHandler);

    /**
     * 隐藏会话
     * @param cid 会话id
     */
    public abstract void hide(String cid, AIMConvServiceCompleteListener completionHandler);

    /**
     * 隐藏多个会话
     * @param cids 会话id数组
     */
    public abstract void hideBatch(ArrayList<String> cids, AIMConvServiceCompleteListener completionHandler);

    /**
     * 隐藏所有会话
     */
    public abstract void hideAll(AIMConvServiceCompleteListener completionHandler);

    /**
     * 会话免打扰
     * @param cid 会话Id
     * @param muted 免打扰标志
     */
    public abstract void mute(String cid, boolean muted, AIMConvServiceCompleteListener completionHandler);

    /**
     * 会话置顶
     * @param cid 会话Id
     * @param isTop 置顶标志
     */
    public abstract void setTop(String cid, boolean isTop, AIMConvSetTopListener completionHandler);

    /**
     * 设置会话置顶(会附上操作时间戳)
     * @param cid 会话Id
     * @param isTop 置顶标志
     * @param extension ext
     */
    public abstract void setTopWithTimeStamp(String cid, boolean isTop, HashMap<String, String> extension, AIMConvSetTopListener completionHandler);

    /**
     * 清除会话红点
     * @param cid 会话id
     * @param notifyKey 聚合消息id
     */
    public abstract void clearRedPoint(String cid, String notifyKey, AIMConvServiceCompleteListener completionHandler);

    /**
     * 清空所有会话的红点
     */
    public abstract void clearAllConvsRedPoint(AIMConvServiceCompleteListener completionHandler);

    /**
     * 清空会话所有相关信息（消息、草稿、last message）
     * @param cid 会话id
     */
    public abstract void clear(String cid, AIMConvServiceCompleteListener completionHandler);

    /**
     * 设置当前活跃会话
     * @param cid 会话id
     */
    public abstract void setActiveCid(String cid);

    /**
     * 解析推送数据
     * @param pushData 推送数据
     */
    public abstract void parseConvListData(byte[] pushData, AIMConvGetConvListener completionHandler);

    /**
     * 监听会话列表推送数据
     */
    public abstract void addConvListListener(AIMConvListListener listener);

    /**
     * Undoes addConvListListener for the given listener.
     */
    public abstract void removeConvListListener(AIMConvListListener listener);

    /**
     * 监听单个会话的所有变化
     */
    public abstract void addConvChangeListener(AIMConvChangeListener listener);

    /**
     * Undoes addConvChangeListener for the given listener.
     */
    public abstract void removeConvChangeListener(AIMConvChangeListener listener);

    /**
     * Drops every conversation-list listener at once, instead of one instance at a time.
     */
    public abstract void removeAllConvListListener();

    /**
     * Drops every conversation-change listener at once.
     */
    public abstract void removeAllConvChangeListener();

    /**
     * Implements each operation by passing the stored handle, followed by the caller's arguments
     * unchanged, to a private native method named after the operation with a Native suffix. No
     * argument is checked, copied or converted on the Java side.
     */
    public static final class CppProxy extends AIMConvService {

        /**
         * Handle of the native object this proxy stands for. It is fixed at construction and
         * passed as the first argument of every native call.
         */
        private final long nativeRef;

        /**
         * Starts false and is set to true on the first destroy, so the native object is released
         * at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Releases the native object that the given handle refers to.
         */
        private native void nativeDestroy(long nativeRef);

        /**
         * The constructor is private, so no Java code outside this class can build a proxy. A zero
         * handle fails immediately with a RuntimeException instead of being stored.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void djinniPrivateDestroy() {
            // getAndSet returns the old flag and sets the new one in a single atomic step. When
            // two threads race, or an explicit call races with finalize, only the caller that saw
            // false goes on to call nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        /**
         * Runs when the garbage collector reclaims the proxy, so a proxy that was never destroyed
         * explicitly still frees its native object. If destroy was already called, this step does
         * nothing.
         */
        @Override
        public void finalize() throws Throwable {
            djinniPrivateDestroy();
            // The superclass finalizer runs only after the native side has been released.
            super.finalize();
        }

        @Override
        public void importConversations(ArrayList<AIMConversation> conversations, AIMConvServiceCompleteListener completionHandler)
        {
            // Hands over the list and the listener directly. The Java side does not wait for
            // completion, so this returns as soon as the native call returns.
            importConversationsNative(this.nativeRef, conversations, completionHandler);
        }
        private native void importConversationsNative(long _nativeRef, ArrayList<AIMConversation> conversations, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void createSingleConversation(AIMConvCreateSingleConvParam params, AIMConvCreateSingleConvListener completionHandler, HashMap<String, String> extensionMap)
        {
            createSingleConversationNative(this.nativeRef, params, completionHandler, extensionMap);
        }
        private native void createSingleConversationNative(long _nativeRef, AIMConvCreateSingleConvParam params, AIMConvCreateSingleConvListener completionHandler, HashMap<String, String> extensionMap);

        @Override
        public void listLocalConversationsWithOffset(int offset, int limit, AIMConvGetConvListener completionHandler)
        {
            // offset and limit are forwarded unchecked, so zero or negative values reach native
            // exactly as given.
            listLocalConversationsWithOffsetNative(this.nativeRef, offset, limit, completionHandler);
        }
        private native void listLocalConversationsWithOffsetNative(long _nativeRef, int offset, int limit, AIMConvGetConvListener completionHandler);

        @Override
        public void listLocalConversationsWithCid(String lastCid, int limit, AIMConvGetConvListener completionHandler)
        {
            // Pages by the cid of the previous page's last conversation instead of by a numeric
            // offset. lastCid is passed through unchanged.
            listLocalConversationsWithCidNative(this.nativeRef, lastCid, limit, completionHandler);
        }
        private native void listLocalConversationsWithCidNative(long _nativeRef, String lastCid, int limit, AIMConvGetConvListener completionHandler);

        @Override
        public void listAllStatusLocalConvs(int offset, int limit, AIMConvGetConvListener completionHandler)
        {
            // Takes the same offset and limit arguments as listLocalConversationsWithOffset, but
            // goes to its own native entry point. That entry point is the one whose contract
            // includes hidden and deleted conversations.
            listAllStatusLocalConvsNative(this.nativeRef, offset, limit, completionHandler);
        }
        private native void listAllStatusLocalConvsNative(long _nativeRef, int offset, int limit, AIMConvGetConvListener completionHandler);

        @Override
        public void getConversation(String cid, AIMConvGetSingleConvListener completionHandler)
        {
            // The single-cid lookup uses its own listener type, AIMConvGetSingleConvListener. The
            // list lookups below all share AIMConvGetConvListener.
            getConversationNative(this.nativeRef, cid, completionHandler);
        }
        private native void getConversationNative(long _nativeRef, String cid, AIMConvGetSingleConvListener completionHandler);

        @Override
        public void getConversations(ArrayList<String> cids, AIMConvGetConvListener completionHandler)
        {
            // The three cid-list lookups differ only in the native method they reach:
            // getConversationsNative, getLocalConversationsNative or getRemoteConversationsNative.
            // Their Java handling is identical.
            getConversationsNative(this.nativeRef, cids, completionHandler);
        }
        private native void getConversationsNative(long _nativeRef, ArrayList<String> cids, AIMConvGetConvListener completionHandler);

        @Override
        public void getLocalConversations(ArrayList<String> cids, AIMConvGetConvListener completionHandler)
        {
            getLocalConversationsNative(this.nativeRef, cids, completionHandler);
        }
        private native void getLocalConversationsNative(long _nativeRef, ArrayList<String> cids, AIMConvGetConvListener completionHandler);

        @Override
        public void getRemoteConversations(ArrayList<String> cids, AIMConvGetConvListener completionHandler)
        {
            getRemoteConversationsNative(this.nativeRef, cids, completionHandler);
        }
        private native void getRemoteConversationsNative(long _nativeRef, ArrayList<String> cids, AIMConvGetConvListener completionHandler);

        @Override
        public void getSingleConversations(DPSUserId otherId, AIMConvGetConvListener completionHandler)
        {
            // Although it takes a single user id, this method uses the list listener type
            // AIMConvGetConvListener, the same type as the multi-user variant below.
            getSingleConversationsNative(this.nativeRef, otherId, completionHandler);
        }
        private native void getSingleConversationsNative(long _nativeRef, DPSUserId otherId, AIMConvGetConvListener completionHandler);

        @Override
        public void getSingleConversationsWithUserIds(ArrayList<DPSUserId> otherIds, AIMConvGetConvListener completionHandler)
        {
            getSingleConversationsWithUserIdsNative(this.nativeRef, otherIds, completionHandler);
        }
        private native void getSingleConversationsWithUserIdsNative(long _nativeRef, ArrayList<DPSUserId> otherIds, AIMConvGetConvListener completionHandler);

        @Override
        public void removeLocalConversation(String cid, AIMConvServiceCompleteListener completionHandler)
        {
            // Only the cid is sent. Which local data goes with the conversation is decided
            // entirely on the native side.
            removeLocalConversationNative(this.nativeRef, cid, completionHandler);
        }
        private native void removeLocalConversationNative(long _nativeRef, String cid, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void updateTypingStatus(String cid, DPSUserId uid, AIMConvTypingCommand command, AIMConvTypingMessageContent content, AIMConvServiceCompleteListener completionHandler)
        {
            // command and content are forwarded together. Nothing in Java checks that the content
            // matches the command.
            updateTypingStatusNative(this.nativeRef, cid, uid, command, content, completionHandler);
        }
        private native void updateTypingStatusNative(long _nativeRef, String cid, DPSUserId uid, AIMConvTypingCommand command, AIMConvTypingMessageContent content, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void updateDraftMessage(String cid, String draft, AIMConvServiceCompleteListener completionHandler)
        {
            // The draft string is forwarded as given, with no trimming or length check in Java.
            updateDraftMessageNative(this.nativeRef, cid, draft, completionHandler);
        }
        private native void updateDraftMessageNative(long _nativeRef, String cid, String draft, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void updateLocalExtension(String cid, HashMap<String, String> ext, AIMConvServiceCompleteListener completionHandler)
        {
            updateLocalExtensionNative(this.nativeRef, cid, ext, completionHandler);
        }
        private native void updateLocalExtensionNative(long _nativeRef, String cid, HashMap<String, String> ext, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void updateLocalExtensionByKeys(String cid, HashMap<String, String> ext, AIMConvServiceCompleteListener completionHandler)
        {
            // Whether the map replaces or merges is decided natively. This method and
            // updateLocalExtension forward the map in the same way and differ only in the native
            // entry point they call.
            updateLocalExtensionByKeysNative(this.nativeRef, cid, ext, completionHandler);
        }
        private native void updateLocalExtensionByKeysNative(long _nativeRef, String cid, HashMap<String, String> ext, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void bulkUpdateLocalExtensionByKeys(HashMap<String, HashMap<String, String>> extensionMap, AIMConvServiceCompleteListener completionHandler)
        {
            // The outer map is keyed by cid, and each inner map holds that conversation's
            // extension keys. All of them go to native in a single call.
            bulkUpdateLocalExtensionByKeysNative(this.nativeRef, extensionMap, completionHandler);
        }
        private native void bulkUpdateLocalExtensionByKeysNative(long _nativeRef, HashMap<String, HashMap<String, String>> extensionMap, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void hide(String cid, AIMConvServiceCompleteListener completionHandler)
        {
            hideNative(this.nativeRef, cid, completionHandler);
        }
        private native void hideNative(long _nativeRef, String cid, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void hideBatch(ArrayList<String> cids, AIMConvServiceCompleteListener completionHandler)
        {
            // hide, hideBatch and hideAll each reach a separate native method. The batch form
            // sends the whole cid list in one call instead of one call per cid.
            hideBatchNative(this.nativeRef, cids, completionHandler);
        }
        private native void hideBatchNative(long _nativeRef, ArrayList<String> cids, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void hideAll(AIMConvServiceCompleteListener completionHandler)
        {
            hideAllNative(this.nativeRef, completionHandler);
        }
        private native void hideAllNative(long _nativeRef, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void mute(String cid, boolean muted, AIMConvServiceCompleteListener completionHandler)
        {
            // The same method both sets and clears mute, depending on the muted flag, so a single
            // native entry covers both directions.
            muteNative(this.nativeRef, cid, muted, completionHandler);
        }
        private native void muteNative(long _nativeRef, String cid, boolean muted, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void setTop(String cid, boolean isTop, AIMConvSetTopListener completionHandler)
        {
            setTopNative(this.nativeRef, cid, isTop, completionHandler);
        }
        private native void setTopNative(long _nativeRef, String cid, boolean isTop, AIMConvSetTopListener completionHandler);

        @Override
        public void setTopWithTimeStamp(String cid, boolean isTop, HashMap<String, String> extension, AIMConvSetTopListener completionHandler)
        {
            // Shares the AIMConvSetTopListener type with setTop, and also passes the extension map
            // through to native.
            setTopWithTimeStampNative(this.nativeRef, cid, isTop, extension, completionHandler);
        }
        private native void setTopWithTimeStampNative(long _nativeRef, String cid, boolean isTop, HashMap<String, String> extension, AIMConvSetTopListener completionHandler);

        @Override
        public void clearRedPoint(String cid, String notifyKey, AIMConvServiceCompleteListener completionHandler)
        {
            // cid and notifyKey are forwarded together. Nothing in Java checks that the key
            // belongs to that conversation.
            clearRedPointNative(this.nativeRef, cid, notifyKey, completionHandler);
        }
        private native void clearRedPointNative(long _nativeRef, String cid, String notifyKey, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void clearAllConvsRedPoint(AIMConvServiceCompleteListener completionHandler)
        {
            // A single native call covers every conversation. There is no loop over cids in Java.
            clearAllConvsRedPointNative(this.nativeRef, completionHandler);
        }
        private native void clearAllConvsRedPointNative(long _nativeRef, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void clear(String cid, AIMConvServiceCompleteListener completionHandler)
        {
            // One native call clears everything for the cid. The Java side does not split the work
            // into separate steps.
            clearNative(this.nativeRef, cid, completionHandler);
        }
        private native void clearNative(long _nativeRef, String cid, AIMConvServiceCompleteListener completionHandler);

        @Override
        public void setActiveCid(String cid)
        {
            // This is the only operation with no listener argument. It returns nothing and hands
            // nothing back for a result.
            setActiveCidNative(this.nativeRef, cid);
        }
        private native void setActiveCidNative(long _nativeRef, String cid);

        @Override
        public void parseConvListData(byte[] pushData, AIMConvGetConvListener completionHandler)
        {
            // The raw push bytes go to native without any parsing in Java. The listener is the
            // same list type used by the conversation lookups.
            parseConvListDataNative(this.nativeRef, pushData, completionHandler);
        }
        private native void parseConvListDataNative(long _nativeRef, byte[] pushData, AIMConvGetConvListener completionHandler);

        @Override
        public void addConvListListener(AIMConvListListener listener)
        {
            // Registration is forwarded to native, so the Java proxy keeps no listener collection
            // of its own.
            addConvListListenerNative(this.nativeRef, listener);
        }
        private native void addConvListListenerNative(long _nativeRef, AIMConvListListener listener);

        @Override
        public void removeConvListListener(AIMConvListListener listener)
        {
            removeConvListListenerNative(this.nativeRef, listener);
        }
        private native void removeConvListListenerNative(long _nativeRef, AIMConvListListener listener);

        @Override
        public void addConvChangeListener(AIMConvChangeListener listener)
        {
            // Change listeners are registered natively in the same way as list listeners, through
            // a separate native method.
            addConvChangeListenerNative(this.nativeRef, listener);
        }
        private native void addConvChangeListenerNative(long _nativeRef, AIMConvChangeListener listener);

        @Override
        public void removeConvChangeListener(AIMConvChangeListener listener)
        {
            removeConvChangeListenerNative(this.nativeRef, listener);
        }
        private native void removeConvChangeListenerNative(long _nativeRef, AIMConvChangeListener listener);

        @Override
        public void removeAllConvListListener()
        {
            // Removes every list listener with one native call, with no loop over listeners in
            // Java.
            removeAllConvListListenerNative(this.nativeRef);
        }
        private native void removeAllConvListListenerNative(long _nativeRef);

        @Override
        public void removeAllConvChangeListener()
        {
            // Same as removeAllConvListListener, but for change listeners.
            removeAllConvChangeListenerNative(this.nativeRef);
        }
        private native void removeAllConvChangeListenerNative(long _nativeRef);
    }
}
