package com.lorvalor.android.search;

public final class R {
    private R() {}

    public static final class attr {
        public static int search_loading_curtain = 2130970315;

        private attr() {}
    }

    public static final class bool {
        public static int search_results_timestamp_all_cap = 2131034158;

        private bool() {}
    }

    public static final class color {
        public static int black = 2131099805;
        public static int search_background = 2131101130;
        public static int search_background_black = 2131101131;
        public static int search_divider_color = 2131101132;
        public static int search_label = 2131101133;
        public static int search_section_front_background = 2131101134;
        public static int sf_module_blurb = 2131101160;
        public static int sf_module_blurb_night = 2131101161;
        public static int sf_module_byline = 2131101163;
        public static int sf_module_byline_night = 2131101164;
        public static int sf_module_headline = 2131101166;
        public static int sf_module_headline_night = 2131101167;
        public static int sf_module_headline_white = 2131101168;
        public static int sf_module_timestamp = 2131101171;
        public static int sf_module_timestamp_night = 2131101172;

        private color() {}
    }

    public static final class dimen {
        public static int search_results_padding = 2131166906;
        public static int search_results_padding_bottom = 2131166907;
        public static int thumb_height = 2131167029;
        public static int thumb_width = 2131167030;

        private dimen() {}
    }

    public static final class id {
        public static int headline_image_layout = 2131362915;
        public static int loading_curtain = 2131363098;
        public static int message = 2131363186;
        public static int progress = 2131363576;
        public static int search_headline = 2131363929;
        public static int search_image = 2131363930;
        public static int search_image_frame = 2131363931;
        public static int search_label = 2131363933;
        public static int search_menu_item = 2131363935;
        public static int search_panel = 2131363936;
        public static int search_results = 2131363940;

        private id() {}
    }

    public static final class layout {
        public static int activity_search = 2131558439;
        public static int loading_curtain = 2131558796;
        public static int search_result_item = 2131559033;
        public static int search_result_item_label = 2131559034;
        public static int search_result_item_loading = 2131559035;
        public static int search_result_item_menu = 2131559036;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131951968;
        public static int search_key = 2131953562;
        public static int search_network_error_msg = 2131953565;
        public static int search_no_results_msg = 2131953567;
        public static int search_results_blurb_font = 2131953572;
        public static int search_results_bold_font = 2131953573;
        public static int search_results_headline_font = 2131953575;
        public static int search_results_light_font = 2131953577;
        public static int search_results_time_font = 2131953581;

        private string() {}
    }

    public static final class style {
        public static int SearchResultList_Footer = 2132017944;
        public static int searchResult_blurb = 2132019048;
        public static int searchResult_headline = 2132019049;
        public static int searchResult_metadata = 2132019050;
        public static int searchResult_timestamp = 2132019051;
        public static int search_label = 2132019052;
        public static int search_menu_item = 2132019053;

        private style() {}
    }
}
