/*
 * Shows a text element in a TextView whose content is either replaced whole or grown from streamed
 * chunks. The constructor merges the initial props into properties, and onCreateView replays them
 * through onUpdateProperties once the view exists. onUpdateProperties does nothing while textView
 * is null. currentText is the running buffer that chunk appends and full replacements both work
 * on. onDestroy empties that buffer and drops the view.
 */
package com.amap.agenui.render.component.impl;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.agenui.render.component.A2UIComponent;
import com.amap.agenui.render.style.StyleHelper;
import com.amap.agenui.render.utils.AGenUILogger;

import java.util.Map;

/**
 * 文本组件
 * 继承 A2UIComponent，实现文本展示和流式更新
 */
public class TextComponent extends A2UIComponent {

    //为了适配流式文本更新
    public StringBuilder currentText = new StringBuilder();  // 累积文本
    public Context context;
    //TextView的引用,方便更新显示和清理资源
    public TextView textView;

    public TextComponent(Context context, String id, Map<String, Object> props) {
        super(id, "Text"); // type 设置为 "Text"
        this.context = context;
        if (props != null) {
            properties.putAll(props);
        }
    }

    @Override
    public View onCreateView(Context context) {
        // 确保context被正确设置
        if (this.context == null) {
            // Only fills a missing context, so a constructor-supplied context stays the one passed
            // to StyleHelper when styles are applied.
            this.context = context;
        }
        textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The default size of 32 standard units is converted to pixels and set in pixel units;
        // styles replayed next may override it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleHelper.standardUnitToPx(context, 32.0f));
        // 应用初始属性（包括初始文本）
        onUpdateProperties(properties);
        return textView;
    }

    @Override
    public void onUpdateProperties(Map<String, Object> newProps) {
        if (textView == null) {
            return;  // view 还未创建
        }

        // 支持两种文本更新方式：
        // 1. textChunk - 流式追加
        // 2. text - 完整替换
        if (newProps.containsKey("textChunk")) {
            // 流式更新：追加文本
            Object textValue = newProps.get("textChunk");
            // textChunk is checked first, so a map holding both textChunk and text only appends. A
            // null chunk leaves the text unchanged.
            if (textValue != null) {
                String textStr = extractTextValue(textValue);
                if (textStr != null) {
                    // Chunks accumulate in order: "Hel" then "lo" display "Hello".
                    currentText.append(textStr);
                    textView.setText(currentText.toString());
                }
            }
        } else if (newProps.containsKey("text")) {
            // 完整更新
            Object textValue = newProps.get("text");
            if (textValue != null) {
                String textStr = extractTextValue(textValue);
                // A full replacement discards earlier chunks, so later chunks append to this new
                // text.
                currentText = new StringBuilder(textStr);
                textView.setText(currentText.toString());
            } else {
                // An explicit null text clears both the buffer and the display.
                currentText = new StringBuilder();
                textView.setText("");
            }
        }

        // 处理样式更新（如果存在）
        if (newProps.containsKey("styles")) {
            // A style failure is logged and swallowed, so the text update above still stands;
            // non-Map styles are ignored.
            try {
                Object stylesObj = newProps.get("styles");
                if (stylesObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> stylesMap = (Map<String, Object>) stylesObj;
                    applyStyles(stylesMap);
                }
            } catch (Exception e) {
                AGenUILogger.e("TextComponent", "Failed to apply styles", e);
            }
        }
    }

    /**
     * 提取文本值
     * 处理 {"literalString": "xxx"} 或 {"path": "xxx"} 等格式
     */
    private String extractTextValue(Object textValue) {
        // literalString is checked before path. A path map yields the path string itself rather
        // than bound data.
        if (textValue instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> textMap = (Map<String, Object>) textValue;

            // 处理 literalString
            if (textMap.containsKey("literalString")) {
                return String.valueOf(textMap.get("literalString"));
            }

            // 处理 path (动态数据绑定)
            if (textMap.containsKey("path")) {
                // 暂时返回 path 本身
                return String.valueOf(textMap.get("path"));
            }
        }

        // Any other value, or a map with neither key, becomes its String.valueOf form, so 42 shows
        // as "42".
        return String.valueOf(textValue);
    }

    /**
     * 应用样式属性
     */
    public final void applyStyles(Map<String, Object> styles) {
        if (styles == null || styles.isEmpty()) {
            return;
        }

        // 使用 StyleHelper 的通用文本样式应用方法
        StyleHelper.applyTextStyles(textView, styles, context);
    }


    @Override
    public void onDestroy() {
        // 清理资源
        currentText.setLength(0);
        // After this, updates return early until onCreateView builds a new view.
        textView = null;
    }
}
