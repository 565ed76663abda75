/*
 * Forwards status-change and history-invalidation calls to a delegate, doing nothing when the
 * delegate is null.
 */
package com.alibaba.android.split.status;

public class StatusObservebleInternal implements StatusObserveble {

    /**
     * FeatureStatusManager passes its registry here, so these calls update the shared cache and
     * notify its observers.
     */
    public StatusObserveble delegate;

    public StatusObservebleInternal(StatusObserveble delegate) {
        this.delegate = delegate;
    }

    @Override
    public void notifyFeatureStatusChange(String featureName, int featureStatus) {
        if (delegate != null) {
            delegate.notifyFeatureStatusChange(featureName, featureStatus);
        }
    }

    @Override
    public void invalidHistoryFeatureInfo(String oldVersion, String featureName) {
        if (delegate != null) {
            delegate.invalidHistoryFeatureInfo(oldVersion, featureName);
        }
    }
}
