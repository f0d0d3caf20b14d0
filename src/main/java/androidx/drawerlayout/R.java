package androidx.drawerlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int alpha = 2130968639;
        public static int drawerLayoutStyle = 2130969291;
        public static int elevation = 2130969307;
        public static int font = 2130969466;
        public static int fontProviderAuthority = 2130969473;
        public static int fontProviderCerts = 2130969474;
        public static int fontProviderFetchStrategy = 2130969476;
        public static int fontProviderFetchTimeout = 2130969477;
        public static int fontProviderPackage = 2130969478;
        public static int fontProviderQuery = 2130969479;
        public static int fontStyle = 2130969481;
        public static int fontVariationSettings = 2130969482;
        public static int fontWeight = 2130969483;
        public static int ttcIndex = 2130970771;
    }

    public static final class color {
        private color() {
        }

        public static int androidx_core_ripple_material_light = 2131099760;
        public static int androidx_core_secondary_text_default_material_light = 2131099761;
        public static int notification_action_color_filter = 2131100964;
        public static int notification_icon_bg_color = 2131100966;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int compat_button_inset_horizontal_material = 2131165446;
        public static int compat_button_inset_vertical_material = 2131165447;
        public static int compat_button_padding_horizontal_material = 2131165448;
        public static int compat_button_padding_vertical_material = 2131165449;
        public static int compat_control_corner_material = 2131165450;
        public static int compat_notification_large_icon_max_height = 2131165451;
        public static int compat_notification_large_icon_max_width = 2131165452;
        public static int def_drawer_elevation = 2131165477;
        public static int notification_action_icon_size = 2131166683;
        public static int notification_action_text_size = 2131166684;
        public static int notification_big_circle_margin = 2131166685;
        public static int notification_content_margin_start = 2131166687;
        public static int notification_large_icon_height = 2131166691;
        public static int notification_large_icon_width = 2131166692;
        public static int notification_main_column_padding_top = 2131166693;
        public static int notification_media_narrow_margin = 2131166694;
        public static int notification_right_icon_size = 2131166695;
        public static int notification_right_side_padding_top = 2131166696;
        public static int notification_small_icon_background_padding = 2131166697;
        public static int notification_small_icon_size_as_large = 2131166698;
        public static int notification_subtext_size = 2131166699;
        public static int notification_top_pad = 2131166700;
        public static int notification_top_pad_large_text = 2131166701;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int notification_action_background = 2131232000;
        public static int notification_bg = 2131232001;
        public static int notification_bg_low = 2131232002;
        public static int notification_bg_low_normal = 2131232003;
        public static int notification_bg_low_pressed = 2131232004;
        public static int notification_bg_normal = 2131232005;
        public static int notification_bg_normal_pressed = 2131232006;
        public static int notification_icon_background = 2131232008;
        public static int notification_template_icon_bg = 2131232011;
        public static int notification_template_icon_low_bg = 2131232012;
        public static int notification_tile_bg = 2131232013;
        public static int notify_panel_notification_icon_bg = 2131232014;
    }

    public static final class id {
        private id() {
        }

        public static int accessibility_action_clickable_span = 2131361821;
        public static int accessibility_custom_action_0 = 2131361822;
        public static int accessibility_custom_action_1 = 2131361823;
        public static int accessibility_custom_action_10 = 2131361824;
        public static int accessibility_custom_action_11 = 2131361825;
        public static int accessibility_custom_action_12 = 2131361826;
        public static int accessibility_custom_action_13 = 2131361827;
        public static int accessibility_custom_action_14 = 2131361828;
        public static int accessibility_custom_action_15 = 2131361829;
        public static int accessibility_custom_action_16 = 2131361830;
        public static int accessibility_custom_action_17 = 2131361831;
        public static int accessibility_custom_action_18 = 2131361832;
        public static int accessibility_custom_action_19 = 2131361833;
        public static int accessibility_custom_action_2 = 2131361834;
        public static int accessibility_custom_action_20 = 2131361835;
        public static int accessibility_custom_action_21 = 2131361836;
        public static int accessibility_custom_action_22 = 2131361837;
        public static int accessibility_custom_action_23 = 2131361838;
        public static int accessibility_custom_action_24 = 2131361839;
        public static int accessibility_custom_action_25 = 2131361840;
        public static int accessibility_custom_action_26 = 2131361841;
        public static int accessibility_custom_action_27 = 2131361842;
        public static int accessibility_custom_action_28 = 2131361843;
        public static int accessibility_custom_action_29 = 2131361844;
        public static int accessibility_custom_action_3 = 2131361845;
        public static int accessibility_custom_action_30 = 2131361846;
        public static int accessibility_custom_action_31 = 2131361847;
        public static int accessibility_custom_action_4 = 2131361848;
        public static int accessibility_custom_action_5 = 2131361849;
        public static int accessibility_custom_action_6 = 2131361850;
        public static int accessibility_custom_action_7 = 2131361851;
        public static int accessibility_custom_action_8 = 2131361852;
        public static int accessibility_custom_action_9 = 2131361853;
        public static int action_container = 2131361879;
        public static int action_divider = 2131361884;
        public static int action_image = 2131361899;
        public static int action_text = 2131361951;
        public static int actions = 2131361960;
        public static int async = 2131362057;
        public static int blocking = 2131362100;
        public static int chronometer = 2131362259;
        public static int dialog_button = 2131362551;
        public static int forever = 2131362839;
        public static int icon = 2131362940;
        public static int icon_group = 2131362944;
        public static int info = 2131362981;
        public static int italic = 2131362991;
        public static int line1 = 2131363055;
        public static int line3 = 2131363057;
        public static int normal = 2131363325;
        public static int notification_background = 2131363328;
        public static int notification_main_column = 2131363331;
        public static int notification_main_column_container = 2131363332;
        public static int right_icon = 2131363867;
        public static int right_side = 2131363868;
        public static int tag_accessibility_actions = 2131364148;
        public static int tag_accessibility_clickable_spans = 2131364149;
        public static int tag_accessibility_heading = 2131364150;
        public static int tag_accessibility_pane_title = 2131364151;
        public static int tag_screen_reader_focusable = 2131364165;
        public static int tag_transition_group = 2131364167;
        public static int tag_unhandled_key_event_manager = 2131364168;
        public static int tag_unhandled_key_listeners = 2131364169;
        public static int text = 2131364178;
        public static int text2 = 2131364180;
        public static int time = 2131364227;
        public static int title = 2131364232;
    }

    public static final class integer {
        private integer() {
        }

        public static int status_bar_notification_info_maxnum = 2131427442;
    }

    public static final class layout {
        private layout() {
        }

        public static int custom_dialog = 2131558553;
        public static int notification_action = 2131558886;
        public static int notification_action_tombstone = 2131558887;
        public static int notification_template_custom_big = 2131558900;
        public static int notification_template_icon_group = 2131558901;
        public static int notification_template_part_chronometer = 2131558905;
        public static int notification_template_part_time = 2131558906;
    }

    public static final class string {
        private string() {
        }

        public static int status_bar_notification_info_overflow = 2131953671;
    }

    public static final class style {
        private style() {
        }

        public static int TextAppearance_Compat_Notification = 2132018133;
        public static int TextAppearance_Compat_Notification_Info = 2132018134;
        public static int TextAppearance_Compat_Notification_Line2 = 2132018136;
        public static int TextAppearance_Compat_Notification_Time = 2132018139;
        public static int TextAppearance_Compat_Notification_Title = 2132018141;
        public static int Widget_Compat_NotificationActionContainer = 2132018622;
        public static int Widget_Compat_NotificationActionText = 2132018623;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968639, 2130969693};
        public static int[] DrawerLayout = {2130969307};
        public static int DrawerLayout_elevation = 0;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969466, 2130969481,
                2130969482, 2130969483, 2130970771};
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] FontFamily = {2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478,
                2130969479, 2130969480};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
    }
}
