package com.tmall.campus.bizwebview;

public final class R {
  public static final class drawable {
    private drawable() {}

    public static int ic_dispatch_landing = 2131231792;
  }

  public static final class id {
    private id() {}

    public static int iv_content = 2131363238;

    public static int title_bar = 2131365561;

    public static int tv_content = 2131365751;

    public static int tv_update = 2131366140;

    public static int web_container = 2131366310;
  }

  public static final class layout {
    private layout() {}

    public static int activity_loading = 2131558459;

    public static int activity_url_dispatch_landing = 2131558500;

    public static int system_webview = 2131559537;
  }

  public static final class string {
    private string() {}

    public static int amap = 2131886437;

    public static int bind_taobao_dialog_content = 2131886740;

    public static int bind_taobao_dialog_title = 2131886741;

    public static int cancel = 2131886788;

    public static int dispatch_url_landing = 2131887111;

    public static int dispatch_url_update = 2131887112;

    public static int install_amap = 2131887458;

    public static int not_install_abc = 2131887768;

    public static int upload_photo_error_client = 2131889872;
  }
}
