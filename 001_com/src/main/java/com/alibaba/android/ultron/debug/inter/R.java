package com.alibaba.android.ultron.debug.inter;

public final class R {

  public static final class attr {
    public static int font = 0x7f0401f2;
    public static int fontProviderAuthority = 0x7f0401f4;
    public static int fontProviderCerts = 0x7f0401f5;
    public static int fontProviderFetchStrategy = 0x7f0401f6;
    public static int fontProviderFetchTimeout = 0x7f0401f7;
    public static int fontProviderPackage = 0x7f0401f8;
    public static int fontProviderQuery = 0x7f0401f9;
    public static int fontStyle = 0x7f0401fb;
    public static int fontWeight = 0x7f0401fd;

    private attr() {}
  }

  public static final class bool {
    public static int abc_action_bar_embed_tabs = 0x7f050000;

    private bool() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 0x7f06025b;
    public static int notification_icon_bg_color = 0x7f06025c;
    public static int notification_material_background_media_default_color = 0x7f06025d;
    public static int primary_text_default_material_dark = 0x7f06026a;
    public static int ripple_material_light = 0x7f06029f;
    public static int secondary_text_default_material_dark = 0x7f0602b5;
    public static int secondary_text_default_material_light = 0x7f0602b6;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7f0700c4;
    public static int compat_button_inset_vertical_material = 0x7f0700c5;
    public static int compat_button_padding_horizontal_material = 0x7f0700c6;
    public static int compat_button_padding_vertical_material = 0x7f0700c7;
    public static int compat_control_corner_material = 0x7f0700c8;
    public static int notification_action_icon_size = 0x7f0704bb;
    public static int notification_action_text_size = 0x7f0704bc;
    public static int notification_big_circle_margin = 0x7f0704bd;
    public static int notification_content_margin_start = 0x7f0704be;
    public static int notification_large_icon_height = 0x7f0704bf;
    public static int notification_large_icon_width = 0x7f0704c0;
    public static int notification_main_column_padding_top = 0x7f0704c1;
    public static int notification_media_narrow_margin = 0x7f0704c2;
    public static int notification_right_icon_size = 0x7f0704c3;
    public static int notification_right_side_padding_top = 0x7f0704c4;
    public static int notification_small_icon_background_padding = 0x7f0704c5;
    public static int notification_small_icon_size_as_large = 0x7f0704c6;
    public static int notification_subtext_size = 0x7f0704c7;
    public static int notification_top_pad = 0x7f0704c8;
    public static int notification_top_pad_large_text = 0x7f0704c9;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 0x7f0807b8;
    public static int notification_bg = 0x7f0807b9;
    public static int notification_bg_low = 0x7f0807ba;
    public static int notification_bg_low_normal = 0x7f0807bb;
    public static int notification_bg_low_pressed = 0x7f0807bc;
    public static int notification_bg_normal = 0x7f0807bd;
    public static int notification_bg_normal_pressed = 0x7f0807be;
    public static int notification_icon_background = 0x7f0807bf;
    public static int notification_template_icon_bg = 0x7f0807c0;
    public static int notification_template_icon_low_bg = 0x7f0807c1;
    public static int notification_tile_bg = 0x7f0807c2;
    public static int notify_panel_notification_icon_bg = 0x7f0807c3;

    private drawable() {}
  }

  public static final class id {
    public static int action0 = 0x7f0a0044;
    public static int action_container = 0x7f0a0050;
    public static int action_divider = 0x7f0a0052;
    public static int action_image = 0x7f0a0053;
    public static int action_text = 0x7f0a0059;
    public static int actions = 0x7f0a005c;
    public static int async = 0x7f0a0184;
    public static int blocking = 0x7f0a0233;
    public static int cancel_action = 0x7f0a026b;
    public static int chronometer = 0x7f0a02a0;
    public static int end_padder = 0x7f0a040c;
    public static int forever = 0x7f0a04bf;
    public static int icon = 0x7f0a0507;
    public static int icon_group = 0x7f0a0508;
    public static int info = 0x7f0a051c;
    public static int italic = 0x7f0a0527;
    public static int line1 = 0x7f0a0971;
    public static int line3 = 0x7f0a0972;
    public static int media_actions = 0x7f0a0a27;
    public static int normal = 0x7f0a0b72;
    public static int notification_background = 0x7f0a0b77;
    public static int notification_main_column = 0x7f0a0b79;
    public static int notification_main_column_container = 0x7f0a0b7a;
    public static int right_icon = 0x7f0a0c57;
    public static int right_side = 0x7f0a0c5a;
    public static int status_bar_latest_event_content = 0x7f0a0e53;
    public static int text = 0x7f0a0e94;
    public static int text2 = 0x7f0a0e95;
    public static int time = 0x7f0a0eb1;
    public static int title = 0x7f0a0eb6;

    private id() {}
  }

  public static final class integer {
    public static int cancel_button_image_alpha = 0x7f0b0004;
    public static int status_bar_notification_info_maxnum = 0x7f0b0022;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 0x7f0d03aa;
    public static int notification_action_tombstone = 0x7f0d03ab;
    public static int notification_media_action = 0x7f0d03ac;
    public static int notification_media_cancel_action = 0x7f0d03ad;
    public static int notification_template_big_media = 0x7f0d03ae;
    public static int notification_template_big_media_custom = 0x7f0d03af;
    public static int notification_template_big_media_narrow = 0x7f0d03b0;
    public static int notification_template_big_media_narrow_custom = 0x7f0d03b1;
    public static int notification_template_custom_big = 0x7f0d03b2;
    public static int notification_template_icon_group = 0x7f0d03b3;
    public static int notification_template_lines_media = 0x7f0d03b4;
    public static int notification_template_media = 0x7f0d03b5;
    public static int notification_template_media_custom = 0x7f0d03b6;
    public static int notification_template_part_chronometer = 0x7f0d03b7;
    public static int notification_template_part_time = 0x7f0d03b8;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 0x7f1209e9;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 0x7f1301fe;
    public static int TextAppearance_Compat_Notification_Info = 0x7f1301ff;
    public static int TextAppearance_Compat_Notification_Info_Media = 0x7f130200;
    public static int TextAppearance_Compat_Notification_Line2 = 0x7f130201;
    public static int TextAppearance_Compat_Notification_Line2_Media = 0x7f130202;
    public static int TextAppearance_Compat_Notification_Media = 0x7f130203;
    public static int TextAppearance_Compat_Notification_Time = 0x7f130204;
    public static int TextAppearance_Compat_Notification_Time_Media = 0x7f130205;
    public static int TextAppearance_Compat_Notification_Title = 0x7f130206;
    public static int TextAppearance_Compat_Notification_Title_Media = 0x7f130207;
    public static int Widget_Compat_NotificationActionContainer = 0x7f130301;
    public static int Widget_Compat_NotificationActionText = 0x7f130302;

    private style() {}
  }

  public static final class styleable {
    public static int[] FontFamily = { 0x7f0401f4, 0x7f0401f5, 0x7f0401f6, 0x7f0401f7, 0x7f0401f8, 0x7f0401f9, 0x7f0401fa };
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFetchStrategy = 2;
    public static int FontFamily_fontProviderFetchTimeout = 3;
    public static int FontFamily_fontProviderPackage = 4;
    public static int FontFamily_fontProviderQuery = 5;
    public static int FontFamily_fontProviderSystemFontFamily = 6;
    public static int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0401f2, 0x7f0401fb, 0x7f0401fc, 0x7f0401fd, 0x7f0405ff };
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;

    private styleable() {}
  }
}
