/*
 * Renders a button as a FrameLayout that centres every child and never clips it, driven by the
 * inherited properties map. The constructor copies the initial properties. onCreateView builds the
 * container and applies them once. onUpdateProperties later applies only the changed keys.
 * applyProperties records the child id and sets the enabled state from a checks result. When
 * disable or styles change, it rereads both from the stored map and passes them to applyStyles,
 * which sets alpha and recolours an existing GradientDrawable background.
 */
package com.amap.agenui.render.component.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.agenui.render.component.A2UILayoutComponent;
import com.amap.agenui.render.style.ComponentStyleConfig;
import com.amap.agenui.render.style.StyleHelper;
import com.amap.agenui.render.utils.AGenUILogger;

import java.util.Map;

public class ButtonComponent extends A2UILayoutComponent {
    private static final String TAG = "ButtonComponent";
    public String childComponentId;
    public FrameLayout buttonContainer;
    public Context context;

    /**
     * A null map leaves properties as the superclass set them. Otherwise the entries are kept so
     * onCreateView can apply them once the container exists.
     */
    public ButtonComponent(Context context, String id, Map<String, Object> properties) {
        super(id, "Button");
        this.context = context;
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    @Override
    public View onCreateView(Context context) {
        buttonContainer = new FrameLayout(context) {
            @Override
            public void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // 自定义布局，完全控制子视图位置
                final int containerWidth = right - left;
                final int containerHeight = bottom - top;

                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    final int childWidth = child.getMeasuredWidth();
                    final int childHeight = child.getMeasuredHeight();

                    // 直接计算居中位置
                    final int childLeft = (containerWidth - childWidth) / 2;
                    final int childTop = (containerHeight - childHeight) / 2;

                    child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                }
            }
        };

        // 彻底禁用所有可能的裁剪
        buttonContainer.setClipChildren(false);
        buttonContainer.setClipToPadding(false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonContainer.setLayoutParams(params);
        // This must run after buttonContainer is assigned, because applyProperties returns early
        // while it is null.
        if (!properties.isEmpty()) {
            applyProperties(properties);
        }

        return buttonContainer;
    }

    @Override
    public void onUpdateProperties(Map<String, Object> changedProperties) {

        // Updates that arrive before the view exists are ignored here.
        if (buttonContainer == null) {
            return;
        }

        applyProperties(changedProperties);
    }

    public final void applyProperties(final Map<String, Object> properties) {
        if (buttonContainer == null) {
            return;
        }

        // 应用子组件ID属性
        if (properties.containsKey("child")) {
            Object childObj = properties.get("child");
            childComponentId = childObj != null ? String.valueOf(childObj) : "";
        }

        // 应用禁用状态
        if (properties.containsKey("checks")) {
            Object checksObj = properties.get("checks");
            if (checksObj instanceof Map) {
                Map<String, Object> checks = (Map<String, Object>) checksObj;
                Object resultObj = checks.get("result");
                boolean isEnabled = true; // 默认启用
                if (resultObj instanceof Boolean) {
                    isEnabled = (Boolean) resultObj;
                }

                buttonContainer.setClickable(isEnabled);
                buttonContainer.setEnabled(isEnabled);
            }
        }

        // Both values are read from this.properties, not from the argument. So a change to only
        // one key still uses the stored value of the other; for example, a styles-only update
        // still honours a stored disable of true.
        if (properties.containsKey("disable") || properties.containsKey("styles")) {
            boolean isDisabled = false;
            if (this.properties.get("disable") instanceof Boolean) {
                isDisabled = (Boolean) this.properties.get("disable");
            }
            Map<String, Object> styles = null;
            if (this.properties.get("styles") instanceof Map) {
                styles = (Map<String, Object>) this.properties.get("styles");
            }
            applyStyles(styles, isDisabled);
        }
    }

    /**
     * Disabled means not clickable, not enabled and dimmed. Enabled restores full alpha and the
     * background colour.
     */
    public final void applyStyles(final Map<String, Object> styles, boolean isDisabled) {
        // 应用禁用状态和透明度
        boolean isEnabled = !isDisabled && isChecksPassed();
        buttonContainer.setClickable(isEnabled);
        buttonContainer.setEnabled(isEnabled);
        if (isDisabled) {
            // 从配置中获取禁用状态的透明度值
            String opacityConfig = ComponentStyleConfig.getInstance(context).getStyleValue(
                "Button", "disabled-opacity", "0.5"
            );

            try {
                float opacity = Float.parseFloat(opacityConfig);
                // Clamping keeps the alpha valid: a configured "1.5" becomes 1.0 and "-0.2"
                // becomes 0.0.
                opacity = Math.max(0.0f, Math.min(1.0f, opacity)); // 限制在0-1范围内

                buttonContainer.setAlpha(opacity);
            } catch (NumberFormatException e) {
                AGenUILogger.w(TAG, "Failed to parse disabled-opacity, using default 0.5");
                buttonContainer.setAlpha(0.5f);
            }

        } else {
            // 重置透明度为完全不透明
            buttonContainer.setAlpha(1.0f);

            // 根据 styles 设置背景颜色
            if (styles != null && styles.containsKey("background-color")) {
                String bgColor = String.valueOf(styles.get("background-color"));
                int color = StyleHelper.parseColor(bgColor);
                // A parsed colour of 0 and a missing key lead to the same result, a fill colour of
                // 0.
                if (color != 0) {
                    setButtonColor(color);
                } else {
                    setButtonColor(0);
                }
            } else {
                setButtonColor(0);  // null或无background-color时清除动态设置的颜色
            }
        }
    }

    private boolean isChecksPassed() {
        Object checksObj = this.properties.get("checks");
        if (checksObj instanceof Map) {
            Object resultObj = ((Map<?, ?>) checksObj).get("result");
            if (resultObj instanceof Boolean) {
                return (Boolean) resultObj;
            }
        }
        return true;
    }

    /**
     * 设置按钮颜色 - 只更新背景颜色，保留其他属性
     *
     * @param color 要设置的颜色，0表示透明
     */
    public final void setButtonColor(int color) {
        // This only has an effect when the background is already a GradientDrawable; any other
        // background, or none, is left unchanged.
        Drawable background = buttonContainer.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) background;
            // 只修改填充颜色，保留其他所有属性（圆角、渐变等）
            drawable.setColor(color);
            buttonContainer.setBackground(drawable);
        }
    }

    @Override
    public boolean shouldAutoAddChildView() {
        return true;
    }

}
