/*
 * Lists the result states passed to mesh callbacks, each pairing a numeric code with a readable
 * message; MeshHandler, for one, reports TIME_OUT when a request expires.
 */
package com.belderix.sdk.mesh.bean

/**
 * Besides failures, some constants report provisioning progress, such as a received confirmation
 * or random value, rather than an error.
 */
enum class MeshState(val code: Int, val msg: String) {
    NOT_INIT(100, "mesh sdk not init"),
    FAIL(199, "failed"),
    SUCCESS(200, "success"),
    TIME_OUT(201, "timeout"),
    DISCONNECTED(20104, "连接已断开"),
    DEVICE_NOT_SUPPORTED(20105, "device not supported"),

    /**
     * Its message names the MXMesh setter to call before provisioning.
     */
    PROVISIONING_UNICAST_ADDRESS_IS_NULL(
        30101,
        "unicast address is null,please execute [MXMesh.setUnprovisionedNodeUnicastAddress(String,Int)]"
    ),
    /**
     * The message itself states the accepted unicast range, 0x0101 to 0x7FFF, so callers see the
     * limits without another lookup.
     */
    PROVISIONING_UNICAST_ADDRESS_INVALID(30102, "unicast address is invalid, valid range is [0x0101~0x7FFF]"),
    PROVISIONING_UNICAST_ADDRESS_USED(30103, "unicast address is already in use"),
    PROVISIONING_AUTHENTICATION_INPUT_WAITING(30104, "waiting for input of authentication"),
    PROVISIONING_CONFIRMATION_RECEIVED(30105, "received device confirmation"),
    PROVISIONING_RANDOM_RECEIVED(30106, "received device random authentication"),
    PROVISIONING_BIND_APP_KEY_FAILED(30107, "binding application key failed"),
    PROVISIONING_CONFIG_COMPOSITION_DATA_FAILED(30108, "failed to configure composition data"),

    UUID_EMPTY(40102, "uuid is null"),
    PARAMETER_EMPTY(40103, "the input parameter is empty"),
    NODE_NOT_EXIST(40201, "node does not exist"),
    ELEMENT_NOT_EXIST(40202, "element does not exist"),
    MODEL_NOT_EXIST(40203, "model does not exist"),
    MODEL_NOT_BOUND_APP_KEY(40204, "model don't boundAppKey"),

    NET_KEY_NOT_EXIST(50101, "network key does not exist"),
    APP_KEY_NOT_EXIST(50102, "application key is null"),
    NET_KEY_EXIST(50103, "network key already exist"),
    APP_KEY_EXIST(50104, "application key already exist"),
}
