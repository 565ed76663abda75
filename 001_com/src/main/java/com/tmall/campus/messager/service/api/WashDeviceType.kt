package com.tmall.campus.messager.service.api

/**
 * Device kinds used by the messager service API; each constant except SHOE_CLEAN_MACHINE carries
 * its name as a trailing comment.
 */
enum class WashDeviceType {
    WASHING_MACHINE,  // 洗衣机
    DRINKING_MACHINE, // 饮水机
    DRY_MACHINE,      // 烘干机
    HAIR_DRIER_MACHINE, // 吹风机
    BATHING_MACHINE,  // 淋浴机
    SHOE_CLEAN_MACHINE, 
    FLUID_DISPENSER   // 出液机
}
