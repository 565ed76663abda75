package com.tmall.campus.map;

public final class R {
	public static final class color {
		public static int teal_200 = 2131100373;
		public static int teal_700 = 2131100374;

		private color() {
		}
	}

	public static final class drawable {
		public static int bg_map_confirm = 2131231252;
		public static int bg_topleft_whit_8 = 2131231409;
		public static int ic_bicycle = 2131231705;
		public static int ic_cabinet = 2131231716;
		public static int ic_change_car_parking = 2131231730;
		public static int ic_choose = 2131231738;
		public static int ic_current_loc = 2131231768;
		public static int ic_end = 2131231815;
		public static int ic_locate = 2131231923;
		public static int ic_no_parking = 2131231966;
		public static int ic_no_running = 2131231969;
		public static int ic_parking = 2131231985;
		public static int ic_scooter = 2131232083;
		public static int ic_start = 2131232129;
		public static int ic_vehicle = 2131232197;

		private drawable() {
		}
	}

	public static final class id {
		public static int cet_search = 2131362446;
		public static int cl_location = 2131362549;
		public static int cv_search = 2131362715;
		public static int fl_container = 2131362951;
		public static int iv_back = 2131363179;
		public static int iv_choose = 2131363218;
		public static int iv_current_loc = 2131363254;
		public static int iv_locate = 2131363329;
		public static int rv_location = 2131365019;
		public static int tv_address = 2131365660;
		public static int tv_confirm = 2131365749;
		public static int tv_content = 2131365751;
		public static int tv_feature_name = 2131365833;
		public static int view_top_mask = 2131366282;

		private id() {
		}
	}

	public static final class layout {
		public static int activity_map_search = 2131558464;
		public static int item_search_location = 2131558919;
		public static int view_info_window = 2131559655;

		private layout() {
		}
	}

	public static final class string {
		public static int config_appTag = 2131886904;
		public static int config_biz = 2131886906;
		public static int config_debugMode = 2131886909;
		public static int config_group = 2131886910;
		public static int item_search_gap = 2131887477;
		public static int search_cancel = 2131888420;
		public static int search_confirm = 2131888421;

		private string() {
		}
	}

	public static final class style {
		public static int SearchAddressTextStyle = 2131952040;

		private style() {
		}
	}
}
