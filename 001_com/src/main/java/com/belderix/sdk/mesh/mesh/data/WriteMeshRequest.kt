/*
 * Request carrying raw bytes, held in date, for a mesh write.
 */
package com.belderix.sdk.mesh.mesh.data

class WriteMeshRequest(val date: ByteArray) :
    IRequest
