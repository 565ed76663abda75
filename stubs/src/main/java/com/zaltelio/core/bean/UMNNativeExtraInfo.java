// Stand-in for the UBiX ("UMN") ad SDK: which views of a self-rendered native ad take clicks and which closes it.
package com.zaltelio.core.bean;

import android.view.View;
import java.util.List;

public class UMNNativeExtraInfo {
    private List<View> clickViewList;
    private View closeView;
    private android.widget.FrameLayout.LayoutParams choiceViewLayoutParams;

    public List<View> getClickViewList() { return clickViewList; }
    public void setClickViewList(List<View> l) { clickViewList = l; }
    public View getCloseView() { return closeView; }
    public void setCloseView(View v) { closeView = v; }
    public android.widget.FrameLayout.LayoutParams getChoiceViewLayoutParams() { return choiceViewLayoutParams; }
    public void setChoiceViewLayoutParams(android.widget.FrameLayout.LayoutParams p) { choiceViewLayoutParams = p; }
}
