// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): an element of a node: its address, location and models by id.
package com.belderix.sdk.nordicmesh.transport;

import java.util.LinkedHashMap;
import java.util.Map;

public class Element {
    private final int elementAddress;
    private final int locationDescriptor;
    private final Map<Integer, MeshModel> meshModels;

    public Element(int elementAddress, int locationDescriptor, Map<Integer, MeshModel> models) {
        this.elementAddress = elementAddress;
        this.locationDescriptor = locationDescriptor;
        this.meshModels = models == null ? new LinkedHashMap<>() : new LinkedHashMap<>(models);
    }

    public int getElementAddress() {
        return elementAddress;
    }

    public int getLocationDescriptor() {
        return locationDescriptor;
    }

    public Map<Integer, MeshModel> getMeshModels() {
        return meshModels;
    }
}
