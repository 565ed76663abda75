/*
 * Wraps an item view for RecyclerView, together with an optional AbsViewHolder that does the
 * binding. It also carries per-item state: a modified count, a downgrade flag and a reused data
 * map for passing a component along.
 */
package com.alibaba.android.ultron.vfw.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taobao.android.ultron.common.model.IDMComponent;

import java.util.HashMap;
import java.util.Map;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public AbsViewHolder mInnerHolder;
    /**
     * -1 means the count has not been set yet.
     */
    public int mModifiedCount = -1;
    public boolean mShouldDowngrade;
    //incoming parameters
    public Map<String, Object> dataMap = new HashMap<>();

    /**
     * Used for placeholder rows, so getInnerViewHolder returns null.
     */
    public RecyclerViewHolder(View itemView) {
        this(itemView,null);
    }

    public RecyclerViewHolder(View itemView, AbsViewHolder holder) {
        super(itemView);
        this.mInnerHolder = holder;
    }

    public void setInnerHolder(AbsViewHolder holder){
        this.mInnerHolder = holder;
    }

    public boolean getDowngradeState(){
        return mShouldDowngrade;
    }

    public void setDowngradeState(boolean value){
        mShouldDowngrade = value;
    }

    /**
     * @return the holder inside {@link RecyclerViewHolder}, or null if the item is a zero-height placeholder view
     */
    public AbsViewHolder getInnerViewHolder(){
        return mInnerHolder;
    }

    public int getModifiedCount(){
        return mModifiedCount;
    }

    public void setModifiedCount(int models){
        mModifiedCount = models;
    }

    public View getRootView(){
        return itemView;
    }

    //pass data to component
    public Map<String, Object> rebindComponentDataMap(IDMComponent component) {
        // The same map instance is cleared and refilled, so a map returned earlier shows the new
        // component's entries.
        dataMap.clear();
        dataMap.put("DinamicXComponent", component);
        dataMap.put("triggerViewHolder", this);
        return dataMap;
    }

    public Map<String, Object> getComponentDataMap() {
        return this.dataMap;
    }

}
