package com.lorvalor.android.sections;

public final class R {
    private R() {}

    public static final class anim {
        public static int horizontal_anim = 2130772019;

        private anim() {}
    }

    public static final class array {
        public static int blurb_size_multiplier = 2130903042;
        public static int page_open_in_browser_msg = 2130903083;
        public static int related_links_size_multiplier = 2130903090;
        public static int text_size_multiplier = 2130903100;

        private array() {}
    }

    public static final class attr {
        public static int bar_width_bar = 2130968775;
        public static int bar_width_btn = 2130968776;
        public static int bar_width_highlight = 2130968777;
        public static int bar_width_kicker = 2130968778;
        public static int bar_width_light = 2130968779;
        public static int bar_width_light_small = 2130968780;
        public static int bar_width_normal = 2130968781;
        public static int bar_width_normal_small = 2130968782;
        public static int blurb_font_style = 2130968800;
        public static int blurb_list_drawable = 2130968801;
        public static int bottom_border_size_hairline = 2130968812;
        public static int bottom_border_size_hairline_top_table = 2130968813;
        public static int bottom_border_size_none = 2130968814;
        public static int bottom_border_size_thick = 2130968815;
        public static int bottom_space = 2130968816;
        public static int bullet_radius = 2130968863;
        public static int bullet_space = 2130968864;
        public static int byline_font = 2130968884;
        public static int byline_section_font = 2130968885;
        public static int byline_style = 2130968886;
        public static int byline_timestamp_font = 2130968887;
        public static int caption_style = 2130968898;
        public static int error_drawable = 2130969344;
        public static int font_secondary_style_light = 2130969488;
        public static int font_secondary_style_light_small = 2130969489;
        public static int font_secondary_style_normal = 2130969490;
        public static int font_secondary_style_small = 2130969491;
        public static int font_size_normal = 2130969492;
        public static int font_style = 2130969493;
        public static int font_style_light = 2130969494;
        public static int font_style_light_small = 2130969495;
        public static int font_style_normal = 2130969496;
        public static int font_style_small = 2130969497;
        public static int headline_font_highlight = 2130969541;
        public static int headline_font_normal = 2130969542;
        public static int headline_font_thin = 2130969543;
        public static int headline_highlight_font_style = 2130969544;
        public static int headline_list_drawable = 2130969545;
        public static int headline_normal_font_style = 2130969546;
        public static int headline_thin_font_style = 2130969547;
        public static int highlight = 2130969560;
        public static int homepage_story_blurb_cell_style = 2130969572;
        public static int homepage_story_border_style = 2130969573;
        public static int homepage_story_byline_cell_style = 2130969574;
        public static int homepage_story_cell_style = 2130969575;
        public static int homepage_story_headline_cell_style = 2130969576;
        public static int homepage_story_label_style = 2130969577;
        public static int homepage_story_list_story_style = 2130969578;
        public static int homepage_story_live_blog_style = 2130969579;
        public static int homepage_story_media_cell_style = 2130969580;
        public static int homepage_story_related_links_style = 2130969581;
        public static int homepagestory_blurb_font = 2130969582;
        public static int homepagestory_blurb_font_like_article_body = 2130969583;
        public static int homepagestory_media_caption_font = 2130969584;
        public static int homepagestory_related_links_font = 2130969585;
        public static int horizontal_spacing = 2130969591;
        public static int label_font = 2130969702;
        public static int label_font_light = 2130969703;
        public static int label_secondary_font = 2130969704;
        public static int label_secondary_font_light = 2130969705;
        public static int like_article_body = 2130969797;
        public static int live_election_common_font = 2130969822;
        public static int live_election_countdown_font = 2130969823;
        public static int live_election_headline_font = 2130969824;
        public static int live_election_label_font = 2130969825;
        public static int live_election_results_font = 2130969826;
        public static int live_image_tab_font = 2130969827;
        public static int liveblog_headline_font = 2130969828;
        public static int liveblog_time_font = 2130969829;
        public static int min_horizontal_spacing = 2130969996;
        public static int normal = 2130970102;
        public static int overlay_media_caption_font = 2130970127;
        public static int overlay_secondary_default_font = 2130970128;
        public static int section_front_background = 2130970322;
        public static int section_style = 2130970323;
        public static int sections_content_refresh_dismiss_style = 2130970324;
        public static int sections_content_refresh_label_style = 2130970325;
        public static int sections_content_refresh_style = 2130970326;
        public static int sf_card_entry_font = 2130970349;
        public static int sf_card_header_font = 2130970350;
        public static int sf_gathering_news_font = 2130970351;
        public static int sf_gathering_news_font_bold = 2130970352;
        public static int sf_gathering_news_font_bold_italic = 2130970353;
        public static int sf_gathering_news_font_italic = 2130970354;
        public static int thin = 2130970668;
        public static int timestamp_style = 2130970701;
        public static int vertical_size = 2130970800;
        public static int vertical_spacing = 2130970801;

        private attr() {}
    }

    public static final class bool {
        public static int sections_content_refresh_enabled = 2131034159;

        private bool() {}
    }

    public static final class color {
        public static int articles_text_color = 2131099792;
        public static int articles_text_color_night_mode = 2131099793;
        public static int background_black = 2131099795;
        public static int black = 2131099805;
        public static int bottom_nav_deselected_text_color = 2131099825;
        public static int bottom_nav_selected_text_color = 2131099826;
        public static int br_news_red = 2131099832;
        public static int btn_blue = 2131099850;
        public static int btn_continue = 2131099851;
        public static int btn_save_icon = 2131099853;
        public static int cell_border = 2131099890;
        public static int cell_homepagestory_blurb = 2131099891;
        public static int cell_homepagestory_blurb_night = 2131099892;
        public static int cell_homepagestory_byline = 2131099893;
        public static int cell_homepagestory_byline_night = 2131099894;
        public static int cell_homepagestory_byline_section = 2131099895;
        public static int cell_homepagestory_byline_section_night = 2131099896;
        public static int cell_homepagestory_byline_timestamp = 2131099897;
        public static int cell_homepagestory_byline_timestamp_night = 2131099898;
        public static int cell_homepagestory_caption = 2131099899;
        public static int cell_homepagestory_caption_night = 2131099900;
        public static int cell_homepagestory_headline = 2131099901;
        public static int cell_homepagestory_headline_bullet = 2131099902;
        public static int cell_homepagestory_headline_night = 2131099903;
        public static int cell_homepagestory_label = 2131099904;
        public static int cell_homepagestory_label_night = 2131099905;
        public static int cell_homepagestory_label_secondary = 2131099906;
        public static int cell_homepagestory_label_secondary_night = 2131099907;
        public static int cell_homepagestory_related_links = 2131099908;
        public static int cell_homepagestory_related_links_night = 2131099909;
        public static int color_transparent = 2131099922;
        public static int divider = 2131100017;
        public static int filter_bg_color = 2131100043;
        public static int list_label_bg = 2131100083;
        public static int live_blog_bullet_color = 2131100084;
        public static int live_blog_item_date_color = 2131100085;
        public static int live_blog_item_date_color_night = 2131100086;
        public static int new_article_label_text_color = 2131100962;
        public static int new_stories_btn_blue = 2131100963;
        public static int overlay = 2131100993;
        public static int popup_text = 2131101005;
        public static int popup_text_night = 2131101006;
        public static int post_blue = 2131101007;
        public static int scoreboard_detail_background = 2131101126;
        public static int scoreboard_faded_text = 2131101127;
        public static int scoreboard_text = 2131101128;
        public static int scoreboard_timer_text = 2131101129;
        public static int section_color = 2131101139;
        public static int section_front_background = 2131101140;
        public static int section_fronts_border = 2131101141;
        public static int sf_card_background_night = 2131101156;
        public static int sf_card_border = 2131101157;
        public static int sf_card_light_background = 2131101158;
        public static int sf_loading_spinner = 2131101159;
        public static int sf_module_blurb = 2131101160;
        public static int sf_module_blurb_white = 2131101162;
        public static int sf_module_headline = 2131101166;
        public static int transparent = 2131101306;

        private color() {}
    }

    public static final class dimen {
        public static int article_adview_padding_bottom = 2131165321;
        public static int article_breaking_news_headline = 2131165322;
        public static int article_breaking_news_headline_phone = 2131165323;
        public static int cell_border_padding = 2131165417;
        public static int cell_border_size_hairline = 2131165418;
        public static int cell_border_size_hairline_top_table = 2131165419;
        public static int cell_border_size_none = 2131165420;
        public static int cell_border_size_thick = 2131165421;
        public static int cell_border_size_vertical = 2131165422;
        public static int cell_homepagesotry_hor_spacing = 2131165423;
        public static int cell_homepagesotry_vert_spacing = 2131165424;
        public static int cell_homepagestory_caption_padding_top = 2131165425;
        public static int cell_homepagestory_padding = 2131165426;
        public static int cell_label_bar_height = 2131165427;
        public static int cell_label_bar_highlight = 2131165428;
        public static int cell_label_bar_kicker = 2131165429;
        public static int cell_label_bar_normal = 2131165430;
        public static int cell_label_line_spacing = 2131165431;
        public static int cell_label_padding = 2131165432;
        public static int cell_label_secondary_drawable_padding = 2131165433;
        public static int cell_padding = 2131165434;
        public static int cell_padding_bottom = 2131165435;
        public static int cell_padding_left = 2131165436;
        public static int cell_padding_right = 2131165437;
        public static int cell_padding_secondary = 2131165438;
        public static int cell_padding_top = 2131165439;
        public static int cell_spacing = 2131165440;
        public static int dialog_message_button_text = 2131165557;
        public static int homepagestory_blurb_size = 2131165693;
        public static int homepagestory_blurb_size_like_article_body = 2131165694;
        public static int homepagestory_byline_section_size = 2131165695;
        public static int homepagestory_byline_size = 2131165696;
        public static int homepagestory_byline_timestamp = 2131165697;
        public static int homepagestory_caption_size = 2131165698;
        public static int homepagestory_label_corner_radius = 2131165699;
        public static int homepagestory_label_hor_padding = 2131165700;
        public static int homepagestory_label_size = 2131165701;
        public static int homepagestory_label_size_small = 2131165702;
        public static int homepagestory_label_vert_padding = 2131165703;
        public static int homepagestory_related_links_size = 2131165704;
        public static int label_text_left_margin = 2131165717;
        public static int label_text_top_margin = 2131165719;
        public static int new_article_label_padding_bottom = 2131166673;
        public static int new_article_label_padding_hor = 2131166674;
        public static int new_article_label_padding_left = 2131166675;
        public static int new_article_label_padding_right = 2131166676;
        public static int new_article_label_padding_top = 2131166677;
        public static int new_article_label_padding_vert = 2131166678;
        public static int new_article_label_text_size = 2131166679;
        public static int page_headline_highlight_size_base = 2131166736;
        public static int page_headline_normal_size_base = 2131166737;
        public static int page_headline_thin_size_base = 2131166738;
        public static int primary_headline_padding_top = 2131166805;
        public static int save_padding_primary_top = 2131166903;
        public static int save_padding_secondary_top = 2131166904;
        public static int section_item_bottom_space = 2131166920;
        public static int section_pager_margin_between_pages = 2131166922;
        public static int sf_live_blog_list_item = 2131166936;
        public static int sf_module_blurb_font_size = 2131166937;
        public static int sf_module_byline_font_size = 2131166938;
        public static int sf_module_headline_font_size = 2131166939;
        public static int sf_module_kicker_font_size = 2131166940;
        public static int sf_module_label_font_size = 2131166941;
        public static int sf_module_large_blurb_font_size = 2131166942;
        public static int sf_module_large_blurb_top_margin = 2131166943;
        public static int sf_module_large_byline_font_size = 2131166944;
        public static int sf_module_large_caption_font_size = 2131166945;
        public static int sf_module_large_caption_top_margin = 2131166946;
        public static int sf_module_large_headline_bottom_margin = 2131166947;
        public static int sf_module_large_headline_font_size = 2131166948;
        public static int sf_module_large_headline_top_margin = 2131166949;
        public static int sf_module_large_kicker_font_size = 2131166950;
        public static int sf_module_large_label_font_size = 2131166951;
        public static int sf_module_large_padding = 2131166952;
        public static int sf_module_large_textcontent_padding = 2131166953;
        public static int sf_module_large_time_font_size = 2131166954;
        public static int sf_module_shark_vertical_padding = 2131166956;
        public static int sf_module_single_blurb_font_size = 2131166957;
        public static int sf_module_single_byline_font_size = 2131166958;
        public static int sf_module_single_headline_bottom_margin = 2131166959;
        public static int sf_module_single_headline_font_size = 2131166960;
        public static int sf_module_single_headline_top_margin = 2131166961;
        public static int sf_module_single_kicker_font_size = 2131166962;
        public static int sf_module_single_label_font_size = 2131166963;
        public static int sf_module_single_time_font_size = 2131166964;
        public static int sf_module_stream_blurb_font_size = 2131166965;
        public static int sf_module_stream_byline_font_size = 2131166966;
        public static int sf_module_stream_headline_bottom_margin = 2131166967;
        public static int sf_module_stream_headline_font_size = 2131166968;
        public static int sf_module_stream_headline_top_margin = 2131166969;
        public static int sf_module_stream_image_bottom_margin = 2131166970;
        public static int sf_module_stream_image_left_margin = 2131166971;
        public static int sf_module_stream_image_right_margin = 2131166972;
        public static int sf_module_stream_kicker_font_size = 2131166973;
        public static int sf_module_stream_label_font_size = 2131166974;
        public static int sf_module_stream_notification_image_left_margin = 2131166975;
        public static int sf_module_stream_notification_image_right_margin = 2131166976;
        public static int sf_module_stream_time_font_size = 2131166978;
        public static int sf_module_time_font_size = 2131166979;
        public static int text_headline_text_size = 2131167023;

        private dimen() {}
    }

    public static final class drawable {
        public static int arrow = 2131230958;
        public static int arrow_circle_right = 2131230959;
        public static int arrowgray = 2131230967;
        public static int bg_border = 2131230999;
        public static int btn_save_drawable_bg = 2131231043;
        public static int button_rounded_red = 2131231054;
        public static int camera = 2131231058;
        public static int circle_solid = 2131231120;
        public static int drawable_solid_circle_red = 2131231227;
        public static int get_updates_background = 2131231341;
        public static int ic_btn_save = 2131231445;
        public static int ic_btn_unsave = 2131231446;
        public static int ic_close_white_36dp = 2131231477;
        public static int light_gray_border_top = 2131231870;
        public static int light_gray_border_top_bottom = 2131231871;
        public static int light_gray_divider = 2131231872;
        public static int list_label_bg = 2131231876;
        public static int live_image_holder_tab_title_background_selector = 2131231878;
        public static int liveblog_arrow = 2131231880;
        public static int liveblog_arrow_white = 2131231881;
        public static int overlay_button_background = 2131232033;
        public static int play = 2131232047;
        public static int popup_background_breaking = 2131232059;
        public static int popup_background_live = 2131232060;
        public static int progress_bar = 2131232066;
        public static int rectangle_bottom_opened = 2131232173;
        public static int rectangle_closed = 2131232174;
        public static int rectangle_top_opened = 2131232175;
        public static int scoreboard_error_icon = 2131232191;
        public static int scoreboard_refresh_icon = 2131232192;
        public static int scoreboard_team_placeholder = 2131232193;
        public static int sf_card_border = 2131232221;
        public static int sf_card_border_night = 2131232222;
        public static int stamp_icon = 2131232237;

        private drawable() {}
    }

    public static final class id {
        public static int article_object_tag = 2131362051;
        public static int async_anim_image_view = 2131362058;
        public static int away = 2131362074;
        public static int awayLabel = 2131362075;
        public static int away_abbrev = 2131362076;
        public static int away_score = 2131362077;
        public static int blog_decor_line = 2131362101;
        public static int blog_front_status_curtain = 2131362102;
        public static int blurb = 2131362103;
        public static int border_view = 2131362105;
        public static int breaking_news_layout = 2131362127;
        public static int breaking_news_text = 2131362128;
        public static int btn_save = 2131362147;
        public static int byline = 2131362166;
        public static int card_parent_view = 2131362181;
        public static int cell_label_textview = 2131362222;
        public static int cell_live_blog_view = 2131362224;
        public static int cell_secondary_label_textview = 2131362234;
        public static int close = 2131362267;
        public static int container_text_only = 2131362332;
        public static int content_refresh = 2131362338;
        public static int content_refresh_dismiss = 2131362339;
        public static int content_refresh_label = 2131362340;
        public static int deck = 2131362523;
        public static int header_text = 2131362912;
        public static int headline = 2131362914;
        public static int home = 2131362922;
        public static int homeLabel = 2131362924;
        public static int home_abbrev = 2131362925;
        public static int home_score = 2131362926;
        public static int horizontal_divider = 2131362931;
        public static int image = 2131362956;
        public static int image_frame = 2131362965;
        public static int image_live_video_thumbnail = 2131362966;
        public static int item_top_rectangle_bottom_divider = 2131363005;
        public static int label = 2131363032;
        public static int label_bar = 2131363033;
        public static int label_text_container = 2131363034;
        public static int layout_full_results = 2131363045;
        public static int line = 2131363054;
        public static int line_scores = 2131363062;
        public static int live_blog_item_tag = 2131363083;
        public static int live_blog_title = 2131363087;
        public static int live_image_holder_tab_title = 2131363088;
        public static int live_video_layout = 2131363092;
        public static int live_video_text = 2131363093;
        public static int media = 2131363150;
        public static int olympics_medals_view = 2131363355;
        public static int pager_live_election_maps = 2131363458;
        public static int parent = 2131363473;
        public static int player = 2131363516;
        public static int player_stats = 2131363522;
        public static int rectangle = 2131363828;
        public static int related_links = 2131363846;
        public static int rv = 2131363898;
        public static int scoreboard_detail_message = 2131363909;
        public static int scoreboard_details_tabs = 2131363910;
        public static int scoring_summary = 2131363911;
        public static int scroll_view = 2131363919;
        public static int section_fronts_loading_curtain = 2131363953;
        public static int section_fronts_loading_progress = 2131363954;
        public static int section_fronts_sections = 2131363955;
        public static int section_fronts_sync_message = 2131363956;
        public static int section_layout = 2131363957;
        public static int section_layout_recycler = 2131363958;
        public static int sf_card_headline = 2131363984;
        public static int sf_card_primary = 2131363985;
        public static int sliding_tabs = 2131364017;
        public static int status_curtain_scroll_view = 2131364080;
        public static int story_view = 2131364084;
        public static int swipe_refresh_layout = 2131364123;
        public static int tab_layout = 2131364138;
        public static int text = 2131364178;
        public static int time = 2131364227;
        public static int tv_author = 2131364411;
        public static int tv_common = 2131364413;
        public static int tv_count_down_timer = 2131364415;
        public static int tv_full_results = 2131364426;
        public static int tv_headline = 2131364427;
        public static int tv_label = 2131364429;
        public static int value = 2131364467;
        public static int view_pager = 2131364495;

        private id() {}
    }

    public static final class integer {
        public static int max_lines_headline = 2131427406;

        private integer() {}
    }

    public static final class layout {
        public static int breaking_news_overlay = 2131558467;
        public static int fragment_blog_front = 2131558631;
        public static int fragment_box_scores = 2131558633;
        public static int fragment_scoreboard_detail = 2131558685;
        public static int fragment_section_fronts = 2131558686;
        public static int grid_cell_label = 2131558729;
        public static int grid_cell_story = 2131558730;
        public static int grid_progress_item = 2131558732;
        public static int horizontal_divider = 2131558738;
        public static int layout_live_blog_list_item = 2131558783;
        public static int line_score_item = 2131558786;
        public static int line_scores = 2131558787;
        public static int live_image_holder_tab_title = 2131558792;
        public static int live_video_overlay = 2131558793;
        public static int olympics_medal_holder = 2131558909;
        public static int player_stats = 2131558922;
        public static int projected_starters_columns = 2131558947;
        public static int projected_starters_item = 2131558948;
        public static int recent_update_item = 2131559024;
        public static int recent_updates = 2131559025;
        public static int scoreboard_detail = 2131559030;
        public static int scoreboard_tab = 2131559031;
        public static int scoring_summary = 2131559032;
        public static int sections_content_refresh = 2131559042;
        public static int sf_border_item = 2131559047;
        public static int sf_card_item = 2131559048;
        public static int sf_list_card = 2131559049;
        public static int sf_module_live_blog = 2131559050;
        public static int sf_module_live_blog_view = 2131559051;
        public static int sf_module_live_elections_map = 2131559052;
        public static int stat_leader_columns = 2131559063;
        public static int update_detail_layout = 2131559107;
        public static int view_homepage_story = 2131559117;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131951968;
        public static int articles_unable_to_load_a_content_msg = 2131951990;
        public static int close = 2131952142;
        public static int connection_error = 2131952189;
        public static int content_refresh_dismiss = 2131952191;
        public static int current_score = 2131952288;
        public static int default_timer_text = 2131952312;
        public static int did_not_play = 2131952519;
        public static int error_game_details = 2131952619;
        public static int error_icon = 2131952623;
        public static int game_details = 2131952763;
        public static int game_updates = 2131952769;
        public static int get_updates = 2131952774;
        public static int goals = 2131952776;
        public static int homepage_byline_dot = 2131952788;
        public static int hr = 2131952791;
        public static int listen = 2131952812;
        public static int live_video_header = 2131952814;
        public static int mlb = 2131952952;
        public static int mls = 2131952953;
        public static int network_is_disabled_message_live_blog = 2131953059;
        public static int new_stories = 2131953060;
        public static int new_stories_many = 2131953061;
        public static int new_stories_one = 2131953062;
        public static int page_updated_tap_to_refresh = 2131953224;
        public static int pre_game = 2131953246;
        public static int rbi = 2131953450;
        public static int refresh_icon = 2131953497;
        public static int score_update_failed = 2131953550;
        public static int scoreboard_detail_pregame_message = 2131953551;
        public static int scoreboard_tab_box = 2131953552;
        public static int scoreboard_tab_live = 2131953553;
        public static int scoreboard_tab_pre_game = 2131953554;
        public static int scoreboard_tab_recap = 2131953555;
        public static int scoreboard_tab_summary = 2131953556;
        public static int section_unable_to_load_a_content_msg = 2131953589;
        public static int subscriber_only = 2131953679;
        public static int team_logo = 2131953706;
        public static int video_not_available = 2131954061;
        public static int we_are_gathering_your_news_msg = 2131954068;
        public static int your_news_no_content_msg = 2131954097;

        private string() {}
    }

    public static final class style {
        public static int Cell = 2132017587;
        public static int Cell_Ad = 2132017588;
        public static int Cell_Ad_BigBox = 2132017589;
        public static int Cell_Ad_StoryList = 2132017590;
        public static int Cell_BorderView = 2132017591;
        public static int Cell_HomepageStory = 2132017592;
        public static int Cell_HomepageStory_Blurb = 2132017593;
        public static int Cell_HomepageStory_Blurb_Night = 2132017594;
        public static int Cell_HomepageStory_Byline = 2132017596;
        public static int Cell_HomepageStory_Headline = 2132017599;
        public static int Cell_HomepageStory_Media = 2132017601;
        public static int Cell_HomepageStory_RelatedLinks = 2132017603;
        public static int Cell_HomepageStory_RelatedLinks_Night = 2132017604;
        public static int Cell_HomepageStory_StoryListStory = 2132017605;
        public static int Cell_Label = 2132017606;
        public static int Cell_Label_Bar = 2132017607;
        public static int Cell_Label_Text = 2132017608;
        public static int Cell_Label_Text_Secondary = 2132017609;
        public static int Cell_LiveBlog = 2132017610;
        public static int Grid_NewStoriesLabel = 2132017707;
        public static int ScoreboardTab = 2132017940;
        public static int ScoreboardTabSelected = 2132017941;
        public static int ScoreboardTabTextAppearance = 2132017942;
        public static int ScoreboardTabTheme = 2132017943;
        public static int Sections = 2132017950;
        public static int SectionsContentRefresh = 2132017951;
        public static int SectionsContentRefresh_Dismiss = 2132017952;
        public static int SectionsContentRefresh_Label = 2132017953;
        public static int front_progress_bar = 2132018985;
        public static int homepagestory_blurb_style = 2132018986;
        public static int homepagestory_blurb_style_like_article_body = 2132018988;
        public static int homepagestory_blurb_style_like_article_body_night = 2132018989;
        public static int homepagestory_blurb_style_night = 2132018987;
        public static int homepagestory_byline_style = 2132018990;
        public static int homepagestory_byline_style_night = 2132018991;
        public static int homepagestory_byline_style_section = 2132018992;
        public static int homepagestory_byline_style_section_night = 2132018993;
        public static int homepagestory_byline_style_timestamp = 2132018994;
        public static int homepagestory_byline_style_timestamp_night = 2132018995;
        public static int homepagestory_headline_style = 2132018997;
        public static int homepagestory_headline_style_highlight = 2132018998;
        public static int homepagestory_headline_style_normal = 2132018999;
        public static int homepagestory_headline_style_readfont = 2132019000;
        public static int homepagestory_headline_style_thin = 2132019001;
        public static int homepagestory_label_secondary_style = 2132019002;
        public static int homepagestory_label_secondary_style_light = 2132019004;
        public static int homepagestory_label_secondary_style_light_small = 2132019005;
        public static int homepagestory_label_secondary_style_small = 2132019003;
        public static int homepagestory_label_style = 2132019006;
        public static int homepagestory_label_style_light = 2132019008;
        public static int homepagestory_label_style_light_small = 2132019009;
        public static int homepagestory_label_style_small = 2132019007;
        public static int homepagestory_media_caption = 2132019010;
        public static int homepagestory_related_links_style = 2132019011;
        public static int homepagestory_related_links_style_night = 2132019012;
        public static int live_election_common = 2132019019;
        public static int live_election_countdown = 2132019020;
        public static int live_election_headline = 2132019021;
        public static int live_election_label = 2132019022;
        public static int live_election_results = 2132019023;
        public static int live_image_tab = 2132019024;
        public static int liveblog_headline = 2132019025;
        public static int liveblog_time = 2132019026;
        public static int overlay_media_caption = 2132019043;
        public static int overlay_secondary_default = 2132019044;
        public static int overlay_secondary_live = 2132019045;
        public static int sf_card_entry = 2132019056;
        public static int sf_card_header = 2132019057;
        public static int sf_card_parent = 2132019058;
        public static int sf_gathering_news_message = 2132019059;

        private style() {}
    }

    public static final class styleable {
        public static int BlurbView_blurb_list_drawable = 0;
        public static int BlurbView_font_size_normal = 1;
        public static int BlurbView_like_article_body = 2;
        public static int CellBorderView_bottom_border_size_hairline = 0;
        public static int CellBorderView_bottom_border_size_hairline_top_table = 1;
        public static int CellBorderView_bottom_border_size_none = 2;
        public static int CellBorderView_bottom_border_size_thick = 3;
        public static int CellBorderView_bottom_space = 4;
        public static int CellBorderView_vertical_size = 5;
        public static int CellBylineView_byline_style = 0;
        public static int CellBylineView_section_style = 1;
        public static int CellBylineView_timestamp_style = 2;
        public static int CellHeadlineView_bullet_radius = 0;
        public static int CellHeadlineView_bullet_space = 1;
        public static int CellHeadlineView_headline_list_drawable = 2;
        public static int CellHeadlineView_highlight = 3;
        public static int CellHeadlineView_normal = 4;
        public static int CellHeadlineView_thin = 5;
        public static int CellLabelView_bar_width_bar = 0;
        public static int CellLabelView_bar_width_btn = 1;
        public static int CellLabelView_bar_width_highlight = 2;
        public static int CellLabelView_bar_width_kicker = 3;
        public static int CellLabelView_bar_width_light = 4;
        public static int CellLabelView_bar_width_light_small = 5;
        public static int CellLabelView_bar_width_normal = 6;
        public static int CellLabelView_bar_width_normal_small = 7;
        public static int CellLabelView_font_secondary_style_light = 8;
        public static int CellLabelView_font_secondary_style_light_small = 9;
        public static int CellLabelView_font_secondary_style_normal = 10;
        public static int CellLabelView_font_secondary_style_small = 11;
        public static int CellLabelView_font_style_light = 12;
        public static int CellLabelView_font_style_light_small = 13;
        public static int CellLabelView_font_style_normal = 14;
        public static int CellLabelView_font_style_small = 15;
        public static int CellLiveBlogView_headline_highlight_font_style = 0;
        public static int CellLiveBlogView_headline_normal_font_style = 1;
        public static int CellLiveBlogView_headline_thin_font_style = 2;
        public static int CellMediaView_caption_style = 0;
        public static int CellMediaView_error_drawable = 1;
        public static int HomepageStoryView_blurb_font_style = 0;
        public static int HomepageStoryView_horizontal_spacing = 1;
        public static int HomepageStoryView_min_horizontal_spacing = 2;
        public static int HomepageStoryView_vertical_spacing = 3;
        public static int RelatedLinksView_font_style = 0;
        public static int[] BlurbView = new int[]{R.attr.blurb_list_drawable, R.attr.font_size_normal, R.attr.like_article_body};
        public static int[] CellBorderView = new int[]{R.attr.bottom_border_size_hairline, R.attr.bottom_border_size_hairline_top_table, R.attr.bottom_border_size_none, R.attr.bottom_border_size_thick, R.attr.bottom_space, R.attr.vertical_size};
        public static int[] CellBylineView = new int[]{R.attr.byline_style, R.attr.section_style, R.attr.timestamp_style};
        public static int[] CellHeadlineView = new int[]{R.attr.bullet_radius, R.attr.bullet_space, R.attr.headline_list_drawable, R.attr.highlight, R.attr.normal, R.attr.thin};
        public static int[] CellLabelView = new int[]{R.attr.bar_width_bar, R.attr.bar_width_btn, R.attr.bar_width_highlight, R.attr.bar_width_kicker, R.attr.bar_width_light, R.attr.bar_width_light_small, R.attr.bar_width_normal, R.attr.bar_width_normal_small, R.attr.font_secondary_style_light, R.attr.font_secondary_style_light_small, R.attr.font_secondary_style_normal, R.attr.font_secondary_style_small, R.attr.font_style_light, R.attr.font_style_light_small, R.attr.font_style_normal, R.attr.font_style_small};
        public static int[] CellLiveBlogView = new int[]{R.attr.headline_highlight_font_style, R.attr.headline_normal_font_style, R.attr.headline_thin_font_style};
        public static int[] CellMediaView = new int[]{R.attr.caption_style, R.attr.error_drawable};
        public static int[] HomepageStoryView = new int[]{R.attr.blurb_font_style, R.attr.horizontal_spacing, R.attr.min_horizontal_spacing, R.attr.vertical_spacing};
        public static int[] RelatedLinksView = new int[]{R.attr.font_style};

        private styleable() {}
    }
}
