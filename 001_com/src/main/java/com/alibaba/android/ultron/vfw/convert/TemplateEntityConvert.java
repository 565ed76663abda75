/*
 * Converts template descriptors in both directions between DynamicTemplate and DXTemplateItem,
 * copying name, version and URL; version is parsed to a long one way and turned back into a string
 * the other. The list methods map each element through the matching single-item method. Null or
 * empty inputs produce an empty object or an empty list, never null.
 */
package com.alibaba.android.ultron.vfw.convert;

import androidx.annotation.NonNull;

import com.taobao.android.dinamicx.template.download.DXTemplateItem;
import com.taobao.android.ultron.common.model.DynamicTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplateEntityConvert {

  /**
   * UltronEngine的DynamicTemplate转dinamicX的DXTemplateItem
   */
  @NonNull
  public static DXTemplateItem convertToDXTemplateItem(@NonNull DynamicTemplate item) {
    DXTemplateItem dxItem = new DXTemplateItem();
    if (null == item) {
      return dxItem;
    }
    dxItem.name = item.name;
    // For example, "12" becomes 12, while null, "" or "1.2" leave -1.
    long version = -1L;
    try {
      version = Long.parseLong(item.version);
    } catch (NumberFormatException e) {
      // 版本号为空或非数字时保持 -1
    }
    dxItem.version = version;
    dxItem.templateUrl = item.url;
    return dxItem;
  }

  @NonNull
  public static List<DXTemplateItem> convertToDXTemplateItemList(@NonNull List<DynamicTemplate> items) {
    List<DXTemplateItem> itemList = new ArrayList<>();
    if (null == items || items.size() == 0) {
      return itemList;
    }
    // A null element becomes an empty DXTemplateItem, not a skipped entry, so the output has the
    // same size and order as the input.
    for (DynamicTemplate item : items) {
      itemList.add(convertToDXTemplateItem(item));
    }
    return itemList;
  }
  
  @NonNull
  public static DynamicTemplate convertToDynamicTemplate(DXTemplateItem item) {
    DynamicTemplate dynamicTemplate = new DynamicTemplate();
    if (null == item) {
      return dynamicTemplate;
    }
    dynamicTemplate.name = item.name;
    // An unparseable version therefore comes back as "-1", not as the original string; for
    // example, "1.2" turns into -1 and then into "-1".
    dynamicTemplate.version = String.valueOf(item.version);
    dynamicTemplate.url = item.templateUrl;
    return dynamicTemplate;
  }

  @NonNull
  public static ArrayList<DynamicTemplate> convertToDynamicTemplateList(@NonNull List<DXTemplateItem> items) {
    ArrayList<DynamicTemplate> dynamicTemplateList = new ArrayList<>();
    if (null == items || items.size() == 0) {
      return dynamicTemplateList;
    }
    // As with the other list method, null elements map to empty DynamicTemplate objects, so the
    // output has the same size and order as the input.
    for (DXTemplateItem item : items) {
      dynamicTemplateList.add(convertToDynamicTemplate(item));
    }
    return dynamicTemplateList;
  }

}
