/*
 * Abstract snapshot of one install session. Subclasses supply the raw values, and moduleNames and
 * languages wrap the nullable hooks so callers always get a fresh, non-null list.
 */
package com.alibaba.android.split.core.splitinstall;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public abstract class SplitInstallSessionState {
    public abstract int sessionId();

    public abstract int status();

    public abstract int errorCode();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();

    public abstract List getIntents();

    public abstract PendingIntent resolutionIntent();

    public abstract int errorType();

    public abstract String args();

    protected abstract List<String> moduleNamesNullable();

    protected abstract List languagesNullable();

    public List<String> moduleNames() {
        // A null hook result yields an empty ArrayList, while a non-null list is copied, so edits
        // to the result never reach the subclass's own list.
        return moduleNamesNullable() != null ? new ArrayList<>(moduleNamesNullable()) : new ArrayList<>();
    }

    public List languages() {
        return languagesNullable() != null ? new ArrayList(languagesNullable()) : new ArrayList();
    }
}
