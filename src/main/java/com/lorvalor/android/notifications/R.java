package com.lorvalor.android.notifications;

public final class R {
    private R() {}

    public static final class color {
        public static int alert_btn_color = 2131099757;
        public static int black = 2131099805;
        public static int cancel_btn_color = 2131099864;
        public static int gray = 2131100053;
        public static int notification_bottom_bar_background = 2131100965;
        public static int notification_item_new = 2131100967;
        public static int notification_item_new_night = 2131100968;
        public static int notification_item_shown = 2131100969;
        public static int notification_item_shown_night = 2131100970;
        public static int notifications_background = 2131100972;
        public static int notifications_background_night = 2131100973;
        public static int notifications_text_color = 2131100974;
        public static int notifications_text_color_night = 2131100975;
        public static int sf_module_byline = 2131101163;
        public static int sf_module_caption = 2131101165;
        public static int sf_module_headline = 2131101166;
        public static int sf_module_label = 2131101169;
        public static int sf_module_time = 2131101170;
        public static int white = 2131101321;

        private color() {}
    }

    public static final class dimen {
        public static int customize_button_padding = 2131165476;
        public static int notification_bottom_bar_height = 2131166686;
        public static int notification_divider_height = 2131166688;
        public static int notification_footer_height = 2131166689;
        public static int notification_item_height = 2131166690;
        public static int sf_module_stream_notification_image_left_margin = 2131166975;
        public static int sf_module_stream_notification_image_right_margin = 2131166976;
        public static int tabs_text_size = 2131167019;

        private dimen() {}
    }

    public static final class drawable {
        public static int alert_selector = 2131230860;

        private drawable() {}
    }

    public static final class id {
        public static int alertTitle = 2131362001;
        public static int byline = 2131362166;
        public static int customizeButton = 2131362503;
        public static int headline = 2131362914;
        public static int image = 2131362956;
        public static int image_frame = 2131362965;
        public static int kicker = 2131363031;
        public static int message = 2131363186;
        public static int new_topics_message = 2131363316;
        public static int notification_footer_text = 2131363329;
        public static int notification_header = 2131363330;
        public static int notification_view = 2131363333;
        public static int sf_module_phone_panel = 2131363986;
        public static int sf_module_text_panel = 2131363987;
        public static int spareTextView = 2131364034;
        public static int text = 2131364178;
        public static int time_and_blurb = 2131364229;

        private id() {}
    }

    public static final class layout {
        public static int fragment_notifications = 2131558663;
        public static int notification_bottom_bar = 2131558888;
        public static int notification_footer = 2131558889;
        public static int notification_item = 2131558891;
        public static int notification_item_image = 2131558892;
        public static int notification_nothing = 2131558895;
        public static int view_image_model_notification = 2131559118;

        private layout() {}
    }

    public static final class string {
        public static int alert_settings_status_off = 2131951881;
        public static int alert_settings_status_on = 2131951882;
        public static int alerts_24 = 2131951883;
        public static int alerts_48 = 2131951884;
        public static int alerts_72 = 2131951885;
        public static int alerts_enable = 2131951887;
        public static int alerts_title = 2131951888;
        public static int app_name = 2131951968;
        public static int cancelLabel = 2131952059;
        public static int customize = 2131952298;
        public static int edit_your_settings = 2131952585;
        public static int go_settings_message = 2131952775;
        public static int new_topics_available = 2131953063;
        public static int no_alerts = 2131953064;
        public static int notification_read = 2131953080;
        public static int notification_save = 2131953081;
        public static int notification_sent = 2131953082;
        public static int notification_sent_at = 2131953083;
        public static int notification_sent_yesterday = 2131953084;
        public static int notifications_blocked_message = 2131953085;
        public static int notifications_blocked_title = 2131953086;
        public static int turn_on_notifications = 2131953993;

        private string() {}
    }

    public static final class style {
        public static int customize_button = 2132018980;
        public static int notification_blurb = 2132019027;
        public static int notification_byline = 2132019028;
        public static int notification_header = 2132019029;
        public static int notification_headline = 2132019030;
        public static int notification_kicker = 2132019031;
        public static int toolbar_title = 2132019068;

        private style() {}
    }
}
