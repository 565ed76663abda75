package com.tmall.campus.nfc;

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

    public static int ic_nfc_ready = 2131231962;
  }

  public static final class id {
    private id() {}

    public static int btn = 2131362374;

    public static int iv = 2131363134;

    public static int tv_title = 2131366123;
  }

  public static final class layout {
    private layout() {}

    public static int activity_nfc_read = 2131558466;
  }

  public static final class string {
    private string() {}

    public static int nfc_not_open = 2131887732;

    public static int nfc_not_support = 2131887733;

    public static int nfc_read_ready = 2131887734;
  }

  public static final class style {
    private style() {}

    public static int NfcDialog = 2131951982;

    public static int Theme_TmallCampus = 2131952254;
  }
}
