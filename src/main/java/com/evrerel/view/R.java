package com.evrerel.view;

public final class R {
    private R() {}

    public static final class attr {
        public static int aspectRatio = 2130968722;
        public static int category_layout_id = 2130968966;
        public static int collapse_layout_id = 2130969036;
        public static int expand_layout_id = 2130969349;
        public static int floatSide = 2130969427;
        public static int header_layout_id = 2130969540;
        public static int ic_menu_share = 2130969593;
        public static int imagePosition = 2130969619;
        public static int image_stream_module_byline_font = 2130969622;
        public static int image_stream_module_headline_font = 2130969623;
        public static int image_stream_module_kicker_font = 2130969624;
        public static int image_stream_module_time_and_blurb_font = 2130969625;
        public static int item_layout_id = 2130969687;
        public static int labelColor = 2130969695;
        public static int labelFont = 2130969696;
        public static int layoutPanel = 2130969720;
        public static int main_category_title = 2130969838;
        public static int menu_ripple_color = 2130969981;
        public static int minSideTextWidth = 2130969993;
        public static int obstructionPadding = 2130970105;
        public static int obstructionPaddingBottom = 2130970106;
        public static int obstructionPaddingSide = 2130970107;
        public static int recent_category_title = 2130970267;
        public static int selected_text_appearance = 2130970344;
        public static int sf_module_stream_label_font = 2130970355;
        public static int sf_module_stream_time_font = 2130970356;
        public static int staticLineGap = 2130970487;
        public static int stream_module_byline_font = 2130970495;
        public static int stream_module_headline_font = 2130970496;
        public static int stream_module_kicker_font = 2130970497;
        public static int stream_module_last_updated_font = 2130970498;
        public static int stream_module_time_and_blurb_font = 2130970499;
        public static int tab_view_layout = 2130970570;
        public static int textSelectionEnabled = 2130970655;
        public static int textStyleMode = 2130970658;
        public static int text_appearance = 2130970660;
        public static int timeColor = 2130970697;
        public static int timeFont = 2130970698;
        public static int timeFontSize = 2130970699;

        private attr() {}
    }

    public static final class color {
        public static int Toolbar_Tabs_Text = 2131099714;
        public static int Toolbar_Tabs_Text_Selected = 2131099715;
        public static int cell_homepagestory_headline = 2131099901;
        public static int dark_gray = 2131099957;
        public static int horizontal_slider_bottom_border_night_mode = 2131100067;
        public static int light_blue = 2131100078;
        public static int menu_category_background = 2131100878;
        public static int menu_header_text_color = 2131100884;
        public static int menu_item_divider_color = 2131100885;
        public static int menu_text_white = 2131100886;
        public static int show_more_photos_btn_background = 2131101173;
        public static int show_more_photos_text_hide = 2131101174;
        public static int show_more_photos_text_show = 2131101175;
        public static int sliding_text_color_dark = 2131101176;
        public static int sliding_text_color_light = 2131101177;
        public static int splash_time_stamp = 2131101189;
        public static int stream_separator = 2131101190;
        public static int streamm_blurb = 2131101191;
        public static int streamm_blurb_white = 2131101192;
        public static int streamm_byline = 2131101193;
        public static int streamm_byline_white = 2131101194;
        public static int streamm_headline = 2131101195;
        public static int streamm_headline_white = 2131101196;
        public static int streamm_label = 2131101197;
        public static int streamm_label_white = 2131101198;
        public static int streamm_section = 2131101199;
        public static int streamm_time = 2131101200;
        public static int streamm_time_white = 2131101201;
        public static int text_selection = 2131101229;
        public static int wapo_views_gray = 2131101314;
        public static int white = 2131101321;

        private color() {}
    }

    public static final class dimen {
        public static int bottom_stub_height = 2131165363;
        public static int breaking_news_drawable_padding = 2131165365;
        public static int breaking_news_top_bottom_pad = 2131165366;
        public static int category_menu_item_height = 2131165415;
        public static int category_menu_item_left_margin = 2131165416;
        public static int default_article_obstruction_padding = 2131165481;
        public static int embedded_gallery_hor_pad = 2131165601;
        public static int embedded_gallery_ver_pad = 2131165602;
        public static int flowable_layout_default_obsruction_padding = 2131165653;
        public static int flowable_text_view_default_min_text_width = 2131165654;
        public static int follow_unfollow_margins = 2131165661;
        public static int header_menu_item_height = 2131165685;
        public static int live_label_width = 2131165734;
        public static int menu_category_item_height = 2131166419;
        public static int menu_category_item_padding_bottom = 2131166420;
        public static int menu_category_item_padding_top = 2131166421;
        public static int menu_header_bottom_margin = 2131166425;
        public static int menu_header_left_margin = 2131166426;
        public static int menu_header_text_size = 2131166427;
        public static int menu_item_divider_height = 2131166428;
        public static int menu_item_extra_left_margin = 2131166429;
        public static int menu_item_height = 2131166430;
        public static int menu_item_left_margin = 2131166431;
        public static int native_article_embedded_open_button_text_size = 2131166655;
        public static int native_article_embedded_open_button_text_size_in_button = 2131166656;
        public static int sf_module_padding = 2131166955;
        public static int sf_module_stream_blurb_font_size = 2131166965;
        public static int sf_module_stream_byline_font_size = 2131166966;
        public static int sf_module_stream_headline_bottom_margin = 2131166967;
        public static int sf_module_stream_headline_font_size = 2131166968;
        public static int sf_module_stream_headline_top_margin = 2131166969;
        public static int sf_module_stream_image_bottom_margin = 2131166970;
        public static int sf_module_stream_image_left_margin = 2131166971;
        public static int sf_module_stream_image_right_margin = 2131166972;
        public static int sf_module_stream_kicker_font_size = 2131166973;
        public static int sf_module_stream_separator_height = 2131166977;
        public static int show_photos_horizontal_padding = 2131166981;
        public static int show_photos_top_padding = 2131166982;
        public static int splash_time_stamp_margin_top = 2131166998;
        public static int splash_time_stamp_text_size = 2131166999;
        public static int streamm_button_height = 2131167003;

        private dimen() {}
    }

    public static final class drawable {
        public static int arrow = 2131230958;
        public static int async_shine = 2131230972;
        public static int border_bottom = 2131231022;
        public static int bronze = 2131231027;
        public static int btn_show_photos = 2131231044;
        public static int color_transparent = 2131231125;
        public static int gold = 2131231343;
        public static int ic_delete_forever_black_24dp = 2131231488;
        public static int ic_hide_photo = 2131231573;
        public static int ic_keyboard_arrow_right_black_24dp = 2131231578;
        public static int ic_show_photo = 2131231793;
        public static int icon_downarrow = 2131231854;
        public static int icon_uparrow = 2131231858;
        public static int section_selector = 2131232200;
        public static int silver = 2131232226;
        public static int subscriber_only_icon = 2131232239;
        public static int text_select_handle_left = 2131232245;
        public static int text_select_handle_right = 2131232246;

        private drawable() {}
    }

    public static final class font {
        public static int opensans_bold = 2131296256;
        public static int opensans_semi_bold = 2131296258;

        private font() {}
    }

    public static final class id {
        public static int action_share = 2131361939;
        public static int byline = 2131362166;
        public static int collapse_expand_arrow = 2131362277;
        public static int collapse_expand_clicakble = 2131362278;
        public static int float_left = 2131362806;
        public static int float_none = 2131362807;
        public static int float_right = 2131362808;
        public static int full_medal_link = 2131362861;
        public static int grid = 2131362891;
        public static int headline = 2131362914;
        public static int image = 2131362956;
        public static int image_frame = 2131362965;
        public static int kicker = 2131363031;
        public static int left = 2131363049;
        public static int live_blog_layout = 2131363084;
        public static int live_blog_list = 2131363085;
        public static int medal_list = 2131363149;
        public static int menu_item_name = 2131363179;
        public static int restore = 2131363856;
        public static int right = 2131363865;
        public static int section_divider = 2131363952;
        public static int sf_module_phone_panel = 2131363986;
        public static int sf_module_text_panel = 2131363987;
        public static int spareTextView = 2131364034;
        public static int standard = 2131364065;
        public static int time_and_blurb = 2131364229;
        public static int tv_last_updated = 2131364430;
        public static int undo_buttn = 2131364452;
        public static int undo_layout = 2131364453;
        public static int wp = 2131364528;

        private id() {}
    }

    public static final class integer {
        public static int sf_module_stream_image_position = 2131427440;

        private integer() {}
    }

    public static final class layout {
        public static int footer_item = 2131558608;
        public static int fragment_share = 2131558691;
        public static int fragment_share_list_item = 2131558692;
        public static int hierarchy_menu_category_header = 2131558733;
        public static int hierarchy_menu_collapse_item = 2131558734;
        public static int hierarchy_menu_expand_item = 2131558735;
        public static int hierarchy_menu_header = 2131558736;
        public static int hierarchy_menu_item = 2131558737;
        public static int olympics_medals_view = 2131558910;
        public static int sf_module_stream_photo = 2131559053;
        public static int sf_module_stream_text = 2131559054;
        public static int view_image_stream_model = 2131559119;
        public static int view_image_stream_model_stream = 2131559120;
        public static int view_textpanel = 2131559135;
        public static int view_textpanel_stream = 2131559136;

        private layout() {}
    }

    public static final class menu {
        public static int share_menu = 2131689531;

        private menu() {}
    }

    public static final class string {
        public static int app_name = 2131951968;
        public static int country = 2131952286;
        public static int embed_gallery_close = 2131952598;
        public static int embed_gallery_open = 2131952599;
        public static int embed_gallery_open_numbered = 2131952600;
        public static int embed_gallery_open_one = 2131952601;
        public static int hierarchy_recent = 2131952784;
        public static int hierarchy_sections = 2131952785;
        public static int share_link = 2131953599;
        public static int share_using_msg = 2131953600;
        public static int smv_breaking_news = 2131953617;
        public static int smv_business = 2131953618;
        public static int smv_editorspicks = 2131953619;
        public static int smv_entertainment = 2131953620;
        public static int smv_health = 2131953621;
        public static int smv_local = 2131953622;
        public static int smv_newsalerts = 2131953623;
        public static int smv_opinions = 2131953624;
        public static int smv_politics = 2131953625;
        public static int smv_sports = 2131953626;
        public static int smv_world = 2131953627;
        public static int wapo_views_live = 2131954065;

        private string() {}
    }

    public static final class style {
        public static int Menu_Category_Text = 2132017758;
        public static int Menu_Collapse_Text = 2132017759;
        public static int Menu_Divider = 2132017760;
        public static int Menu_Header_Text = 2132017761;
        public static int Menu_Item = 2132017762;
        public static int Menu_Item_Category = 2132017763;
        public static int Menu_Item_Ripple = 2132017764;
        public static int Menu_Text = 2132017765;
        public static int ShareDialog = 2132018053;
        public static int article_embedded_photos_style = 2132018971;
        public static int article_embedded_show_more_photos = 2132018972;
        public static int article_follow_topic = 2132018973;
        public static int article_follow_topic_name_article_detail_page = 2132018974;
        public static int article_follow_topic_sections_page = 2132018975;
        public static int image_stream_byline = 2132019013;
        public static int image_stream_headline = 2132019014;
        public static int image_stream_kicker = 2132019015;
        public static int image_stream_time_and_blurb = 2132019016;
        public static int onboarding_topic_selection = 2132019032;
        public static int saved_article_divider = 2132019047;
        public static int sf_module_stream = 2132019060;
        public static int splash_time_stamp = 2132019062;
        public static int stream_module_byline = 2132019063;
        public static int stream_module_headline = 2132019064;
        public static int stream_module_kicker = 2132019065;
        public static int stream_module_last_updated = 2132019066;
        public static int stream_module_time_and_blurb = 2132019067;

        private style() {}
    }

    public static final class styleable {
        public static int[] FlowableTextView = new int[]{
                16842804, 16843091, 16843287, 16843288, 2130969993, 2130970105, 2130970106, 2130970107, 2130970487
        };
        public static int FlowableTextView_android_lineSpacingExtra = 2;
        public static int FlowableTextView_android_lineSpacingMultiplier = 3;
        public static int FlowableTextView_android_maxLines = 1;
        public static int FlowableTextView_android_textAppearance = 0;
        public static int FlowableTextView_minSideTextWidth = 4;
        public static int FlowableTextView_obstructionPadding = 5;
        public static int FlowableTextView_obstructionPaddingBottom = 6;
        public static int FlowableTextView_obstructionPaddingSide = 7;
        public static int FlowableTextView_staticLineGap = 8;
        public static int[] HierarchyMenuView = new int[]{
                2130968966, 2130969036, 2130969349, 2130969540, 2130969687, 2130969838, 2130970267
        };
        public static int HierarchyMenuView_category_layout_id = 0;
        public static int HierarchyMenuView_collapse_layout_id = 1;
        public static int HierarchyMenuView_expand_layout_id = 2;
        public static int HierarchyMenuView_header_layout_id = 3;
        public static int HierarchyMenuView_item_layout_id = 4;
        public static int HierarchyMenuView_main_category_title = 5;
        public static int HierarchyMenuView_recent_category_title = 6;
        public static int[] ImageStreamModule = new int[]{
                2130969619
        };
        public static int ImageStreamModule_imagePosition = 0;
        public static int[] MainTabLayout = new int[]{
                2130970344, 2130970570, 2130970658, 2130970660
        };
        public static int MainTabLayout_selected_text_appearance = 0;
        public static int MainTabLayout_tab_view_layout = 1;
        public static int MainTabLayout_textStyleMode = 2;
        public static int MainTabLayout_text_appearance = 3;
        public static int[] ProportionalLayout = new int[]{
                2130968722
        };
        public static int ProportionalLayout_aspectRatio = 0;
        public static int[] SelectableRecyclerView = new int[]{
                2130970655
        };
        public static int SelectableRecyclerView_textSelectionEnabled = 0;
        public static int[] TextPanel = new int[]{
                2130969695, 2130969696, 2130969720, 2130970697, 2130970698, 2130970699
        };
        public static int TextPanel_labelColor = 0;
        public static int TextPanel_labelFont = 1;
        public static int TextPanel_layoutPanel = 2;
        public static int TextPanel_timeColor = 3;
        public static int TextPanel_timeFont = 4;
        public static int TextPanel_timeFontSize = 5;
        public static int[] View = new int[]{
                16842752, 16842970, 2130969427, 2130970131, 2130970134, 2130970666
        };
        public static int View_android_focusable = 1;
        public static int View_android_theme = 0;
        public static int View_floatSide = 2;
        public static int View_paddingEnd = 3;
        public static int View_paddingStart = 4;
        public static int View_theme = 5;

        private styleable() {}
    }
}
