package com.tmall.campus.cashier;

public final class R {
  public static final class color {
    private color() {}

    public static int C_white = 2131099649;
  }

  public static final class drawable {
    private drawable() {}

    public static int cashier_error_back_btn = 2131231472;

    public static int cashier_error_icon = 2131231473;

    public static int cashier_error_refresh_btn = 2131231474;

    public static int cashier_pay_card = 2131231475;

    public static int cashier_pay_success_top = 2131231476;

    public static int cashier_selector_complete_btn = 2131231478;

    public static int cashier_shape_complete_btn = 2131231479;

    public static int cashier_shape_complete_btn_pressed = 2131231480;

    public static int cashier_status_icon = 2131231481;

    public static int cashier_status_success = 2131231482;
  }

  public static final class id {
    private id() {}

    public static int banner_iv = 2131362199;

    public static int bottom_layout = 2131362361;

    public static int bt_back = 2131362371;

    public static int bt_refresh = 2131362372;

    public static int complete_tv = 2131362665;

    public static int iv_cashier_error = 2131363213;

    public static int ly_cashier_error = 2131364355;

    public static int pay_card_container = 2131364809;

    public static int recycler_view = 2131364920;

    public static int title = 2131365558;

    public static int title_bar = 2131365561;

    public static int toolbar = 2131365589;

    public static int top_frame = 2131365593;

    public static int top_layout = 2131365594;

    public static int tv_cashier_error = 2131365721;
  }

  public static final class layout {
    private layout() {}

    public static int activity_cashier = 2131558440;

    public static int activity_pay_success = 2131558470;
  }

  public static final class string {
    private string() {}

    public static int cashier_error_back_btn = 2131886803;

    public static int cashier_error_refresh_btn = 2131886804;

    public static int cashier_page_title = 2131886806;

    public static int cashier_pay_complete_btn = 2131886807;

    public static int cashier_pay_failure_tooltips = 2131886808;

    public static int cashier_pay_success = 2131886809;

    public static int cashier_pay_success_title = 2131886810;

    public static int cashier_render_error = 2131886811;
  }

  public static final class style {
    private style() {}

    public static int UPPay = 2131952308;
  }
}
