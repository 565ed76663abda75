/*
 * Maps component type strings to RecyclerView view types and builds the matching holders. register
 * gives each new type the next integer, starting at 0, and keeps the mapping in both directions.
 * getItemViewType looks up that integer for a component. createViewHolder turns the integer back
 * into a type string and builds that type's AbsViewHolder with its registered creator. Types must
 * be registered before items are laid out, otherwise they get view type -1 and are shown as a
 * zero-height placeholder.
 */
package com.alibaba.android.ultron.vfw.viewholder;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.ultron.vfw.core.ViewEngine;
import com.alibaba.android.ultron.vfw.util.ViewUtil;
import com.taobao.android.ultron.common.model.IDMComponent;

import java.util.HashMap;
import java.util.Map;

public class NativeViewHolderProvider implements IViewHolderProvider {

    public ViewEngine mEngine;
    /**
     * Next view type to assign; it only grows, so view types stay unique and consecutive.
     */
    public int mViewTypeCount = 0;
    public Map<String, Pair<IViewHolderCreator,Integer>> mType2ViewType = new HashMap<>();
    public Map<Integer, String> mViewType2Type = new HashMap<>();

    public NativeViewHolderProvider(ViewEngine engine) {
        this.mEngine = engine;
    }

    /**
     * 对于已注册的类型，返回注册时分配的viewType（从0开始）
     * 对于未注册的类型返回-1，createViewHolderInternal会为其创建高度为0的视图
     */
    @Override
    public int getItemViewType(IDMComponent component) {
        if(mType2ViewType.containsKey(component.getType()) ){
            return mType2ViewType.get(component.getType()).second;
        }else{
            return -1;
        }
    }

    @Override
    public RecyclerViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // For -1 or any unregistered integer the lookup gives null, which selects the placeholder
        // branch.
        return createViewHolderInternal(parent, mViewType2Type.get(viewType));
    }

    public final RecyclerViewHolder createViewHolderInternal(ViewGroup parent, String type) {
        if(type == null) {
            View view = ViewUtil.createZeroHeightView(mEngine.getContext());
            return new RecyclerViewHolder(view);
        }

        RecyclerViewHolder holder;
        // The type came from mViewType2Type, so it is registered and the lookup is non-null.
        AbsViewHolder viewHolder = mType2ViewType.get(type).first.create(mEngine);
        viewHolder.createView(parent);
        View view = viewHolder.getRootView();
        holder = new RecyclerViewHolder(view, viewHolder);
        return holder;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, IDMComponent data) {
        AbsViewHolder cardViewHolder = holder.getInnerViewHolder();
        // Placeholder holders have no inner holder, so binding them does nothing.
        if(cardViewHolder != null) {
            cardViewHolder.bindData(data);
        }
    }

    public void register(String type, IViewHolderCreator creator){
        int viewType;
        if(!mType2ViewType.containsKey(type)){
            viewType = mViewTypeCount;
            mViewTypeCount++;
            mType2ViewType.put(type,new Pair<>(creator,viewType));
        } else {
            // Registering a type again keeps its first view type and its first creator; for
            // example, after registering "a" then "b" (0, 1), registering "a" again still gives 0.
            viewType = mType2ViewType.get(type).second;
        }
        mViewType2Type.put(viewType, type);
    }

    @Override
    public void destroy() {
    }
}
