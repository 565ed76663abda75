/*
 * Write request; all three lateinit fields must be set before reading.
 */
package com.belderix.sdk.mesh.mesh.data

import java.util.UUID

class WriteRequest : IRequest {
    lateinit var data:ByteArray
    lateinit var serviceUUID: UUID
    lateinit var writeUUID:UUID
}
