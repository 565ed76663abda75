/*
 * Pairs a provisioning state, which can be changed later, with optional data bytes.
 */
package com.belderix.sdk.mesh.bean.provision

import com.belderix.sdk.nordicmesh.provisionerstates.ProvisioningState

class ProvisionerProgress(var state: ProvisioningState.States, val data: ByteArray? = null)
