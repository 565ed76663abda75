/*
 * Public fields carry a privacy prompt's title, button labels, content, colour and keyword map.
 */
package com.tmall.campus.permission;

import java.util.Map;

public class PrivacyInfo {
  public String title;
  public String agreeBtn;
  public String disagreeBtn;
  public String content;
  public String color;
  public Map<String, String> keywords;
}
