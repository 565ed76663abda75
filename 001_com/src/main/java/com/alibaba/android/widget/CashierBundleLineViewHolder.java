/*
 * Supplies the view holder that draws a plain horizontal divider between container bundles. The
 * static CREATOR builds one per ViewEngine, onCreateView inflates the line layout, and onBindData
 * does nothing because the divider shows no component data.
 */
package com.alibaba.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.R;
import com.alibaba.android.ultron.vfw.core.ViewEngine;
import com.alibaba.android.ultron.vfw.viewholder.AbsViewHolder;
import com.alibaba.android.ultron.vfw.viewholder.IViewHolderCreator;
import com.taobao.android.ultron.common.model.IDMComponent;

/**
 * description: 容器bundle之间的一道水平线
 */
public class CashierBundleLineViewHolder extends AbsViewHolder {
    public static final IViewHolderCreator CREATOR = new IViewHolderCreator() {
        @Override
        public AbsViewHolder create(ViewEngine engine) {
            return new CashierBundleLineViewHolder(engine);
        }
    };

    public CashierBundleLineViewHolder(ViewEngine engine) {
        super(engine);
    }

    @Override
    public View onCreateView(@Nullable ViewGroup parent) {
        // Passing false as the last argument keeps the inflated view out of parent, so the engine
        // can attach it itself. The parent is used only for layout parameters and may be null.
        return LayoutInflater.from(mEngine.getContext()).inflate(R.layout.cashier_bundle_line_layout, parent, false);
    }

    @Override
    public void onBindData(@NonNull IDMComponent component) {

    }
}
