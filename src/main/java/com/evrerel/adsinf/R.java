package com.evrerel.adsinf;

public final class R {

    private R() {
    }

    public static final class bool {
        private bool() {}
        public static int is_phone = 2131034137;
    }

    public static final class drawable {
        private drawable() {}
        public static int bigbox_ad_background_bitmap = 2131231008;
    }

    public static final class id{
        private id() {}
        public static int ad_container = 2131361968;
        public static int ad_label_view = 2131361972;
        public static int progress_spinner_bar = 2131363588;
    }

    public static final class layout {
        private layout() {
        }

        public static int ad_label_wrapper = 2131558449;
        public static int progress_bar = 2131558946;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951968;
        public static int ad_key = 2131951868;
        public static int ad_key_tab_root_path = 2131951870;
        public static int ad_key_mob_root_path = 2131951869;
        public static int ad_label = 2131951871;
        public static int default_advertising_id_value = 2131952309;
        public static int ad_publisher_id = 2131951872;
        public static int ad_unit_id = 2131951873;
        public static int test_admob_banner_ad_unit_id = 2131953711;
    }

    public static final class style {
        private style() {
        }

        public static int Ad_Label = 2132017157;
        public static int AdProgressBar = 2132017156;
    }
}
