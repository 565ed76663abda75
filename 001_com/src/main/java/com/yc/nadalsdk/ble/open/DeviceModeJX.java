/*
 * Holds the bit masks for device feature flags and tests them against thirteen flag lists stored
 * in SPUtil. Each constant is a single-bit mask. Each isHasFunction_N method ANDs a mask with list
 * N, reading that list fresh from SPUtil on every call, so the answer follows whatever list was
 * last stored. Many constants share a value because they belong to different lists, so a constant
 * only means something when it is passed to the method for its own list.
 */
package com.yc.nadalsdk.ble.open;

import com.yc.nadalsdk.utils.open.SPUtil;

/**
 * 功能配置
 */
public class DeviceModeJX {
    /**
     * Each mask is one bit, and the hex value gives its position: 0x01 is bit 0 and 0x100000 is
     * bit 20.
     */
    public static final int IS_SUPPORT_TRACK_NAVIGATION = 0x01;//是否支持轨迹导航：1-支持，0-不支持
    public static final int IS_SUPPORT_AMAP_NAVI = 0x02;//是否支持高德导航：1-支持，0-不支持
    public static final int IS_SUPPORT_DRINK_WATER_REMIND = 0x04;//是否支持喝水提醒；1-支持，0-不支持
    /**
     * This has the same value as IS_SUPPORT_DRINK_WATER_REMIND, so the two can only be told apart
     * by which isHasFunction_N method receives them.
     */
    public static final int IS_SUPPORT_ELECTRONIC_CARD = 0x04;// 是否支持电子名片；1-支持，0-不支持
    public static final int IS_SUPPORT_MESSAGE_REPLY = 0x02;//是否支持消息回复：1-支持，0-不支持
    public static final int IS_SUPPORT_OFF_LINE_VOICE = 0x02;//是否支持离线语音：1-支持，0-不支持
    public static final int IS_SUPPORT_AI_WATCH = 0x01;//是否支持AI表盘：1-支持，0-不支持
    public static final int IS_SUPPORT_AI_STT = 0x04;//是否支持AI语音转文字：1-支持，0-不支持
    public static final int IS_SUPPORT_GPT_AI_NUM = 0x08;//是否支持GPT AI数量：1-支持；0-不支持
    /**
     * 0x10 is also the value of IS_SUPPORT_WIRED_VIDEO_DIAL, so this mask only has meaning
     * together with the list it is checked against.
     */
    public static final int IS_SUPPORT_COMMON_FILE_TRANSFER = 0x10;// 0x010 是否支持普通文件传输：1-支持，0-不支持
    public static final int IS_SUPPORT_WIRED_VIDEO_DIAL = 0x10;//是否支持有线视频接拨功能：1-支持，0-不支持
    /**
     * Values above 0xFFFF use bits 16 to 23, so these checks can only pass if the stored list
     * keeps at least its lower 24 bits.
     */
    public static final int IS_SUPPORT_EMOTIONAL = 0x080000;//是否支持情感化字库功能：1-支持，0-不支持
    public static final int IS_SUPPORT_HEALTH_DATA_ANALYSIS = 0x100000;//是否支持健康数据分析功能：1-支持，0-不支持
    public static final int IS_SUPPORT_SWIMMING_POOL_LENGTH_SETTING = 0x020000;//是否支持游泳池长度设置：1-支持，0-不支持
    public static final int IS_SUPPORT_EPHEMERIS_SERVICE= 0x0100;//是否支持星历服务：0-不支持，1-支持
    public static final int  IS_SUPPORT_HEALTH_LAB = 0x01;//是否支持健康实验室：1：支持；0：不支持
    public static final int IS_SUPPORT_QUERY_DEVICE_ADDRESS_BOOK_SOS = 0x010;//是否支持查询设备通讯录SOS：1-支持，0-不支持
    public static final int IS_SUPPORT_QUERY_AI_PROVIDER = 0x020;//是否支持查询设备的AI服务商：1-支持，0-不支持
    public static final int IS_SUPPORT_ABORT_WATCH_FACE = 0x08;// 0x08 是否支持终止手表推送的表盘(ex手表端正在安装中的表盘或者异常表盘)：1-支持，0-不支持
    public static final int IS_SUPPORT_SM_GAME=0x100000;//是否支持扫码游戏
    public static final int IS_SUPPORT_TRANSACTION = 0x4000;//交易：1-支持，0-不支持
    public static final int IS_SUPPORT_HID_SERVICE= 0x4000;//是否支持HID服务：1-支持，0-不支持
    public static final int IS_SUPPORT_RECORDING_DATA_REAL_REPORT= 0x200000;//是否支持今日实时数据上报：1-支持，0-不支持
    public static final int IS_SUPPORT_APP_MESSAGE_NOTIFICATION_CONTROL=0x400000;//是否支持app内部的消息通知
    public static final int IS_SUPPORT_MENSTRUAL_BASED_ON_GENDER = 0x08;//根据性别，是否支持生理周期：0-关闭，1-打开
    public static final int IS_SUPPORT_FILE_TRANSFER_SPP = 0x800000;//是否支持文件传输-spp传输
    /**
     * As with IS_NO_SUPPORT_BT_CALL, IS_NO_SCREEN_WATCH and IS_SUPPORT_CLOSE_PRESSURE_SERVICE, the
     * sense here is inverted: a true check means the capability is absent or switched off, so true
     * must not be read as support.
     */
    public static final int IS_NO_SUPPORT_BT3 = 0x800000;//是否不支持BT3
    public static final int IS_SUPPORT_PAI = 0x010000;//是否支持PAI功能：1：支持；0：不支持
    public static final int IS_SUPPORT_ALARM_FUNCTION_MORE = 0x800000;// 是否支持闹钟功能较多
    public static final int IS_SUPPORT_BLOOD_SUGAR = 0x200000;//是否支持血糖测试
    public static final int IS_SUPPORT_BLOOD_PRESSURE = 0x040000;//是否支持血压测试
    public static final int IS_SUPPORT_MESSAGE_PUSH_432_BYTE = 0x020000;//是否支持推送消息432字节：1-支持，0-不支持
    public static final int IS_SUPPORT_HEALTH_DATA_EXPANSION = 0x020000;//是否支持健康数据扩展到今天以外的几天。：1-支持，0-不支持
    public static final int IS_SUPPORT_RUNWAY_LENGTH_SETTING = 0x040000; //是否支持跑道长度设定：1-支持，0-不支持；
    public static final int IS_NO_SUPPORT_BT_CALL = 0x080; //是否不支持蓝牙电话:1- 不支持；0-支持
    public static final int IS_NO_SCREEN_WATCH = 0x0100; //是否是无屏手表：1- 是；0-否
    public static final int IS_SUPPORT_AI_AGENT = 0x0100; //是否支持AI智能体：1- 支持；0-不支持
    public static final int IS_SUPPORT_AI_TRANSLATE = 0x0200; //是否支持同声传译：1- 支持；0-不支持
    public static final int IS_SUPPORT_BODY_TEMPERATURE = 0x0200; //是否支持体温测试：1- 支持；0-不支持
    public static final int IS_SUPPORT_REALTIME_INTERPRETATION = 0x080;//是否支持回显，实时翻译
    public static final int IS_SUPPORT_ONE_CLICK_MEASURE = 0x0400;//是否支持一键测量：1- 支持；0-不支持
    public static final int IS_SUPPORT_WAKE_VOICE_ASSISTANT = 0x0400;//是否支持唤醒语音助手：1- 支持；0-不支持
    public static final int IS_SUPPORT_HRV_TEST = 0x0800;//是否支持HRV测试：1- 支持；0-不支持
    public static final int IS_SUPPORT_AI_LARGE_MODE = 0x0800;//是否支持生成大模型对话：1- 支持；0-不支持
    public static final int IS_SUPPORT_MORNING_NEWS = 0x2000;//是否支持每日晨报：1- 支持；0-不支持
    public static final int IS_SUPPORT_OFFLINE_MAP = 0x2000;//是否支持离线地图：1-支持，0-不支持
    public static final int IS_SUPPORT_REGIONAL_LOCK = 0x1000;//是否支持区域锁：1-支持，0-不支持
    public static final int IS_SUPPORT_TWO_WAY_SETTINGS = 0x0400000;//是否支持双向设置:1-支持，0-不支持
    public static final int IS_SUPPORT_WECHAT_PAY = 0x1000;//是否支持微信支付：1-支持，0-不支持
    public static final int IS_SUPPORT_YOUJIE_AUTHORIZATION = 0x400000;//有界授权入口：1-支持，0-不支持
    public static final int IS_SUPPORT_WORLD_CLOCK = 0x8000;//是否支持世界时钟:0-不支持，1-支持
    public static final int IS_SUPPORT_EXPANSION_AI_NUMBER = 0x8000;//是否支持扩充AI的数量:0-不支持，1-支持
    public static final int IS_SUPPORT_LANGUAGE_PACK = 0x010000;//是否支持语言包：0-不支持，1-支持
    public static final int IS_SUPPORT_ALIPAY_RIDE_CODE = 0x4000;//是否支持支付宝乘车码(乘车码，闸机码，识别码)：1：支持；0：不支持
    public static final int IS_SUPPORT_MAP_FILE_TRANSMISSION_UNCOMPRESSED = 0x080000;//是否支持地图文件传输(未压缩的)：1-支持，0-不支持
    /**
     * 0x08000 is the same number as 0x8000, so this mask selects the same bit as
     * IS_SUPPORT_WORLD_CLOCK and IS_SUPPORT_AI_TRAINING_COURSE. Leading zeros in these literals
     * never change the bit.
     */
    public static final int IS_PLATFORM_JXATS3085L  = 0x08000;//平台是否是JX的ATS3085L芯片
    public static final int IS_PLATFORM_JXATS3085S  = 0x010000;//平台是否是JX的ATS3085S芯片
    public static final int IS_SUPPORT_QUERY_MAP_SERVICE_PROVIDER  = 0x010000;//是否支持查询手机端地图服务商：0-不支持，1-支持，手机端-高德/百度/腾讯/原生地图
    public static final int IS_SUPPORT_LEFT_AND_RIGHT_HAND_SETTING =  0x080000;//是否支持左右手设置
    public static final int IS_PLATFORM_JLAC701 = 0x04000;//平台是否是JLAC701芯片
    public static final int IS_SUPPORT_LOCAL_MUSIC = 0x40;//是否支持本地音乐传输

    public static final int IS_SUPPORT_SN_QUALITY_WARRANTY = 0x40;//是否可以查询SN质保功能
    public static final int IS_SUPPORT_CLOSE_PRESSURE_SERVICE = 0x20;//是否关闭压力服务
    public static final int IS_SUPPORT_DEVICE_WIFI = 0x40;//是否支持设备WI-FI(设备支持WI-FI，手表才能选择使用)
    public static final int IS_SUPPORT_DEVICE_LOG_SAVE = 0x20;//是否支持设备日志保存

    public static final int IS_SUPPORT_CHAT_GPT = 0x200000;//是否支持ChatGPT：1-支持，0-不支持

    public static final int IS_SUPPORT_GET_PACE_PER_KM = 0x020;//是否支持获取配速

    public static final int IS_SUPPORT_AI_RECORDER_MEETING_RECORDING = 0x100000;//AI录音APP(会议录音功能)：1：支持；0：不支持
    public static final int IS_SUPPORT_AI_TRAINING_COURSE = 0x8000;//AI训练课程：1：支持；0：不支持


    /**
     * Returns true only when every bit of function is also set in list 1. With a stored list of
     * 0x06, a mask of 0x04 gives 0x04 == 0x04, which is true, while 0x05 gives 0x04 != 0x05, which
     * is false. A mask of 0 always returns true. OR-ing several masks together asks whether all of
     * them are supported, not whether any one is.
     */
    public static boolean isHasFunction_1(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList1() & function) == function;
    }

    /**
     * Uses the same all-bits test against list 2. The number in the method name picks the list, so
     * passing a constant meant for another list quietly checks an unrelated feature bit.
     */
    public static boolean isHasFunction_2(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList2() & function) == function;
    }

    public static boolean isHasFunction_3(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList3() & function) == function;
    }

    public static boolean isHasFunction_4(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList4() & function) == function;
    }

    public static boolean isHasFunction_5(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList5() & function) == function;
    }

    public static boolean isHasFunction_6(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList6() & function) == function;
    }

    public static boolean isHasFunction_7(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList7() & function) == function;
    }

    public static boolean isHasFunction_8(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList8() & function) == function;
    }

    public static boolean isHasFunction_9(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList9() & function) == function;
    }

    public static boolean isHasFunction_10(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList10() & function) == function;
    }

    public static boolean isHasFunction_11(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList11() & function) == function;
    }

    public static boolean isHasFunction_12(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList12() & function) == function;
    }

    /**
     * Every call goes back to SPUtil, so if a list is updated between two checks, each check sees
     * a different list. Read the flags together if they must agree with each other.
     */
    public static boolean isHasFunction_13(int function) {
        return (SPUtil.getInstance().getCharacterisicFunctionList13() & function) == function;
    }
}
