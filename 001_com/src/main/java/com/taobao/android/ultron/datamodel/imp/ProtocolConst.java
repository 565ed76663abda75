/*
 * Holds the fixed field keys and value constants of the layout protocol, so code that reads or
 * writes protocol data spells each name the same way. The class holds only public static final
 * constants and has no behaviour. Renaming a constant is safe, but changing its string or number
 * changes what all code using it reads, writes or compares against.
 */
package com.taobao.android.ultron.datamodel.imp;

/**
 * 协议规范中希望表达的语义
 */
public class ProtocolConst {

    /**
     * Key of the root entry, kept with the other top-level section keys such as global and
     * structure.
     */
    public static final String KEY_ROOT = "root";
    /**
     * 全局字段字段key
     */
    public static final String KEY_GLOBAL = "global";
    /**
     * 组件字段key
     */
    public static final String KEY_CARDGROUP = "cardGroup";
    /**
     * 公共字段
     */
    public static final String KEY_COMMON = "common";

    /**
     * 排版信息字段
     */
    public static final String KEY_STRUCTURE = "structure";

    /**
     * 特性字段列表字段
     */
    public static final String KEY_FEATURES = "features";

    /**
     * 字段列表字段
     */
    public static final String KEY_FIELDS = "fields";

    /**
     * 容器字段类型
     */
    public static final String KEY_CONTAINER_TYPE = "containerType";

    /**
     * 业务名字段
     */
    public static final String KEY_BIZNAME = "bizName";

    /**
     * 结构层级
     */
    public static final String KEY_HIERARCHY = "hierarchy";

    /**
     * type 字段 表示 组件子类型
     */
    public static final String KEY_TYPE = "type";

    /**
     * ID 字段类型
     */
    public static final String KEY_ID = "id";

    /**
     * cornerType 字段类型
     */
    public static final String KEY_CORNER_TYPE = "cornerType";

    /**
     * The params and linkage keys carry no comment of their own; they are used only as the literal
     * strings shown.
     */
    public static final String KEY_PARAMS = "params";

    public static final String KEY_LINKAGE = "linkage";

    /**
     * extend 字段
     */
    public static final String KEY_EXTEND_BLOCK = "extendBlock";

    /**
     * 数据容器字段
     */
    public static final String KEY_CONTAINER = "container";

    /**
     * 事件链对象key
     */
    public static final String KEY_EVENTS = "events";

    /**
     * 输入组件key
     */
    public static final String KEY_INPUT = "input";

    /**
     * The request key and the three parameter keys after it share one naming pattern of a
     * lowercase purpose word followed by Params.
     */
    public static final String KEY_REQUEST = "request";
    public static final String KEY_QUERYPARAMS = "queryParams";
    public static final String KEY_VALIDATEPARAMS = "validateParams";
    public static final String KEY_SUBMITPARAMS = "submitParams";

    /**
     * 组件状态 不可用/隐藏 值
     */
    public static final int KEY_COMPONENT_STATUS_HIDDEN = 0;

    /**
     * 组件状态 不可用/置灰
     */
    public static final int KEY_COMPONENT_STATUS_DISABLE = 1;

    /**
     * 组件状态 可用
     */
    public static final int KEY_COMPONENT_STATUS_NORMAL = 2;

    /**
     * 组件的隐藏信息
     */
    public static final String KEY_HIDDEN = "hidden";


    /**
     * 唯一性hash
     */
    public static final String KEY_SIGNATURE = "signature";

    /**
     * 前缀描述信息
     */
    public static final String KEY_TAG = "tag";

    /**
     * 位置信息字段
     */
    public static final String KEY_POSITION = "position";

    /**
     * 协议版本号
     */
    public static final String KEY_PROTOCOL_VERSION = "protocolVersion";

    /**
     * 操作人
     */
    public static final String KEY_OPERATOR = "operator";
    /**
     * These three keys sit next to KEY_OPERATOR and extend its name with sub, time and event
     * parts.
     */
    public static final String KEY_SUB_OPERATOR = "subOperator";
    public static final String KEY_OPERATOR_TIME = "operatorTime";
    public static final String KEY_OPERATOR_EVENT = "operatorEvent";

    /**
     * 压缩字段
     */
    public static final String KEY_COMPRESS = "compress";

    /**
     * 下一阶段数据渲染组件根节点
     */
    public static final String KEY_NEXT_RENDER_ROOT = "nextRenderRoot";

    /**
     * 上下边角值选项
     */
    public static final int KEY_CARD_GROUP_TOP = 1;
    /**
     * The bottom option is 16, a separate bit from the top option's value of 1, so the two never
     * overlap.
     */
    public static final int KEY_CARD_GROUP_BOTTOM = 16;
    /**
     * 17 equals 1 + 16, which is TOP | BOTTOM; a check such as value & KEY_CARD_GROUP_BOTTOM is
     * nonzero for both 16 and 17.
     */
    public static final int KEY_CARD_GROUP_BOTH = 17;


    /**
     * String forms of the corner choices, named for the cornerType key; they are text, unlike the
     * int options above.
     */
    public static final String VAL_CORNER_TYPE_TOP = "top";
    public static final String VAL_CORNER_TYPE_BOTTOM = "bottom";
    public static final String VAL_CORNER_TYPE_BOTH = "both";
    /**
     * Position values, kept as literal strings and meant to match the text of the position field.
     */
    public static final String VAL_POSITION_STICKY_TOP = "stickyTop";
    public static final String VAL_POSITION_HEADER = "header";
    public static final String VAL_POSITION_FOOTER = "footer";
    public static final String VAL_POSITION_STICKY_BOTTOM = "stickyBottom";
    /**
     * Fallback markers, unknown and native, with no meaning here beyond their text.
     */
    public static final String VAL_UNKNOWN = "unknown";
    public static final String VAL_NATIVE = "native";

    /**
     * Keys for an endpoint request and its reply fields, spelled exactly as written.
     */
    public static final String KEY_ENDPOINT = "endpoint";
    public static final String KEY_DATA = "data";
    public static final String KEY_HAS_MORE = "hasMore";
    public static final String KEY_RELOAD = "reload";
    public static final String KEY_SUBMIT = "submit";


}
