package com.tmall.campus.photoselector;

public final class R {
  public static final class color {
    private color() {}

    public static int black = 2131099794;

    public static int purple_200 = 2131100313;

    public static int purple_500 = 2131100314;

    public static int purple_700 = 2131100315;

    public static int teal_200 = 2131100373;

    public static int teal_700 = 2131100374;

    public static int white = 2131100519;
  }

  public static final class drawable {
    private drawable() {}

    public static int custom_progress_bar = 2131231491;

    public static int drawable_play_point = 2131231514;

    public static int drawable_play_point_expanded = 2131231515;

    public static int ic_black_back = 2131231708;

    public static int ic_photo_normal_dark = 2131231992;

    public static int ic_photo_select = 2131231993;

    public static int ic_start_play = 2131232130;

    public static int ps_photo_select_background = 2131232819;
  }

  public static final class id {
    private id() {}

    public static int big_preview_image = 2131362352;

    public static int bottom_nar_bar = 2131362363;

    public static int iv_photo = 2131363355;

    public static int iv_play_video = 2131363362;

    public static int ll_progress_container = 2131364295;

    public static int magical = 2131364356;

    public static int preview_image = 2131364837;

    public static int progress = 2131364841;

    public static int ps_complete_select = 2131364856;

    public static int ps_tv_complete = 2131364863;

    public static int ps_tv_select_num = 2131364867;

    public static int ps_tv_selected = 2131364868;

    public static int ps_tv_selected_word = 2131364869;

    public static int seekbar_progress = 2131365367;

    public static int select_click_area = 2131365368;

    public static int title_bar = 2131365561;

    public static int tv_progress_time = 2131365996;

    public static int tv_share = 2131366069;
  }

  public static final class layout {
    private layout() {}

    public static int item_photo = 2131558897;

    public static int ps_custom_complete_selected_layout = 2131559385;

    public static int ps_custom_fragment_preview = 2131559386;

    public static int ps_custom_fragment_preview_no_titlebar = 2131559387;

    public static int ps_custom_preview_image = 2131559388;

    public static int ps_custom_preview_video = 2131559389;
  }

  public static final class string {
    private string() {}

    public static int file_common_error = 2131887269;

    public static int file_wrong_format = 2131887274;

    public static int image_compress_error = 2131887432;

    public static int image_too_large_error = 2131887437;

    public static int ps_select_video_max_second = 2131888122;

    public static int video_compress_error = 2131889938;
  }

  public static final class style {
    private style() {}

    public static int Theme_TmallCampus = 2131952254;
  }
}
