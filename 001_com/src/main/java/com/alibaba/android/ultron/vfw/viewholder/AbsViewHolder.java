/*
 * Base for component views: a subclass builds its view in onCreateView and fills it in onBindData.
 * The final createView and bindData methods record the root view and bound component in public
 * fields around those calls.
 */
package com.alibaba.android.ultron.vfw.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.ultron.vfw.core.ViewEngine;
import com.taobao.android.ultron.common.model.IDMComponent;

public abstract class AbsViewHolder {
    public IDMComponent mComponent;
    public ViewEngine mEngine;
    public View mRootView;

    public AbsViewHolder(ViewEngine engine) {
        this.mEngine = engine;
    }

    public final View createView(@Nullable ViewGroup parent) {
        // getRootView stays null until createView has run.
        mRootView = onCreateView(parent);
        return mRootView;
    }

    public final void bindData(IDMComponent component) {
        // The component is stored before onBindData so the subclass can already read mComponent
        // there.
        mComponent = component;
        onBindData(component);
    }

    public abstract View onCreateView(@Nullable ViewGroup parent);

    public abstract void onBindData(@NonNull IDMComponent component);

    public final View getRootView() {
        return mRootView;
    }


}
