package com.tmall.campus.permission;

public final class R {
  public static final class drawable {
    private drawable() {}

    public static int permission_album = 2131232750;

    public static int permission_camera = 2131232751;

    public static int permission_location = 2131232752;
  }

  public static final class id {
    private id() {}

    public static int content_container = 2131362680;

    public static int title_bar = 2131365561;

    public static int tv_dialog_content = 2131365803;

    public static int tv_dialog_title = 2131365804;

    public static int tv_negative = 2131365927;

    public static int tv_positive = 2131365975;

    public static int web_container = 2131366310;
  }

  public static final class layout {
    private layout() {}

    public static int privacy_dialog_confirm = 2131559376;

    public static int privacy_webview = 2131559377;
  }

  public static final class string {
    private string() {}

    public static int audio_guide_title = 2131886699;

    public static int bluetooth_permission_tip = 2131886749;

    public static int calendar_guide_title = 2131886769;

    public static int calendar_permission_tip = 2131886774;

    public static int calendar_permission_tip_course = 2131886775;

    public static int camera_guide_title = 2131886778;

    public static int camera_permission_tip = 2131886782;

    public static int camera_scan_guide_content = 2131886783;

    public static int camera_scan_guide_title = 2131886784;

    public static int location_permission_tip = 2131887543;

    public static int permission_album_avatar_content = 2131887885;

    public static int permission_album_content = 2131887886;

    public static int permission_album_title = 2131887887;

    public static int permission_calendar_content = 2131887888;

    public static int permission_calendar_title = 2131887889;

    public static int permission_camera_chat_content = 2131887890;

    public static int permission_camera_content = 2131887891;

    public static int permission_camera_scan_content = 2131887892;

    public static int permission_camera_title = 2131887893;

    public static int permission_feedback_album_deny_guide = 2131887894;

    public static int permission_location_content = 2131887895;

    public static int permission_location_title = 2131887896;

    public static int permission_record_audio_content = 2131887897;

    public static int permission_record_audio_title = 2131887898;

    public static int privacy_agree_btn = 2131888027;

    public static int privacy_content = 2131888028;

    public static int privacy_disagree_btn = 2131888029;

    public static int privacy_keyword = 2131888030;

    public static int privacy_keyword_user_privacy = 2131888031;

    public static int privacy_keyword_user_service = 2131888032;

    public static int privacy_policy_url = 2131888034;

    public static int privacy_tips = 2131888036;

    public static int privacy_tips_agree_btn = 2131888037;

    public static int privacy_tips_disagree_btn = 2131888038;

    public static int privacy_title = 2131888039;

    public static int record_audio_permission_tip = 2131888185;

    public static int storage_guide_title = 2131888621;

    public static int storage_permission_tip = 2131888622;

    public static int user_agreement_url = 2131889903;
  }
}
