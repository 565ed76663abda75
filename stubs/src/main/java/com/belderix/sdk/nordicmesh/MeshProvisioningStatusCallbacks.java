// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): provisioning progress, failure and completion.
package com.belderix.sdk.nordicmesh;

import com.belderix.sdk.nordicmesh.provisionerstates.ProvisioningState;
import com.belderix.sdk.nordicmesh.provisionerstates.UnprovisionedMeshNode;
import com.belderix.sdk.nordicmesh.transport.ProvisionedMeshNode;

public interface MeshProvisioningStatusCallbacks {
    void onProvisioningStateChanged(UnprovisionedMeshNode meshNode, ProvisioningState.States state, byte[] data);

    void onProvisioningFailed(String uuid, ProvisioningState.States state, byte[] data);

    void onProvisioningCompleted(ProvisionedMeshNode meshNode, ProvisioningState.States state, byte[] data);
}
