package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSUserId;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
  * group interfaces
  */
public abstract class AIMGroupService {
    // use cursor = -1 to start a list members read
    public static final byte AIM_MAX_GROUP_MEMBER_CURSOR = -1;

    /**
     * create group conversation
     * @param param param for creating group conversation
     * @param callback create group conversation callback
     */
    abstract public void createGroupConversation(
            AIMGroupCreateGroupConvParam param,
            AIMGroupCreateGroupConvListener callback);

    /**
     * update default title of group
     * @param param param for updating title of group
     * @param callback operation result callback
     */
    abstract public void updateDefaultTitle(
            AIMGroupUpdateTitle param,
            AIMGroupUpdateListener callback);

    /**
     * update icon of group
     * @param param param for updating icon URL of group
     * @param callback operation result callback
     */
    abstract public void updateIcon(
            AIMGroupUpdateIcon param,
            AIMGroupUpdateListener callback);

    /**
     * transfer ownership of group
     * @param param param for transferring ownership
     * @param callback operation result callback
     */
    abstract public void setOwner(
            AIMGroupSetOwner param,
            AIMGroupUpdateListener callback);

    /**
     * dismiss group
     * @param cid conversation ID
     * @param callback operation result callback
     */
    abstract public void dismiss(
            String cid,
            AIMGroupUpdateListener callback);

    /**
     * user leaves group
     * @param param param for leaving group
     * @param callback operation result callback
     */
    abstract public void leave(
            AIMGroupLeave param,
            AIMGroupUpdateListener callback);

    /**
     * list member info of group locally
     * @param cid conversation ID
     * @param cursor the cursor where the returned list should start, set it to max value if start from beginning
     * @param maxCount maximum number of member info the returned list should have
     * @param callback list local members callback
     */
    abstract public void listLocalMembers(
            String cid,
            long cursor,
            long maxCount,
            AIMGroupListLocalMemberListener callback);

    /**
     * list member info of group
     * @param cid conversation ID
     * @param callback list all members callback
     */
    abstract public void listAllMembers(
            String cid,
            AIMGroupListAllMemberListener callback);

    /**
     * get member info of group by member uid
     * @param cid conversation ID
     * @param uidList uids of members
     * @param callback get members callback
     */
    abstract public void getMembers(
            String cid,
            java.util.ArrayList<DPSUserId> uidList,
            AIMGroupGetMembersListener callback);

    /**
     * add member to group
     * @param param param for adding members
     * @param callback operation result callback
     */
    abstract public void addMembers(
            AIMGroupJoin param,
            AIMGroupAddMembersListener callback);

    /**
     * remove member from group
     * @param param param for removing group members
     * @param callback operation result callback
     */
    abstract public void removeMembers(
            AIMGroupKick param,
            AIMGroupUpdateListener callback);

    /**
     * update nick name of group member
     * @param param param for updating group member nick
     * @param callback update group member nick callback
     */
    abstract public void updateGroupMemberNick(
            AIMGroupMemberUpdateNick param,
            AIMGroupMemberNickUpdateListener callback);

    /**
     * silence group
     * @param param param for band speaking of all group members
     * @param callback operation result callback
     */
    abstract public void silenceAll(
            AIMGroupUpdateSilenceAll param,
            AIMGroupUpdateListener callback);

    /**
     * cancel silenced group
     * @param param param for cancelling silencing
     * @param callback operation result callback
     */
    abstract public void cancelSilenceAll(
            AIMGroupUpdateSilenceAll param,
            AIMGroupUpdateListener callback);

    /**
     * add group member to whitelist that can speak under silence group scenario
     * @param param param for adding white list
     * @param callback operation result callback
     */
    abstract public void addSilencedWhitelist(
            AIMGroupUpdateSilencedWhiteList param,
            AIMGroupUpdateListener callback);

    /**
     * remove group member from whitelist that can speak under silence group scenario
     * @param param param for removing white list
     * @param callback operation result callback
     */
    abstract public void removeSilencedWhitelist(
            AIMGroupUpdateSilencedWhiteList param,
            AIMGroupUpdateListener callback);

    /**
     * silence group member
     * @param param param for adding black list
     * @param callback operation result callback
     */
    abstract public void addSilencedBlacklist(
            AIMGroupUpdateSilencedBlackList param,
            AIMGroupUpdateListener callback);

    /**
     * cancel group member silence
     * @param param param for removing black list
     * @param callback operation result callback
     */
    abstract public void removeSilencedBlacklist(
            AIMGroupUpdateSilencedBlackList param,
            AIMGroupUpdateListener callback);

    /**
     * get silenced info under silence group scenario
     * @param cid conversation ID
     * @param callback get silenced information callback
     */
    abstract public void getSilencedInfo(
            String cid,
            AIMGroupGetSilencedInfoListener callback);

    /**
     * promote member to admin
     * @param param param for adding admins
     * @param callback operation result callback
     */
    abstract public void addAdmins(
            AIMGroupUpdateAdmins param,
            AIMGroupUpdateListener callback);

    /**
     * degrade admin to common group member
     * @param param param for removing admins
     * @param callback operation result callback
     */
    abstract public void removeAdmins(
            AIMGroupUpdateAdmins param,
            AIMGroupUpdateListener callback);

    /**
     * list all admins in group
     * @param cid conversation ID
     * @param callback list all admins callback
     */
    abstract public void listAllAdmins(
            String cid,
            AIMGroupListAllAdminsListener callback);

    /**
     * set permission of group members
     * @param param param for setting member permission
     * @param callback operation result callback
     */
    abstract public void setMemberPermission(
            AIMGroupSetMemberPermission param,
            AIMGroupUpdateListener callback);

    /**
     * add call back listener for group card changes
     */
    abstract public void addGroupChangeListener(AIMGroupChangeListener listener);

    /**
     * remove listener
     */
    abstract public void removeGroupChangeListener(AIMGroupChangeListener listener);

    /**
     * remove all listeners
     */
    abstract public void removeAllGroupChangeListener();

    /**
     * add call back listener for group member changes
     */
    abstract public void addGroupMemberChangeListener(AIMGroupMemberChangeListener listener);

    /**
     * remove listener
     */
    abstract public void removeGroupMemberChangeListener(AIMGroupMemberChangeListener listener);

    /**
     * remove all group member listeners
     */
    abstract public void removeAllGroupMemberChangeListener();

    /**
     * update group member role
     * @param param param for updating member role
     * @param callback operation result callback
     */
    abstract public void updateGroupMemberRole(
            AIMGroupMemberUpdateRole param,
            AIMGroupMemberRoleUpdateListener callback);

    /**
     * Set group announcement. Set an empty announcement can clear group announcement.
     * @param param param for updating announcement
     * @param callback operation result callback
     */
    abstract public void updateAnnouncement(
            AIMGroupUpdateAnnouncement param,
            AIMSuccessListener callback);

    /**
     * get group announcement
     * @param cid conversation ID
     * @param callback get announcement callback
     */
    abstract public void getAnnouncement(
            String cid,
            AIMGroupGetAnnouncementListener callback);

    /**
     * choose whether listing members uses the V2 API
     * @param mode true to use the V2 API
     */
    abstract public void setUseListAllMembersV2(
            boolean mode);

    /**
     * Java face of a native object: every call forwards to a native method with the stored handle,
     * so no group logic runs on the Java side.
     */
    public static final class CppProxy extends AIMGroupService
    {
        /**
         * Handle to the native object; it is passed on each call and released once by
         * djinniPrivateDestroy.
         */
        private final long nativeRef;
        /**
         * Guards the native release so explicit destroy and finalization together free the handle
         * only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle would point at no native object, so construction fails at once rather
            // than on the first call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Frees the native object; safe to call repeatedly or from several threads because
         * getAndSet lets only the first caller through. Methods called after this still pass the
         * freed handle to native code.
         */
        public void djinniPrivateDestroy()
        {
            // getAndSet both checks and marks in one atomic step, so two racing callers cannot
            // both reach nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        private native void nativeDestroy(long _nativeRef);

        /**
         * Fallback release when the proxy is garbage collected without an explicit destroy; timing
         * depends on the collector, so prompt release needs djinniPrivateDestroy.
         */
        @Override
        public void finalize() throws Throwable
        {
            // Destroy runs before the superclass finalizer, and the destroyed flag makes this a
            // no-op if the handle was already freed.
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void createGroupConversation(AIMGroupCreateGroupConvParam param, AIMGroupCreateGroupConvListener callback)
        {
            // Result arrives through the callback, not a return value, so callers must not expect
            // the group to exist when this returns.
            createGroupConversationNative(this.nativeRef, param, callback);
        }
        private native void createGroupConversationNative(long _nativeRef, AIMGroupCreateGroupConvParam param, AIMGroupCreateGroupConvListener callback);

        @Override
        public void updateDefaultTitle(AIMGroupUpdateTitle param, AIMGroupUpdateListener callback)
        {
            updateDefaultTitleNative(this.nativeRef, param, callback);
        }
        private native void updateDefaultTitleNative(long _nativeRef, AIMGroupUpdateTitle param, AIMGroupUpdateListener callback);

        @Override
        public void updateIcon(AIMGroupUpdateIcon param, AIMGroupUpdateListener callback)
        {
            updateIconNative(this.nativeRef, param, callback);
        }
        private native void updateIconNative(long _nativeRef, AIMGroupUpdateIcon param, AIMGroupUpdateListener callback);

        @Override
        public void dismiss(String cid, AIMGroupUpdateListener callback)
        {
            dismissNative(this.nativeRef, cid, callback);
        }
        private native void dismissNative(long _nativeRef, String cid, AIMGroupUpdateListener callback);

        @Override
        public void leave(AIMGroupLeave param, AIMGroupUpdateListener callback)
        {
            leaveNative(this.nativeRef, param, callback);
        }
        private native void leaveNative(long _nativeRef, AIMGroupLeave param, AIMGroupUpdateListener callback);

        @Override
        public void listLocalMembers(String cid, long cursor, long maxCount, AIMGroupListLocalMemberListener callback)
        {
            // cursor and maxCount go to native code as given with no range check here; the base
            // class comment asks for the maximum value as the start cursor while the class
            // constant is -1.
            listLocalMembersNative(this.nativeRef, cid, cursor, maxCount, callback);
        }
        private native void listLocalMembersNative(long _nativeRef, String cid, long cursor, long maxCount, AIMGroupListLocalMemberListener callback);

        @Override
        public void listAllMembers(String cid, AIMGroupListAllMemberListener callback)
        {
            listAllMembersNative(this.nativeRef, cid, callback);
        }
        private native void listAllMembersNative(long _nativeRef, String cid, AIMGroupListAllMemberListener callback);

        @Override
        public void getMembers(String cid, java.util.ArrayList<DPSUserId> uidList, AIMGroupGetMembersListener callback)
        {
            // The list object itself is handed to native code without a copy here, so callers
            // should not mutate it while the call may still read it.
            getMembersNative(this.nativeRef, cid, uidList, callback);
        }
        private native void getMembersNative(long _nativeRef, String cid, java.util.ArrayList<DPSUserId> uidList, AIMGroupGetMembersListener callback);

        @Override
        public void addMembers(AIMGroupJoin param, AIMGroupAddMembersListener callback)
        {
            addMembersNative(this.nativeRef, param, callback);
        }
        private native void addMembersNative(long _nativeRef, AIMGroupJoin param, AIMGroupAddMembersListener callback);

        @Override
        public void removeMembers(AIMGroupKick param, AIMGroupUpdateListener callback)
        {
            removeMembersNative(this.nativeRef, param, callback);
        }
        private native void removeMembersNative(long _nativeRef, AIMGroupKick param, AIMGroupUpdateListener callback);

        @Override
        public void updateGroupMemberNick(AIMGroupMemberUpdateNick param, AIMGroupMemberNickUpdateListener callback)
        {
            updateGroupMemberNickNative(this.nativeRef, param, callback);
        }
        private native void updateGroupMemberNickNative(long _nativeRef, AIMGroupMemberUpdateNick param, AIMGroupMemberNickUpdateListener callback);

        @Override
        public void silenceAll(AIMGroupUpdateSilenceAll param, AIMGroupUpdateListener callback)
        {
            silenceAllNative(this.nativeRef, param, callback);
        }
        private native void silenceAllNative(long _nativeRef, AIMGroupUpdateSilenceAll param, AIMGroupUpdateListener callback);

        @Override
        public void cancelSilenceAll(AIMGroupUpdateSilenceAll param, AIMGroupUpdateListener callback)
        {
            cancelSilenceAllNative(this.nativeRef, param, callback);
        }
        private native void cancelSilenceAllNative(long _nativeRef, AIMGroupUpdateSilenceAll param, AIMGroupUpdateListener callback);

        @Override
        public void addSilencedWhitelist(AIMGroupUpdateSilencedWhiteList param, AIMGroupUpdateListener callback)
        {
            addSilencedWhitelistNative(this.nativeRef, param, callback);
        }
        private native void addSilencedWhitelistNative(long _nativeRef, AIMGroupUpdateSilencedWhiteList param, AIMGroupUpdateListener callback);

        @Override
        public void removeSilencedWhitelist(AIMGroupUpdateSilencedWhiteList param, AIMGroupUpdateListener callback)
        {
            removeSilencedWhitelistNative(this.nativeRef, param, callback);
        }
        private native void removeSilencedWhitelistNative(long _nativeRef, AIMGroupUpdateSilencedWhiteList param, AIMGroupUpdateListener callback);

        @Override
        public void addSilencedBlacklist(AIMGroupUpdateSilencedBlackList param, AIMGroupUpdateListener callback)
        {
            addSilencedBlacklistNative(this.nativeRef, param, callback);
        }
        private native void addSilencedBlacklistNative(long _nativeRef, AIMGroupUpdateSilencedBlackList param, AIMGroupUpdateListener callback);

        @Override
        public void removeSilencedBlacklist(AIMGroupUpdateSilencedBlackList param, AIMGroupUpdateListener callback)
        {
            removeSilencedBlacklistNative(this.nativeRef, param, callback);
        }
        private native void removeSilencedBlacklistNative(long _nativeRef, AIMGroupUpdateSilencedBlackList param, AIMGroupUpdateListener callback);

        @Override
        public void getSilencedInfo(String cid, AIMGroupGetSilencedInfoListener callback)
        {
            getSilencedInfoNative(this.nativeRef, cid, callback);
        }
        private native void getSilencedInfoNative(long _nativeRef, String cid, AIMGroupGetSilencedInfoListener callback);

        @Override
        public void addAdmins(AIMGroupUpdateAdmins param, AIMGroupUpdateListener callback)
        {
            addAdminsNative(this.nativeRef, param, callback);
        }
        private native void addAdminsNative(long _nativeRef, AIMGroupUpdateAdmins param, AIMGroupUpdateListener callback);

        @Override
        public void removeAdmins(AIMGroupUpdateAdmins param, AIMGroupUpdateListener callback)
        {
            removeAdminsNative(this.nativeRef, param, callback);
        }
        private native void removeAdminsNative(long _nativeRef, AIMGroupUpdateAdmins param, AIMGroupUpdateListener callback);

        @Override
        public void listAllAdmins(String cid, AIMGroupListAllAdminsListener callback)
        {
            listAllAdminsNative(this.nativeRef, cid, callback);
        }
        private native void listAllAdminsNative(long _nativeRef, String cid, AIMGroupListAllAdminsListener callback);

        @Override
        public void setOwner(AIMGroupSetOwner param, AIMGroupUpdateListener callback)
        {
            setOwnerNative(this.nativeRef, param, callback);
        }
        private native void setOwnerNative(long _nativeRef, AIMGroupSetOwner param, AIMGroupUpdateListener callback);

        @Override
        public void setMemberPermission(AIMGroupSetMemberPermission param, AIMGroupUpdateListener callback)
        {
            setMemberPermissionNative(this.nativeRef, param, callback);
        }
        private native void setMemberPermissionNative(long _nativeRef, AIMGroupSetMemberPermission param, AIMGroupUpdateListener callback);

        @Override
        public void addGroupChangeListener(AIMGroupChangeListener listener)
        {
            // Listener registration lives in the native object; a listener added here keeps
            // receiving events until removed or until the proxy is destroyed.
            addGroupChangeListenerNative(this.nativeRef, listener);
        }
        private native void addGroupChangeListenerNative(long _nativeRef, AIMGroupChangeListener listener);

        @Override
        public void removeGroupChangeListener(AIMGroupChangeListener listener)
        {
            removeGroupChangeListenerNative(this.nativeRef, listener);
        }
        private native void removeGroupChangeListenerNative(long _nativeRef, AIMGroupChangeListener listener);

        @Override
        public void removeAllGroupChangeListener()
        {
            // Clears every group change listener at once, including ones added by other callers of
            // this same service instance.
            removeAllGroupChangeListenerNative(this.nativeRef);
        }
        private native void removeAllGroupChangeListenerNative(long _nativeRef);

        @Override
        public void addGroupMemberChangeListener(AIMGroupMemberChangeListener listener)
        {
            addGroupMemberChangeListenerNative(this.nativeRef, listener);
        }
        private native void addGroupMemberChangeListenerNative(long _nativeRef, AIMGroupMemberChangeListener listener);

        @Override
        public void removeGroupMemberChangeListener(AIMGroupMemberChangeListener listener)
        {
            removeGroupMemberChangeListenerNative(this.nativeRef, listener);
        }
        private native void removeGroupMemberChangeListenerNative(long _nativeRef, AIMGroupMemberChangeListener listener);

        @Override
        public void removeAllGroupMemberChangeListener()
        {
            // Clears every member change listener at once, independent of the group change
            // listeners.
            removeAllGroupMemberChangeListenerNative(this.nativeRef);
        }
        private native void removeAllGroupMemberChangeListenerNative(long _nativeRef);

        @Override
        public void updateGroupMemberRole(AIMGroupMemberUpdateRole param, AIMGroupMemberRoleUpdateListener callback)
        {
            updateGroupMemberRoleNative(this.nativeRef, param, callback);
        }
        private native void updateGroupMemberRoleNative(long _nativeRef, AIMGroupMemberUpdateRole param, AIMGroupMemberRoleUpdateListener callback);

        @Override
        public void updateAnnouncement(AIMGroupUpdateAnnouncement param, AIMSuccessListener callback)
        {
            // Per the base class contract, an empty announcement clears it; completion is reported
            // only through the success listener.
            updateAnnouncementNative(this.nativeRef, param, callback);
        }
        private native void updateAnnouncementNative(long _nativeRef, AIMGroupUpdateAnnouncement param, AIMSuccessListener callback);

        @Override
        public void getAnnouncement(String cid, AIMGroupGetAnnouncementListener callback)
        {
            getAnnouncementNative(this.nativeRef, cid, callback);
        }
        private native void getAnnouncementNative(long _nativeRef, String cid, AIMGroupGetAnnouncementListener callback);

        @Override
        public void setUseListAllMembersV2(boolean mode)
        {
            // Switches the native side between member-listing APIs; it affects later listing
            // calls, not ones already in flight.
            setUseListAllMembersV2Native(this.nativeRef, mode);
        }
        private native void setUseListAllMembersV2Native(long _nativeRef, boolean mode);
    }
}
