package com.lorvalor.android.androidlive;

public final class R {

    public static final class color {
        public static int live_blog_item_date_color = 2131100085;
        public static int live_blog_item_date_color_night = 2131100086;
        public static int live_blog_item_title_color = 2131100087;
        public static int live_blog_item_title_color_night = 2131100088;

        private color() {
        }
    }

    public static final class id {
        public static int live_blog_headline = 2131363082;
        public static int live_blog_time = 2131363086;
        public static int view_cache_tag = 2131364490;

        private id() {
        }
    }

    private R() {
    }

    public static final class layout {
        public static int layout_live_blog_list_item = 2131558783;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131951968;

        private string() {
        }
    }
}
