package com.tmall.campus.school;

public final class R {
    public static final class color {
        public static int black = 0x7f060092;
        public static int purple_200 = 0x7f060299;
        public static int purple_500 = 0x7f06029a;
        public static int purple_700 = 0x7f06029b;
        public static int teal_200 = 0x7f0602d5;
        public static int teal_700 = 0x7f0602d6;
        public static int white = 0x7f060367;
        private color() {}
    }

    public static final class drawable {
        public static int bg_campus_label = 0x7f0801a0;
        public static int ic_current_location = 0x7f080419;
        public static int ic_no_campus_found = 0x7f0804db;
        private drawable() {}
    }

    public static final class id {
        public static int cet_search = 0x7f0a028e;
        public static int cl_current_choose = 0x7f0a02d0;
        public static int cl_current_location = 0x7f0a02d1;
        public static int cl_nearby_campus = 0x7f0a02ff;
        public static int fl_search = 0x7f0a04aa;
        public static int iv_current_loc_label = 0x7f0a05b7;
        public static int rv_campus = 0x7f0a0c8f;
        public static int title_bar = 0x7f0a0eb9;
        public static int tv_campus = 0x7f0a0f4c;
        public static int tv_current_choose_campus = 0x7f0a0f95;
        public static int tv_current_choose_label = 0x7f0a0f96;
        public static int tv_current_location_label = 0x7f0a0f98;
        public static int tv_current_school = 0x7f0a0f99;
        public static int tv_label = 0x7f0a1003;
        public static int tv_nearby_campus_label = 0x7f0a1026;
        public static int tv_relocate = 0x7f0a108b;
        private id() {}
    }

    public static final class layout {
        public static int activity_main_choose_school = 0x7f0d003e;
        public static int item_nearby_campus = 0x7f0d01e0;
        private layout() {}
    }

    public static final class string {
        public static int choose_school_title = 0x7f1202ec;
        public static int current_choose_campus = 0x7f1203bb;
        public static int current_location = 0x7f1203bd;
        public static int location_permission_not_enabled = 0x7f1205b6;
        public static int location_service_not_enabled = 0x7f1205b8;
        public static int nearby_campus = 0x7f12066a;
        public static int no_campus_tip = 0x7f120679;
        public static int pre_campus_id = 0x7f120793;
        public static int relocate = 0x7f120843;
        public static int turn_on = 0x7f120b3e;
        private string() {}
    }

    public static final class style {
        public static int ChooseSchoolLabel = 0x7f13010f;
        public static int RelocateTitleStyle = 0x7f130190;
        public static int SchoolTitleStyle = 0x7f1301a7;
        private style() {}
    }
}
