// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the phone's provisioner record (its own uuid, the mesh uuid and its unicast address).
package com.belderix.sdk.nordicmesh;

public class Provisioner {
    private final String provisionerUuid;
    private final String meshUuid;
    private Integer provisionerAddress;
    private boolean lastSelected;

    public Provisioner(String provisionerUuid, String meshUuid, Integer provisionerAddress) {
        this.provisionerUuid = provisionerUuid;
        this.meshUuid = meshUuid;
        this.provisionerAddress = provisionerAddress;
    }

    public String getProvisionerUuid() {
        return provisionerUuid;
    }

    public String getMeshUuid() {
        return meshUuid;
    }

    public Integer getProvisionerAddress() {
        return provisionerAddress;
    }

    public boolean assignProvisionerAddress(Integer address) {
        this.provisionerAddress = address;
        return true;
    }

    public boolean isLastSelected() {
        return lastSelected;
    }

    public void setLastSelected(boolean lastSelected) {
        this.lastSelected = lastSelected;
    }
}
