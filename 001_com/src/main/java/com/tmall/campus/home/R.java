package com.tmall.campus.home;

public final class R {

    public static final class attr {
        private attr() {}

        public static int isConvertDaysToHours = 2130969155;

        public static int isHideTimeBackground = 2130969156;

        public static int isShowDay = 2130969160;

        public static int isShowHour = 2130969161;

        public static int isShowMillisecond = 2130969162;

        public static int isShowMinute = 2130969163;

        public static int isShowSecond = 2130969164;

        public static int isShowTimeBgBorder = 2130969165;

        public static int isShowTimeBgDivisionLine = 2130969166;

        public static int isSuffixTextBold = 2130969167;

        public static int isTimeTextBold = 2130969168;

        public static int ms_bgDrawable = 2130969595;

        public static int so_bgDrawable = 2130969828;

        public static int suffix = 2130969927;

        public static int suffixDay = 2130969928;

        public static int suffixDayLeftMargin = 2130969929;

        public static int suffixDayRightMargin = 2130969930;

        public static int suffixGravity = 2130969931;

        public static int suffixHour = 2130969932;

        public static int suffixHourLeftMargin = 2130969933;

        public static int suffixHourRightMargin = 2130969934;

        public static int suffixLRMargin = 2130969935;

        public static int suffixMillisecond = 2130969936;

        public static int suffixMillisecondLeftMargin = 2130969937;

        public static int suffixMinute = 2130969938;

        public static int suffixMinuteLeftMargin = 2130969939;

        public static int suffixMinuteRightMargin = 2130969940;

        public static int suffixSecond = 2130969941;

        public static int suffixSecondLeftMargin = 2130969942;

        public static int suffixSecondRightMargin = 2130969943;

        public static int suffixTextColor = 2130969946;

        public static int suffixTextSize = 2130969947;

        public static int timeBgBorderColor = 2130970049;

        public static int timeBgBorderRadius = 2130970050;

        public static int timeBgBorderSize = 2130970051;

        public static int timeBgColor = 2130970052;

        public static int timeBgDivisionLineColor = 2130970053;

        public static int timeBgDivisionLineSize = 2130970054;

        public static int timeBgRadius = 2130970055;

        public static int timeBgSize = 2130970056;

        public static int timeTextColor = 2130970057;

        public static int timeTextSize = 2130970058;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099794;

        public static int purple_200 = 2131100313;

        public static int purple_500 = 2131100314;

        public static int purple_700 = 2131100315;

        public static int teal_200 = 2131100373;

        public static int teal_700 = 2131100374;

        public static int text_tab_commodity = 2131100384;

        public static int white = 2131100519;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_associate_left_label = 2131231096;

        public static int bg_associate_promotion = 2131231097;

        public static int bg_associate_right_label = 2131231098;

        public static int bg_flower_guide_btn = 2131231220;

        public static int bg_garden_coupon = 2131231223;

        public static int bg_half_round_promotion = 2131231235;

        public static int bg_halfline_coupon = 2131231236;

        public static int bg_halfline_group_coupon = 2131231237;

        public static int bg_item_store_membership_goods = 2131231244;

        public static int bg_item_store_membership_goods_single = 2131231245;

        public static int bg_item_store_operate = 2131231246;

        public static int bg_main_top = 2131231251;

        public static int bg_member_benefits = 2131231253;

        public static int bg_membership_price_gray = 2131231259;

        public static int bg_more_associate_store = 2131231264;

        public static int bg_open_guide_module = 2131231275;

        public static int bg_paid_member_title = 2131231285;

        public static int bg_retail_module = 2131231364;

        public static int bg_round_promotion = 2131231369;

        public static int bg_store_member_tag = 2131231386;

        public static int bg_store_membership_goods_title = 2131231387;

        public static int bg_store_membership_tag = 2131231388;

        public static int bg_store_promotion_title = 2131231389;

        public static int bg_takeaway_coupon = 2131231403;

        public static int bg_tool_icon = 2131231404;

        public static int bg_top_white_16 = 2131231407;

        public static int bg_vp_commodity = 2131231436;

        public static int bg_whole_line_coupon = 2131231454;

        public static int bg_whole_line_group_coupon = 2131231455;

        public static int ic_associate_logo = 2131231658;

        public static int ic_associate_more_arrow = 2131231659;

        public static int ic_associate_store_label = 2131231660;

        public static int ic_bg_commodity_flower = 2131231687;

        public static int ic_bg_full_reduction = 2131231689;

        public static int ic_bg_member = 2131231692;

        public static int ic_bg_nonpaid_mg_price = 2131231693;

        public static int ic_bg_seckill = 2131231694;

        public static int ic_choose_school = 2131231739;

        public static int ic_choose_school_black = 2131231740;

        public static int ic_commodity_search = 2131231753;

        public static int ic_community_refresh = 2131231758;

        public static int ic_cost_save_member = 2131231763;

        public static int ic_default_commodity = 2131231782;

        public static int ic_dialog_member_guide = 2131231791;

        public static int ic_garden_coupon = 2131231866;

        public static int ic_garden_store_logo = 2131231867;

        public static int ic_guide_cancel = 2131231883;

        public static int ic_guide_flower = 2131231884;

        public static int ic_guide_no_school = 2131231885;

        public static int ic_guide_open_member = 2131231886;

        public static int ic_guide_to_choose = 2131231887;

        public static int ic_guide_water_mark = 2131231888;

        public static int ic_member_benifits_header = 2131231935;

        public static int ic_membership_save = 2131231942;

        public static int ic_no_result = 2131231968;

        public static int ic_paid_member_store = 2131231984;

        public static int ic_right_coupon_arrow = 2131232068;

        public static int ic_right_yellowarrow = 2131232071;

        public static int ic_save_member_guide = 2131232079;

        public static int ic_special_offer_discount = 2131232123;

        public static int ic_takeaway_logo = 2131232149;

        public static int ic_top_scan = 2131232159;

        public static int ic_top_scan_black = 2131232160;

        public static int ic_top_thin_mask = 2131232162;

        public static int ic_tostore_logo = 2131232168;

        public static int main_popup_close = 2131232615;

        public static int store_promotion = 2131233002;
    }

    public static final class id {
        private id() {}

        public static int activity_iv = 2131361886;

        public static int associateStoreModule = 2131362179;

        public static int banner = 2131362196;

        public static int benefits_view = 2131362348;

        public static int bottom = 2131362358;

        public static int center = 2131362430;

        public static int cet_search = 2131362446;

        public static int cl_ad_container = 2131362472;

        public static int cl_bg_product_banner = 2131362485;

        public static int cl_commodity = 2131362502;

        public static int cl_container = 2131362504;

        public static int cl_countdown = 2131362508;

        public static int cl_dialog = 2131362519;

        public static int cl_discount_type = 2131362521;

        public static int cl_goods = 2131362536;

        public static int cl_goods_content = 2131362537;

        public static int cl_goods_first = 2131362538;

        public static int cl_goods_price = 2131362539;

        public static int cl_member_benefits = 2131362553;

        public static int cl_more = 2131362557;

        public static int cl_normal = 2131362562;

        public static int cl_point_gift = 2131362568;

        public static int cl_price = 2131362572;

        public static int cl_school_tool = 2131362592;

        public static int cl_search = 2131362593;

        public static int cl_single_goods = 2131362602;

        public static int cl_store_title = 2131362606;

        public static int cl_tab = 2131362609;

        public static int cl_tags = 2131362612;

        public static int cl_top = 2131362617;

        public static int click_view = 2131362635;

        public static int close_btn = 2131362639;

        public static int cmv_commodity = 2131362643;

        public static int content_guide = 2131362681;

        public static int countdown_view = 2131362697;

        public static int cv_goods = 2131362711;

        public static int fl_ad_container = 2131362931;

        public static int fl_bg_product_under = 2131362944;

        public static int fl_cancel = 2131362946;

        public static int fl_loading = 2131362968;

        public static int fl_member_code = 2131362972;

        public static int fl_pull_background = 2131362980;

        public static int gardenStoreModule = 2131363029;

        public static int group_bg_current = 2131363039;

        public static int group_bg_next = 2131363040;

        public static int group_loading = 2131363047;

        public static int iv_arrow = 2131363160;

        public static int iv_back = 2131363179;

        public static int iv_bg_price = 2131363195;

        public static int iv_bg_product_banner = 2131363196;

        public static int iv_bg_product_banner_next = 2131363197;

        public static int iv_bg_time = 2131363198;

        public static int iv_category = 2131363214;

        public static int iv_choose_school = 2131363219;

        public static int iv_commodity = 2131363227;

        public static int iv_content = 2131363238;

        public static int iv_cost_save_member = 2131363243;

        public static int iv_coupon = 2131363244;

        public static int iv_cover = 2131363251;

        public static int iv_discount = 2131363263;

        public static int iv_flower = 2131363290;

        public static int iv_goods = 2131363302;

        public static int iv_guide = 2131363303;

        public static int iv_label = 2131363321;

        public static int iv_loading = 2131363328;

        public static int iv_main = 2131363331;

        public static int iv_member_code = 2131363335;

        public static int iv_module_logo = 2131363341;

        public static int iv_new = 2131363345;

        public static int iv_no_school = 2131363346;

        public static int iv_open = 2131363351;

        public static int iv_promotion_tag = 2131363385;

        public static int iv_right = 2131363402;

        public static int iv_search = 2131363414;

        public static int iv_store = 2131363441;

        public static int iv_store_icon = 2131363442;

        public static int iv_sub = 2131363447;

        public static int iv_tab = 2131363451;

        public static int iv_tag = 2131363454;

        public static int iv_title = 2131363461;

        public static int iv_to_choose = 2131363462;

        public static int iv_top_scan = 2131363466;

        public static int iv_water_mark = 2131363493;

        public static int left_line = 2131364204;

        public static int ll_container = 2131364239;

        public static int ll_coupon_container = 2131364241;

        public static int ll_garden_enter = 2131364261;

        public static int ll_module_container = 2131364280;

        public static int ll_open_guide_container = 2131364284;

        public static int ll_store_container = 2131364310;

        public static int ll_tab_container = 2131364316;

        public static int membercode_view = 2131364399;

        public static int new_user_banner = 2131364715;

        public static int normal_banner = 2131364723;

        public static int operating_view = 2131364752;

        public static int price_view = 2131364838;

        public static int product_bg_banner = 2131364840;

        public static int ql_header_main = 2131364889;

        public static int refresh_layout = 2131364926;

        public static int right_line = 2131364952;

        public static int rv_commodity = 2131365008;

        public static int rv_goods = 2131365016;

        public static int rv_main = 2131365020;

        public static int rv_member_benefits = 2131365022;

        public static int rv_quick_link = 2131365035;

        public static int scan_view = 2131365070;

        public static int school_tool = 2131365071;

        public static int seckill_view = 2131365364;

        public static int space = 2131365419;

        public static int tab_commodity = 2131365491;

        public static int takeaway_category_view = 2131365515;

        public static int title_bar = 2131365561;

        public static int title_container = 2131365565;

        public static int top = 2131365591;

        public static int tv_btn_text = 2131365701;

        public static int tv_category = 2131365722;

        public static int tv_close_guide = 2131365733;

        public static int tv_countdown_status = 2131365761;

        public static int tv_coupon_value = 2131365768;

        public static int tv_desc = 2131365798;

        public static int tv_discount_content = 2131365805;

        public static int tv_discount_prefix = 2131365806;

        public static int tv_final_price = 2131365838;

        public static int tv_flower_count = 2131365844;

        public static int tv_goods_name = 2131365867;

        public static int tv_goods_original_price = 2131365868;

        public static int tv_goods_placeholder = 2131365869;

        public static int tv_goods_title = 2131365871;

        public static int tv_label = 2131365891;

        public static int tv_loading = 2131365901;

        public static int tv_look_more = 2131365906;

        public static int tv_member_code = 2131365911;

        public static int tv_module_title = 2131365920;

        public static int tv_more = 2131365923;

        public static int tv_more_store = 2131365924;

        public static int tv_next = 2131365930;

        public static int tv_no_more_data = 2131365941;

        public static int tv_offer_tag = 2131365950;

        public static int tv_open = 2131365952;

        public static int tv_operation = 2131365954;

        public static int tv_original_price = 2131365961;

        public static int tv_price = 2131365985;

        public static int tv_price_prefix = 2131365986;

        public static int tv_promotion = 2131365997;

        public static int tv_received_price = 2131366017;

        public static int tv_reduction = 2131366025;

        public static int tv_retry = 2131366036;

        public static int tv_school = 2131366054;

        public static int tv_sold_count = 2131366077;

        public static int tv_store_name = 2131366087;

        public static int tv_store_title = 2131366088;

        public static int tv_subsidy_desc = 2131366091;

        public static int tv_tab = 2131366099;

        public static int tv_title = 2131366123;

        public static int view_benefits = 2131366255;

        public static int view_gap = 2131366260;

        public static int view_mask = 2131366264;

        public static int view_mask_next = 2131366265;

        public static int view_product = 2131366272;

        public static int view_seckill_benefits = 2131366275;

        public static int view_store = 2131366278;

        public static int vp_commodity = 2131366299;

        public static int waist_banner = 2131366307;
    }

    public static final class layout {
        private layout() {}

        public static int activity_all_quicklink = 2131558435;

        public static int activity_commodity_search = 2131558443;

        public static int activity_school_tools = 2131558482;

        public static int dialog_campus_choose_guide = 2131558656;

        public static int dialog_flower_guide = 2131558674;

        public static int dialog_main_popup = 2131558687;

        public static int dialog_member_code_guide = 2131558688;

        public static int footer_refresh_loading = 2131558733;

        public static int fragment_commodity = 2131558736;

        public static int fragment_main = 2131558751;

        public static int header_member_benefits = 2131558771;

        public static int header_normal_banner = 2131558773;

        public static int header_product_banner = 2131558774;

        public static int header_quick_link = 2131558782;

        public static int header_refresh_commodity = 2131558783;

        public static int header_store_promotion = 2131558786;

        public static int header_waist_banner = 2131558787;

        public static int holder_associate_store_list = 2131558789;

        public static int holder_commodity = 2131558790;

        public static int holder_garden_store_list = 2131558791;

        public static int holder_girdle_ad = 2131558792;

        public static int holder_grand_promotion = 2131558793;

        public static int holder_new_user_equality = 2131558794;

        public static int holder_new_user_equality_second = 2131558795;

        public static int holder_no_more_footer = 2131558796;

        public static int holder_seckill_benefits = 2131558797;

        public static int item_associate_goods = 2131558805;

        public static int item_associate_store = 2131558806;

        public static int item_commodity = 2131558837;

        public static int item_coupon = 2131558841;

        public static int item_full_reduction = 2131558858;

        public static int item_garden_coupon = 2131558859;

        public static int item_garden_store = 2131558860;

        public static int item_halfline_coupon_pack = 2131558861;

        public static int item_halfline_group_coupon = 2131558862;

        public static int item_membership_goods = 2131558875;

        public static int item_more_associate_store = 2131558879;

        public static int item_quick_link_detail = 2131558913;

        public static int item_quick_link_header = 2131558914;

        public static int item_special_offer_goods = 2131558938;

        public static int item_store_member_goods = 2131558939;

        public static int item_store_member_goods_single = 2131558940;

        public static int item_tab_commodity = 2131558942;

        public static int item_takeaway_category = 2131558948;

        public static int item_wholeline_coupon_pack = 2131558967;

        public static int item_wholeline_group_coupon = 2131558968;

        public static int label_associated_store = 2131559175;

        public static int module_garden_store = 2131559267;

        public static int module_open_member_guide = 2131559268;

        public static int module_store_operate = 2131559269;

        public static int module_takeaway = 2131559270;

        public static int module_to_store = 2131559271;

        public static int view_commodity_module = 2131559644;

        public static int view_membership_price = 2131559659;

        public static int view_new_member_benefits = 2131559660;

        public static int view_seckill = 2131559680;

        public static int view_seckill_benefits = 2131559681;

        public static int view_special_offer_price = 2131559687;
    }

    public static final class string {
        private string() {}

        public static int calendar_guide_content = 2131886768;

        public static int calendar_permission_cancel = 2131886772;

        public static int calendar_permission_open = 2131886773;

        public static int claim = 2131886829;

        public static int claim_now = 2131886830;

        public static int commodity_price_prefix = 2131886884;

        public static int commodity_suffix = 2131886885;

        public static int default_active_text = 2131887061;

        public static int default_preheat_text = 2131887063;

        public static int discount_price = 2131887110;

        public static int draw_lottery = 2131887115;

        public static int education_discount = 2131887133;

        public static int feature_guide_choose = 2131887260;

        public static int feature_guide_complete = 2131887261;

        public static int feature_guide_next = 2131887262;

        public static int flower_count = 2131887286;

        public static int flower_give = 2131887290;

        public static int flower_guide_start = 2131887291;

        public static int garden_store_enter = 2131887311;

        public static int garden_store_module = 2131887312;

        public static int goods_money_prefix = 2131887348;

        public static int group_buy = 2131887351;

        public static int label_exclusive = 2131887525;

        public static int lottery_activity_not_start = 2131887552;

        public static int more_associate_stores = 2131887664;

        public static int nearby_stores = 2131887723;

        public static int no_more_data = 2131887752;

        public static int please_input_commodity = 2131887924;

        public static int re_choose_campus = 2131888167;

        public static int school_tools = 2131888261;

        public static int search_no_results = 2131888423;

        public static int store_coupon_bag_module_title = 2131888623;

        public static int store_coupon_bag_price = 2131888624;

        public static int store_coupon_bag_total_price = 2131888625;

        public static int store_coupon_center_module_title = 2131888626;

        public static int store_coupon_center_receive_free = 2131888627;

        public static int store_coupon_center_shopping = 2131888628;

        public static int store_coupon_center_simple_receive = 2131888629;

        public static int store_coupon_label = 2131888630;

        public static int store_full_reduction_title = 2131888634;

        public static int store_go_open = 2131888635;

        public static int store_limited_time_discount_title = 2131888637;

        public static int store_membership_activity_begin = 2131888638;

        public static int store_membership_goods_module_title = 2131888639;

        public static int store_membership_origin_price = 2131888640;

        public static int store_special_offer_title = 2131888648;

        public static int subsidy_content = 2131888662;

        public static int subsidy_prefix = 2131888663;

        public static int tab_community = 2131888683;

        public static int tab_flower = 2131888684;

        public static int tab_main_page = 2131888685;

        public static int tab_mall = 2131888686;

        public static int tab_membership = 2131888687;

        public static int tab_personal = 2131888690;

        public static int to_change = 2131888761;

        public static int top_scan = 2131888773;
    }

    public static final class style {
        private style() {}

        public static int CommodityTextStyle = 2131951889;

        public static int CouponBagPrefixStyle = 2131951891;

        public static int CouponBagPriceStyle = 2131951892;

        public static int CouponBagValueStyle = 2131951893;

        public static int CouponCenterButtonStyle = 2131951894;

        public static int CouponCenterLabelStyle = 2131951895;

        public static int CouponCenterPrefixStyle = 2131951896;

        public static int CouponLabelStyle = 2131951897;

        public static int CouponTitleStyle = 2131951898;

        public static int Theme_TmallCampus = 2131952254;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] CountDownView = {
            2130969155, 2130969156, 2130969160, 2130969161,
            2130969162, 2130969163, 2130969164, 2130969165,
            2130969166, 2130969167, 2130969168, 2130969927,
            2130969928, 2130969929, 2130969930, 2130969931,
            2130969932, 2130969933, 2130969934, 2130969935,
            2130969936, 2130969937, 2130969938, 2130969939,
            2130969940, 2130969941, 2130969942, 2130969943,
            2130969946, 2130969947, 2130970049, 2130970050,
            2130970051, 2130970052, 2130970053, 2130970054,
            2130970055, 2130970056, 2130970057, 2130970058
        };

        public static int[] MembershipPriceView = {
            2130969595
        };

        public static int[] SpecialOfferPriceView = {
            2130969828
        };

        public static int CountDownView_isConvertDaysToHours = 0;

        public static int CountDownView_isHideTimeBackground = 1;

        public static int CountDownView_isShowDay = 2;

        public static int CountDownView_isShowHour = 3;

        public static int CountDownView_isShowMillisecond = 4;

        public static int CountDownView_isShowMinute = 5;

        public static int CountDownView_isShowSecond = 6;

        public static int CountDownView_isShowTimeBgBorder = 7;

        public static int CountDownView_isShowTimeBgDivisionLine = 8;

        public static int CountDownView_isSuffixTextBold = 9;

        public static int CountDownView_isTimeTextBold = 10;

        public static int CountDownView_suffix = 11;

        public static int CountDownView_suffixDay = 12;

        public static int CountDownView_suffixDayLeftMargin = 13;

        public static int CountDownView_suffixDayRightMargin = 14;

        public static int CountDownView_suffixGravity = 15;

        public static int CountDownView_suffixHour = 16;

        public static int CountDownView_suffixHourLeftMargin = 17;

        public static int CountDownView_suffixHourRightMargin = 18;

        public static int CountDownView_suffixLRMargin = 19;

        public static int CountDownView_suffixMillisecond = 20;

        public static int CountDownView_suffixMillisecondLeftMargin = 21;

        public static int CountDownView_suffixMinute = 22;

        public static int CountDownView_suffixMinuteLeftMargin = 23;

        public static int CountDownView_suffixMinuteRightMargin = 24;

        public static int CountDownView_suffixSecond = 25;

        public static int CountDownView_suffixSecondLeftMargin = 26;

        public static int CountDownView_suffixSecondRightMargin = 27;

        public static int CountDownView_suffixTextColor = 28;

        public static int CountDownView_suffixTextSize = 29;

        public static int CountDownView_timeBgBorderColor = 30;

        public static int CountDownView_timeBgBorderRadius = 31;

        public static int CountDownView_timeBgBorderSize = 32;

        public static int CountDownView_timeBgColor = 33;

        public static int CountDownView_timeBgDivisionLineColor = 34;

        public static int CountDownView_timeBgDivisionLineSize = 35;

        public static int CountDownView_timeBgRadius = 36;

        public static int CountDownView_timeBgSize = 37;

        public static int CountDownView_timeTextColor = 38;

        public static int CountDownView_timeTextSize = 39;

        public static int MembershipPriceView_ms_bgDrawable = 0;

        public static int SpecialOfferPriceView_so_bgDrawable = 0;
    }
}
