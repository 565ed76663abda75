// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a model of an element, with the application keys bound to it.
package com.belderix.sdk.nordicmesh.transport;

import java.util.ArrayList;
import java.util.List;

public abstract class MeshModel {
    protected final int modelId;
    protected final List<Integer> boundAppKeyIndexes = new ArrayList<>();

    protected MeshModel(int modelId) {
        this.modelId = modelId;
    }

    public int getModelId() {
        return modelId;
    }

    public List<Integer> getBoundAppKeyIndexes() {
        return boundAppKeyIndexes;
    }

    /** The last bound key index, or -1 when none is bound. */
    public int getBoundAppKeyIndex() {
        return boundAppKeyIndexes.isEmpty() ? -1 : boundAppKeyIndexes.get(boundAppKeyIndexes.size() - 1);
    }

    /** Binds one more application key index (a key already bound is not added twice). */
    public void setBoundAppKeyIndex(int appKeyIndex) {
        if (!boundAppKeyIndexes.contains(appKeyIndex)) boundAppKeyIndexes.add(appKeyIndex);
    }
}
