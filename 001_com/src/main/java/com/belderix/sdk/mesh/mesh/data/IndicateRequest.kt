/*
 * Request to enable or disable indications on a service's characteristic.
 */
package com.belderix.sdk.mesh.mesh.data

import java.util.UUID

class IndicateRequest(val isEnable: Boolean, val serviceUUID: UUID, val indicateUUID: UUID) :
    IRequest
