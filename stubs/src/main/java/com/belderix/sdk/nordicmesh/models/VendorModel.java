// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a vendor model: its 32-bit id holds the company identifier in the upper 16 bits.
package com.belderix.sdk.nordicmesh.models;

import com.belderix.sdk.nordicmesh.transport.MeshModel;

public class VendorModel extends MeshModel {
    public VendorModel(int modelId) {
        super(modelId);
    }

    public int getCompanyIdentifier() {
        return (modelId >>> 16) & 0xFFFF;
    }
}
