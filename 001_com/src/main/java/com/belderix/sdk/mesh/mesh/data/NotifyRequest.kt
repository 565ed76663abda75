/*
 * Request to enable or disable notifications on a service's characteristic.
 */
package com.belderix.sdk.mesh.mesh.data

import java.util.UUID

class NotifyRequest(val isEnable: Boolean, val serviceUUID: UUID, val notifyUUID: UUID) :
    IRequest
