package tmall.campus.and.cliprecorder.upload

/** 上传链路关闭原因。 */
enum class CloseReason { NORMAL, STOP_BY_USER, BLE_DISCONNECTED, ERROR }
