// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the network's IV index with its update flag and time of change.
package com.belderix.sdk.nordicmesh;

import java.util.Calendar;

public class IvIndex {
    private final int ivIndex;
    private final boolean ivUpdateActive;
    private final Calendar transitionDate;

    public IvIndex(int ivIndex, boolean ivUpdateActive, Calendar transitionDate) {
        this.ivIndex = ivIndex;
        this.ivUpdateActive = ivUpdateActive;
        this.transitionDate = transitionDate;
    }

    public int getIvIndex() {
        return ivIndex;
    }

    public boolean isIvUpdateActive() {
        return ivUpdateActive;
    }

    public Calendar getTransitionDate() {
        return transitionDate;
    }
}
