package com.tmall.campus.ad;

public final class R {
  public static final class color {
    public static int ad_dialog_background = 0x7f060024;

    public static int ad_placeholder = 0x7f060025;

    public static int ad_skip = 0x7f060026;

    public static int ad_tag = 0x7f060027;

    public static int bg_ad_tag = 0x7f060082;

    public static int black = 0x7f060092;

    public static int ct_ad_content = 0x7f06013c;

    public static int ct_ad_download = 0x7f06013d;

    public static int ct_ad_tag = 0x7f06013e;

    public static int indicator_normal_color = 0x7f0601ce;

    public static int indicator_normal_stroke_color = 0x7f0601cf;

    public static int indicator_selected_color = 0x7f0601d0;

    public static int indicator_selected_stroke_color = 0x7f0601d1;

    public static int purple_200 = 0x7f060299;

    public static int purple_500 = 0x7f06029a;

    public static int purple_700 = 0x7f06029b;

    public static int white = 0x7f060367;

    private color() {}
  }

  public static final class drawable {
    public static int bg_ad_skip = 0x7f080156;

    public static int bg_ad_tag = 0x7f080157;

    public static int bg_pop_count_down = 0x7f080248;

    public static int bg_transparent_8 = 0x7f0802b5;

    public static int bg_ubix_ad_tag = 0x7f0802b8;

    public static int ic_close_ad = 0x7f0803ff;

    public static int ic_close_dialog = 0x7f080401;

    private drawable() {}
  }

  public static final class id {
    public static int banner = 0x7f0a0194;

    public static int cl_ad_tag = 0x7f0a02a9;

    public static int cl_skip = 0x7f0a032b;

    public static int fl_ad = 0x7f0a0472;

    public static int fl_ad_render = 0x7f0a0474;

    public static int fl_indicator = 0x7f0a0494;

    public static int iv_close_ad = 0x7f0a0598;

    public static int iv_splash = 0x7f0a0668;

    public static int ll_mix = 0x7f0a09b6;

    public static int tv_ad_tag = 0x7f0a0f16;

    public static int tv_content = 0x7f0a0f77;

    public static int tv_count_down = 0x7f0a0f7f;

    public static int tv_download_content = 0x7f0a0fb2;

    public static int tv_skip = 0x7f0a10ba;

    public static int tv_skip_countdown = 0x7f0a10bb;

    public static int tv_tip = 0x7f0a10e5;

    public static int tv_title = 0x7f0a10eb;

    private id() {}
  }

  public static final class layout {
    public static int item_feed_horizontal = 0x7f0d01c4;

    public static int item_feed_vertical = 0x7f0d01c5;

    public static int item_mix_view = 0x7f0d01de;

    public static int view_ad_custom = 0x7f0d04bf;

    public static int view_ad_custom_no_indicator = 0x7f0d04c0;

    public static int view_ad_mix = 0x7f0d04c1;

    public static int view_ad_render = 0x7f0d04c2;

    public static int view_ad_splash = 0x7f0d04c3;

    public static int view_operate_ad_dialog = 0x7f0d04f0;

    private layout() {}
  }

  public static final class raw {
    public static int keep = 0x7f110001;

    private raw() {}
  }

  public static final class string {
    public static int ad_countdown = 0x7f12002c;

    public static int ad_download_content = 0x7f12002d;

    public static int ad_pop_tips = 0x7f12002e;

    public static int ad_tag_content = 0x7f12002f;

    public static int ad_tip_content = 0x7f120030;

    public static int config_appTag = 0x7f120338;

    public static int config_debugMode = 0x7f12033d;

    public static int config_group = 0x7f12033e;

    private string() {}
  }

  public static final class xml {
    public static int bd_file_paths = 0x7f150004;

    public static int gdt_file_path = 0x7f150009;

    public static int pangle_file_paths = 0x7f150012;

    private xml() {}
  }
}
