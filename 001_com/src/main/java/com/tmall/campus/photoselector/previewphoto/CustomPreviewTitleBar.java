/*
 * Title bar for the photo preview. When inflated with attributes, it switches to a translucent
 * background, hides the back arrow and gives the title a fixed text size, a fixed width and a
 * black drop shadow.
 */
package com.tmall.campus.photoselector.previewphoto;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.luck.picture.lib.widget.PreviewTitleBar;
import com.tmall.campus.ui.util.Resource;

/**
 * 自定义预览标题栏
 */
public class CustomPreviewTitleBar extends PreviewTitleBar {
  public CustomPreviewTitleBar(Context context) {
    super(context);
  }

  /**
   * Only this constructor calls initView; the one- and three-argument constructors keep the
   * parent's appearance.
   */
  public CustomPreviewTitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initView(context);
  }

  public CustomPreviewTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public final void initView(Context context) {
    setBackgroundColor(context.getResources().getColor(com.tmall.campus.ui.R.color.translate_white));
    ivLeftBack.setVisibility(GONE);
    // Size is given in pixels because the helper already converts the sp dimension to pixels.
    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Resource.getSpDimensPixelSize(com.tmall.campus.ui.R.dimen.sp_14));
    tvTitle.setWidth(((int) Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_30)));
    // Black shadow with radius 5, offset 2 right and 2 down.
    tvTitle.setShadowLayer(5, 2, 2, Color.BLACK);
  }

}
