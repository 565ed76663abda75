/*
 * Rebuilds a component list for display. Components that are null or have no fields are dropped,
 * and a BundleLineComponent divider is inserted directly before each component whose "cornerType"
 * field is "both" or "top". For example, [A(top), null, B(none)] becomes [line, A, B].
 */
package com.alibaba.android.utils;

import android.content.Context;

import com.alibaba.android.widget.BundleLineComponent;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.datamodel.IDMContext;

import java.util.ArrayList;
import java.util.List;

public class DataParse {

    public static void splitAndProcessComponent(IDMContext dmContext, Context parentContext){
        // A null dmContext or parentContext leaves dmContext untouched; otherwise its components
        // are replaced by the rebuilt list.
        if(dmContext != null && parentContext != null) {
            List<IDMComponent> components = dmContext.getComponents();
            if (components == null) {
                return;
            }
            List<IDMComponent> result = new ArrayList<>();
            for (IDMComponent component : components) {
                // cornerType为子栏目样式。
                if (component != null && component.getFields() != null) {
                    addBundleLine(component, result);
                }
            }
            dmContext.setComponents(result);
        }
    }

    public static List<IDMComponent> splitAndProcessComponent(List<IDMComponent> components, Context parentContext){
        if (components != null && parentContext != null) {
            List<IDMComponent> result = new ArrayList<>();
            for (IDMComponent component : components) {
                // cornerType为子栏目样式。
                if (component != null && component.getFields() != null) {
                    addBundleLine(component, result);
                }
            }
            return result;
        }
        // Null input yields a new empty list rather than null, so callers can iterate without a
        // check.
        return new ArrayList<>();
    }

    /**
     * Requires component.getFields() to be non-null, which both callers check before calling; a
     * null component or result adds nothing.
     */
    public static void addBundleLine(IDMComponent component, List<IDMComponent> result) {
        if (component != null && result != null) {
            String cornerType = component.getFields().getString("cornerType");
            if ("both".equals(cornerType) || "top".equals(cornerType)) {
                BundleLineComponent bundleLineComponent = new BundleLineComponent();
                result.add(bundleLineComponent);
                result.add(component);
            } else {
                result.add(component);
            }
        }
    }
}
