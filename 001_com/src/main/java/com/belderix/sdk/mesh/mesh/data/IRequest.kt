/*
 * Marks a request the SDK hands to a device link: notify, indicate or write requests.
 */
package com.belderix.sdk.mesh.mesh.data

interface IRequest
