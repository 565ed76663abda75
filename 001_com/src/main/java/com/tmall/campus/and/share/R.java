package com.tmall.campus.and.share;

public final class R {

    public static final class drawable {
        public static int ic_share_qrcode_close = 2131232115;
        public static int rb_sel_red = 2131232832;
        public static int rb_unsel_red = 2131232833;
        public static int selector_radio_button = 2131232979;
        public static int share_cipher_dialog_bg = 2131232995;
        public static int share_close = 2131232996;
        public static int share_qrcode_title = 2131232997;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_btn = 2131361871;
        public static int cl_user = 2131362624;
        public static int close_btn = 2131362639;
        public static int iv_close = 2131363223;
        public static int iv_qrcode = 2131363389;
        public static int iv_user = 2131363479;
        public static int rb_select = 2131364913;
        public static int refresh_layout = 2131364926;
        public static int rv = 2131365002;
        public static int share_content_tv = 2131365392;
        public static int share_image_iv = 2131365393;
        public static int share_title_tv = 2131365394;
        public static int tab = 2131365489;
        public static int title_bar = 2131365561;
        public static int tv_confirm = 2131365749;
        public static int tv_save_img = 2131366050;
        public static int tv_user = 2131366144;
        public static int user_avatar_iv = 2131366223;
        public static int user_creator_container = 2131366224;
        public static int user_nick_tv = 2131366226;
        public static int vp = 2131366298;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_share_user_list = 2131558489;
        public static int dialog_share_qrcode = 2131558704;
        public static int fragment_user_list = 2131558767;
        public static int item_share_user = 2131558936;
        public static int share_cipher_dialog = 2131559529;

        private layout() {
        }
    }

    public static final class string {
        public static int contact_recent = 2131886930;
        public static int followed_user = 2131887299;
        public static int my_fans = 2131887717;
        public static int save_album_permission = 2131888226;
        public static int save_qrcode_failed = 2131888238;
        public static int save_qrcode_success = 2131888239;

        private string() {
        }
    }
}
