/*
 * Holds a trade page's components split into five regions: header, body and footer, plus optional
 * sticky-top and sticky-bottom lists that stay pinned to the top or bottom edge of the list. The
 * constructor fills only the first three regions. The sticky lists stay null until their setters
 * run, so readers must check them for null. Every getter and setter passes the list reference
 * straight through, so a caller's later edits to a list show up here.
 */
package com.alibaba.android.ultron.trade.data;

import com.taobao.android.ultron.common.model.IDMComponent;

import java.util.List;

/**
 * 数据源基类
 */
public class TradeDataSource {

    /**
     * 头部组件集合
     */
    public List<IDMComponent> mHeader;

    /**
     * 主模块
     */
    public List<IDMComponent> mBody;

    /**
     * 尾部
     */
    public List<IDMComponent> mFooter;

    /**
     * 吸顶区域的view（吸附在列表顶部）
     */
    public List<IDMComponent> mStickyTop = null;

    /**
     * 吸底区域的view（吸附在列表底部）
     */
    public List<IDMComponent> mStickyBottom = null;

    /**
     * Each argument is stored as given, null included; no list is checked or copied.
     */
    public TradeDataSource(List<IDMComponent> header, List<IDMComponent> body, List<IDMComponent> footer) {
        this.mHeader = header;
        this.mBody = body;
        this.mFooter = footer;
    }

    public List<IDMComponent> getHeader() {
        return mHeader;
    }

    public void setHeader(List<IDMComponent> header) {
        this.mHeader = header;
    }

    public List<IDMComponent> getBody() {
        return mBody;
    }

    public void setBody(List<IDMComponent> body) {
        this.mBody = body;
    }

    public List<IDMComponent> getFooter() {
        return mFooter;
    }

    public void setFooter(List<IDMComponent> footer) {
        this.mFooter = footer;
    }

    public List<IDMComponent> getStickyTop() {
        return mStickyTop;
    }

    public void setStickyTop(List<IDMComponent> mStickyTop) {
        this.mStickyTop = mStickyTop;
    }

    public List<IDMComponent> getStickyBottom() {
        return mStickyBottom;
    }

    public void setStickyBottom(List<IDMComponent> mStickyBottom) {
        this.mStickyBottom = mStickyBottom;
    }
}
