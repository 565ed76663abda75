/*
 * Holds the settings for ad monitor reporting and is built once through Builder. The constructor
 * copies the builder's values and wraps the supplied network adapter and user tracker. It also
 * changes global state: it switches LogUtils debug mode and stores the event id in EventIdHolder,
 * which later Builders read as their default event id. Apart from mCloseInnerUt, every field is
 * final after construction.
 */
package com.pririrex.exposer;

import com.pririrex.exposer.achieve.AdMonitorType;
import com.pririrex.exposer.framework.alarm.IAlarmMonitor;
import com.pririrex.exposer.framework.net.INetAdapter;
import com.pririrex.exposer.framework.net.NetAdapter;
import com.pririrex.exposer.framework.ut.IUserTracker;
import com.pririrex.exposer.framework.ut.EventIdHolder;
import com.pririrex.exposer.framework.ut.UserTrackerWrapper;
import com.pririrex.exposer.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 上报配置
 *
 */
final public class AdMonitorConfig {

    public final boolean mOfflineEnabled;
    public final int mMaxRetryTimes;
    public final boolean mRetryEnabled;
    public final NetAdapter mNetAdapter;
    public final UserTrackerWrapper mUserTracker;
    public final int mEventId;
    public final IAlarmMonitor mAlarmMonitor;
    /**
     * Taken from the builder without copying. The default is a fixed-size Arrays.asList view, so
     * adding or removing types fails.
     */
    public final List<AdMonitorType> mSupportRetryTypes;
    /**
     * This is the only non-final field, so it can still be changed after construction.
     */
    public boolean mCloseInnerUt;
    public final String mPackageName;
    public final String mAppVersion;

    public AdMonitorConfig(Builder builder) {
        this.mEventId = builder.eventId;
        this.mOfflineEnabled = builder.offlineEnabled;
        this.mRetryEnabled = builder.retryEnabled;
        this.mMaxRetryTimes = builder.maxRetryTimes;
        this.mSupportRetryTypes = builder.supportRetryTypes;
        // Consumers receive these wrappers rather than the builder's original adapter and tracker
        // objects.
        this.mNetAdapter = new NetAdapter(builder.netAdapter);
        this.mUserTracker = new UserTrackerWrapper(builder.userTracker);
        this.mAlarmMonitor = builder.alarmMonitor;
        this.mCloseInnerUt = builder.closeInnerUt;
        this.mPackageName = builder.packageName;
        this.mAppVersion = builder.appVersion;
        // These are process-wide side effects: building a second config overrides both the debug
        // mode and the event id set by the first.
        LogUtils.setDebugMode(builder.isDebug);
        EventIdHolder.setEventId(mEventId);
    }

    public boolean isOfflineEnabled() {
        return mOfflineEnabled;
    }

    public boolean isRetryEnabled() {
        return mRetryEnabled;
    }

    public int getMaxRetryTimes() {
        return mMaxRetryTimes;
    }

    public INetAdapter getNetAdapter() {
        return mNetAdapter;
    }

    public UserTrackerWrapper getUserTracker() {
        return mUserTracker;
    }

    /**
     * Returns whatever was passed to Builder.exposerMonitor, or null if that was never called.
     */
    public IAlarmMonitor getExposerMonitor() {
        return mAlarmMonitor;
    }

    public List<AdMonitorType> getSupportRetryTypes() {
        return mSupportRetryTypes;
    }

    public boolean isCloseInnerUt(){
        return mCloseInnerUt;
    }
    public String getPackageName() {
        return mPackageName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }
    public static class Builder {
        /**
         * Read when the Builder is created, so without eventId() a new config reuses the id stored
         * by the last config that was built.
         */
        public int eventId = EventIdHolder.getEventId();
        public boolean offlineEnabled = true;
        public boolean retryEnabled = true;
        /**
         * Defaults: offline reporting and retries are on, with up to 5 retries, for click, expose
         * and interact events. packageName, appVersion and alarmMonitor stay null and isDebug
         * stays false unless set.
         */
        public int maxRetryTimes = 5;
        public final INetAdapter netAdapter;
        public final IUserTracker userTracker;
        public IAlarmMonitor alarmMonitor;
        public List<AdMonitorType> supportRetryTypes = Arrays.asList(new AdMonitorType[]{
                AdMonitorType.CLICK, AdMonitorType.EXPOSE, AdMonitorType.INTERACT
        });
        public boolean closeInnerUt = false;
        public String packageName;
        public String appVersion;
        public boolean isDebug;

        /**
         * The network adapter and user tracker are required up front. Every other setting is
         * optional and is also a public field that may be assigned directly.
         */
        public Builder(INetAdapter netAdapter, IUserTracker userTracker) {
            this.netAdapter = netAdapter;
            this.userTracker = userTracker;
        }

        public Builder eventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder offlineEnabled(boolean offlineEnabled) {
            this.offlineEnabled = offlineEnabled;
            return this;
        }

        public Builder retryEnabled(boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        public Builder maxRetryTimes(int maxRetryTimes) {
            this.maxRetryTimes = maxRetryTimes;
            return this;
        }

        public Builder supportRetryTypes(List<AdMonitorType> types) {
            this.supportRetryTypes = types;
            return this;
        }

        public Builder exposerMonitor(IAlarmMonitor alarmMonitor) {
            this.alarmMonitor = alarmMonitor;
            return this;
        }
        /**
         * @param closeUt  是否关闭内部的ut，默认false
         */
        public Builder closeInnerUt(boolean closeUt) {
            closeInnerUt = closeUt;
            return this;
        }

        public Builder appInfo(String packageName, String appVersion) {
            this.packageName = packageName;
            this.appVersion = appVersion;
            return this;
        }

        public Builder isDebug(boolean isDebug){
            this.isDebug = isDebug;
            return this;
        }
        public AdMonitorConfig build() {
            return new AdMonitorConfig(this);
        }
    }

}
