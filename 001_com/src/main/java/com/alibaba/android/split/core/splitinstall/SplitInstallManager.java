/*
 * Client-side contract for installing and removing feature modules. startInstall returns a
 * Task<Integer>, the deferred calls and cancelInstall return Task<Void>, and the session queries
 * return Tasks of SplitInstallSessionState. It also keeps registries of state listeners,
 * BaseRequest objects, per-module blocking dialog factories and feature source strategies. Every
 * registry except the dialog factories has a matching unregister call.
 */
package com.alibaba.android.split.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;

import com.alibaba.android.split.core.tasks.Task;
import com.alibaba.android.split.request.BaseRequest;
import com.alibaba.android.split.strategy.IFeatureSourceStrategy;
import com.alibaba.android.split.ui.IInstallDialogFactory;

import java.util.List;
import java.util.Set;

public interface SplitInstallManager {

    Task<Integer> startInstall(SplitInstallRequest request);

    void registerListener(SplitInstallStateUpdatedListener listener);

    void registerRequest(BaseRequest request);

    void unRegisterRequest(BaseRequest request);

    void unregisterListener(SplitInstallStateUpdatedListener listener);

    Task<Void> deferredInstall(List<String> arrayList);

    Task<Void> deferredUninstall(List<String> arrayList);

    Task<SplitInstallSessionState> getSessionState(int sessionId);

    Task<List<SplitInstallSessionState>> getSessionStates();

    /**
     * Unlike the other queries, this one returns its result directly instead of through a Task.
     */
    Set<String> getInstalledModules();

    Task<Void> cancelInstall(int sessionId);

    /**
     * Declares IntentSender.SendIntentException, which is what sending an IntentSender can throw.
     */
    boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) throws IntentSender.SendIntentException;

    void registerBlockDialogFactory(String moduleName, IInstallDialogFactory dialogFactory);

    void registerFeatureSourceStrategy(IFeatureSourceStrategy strategy);
    void unregisterFeatureSourceStrategy(IFeatureSourceStrategy strategy);
}
