/*
 * Lists client-side error codes for failures in conversation, message and search operations, each
 * tied to a fixed integer. forValue maps an integer back to its constant through a lookup table
 * that is filled once, when the enum class loads.
 */
package com.alibaba.dingpaas.aim;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AIMErrClientCode {
    /**
     * 会话为空
     * */
    AIM_CONV_IS_NULL(300),
    /**
     * 搜索对象为空
     * */
    AIM_SEARCH_IS_NULL(301),
    /**
     * 根据协议构建单条消息时消息体为空
     * */
    AIM_MSG_IS_NULL(302),
    /**
     * 单独拉取一会话的追踪信息，执行成功后，trace列表为空
     * */
    AIM_TRACE_IS_NULL(303),
    /**
     * 消息为空
     * */
    IM_MSG_IS_NULL(304),
    /**
     * 获取会话中消息列表时失败
     * */
    IM_LIST_MSG_FAILED(305),
    /**
     * 同步已读状态失败
     * */
    IM_SYNC_READ_FAILED(306),
    /**
     * 同步会话Extension失败
     * */
    IM_SYNC_EXT_FAILED(307),
    /**
     * 合并协议后数据库中会话为空
     * */
    IM_MSG_MERGE_FAILED(308),
    /**
     * 发送的文本消息为空
     * */
    IM_MSG_TEXT_EMPTY(309),
    /**
     * 远端返回的会话必须不能为空！
     * */
    IM_CONV_IS_NULL(310),
    /**
     * 远端拿取会话失败
     * */
    IM_GET_CONV_FAILED(311),
    /**
     * 远端撤回消息响应失败
     * */
    IM_RECALL_MSG_FAILED(312),
    /**
     * 消息入库前hook操作失败
     * */
    IM_MSG_HOOK_FAILED(313),
    /**
     * msg2content操作失败
     * */
    IM_UNPCAK_FAILED(314),


    /**
     * 搜索过程中数据库操作失败
     * */
    SEARCH_DB_FAILED(500),
    /**
     * 搜索过程中搜索请求失败
     * */
    SEARCH_FTS_FAILED(501),
    /**
     * 搜索过程中参数错误，搜索请求参数为空
     * */
    SEARCH_PARAMS_FAILED(502),
    /**
     * 搜索过程中搜索sdk未初始化
     * */
    SEARCH_FTS_NOT_INITIALIZED(503)
    ;

    private final int value;

    private AIMErrClientCode(int value) {
        this.value = value;
    }

    /**
     * The keys are the integer codes. forValue returns null for any number that no constant
     * carries, such as 399 or 315.
     */
    private static final Map<Integer, AIMErrClientCode> ValueToEnumMap = new HashMap<Integer, AIMErrClientCode>();
    static {
        // EnumSet.allOf iterates in declaration order. If two constants ever shared a value, the
        // later one would replace the earlier one in the map, and forValue would return only that
        // later constant.
        for (AIMErrClientCode value : EnumSet.allOf(AIMErrClientCode.class))
            ValueToEnumMap.put(value.getValue(), value);
    }

    public static AIMErrClientCode forValue(int value) {
        return ValueToEnumMap.get(value);
    }

    public int getValue() { return value; }

}
