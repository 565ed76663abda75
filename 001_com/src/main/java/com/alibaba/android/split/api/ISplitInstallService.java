/*
 * Binder-style remote interface (it extends IInterface, and every method throws RemoteException)
 * for asking a service to start, defer, uninstall or cancel split installs and to query their
 * sessions. Each call names the calling application id. Nothing is returned directly: every call
 * reports back through the SplitInstallResultCallback passed as its last argument.
 */
package com.alibaba.android.split.api;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ISplitInstallService extends IInterface{
    /**
     * startInstall takes a list of Bundles, while the deferred calls take raw lists of feature
     * names or locales.
     */
    void startInstall(String applicationId, List<Bundle> list, Bundle bundle, SplitInstallResultCallback resultCallback) throws RemoteException ;
    void deferredInstall(String applicationId, List featureNames, Bundle bundle, SplitInstallResultCallback resultCallback) throws RemoteException ;
    void deferredUninstall(String applicationId, List featureNames, Bundle bundle, SplitInstallResultCallback resultCallback) throws RemoteException ;
    void getSessionState(String applicationId, int sessionId, SplitInstallResultCallback resultCallback) throws RemoteException ;
    void getSessionStates(String applicationId, SplitInstallResultCallback resultCallback) throws RemoteException ;
    void cancelInstall(String applicationId, int sessionId, Bundle bundle, SplitInstallResultCallback resultCallback) throws RemoteException ;
    void deferredLanguageInstall(String applicationId, List locales, Bundle sessionCallBridge, SplitInstallResultCallback resultCallback) throws RemoteException ;
    void deferredLanguageUninstall(String applicationId, List locales, Bundle sessionCallBridge, SplitInstallResultCallback resultCallback) throws RemoteException ;
}
