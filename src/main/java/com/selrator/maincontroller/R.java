package com.selrator.maincontroller;

public final class R {

    public static final class anim {
        public static int pulse = 2130772039;

        private anim() {
        }
    }

    public static final class attr {
        public static int default_text_appearance = 2130969233;
        public static int error_text_appearance = 2130969346;
        public static int main_article_fab_style = 2130969836;
        public static int main_article_toolbar_style = 2130969837;
        public static int main_toolbar_style = 2130969839;
        public static int main_toolbar_tab_style = 2130969840;
        public static int main_toolbar_tabs_panel_style = 2130969841;
        public static int mc_alert_disable_button_style = 2130969915;
        public static int mc_alert_enable_button_style = 2130969916;
        public static int mc_alert_switch_style = 2130969917;
        public static int mc_bottom_bar_behavior = 2130969918;
        public static int mc_content_panel_behavior = 2130969919;
        public static int mc_logo_container_style = 2130969920;
        public static int mc_nav_panel_style = 2130969921;
        public static int mc_sections_menu_style = 2130969922;
        public static int mc_sections_menu_style_item_text = 2130969923;
        public static int mc_subsections_menu_style_item_text = 2130969924;
        public static int mc_toolbar_behavior = 2130969925;
        public static int mc_toolbar_tint_color = 2130969926;
        public static int mc_toolbar_title_color = 2130969927;
        public static int mc_webViewProgressBar = 2130969928;
        public static int mc_web_section_style = 2130969929;
        public static int menu_ripple_color = 2130969981;
        public static int nav_icon_active_tint_color = 2130970071;
        public static int nav_icon_alert = 2130970072;
        public static int nav_icon_default_tint_color = 2130970073;
        public static int nav_icon_games = 2130970074;
        public static int nav_icon_latest = 2130970076;
        public static int nav_icon_menu = 2130970077;
        public static int nav_icon_saved = 2130970078;
        public static int nav_icon_settings = 2130970079;
        public static int nav_icon_your_news = 2130970080;
        public static int nav_text_style = 2130970081;
        public static int nav_title_alert = 2130970082;
        public static int nav_title_games = 2130970083;
        public static int nav_title_latest = 2130970085;
        public static int nav_title_menu = 2130970086;
        public static int nav_title_newspaper = 2130970087;
        public static int nav_title_saved = 2130970088;
        public static int nav_title_settings = 2130970089;
        public static int nav_title_your_news = 2130970090;
        public static int preference_category_style = 2130970192;
        public static int preference_item_style = 2130970193;
        public static int preference_item_summary_style = 2130970194;
        public static int utility_toolbar_style = 2130970795;

        private attr() {
        }
    }

    public static final class bool {
        public static int update_dialog_enabled = 2131034161;

        private bool() {
        }
    }

    public static final class color {
        public static int Login_Register_Tabs = 2131099665;
        public static int btn_hide_photos_bg = 2131099852;
        public static int button_color = 2131099857;
        public static int dark_gray = 2131099957;
        public static int dim_grey = 2131100014;
        public static int for_news_indicator_bg_color = 2131100046;
        public static int game_row_bg = 2131100052;
        public static int ic_launcher_background = 2131100068;
        public static int light_gray = 2131100079;
        public static int link = 2131100082;
        public static int login_hint = 2131100096;
        public static int login_middle_divider_color = 2131100097;
        public static int login_primary = 2131100098;
        public static int login_separator = 2131100099;
        public static int login_success = 2131100100;
        public static int mc_alerts_button_bg = 2131100872;
        public static int mc_badge_color = 2131100873;
        public static int mc_main_text_color = 2131100874;
        public static int mc_minimum_light_font = 2131100875;
        public static int medium_gray = 2131100877;
        public static int paywall_fragment_bg = 2131101000;
        public static int paywall_text_color = 2131101001;
        public static int preference_category_item_color = 2131101008;
        public static int preference_item_color = 2131101011;
        public static int preference_summary_item_color = 2131101012;
        public static int preference_switch_thumb_color = 2131101013;
        public static int preference_switch_track_color = 2131101014;
        public static int primary = 2131101023;
        public static int primary_dark = 2131101024;
        public static int pw_purchase_btn = 2131101104;
        public static int section_menu_category_item_text_color = 2131101142;
        public static int section_menu_item_text_color = 2131101143;
        public static int sections_menu_background = 2131101144;
        public static int sections_menu_item_separator_light = 2131101145;
        public static int segmented_control_panel_background_color_selector = 2131101147;
        public static int segmented_control_panel_button_text_selector = 2131101148;
        public static int settings_list_divider = 2131101155;
        public static int switch_compat_unchecked_thumb = 2131101203;
        public static int switch_compat_unchecked_track = 2131101204;
        public static int text_article_not_followed = 2131101226;
        public static int text_disabled = 2131101227;
        public static int text_input_error = 2131101228;
        public static int tgam_background = 2131101232;
        public static int tgam_gray = 2131101233;
        public static int tgam_red = 2131101234;
        public static int tgam_tab_bar_color = 2131101235;
        public static int tgam_tabs_indicator = 2131101236;
        public static int tgam_tabs_selected_text = 2131101237;
        public static int tgam_tabs_text = 2131101238;
        public static int toolbar_color = 2131101241;
        public static int underline = 2131101309;
        public static int web_view_progress = 2131101316;
        public static int web_view_progress_bg = 2131101317;

        private color() {
        }
    }

    public static final class dimen {
        public static int action_button_min_width = 2131165294;
        public static int action_button_padding = 2131165295;
        public static int action_button_size = 2131165296;
        public static int article_ad_views_margin = 2131165320;
        public static int article_fab_margin = 2131165335;
        public static int bottom_divider_margin = 2131165358;
        public static int bottom_navigation_icon_height = 2131165359;
        public static int bottom_textview_padding = 2131165364;
        public static int button_corner_radius = 2131165371;
        public static int content_side_margin = 2131165453;
        public static int content_top_margin = 2131165454;
        public static int dialog_message_button_height = 2131165556;
        public static int dialog_message_button_width = 2131165558;
        public static int dialog_message_padding = 2131165559;
        public static int dialog_message_subtext_size = 2131165560;
        public static int dialog_night_mode_padding = 2131165561;
        public static int font_size_dialog_text_size = 2131165662;
        public static int game_image_dimens = 2131165672;
        public static int game_item_arrow_size = 2131165673;
        public static int game_item_bg_radius = 2131165674;
        public static int game_item_description_margin_end = 2131165675;
        public static int game_item_description_size = 2131165676;
        public static int game_item_margin = 2131165677;
        public static int game_item_title_margin = 2131165678;
        public static int game_item_title_size = 2131165679;
        public static int games_item_padding = 2131165680;
        public static int games_landing_page_error_msg_size = 2131165681;
        public static int games_landing_page_padding = 2131165682;
        public static int login_header_size = 2131165735;
        public static int login_middle_divider_vert_margin = 2131165736;
        public static int mc_badge_text_size = 2131166409;
        public static int mc_content_bottom_padding = 2131166410;
        public static int mc_phone_bottom_bar_height = 2131166411;
        public static int mc_toolbar_elevation = 2131166412;
        public static int paywall_button_field_width = 2131166749;
        public static int paywall_button_height = 2131166750;
        public static int paywall_button_side_padding = 2131166751;
        public static int paywall_field_width = 2131166752;
        public static int paywall_logo_size = 2131166753;
        public static int paywall_vertical_spacing = 2131166754;
        public static int paywall_vertical_spacing_double = 2131166755;
        public static int preference_category_divider_height = 2131166788;
        public static int section_menu_item_extra_left_margin = 2131166921;
        public static int simpletooltip_arrow_height = 2131166983;
        public static int simpletooltip_arrow_width = 2131166984;
        public static int simpletooltip_margin = 2131166985;
        public static int simpletooltip_padding = 2131166986;
        public static int toolbar_text_adjustment = 2131167051;
        public static int web_view_fragment_horizontal_margin = 2131167117;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int Toolbar_Logo = 2131230772;
        public static int apple_button = 2131230956;
        public static int bg_block_login_text = 2131230998;
        public static int bg_circle = 2131231000;
        public static int bg_continue = 2131231001;
        public static int bg_game_landing_row = 2131231002;
        public static int bg_rounded = 2131231004;
        public static int bigbox_ad_background_bitmap = 2131231008;
        public static int default_ad_300x250 = 2131231188;
        public static int default_ad_320x50 = 2131231189;
        public static int default_ad_728x90 = 2131231190;
        public static int dialog_message_button = 2131231205;
        public static int fb_button = 2131231325;
        public static int game_item_img_placeholder = 2131231339;
        public static int game_open_arrow = 2131231340;
        public static int google_button = 2131231344;
        public static int ic_alert = 2131231370;
        public static int ic_amazon = 2131231371;
        public static int ic_arrow = 2131231426;
        public static int ic_bookmark = 2131231441;
        public static int ic_bookmark_outline = 2131231442;
        public static int ic_email = 2131231504;
        public static int ic_fb = 2131231511;
        public static int ic_filter = 2131231520;
        public static int ic_follow_topic = 2131231524;
        public static int ic_font_size = 2131231525;
        public static int ic_input_error = 2131231575;
        public static int ic_share = 2131231790;
        public static int ic_textsize_change = 2131231820;
        public static int ic_topic_follow = 2131231823;
        public static int ic_topic_selected = 2131231824;
        public static int ic_twitter = 2131231828;
        public static int ic_unfollow_topic = 2131231833;
        public static int icon_settings = 2131231857;
        public static int login_selector = 2131231884;
        public static int mc_alert_bell = 2131231917;
        public static int mc_ic_search = 2131231918;
        public static int mc_ic_settings = 2131231919;
        public static int mc_logo = 2131231920;
        public static int mc_tab_icon_alerts = 2131231921;
        public static int mc_tab_icon_for_you = 2131231922;
        public static int mc_tab_icon_games = 2131231923;
        public static int mc_tab_icon_latestnews = 2131231924;
        public static int mc_tab_icon_newspaper = 2131231925;
        public static int mc_tab_icon_saved = 2131231926;
        public static int mc_tab_icon_sections = 2131231927;
        public static int navigation_panel_background = 2131231998;
        public static int no_topics = 2131231999;
        public static int notification_icon_fallback = 2131232009;
        public static int paywall_logo = 2131232043;
        public static int segmented_control_panel_background = 2131232208;
        public static int toolbar_logo = 2131232258;
        public static int twitter_button = 2131232267;
        public static int visual_indicator_background = 2131232283;

        private drawable() {
        }
    }

    public static final class font {
        public static int opensans_bold = 2131296256;
        public static int opensans_semi_bold = 2131296258;

        private font() {
        }
    }

    public static final class id {
        public static int CL_game_item_bg = 2131361795;
        public static int IV_game_item_image = 2131361798;
        public static int IV_game_item_open_arrow = 2131361799;
        public static int RV_games_recycler = 2131361803;
        public static int TV_game_item_description = 2131361811;
        public static int TV_game_item_title = 2131361812;
        public static int TV_no_games_error_message = 2131361813;
        public static int access_message = 2131361820;
        public static int action_cancel = 2131361874;
        public static int action_fb = 2131361891;
        public static int action_font = 2131361895;
        public static int action_forgot_password = 2131361896;
        public static int action_have_account = 2131361898;
        public static int action_learn_more = 2131361904;
        public static int action_login = 2131361906;
        public static int action_monthly = 2131361913;
        public static int action_monthly_desc = 2131361914;
        public static int action_next = 2131361916;
        public static int action_prev = 2131361923;
        public static int action_refresh = 2131361927;
        public static int action_registration_via_amazon = 2131361928;
        public static int action_registration_via_email = 2131361929;
        public static int action_registration_via_fb = 2131361930;
        public static int action_registration_via_twitter = 2131361931;
        public static int action_resend_link = 2131361932;
        public static int action_save = 2131361935;
        public static int action_save_menu = 2131361936;
        public static int action_search = 2131361937;
        public static int action_share_menu = 2131361940;
        public static int action_sign_up = 2131361941;
        public static int action_signup = 2131361942;
        public static int action_submit = 2131361946;
        public static int action_swg = 2131361949;
        public static int action_yearly = 2131361958;
        public static int action_yearly_full_price = 2131361959;
        public static int ad_big_box_layout = 2131361965;
        public static int alertsBtn = 2131362002;
        public static int alerts_categories_description = 2131362003;
        public static int appbar = 2131362025;
        public static int breaking_news = 2131362126;
        public static int btn_continue = 2131362142;
        public static int company_name = 2131362309;
        public static int content = 2131362333;
        public static int create_account_desc = 2131362490;
        public static int description_text = 2131362531;
        public static int disableAlerts = 2131362591;
        public static int divider = 2131362598;
        public static int done_link = 2131362606;
        public static int dont_ask_again_checkbox = 2131362608;
        public static int email = 2131362666;
        public static int email_confirm_text = 2131362667;
        public static int email_confirm_title = 2131362668;
        public static int email_input_layout = 2131362669;
        public static int enableAlerts = 2131362682;
        public static int enjoy_label = 2131362691;
        public static int error_view = 2131362704;
        public static int fab_container = 2131362763;
        public static int fab_font = 2131362764;
        public static int fab_saved = 2131362767;
        public static int fab_share = 2131362768;
        public static int first_input_layout = 2131362790;
        public static int first_name = 2131362791;
        public static int footer_container = 2131362835;
        public static int forYouBtn = 2131362836;
        public static int fragmentContainer = 2131362840;
        public static int fragmentTarget = 2131362841;
        public static int fragment_container = 2131362842;
        public static int fragment_segment_control = 2131362848;
        public static int generic_title = 2131362881;
        public static int header = 2131362907;
        public static int hit_you_limit_label = 2131362921;
        public static int imvFollowUnfollowImage = 2131362978;
        public static int iv_add_topic = 2131363021;
        public static int iv_alert_settings = 2131363022;
        public static int iv_filter = 2131363023;
        public static int iv_settings = 2131363025;
        public static int last_input_layout = 2131363037;
        public static int last_name = 2131363038;
        public static int line1 = 2131363055;
        public static int line2 = 2131363056;
        public static int llActionMonthlyContainer = 2131363094;
        public static int llActionYearlyContainer = 2131363095;
        public static int llFollowUnFollowSections = 2131363097;
        public static int log_in_textview = 2131363104;
        public static int login_container = 2131363105;
        public static int login_link = 2131363106;
        public static int login_toggle = 2131363107;
        public static int logo = 2131363108;
        public static int mc_tab_icon = 2131363145;
        public static int mc_tab_text = 2131363146;
        public static int menu = 2131363155;
        public static int menu_item_name = 2131363179;
        public static int message = 2131363186;
        public static int navigation_panel = 2131363310;
        public static int no_topics = 2131363322;
        public static int not_now_button = 2131363327;
        public static int pass_input_layout = 2131363477;
        public static int pass_restore_title = 2131363478;
        public static int password = 2131363479;
        public static int price_message = 2131363574;
        public static int progress = 2131363576;
        public static int progressBar = 2131363577;
        public static int progress_bar = 2131363579;
        public static int progress_spinner_bar = 2131363588;
        public static int progress_view = 2131363590;
        public static int pullToRefreshView = 2131363678;
        public static int purchase_button = 2131363681;
        public static int purchase_link = 2131363682;
        public static int purchase_or_login_label = 2131363683;
        public static int re_enter_pass_input_layout = 2131363789;
        public static int re_enter_password = 2131363790;
        public static int register_link = 2131363842;
        public static int register_toggle = 2131363843;
        public static int registration_variants = 2131363844;
        public static int relativeLayout = 2131363847;
        public static int relativeSavingTag = 2131363850;
        public static int root = 2131363869;
        public static int savedBtn = 2131363903;
        public static int savings_price_text = 2131363906;
        public static int search_view = 2131363945;
        public static int secondOfferContainer = 2131363947;
        public static int sections_footer_container = 2131363961;
        public static int skip_text = 2131364013;
        public static int skip_text_below_register = 2131364014;
        public static int start_button = 2131364071;
        public static int submit_container = 2131364110;
        public static int success_container = 2131364113;
        public static int switch_compat = 2131364126;
        public static int switcher = 2131364127;
        public static int tab_layout = 2131364138;
        public static int terms_message = 2131364175;
        public static int terms_price_notice_message = 2131364176;
        public static int text_view_or = 2131364207;
        public static int thank_you_label = 2131364218;
        public static int title_image = 2131364238;
        public static int title_text = 2131364242;
        public static int toggle_button_group = 2131364248;
        public static int toolbar = 2131364251;
        public static int toolbar_done_button = 2131364260;
        public static int toolbar_image = 2131364261;
        public static int toolbar_progress_bar = 2131364268;
        public static int toolbar_title = 2131364273;
        public static int topics_view = 2131364351;
        public static int trending_bar = 2131364374;
        public static int trending_bar_container = 2131364375;
        public static int trending_bar_title = 2131364376;
        public static int tv_cancel_any_time = 2131364412;
        public static int tv_follow_placeholder = 2131364425;
        public static int tv_indicator = 2131364428;
        public static int video_layout_container = 2131364482;
        public static int view = 2131364486;
        public static int view3 = 2131364487;
        public static int view4 = 2131364488;
        public static int web_view = 2131364513;
        public static int yearlyBoldSubHeading = 2131364536;
        public static int yes_button = 2131364537;
        public static int zip_code = 2131364538;
        public static int zip_code_input_layout = 2131364539;

        private id() {
        }
    }

    public static final class integer {
        public static int gallery_caption_visible_lines = 2131427359;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_articles = 2131558429;
        public static int activity_gallery = 2131558434;
        public static int activity_login_register = 2131558435;
        public static int activity_main = 2131558436;
        public static int activity_settings = 2131558440;
        public static int activity_video_common = 2131558445;
        public static int activity_web_view = 2131558446;
        public static int alert_topic = 2131558453;
        public static int article_ad_big_box = 2131558455;
        public static int fragment_alert_settings = 2131558614;
        public static int fragment_alert_topics = 2131558615;
        public static int fragment_buy_subscription = 2131558637;
        public static int fragment_email_confirm = 2131558650;
        public static int fragment_games_landing_page = 2131558654;
        public static int fragment_login = 2131558657;
        public static int fragment_password_restore = 2131558665;
        public static int fragment_paywall_final_stage = 2131558666;
        public static int fragment_paywall_purchase = 2131558667;
        public static int fragment_registration = 2131558682;
        public static int fragment_sections_menu = 2131558687;
        public static int fragment_segment_control = 2131558688;
        public static int fragment_signup = 2131558693;
        public static int fragment_thankyou = 2131558711;
        public static int fragment_update_app_dialog = 2131558712;
        public static int fragment_video = 2131558716;
        public static int fragment_web_section = 2131558719;
        public static int fragment_web_view = 2131558720;
        public static int game_landing_item = 2131558728;
        public static int layout_visual_indicator = 2131558784;
        public static int loading_dialog = 2131558797;
        public static int login_header = 2131558798;
        public static int nav_panel_tab = 2131558876;
        public static int navigation_panel = 2131558884;
        public static int no_topics_selection_fragment = 2131558885;
        public static int preference_category_divider = 2131558926;
        public static int progress_bar = 2131558946;
        public static int section_menu_category_header = 2131559037;
        public static int section_menu_collapse_item = 2131559038;
        public static int section_menu_expand_item = 2131559039;
        public static int section_menu_header = 2131559040;
        public static int section_menu_item = 2131559041;
        public static int sf_ad_big_box = 2131559046;
        public static int switch_compat = 2131559067;
        public static int toggle_button_group = 2131559074;
        public static int toolbar_tab = 2131559079;

        private layout() {
        }
    }

    public static final class menu {
        public static int articles_menu = 2131689497;
        public static int mc_main = 2131689520;
        public static int mc_menu_articles = 2131689521;
        public static int menu_web_view = 2131689525;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int mc_sync_config = 2131886097;
        public static int notifications_config = 2131886102;

        private raw() {
        }
    }

    public static final class string {
        public static int added_to_saved = 2131951877;
        public static int alerts_btn_text = 2131951886;
        public static int arbitration_link_mng = 2131951983;
        public static int block_login_text = 2131951992;
        public static int button_start = 2131952048;
        public static int can_purchase_annual = 2131952056;
        public static int can_purchase_monthly = 2131952057;
        public static int customize_now = 2131952299;
        public static int done = 2131952557;
        public static int email_confirm_text = 2131952594;
        public static int email_confirm_title = 2131952595;
        public static int email_validation_regex = 2131952596;
        public static int feature_is_unavailable_msg = 2131952718;
        public static int gallery_feature_is_unavailable_msg = 2131952761;
        public static int gallery_feature_is_unavailable_no_connection_msg = 2131952762;
        public static int game_item_arrow_description = 2131952764;
        public static int game_item_description_font = 2131952765;
        public static int game_item_description_italic_font = 2131952766;
        public static int game_item_image_description = 2131952767;
        public static int game_item_title_font = 2131952768;
        public static int games_landing_title = 2131952770;
        public static int games_landing_title_font = 2131952771;
        public static int games_webview_fragment_done_button_text = 2131952772;
        public static int have_account = 2131952782;
        public static int hit_limit_of_free = 2131952787;
        public static int invalid_email_address = 2131952804;
        public static int invalid_password = 2131952806;
        public static int invalid_password_mismatch = 2131952807;
        public static int invalid_registration_password = 2131952808;
        public static int invalid_zip_code = 2131952809;
        public static int log_in = 2131952822;
        public static int logged_in = 2131952823;
        public static int login = 2131952824;
        public static int login_action = 2131952825;
        public static int login_create_account_desc = 2131952826;
        public static int login_create_account_desc1 = 2131952827;
        public static int login_create_account_desc2 = 2131952828;
        public static int login_create_account_desc3 = 2131952829;
        public static int login_create_account_desc4 = 2131952830;
        public static int login_create_account_part1 = 2131952831;
        public static int login_create_account_part2 = 2131952832;
        public static int login_email_hint = 2131952833;
        public static int login_failure_message = 2131952834;
        public static int login_field_cannot_be_blank = 2131952835;
        public static int login_first_hint = 2131952836;
        public static int login_forgot_your_password_part1 = 2131952837;
        public static int login_forgot_your_password_part2 = 2131952838;
        public static int login_forgot_your_password_part3 = 2131952839;
        public static int login_have_account_part1 = 2131952840;
        public static int login_have_account_part2 = 2131952841;
        public static int login_last_hint = 2131952842;
        public static int login_or = 2131952843;
        public static int login_pass_restore_desc = 2131952844;
        public static int login_password_confirm_hint = 2131952845;
        public static int login_password_hint = 2131952846;
        public static int login_re_enter_password_hint = 2131952847;
        public static int login_restore_cancel = 2131952848;
        public static int login_restore_submit = 2131952849;
        public static int login_restore_success_desc = 2131952850;
        public static int login_restore_title = 2131952851;
        public static int login_sign_up = 2131952852;
        public static int login_social_title = 2131952853;
        public static int login_zip_code_hint = 2131952854;
        public static int manage_topics = 2131952885;
        public static int mc_action_font = 2131952911;
        public static int mc_action_save = 2131952912;
        public static int mc_action_share = 2131952913;
        public static int mc_alert_settings = 2131952914;
        public static int mc_alert_settings_button_no = 2131952915;
        public static int mc_alert_settings_button_yes = 2131952916;
        public static int mc_alert_settings_message = 2131952917;
        public static int mc_alert_settings_question = 2131952918;
        public static int mc_alert_topics_description = 2131952919;
        public static int mc_alert_topics_master_topic = 2131952920;
        public static int mc_title_alerts = 2131952921;
        public static int mc_title_games_nav = 2131952922;
        public static int mc_title_newspaper = 2131952924;
        public static int mc_title_saved = 2131952925;
        public static int mc_title_search = 2131952926;
        public static int mc_title_sections_menu = 2131952927;
        public static int mc_title_settings = 2131952928;
        public static int mc_title_settings_nav = 2131952929;
        public static int mc_title_top_news = 2131952930;
        public static int mc_title_your_news = 2131952931;
        public static int msg_offline_info = 2131952984;
        public static int native_custom_sections_scheme = 2131953053;
        public static int no_games_message = 2131953068;
        public static int no_topics_selected = 2131953077;
        public static int paywall_api_error_response_message = 2131953235;
        public static int pref_download_now = 2131953261;
        public static int pref_download_only_on_wifi = 2131953262;
        public static int pref_enable_offline_reading = 2131953271;
        public static int pref_offline_download_dialog_message = 2131953283;
        public static int pref_offline_download_header = 2131953284;
        public static int pref_offline_prefetch_images = 2131953285;
        public static int pref_offline_reading_header = 2131953286;
        public static int pref_offline_reading_preferences = 2131953287;
        public static int pref_offline_sections_dialog_message = 2131953288;
        public static int pref_offline_sections_dialog_title = 2131953289;
        public static int pref_offline_sections_header = 2131953290;
        public static int privacy_and_terms_url = 2131953334;
        public static int ps_account_guid = 2131953340;
        public static int ps_api_key = 2131953341;
        public static int ps_url_mask = 2131953426;
        public static int purchase_subs_text = 2131953436;
        public static int rate_app_dont_show = 2131953446;
        public static int rate_app_msg = 2131953447;
        public static int rate_app_no_thanks = 2131953448;
        public static int rate_app_rateit = 2131953449;
        public static int register = 2131953498;
        public static int register_action = 2131953499;
        public static int register_auth0_action = 2131953500;
        public static int removed_from_saved = 2131953518;
        public static int resend_link_action = 2131953520;
        public static int resgister_action = 2131953522;
        public static int save_error = 2131953542;
        public static int saved_btn_text = 2131953549;
        public static int server_client_id = 2131953593;
        public static int settings_forgot_password_title = 2131953594;
        public static int settings_title = 2131953596;
        public static int sign_up_via_amazon = 2131953608;
        public static int sign_up_via_email = 2131953609;
        public static int sign_up_via_facebook = 2131953610;
        public static int sign_up_via_twitter = 2131953611;
        public static int skip = 2131953616;
        public static int special_content_description_label = 2131953635;
        public static int special_content_label = 2131953636;
        public static int subscriber_only_content = 2131953680;
        public static int subscription_monthly_price = 2131953681;
        public static int subscription_offers = 2131953682;
        public static int subscription_options_access_limited_msg = 2131953683;
        public static int subscription_options_action_learn_more = 2131953684;
        public static int subscription_options_learn_more = 2131953685;
        public static int subscription_options_subject_terms_msg = 2131953686;
        public static int subscription_options_subject_terms_msg_mng = 2131953687;
        public static int subscription_options_subject_terms_msg_tribune = 2131953688;
        public static int subscription_options_subscribe_msg = 2131953689;
        public static int subscription_options_terms_msg = 2131953690;
        public static int subscription_period_monthly = 2131953691;
        public static int subscription_period_prompt = 2131953692;
        public static int subscription_period_yearly = 2131953693;
        public static int subscription_price_append = 2131953694;
        public static int subscription_prompt_cancel = 2131953696;
        public static int subscription_prompt_continue = 2131953697;
        public static int subscription_resignup_prompt = 2131953698;
        public static int subscription_update_prompt = 2131953700;
        public static int subscription_yearly_introductory_price = 2131953701;
        public static int subscription_yearly_price = 2131953702;
        public static int terms_link_mng = 2131953708;
        public static int terms_link_tribune = 2131953709;
        public static int terms_of_service_url = 2131953710;
        public static int thankq_cancel = 2131953713;
        public static int thankq_login = 2131953714;
        public static int thankq_login_after_subscribe_msg = 2131953715;
        public static int thankq_login_before_subscribe_msg = 2131953716;
        public static int thankq_ok = 2131953717;
        public static int thankq_subscribe = 2131953718;
        public static int thankq_subscribe_after_login_msg = 2131953719;
        public static int thankq_subscribe_before_login_msg = 2131953720;
        public static int thankq_title = 2131953721;
        public static int thankyou_reminder_text_subscribed_not_logged_in = 2131953722;
        public static int thankyou_reminder_title_subscribed_not_logged_in = 2131953723;
        public static int thankyou_text_generic = 2131953724;
        public static int thankyou_text_logged_in_not_subscribed = 2131953726;
        public static int thankyou_text_logged_in_subscribed = 2131953727;
        public static int thankyou_text_subscribed_not_logged_in = 2131953728;
        public static int thankyou_title_generic = 2131953729;
        public static int thankyou_title_logged_in_not_subscribed = 2131953730;
        public static int thankyou_title_logged_in_only = 2131953731;
        public static int thankyou_title_logged_in_subscribed = 2131953732;
        public static int thankyou_title_subscribed_not_logged_in = 2131953733;
        public static int the_app_name = 2131953734;
        public static int title_enjoy = 2131953740;
        public static int title_thanks = 2131953744;
        public static int topic_followed = 2131953975;
        public static int topic_followed_new = 2131953976;
        public static int topic_unfollowed = 2131953978;
        public static int topic_unfollowed_new = 2131953979;
        public static int trending_article_screen_title = 2131953980;
        public static int trending_bar_title_text = 2131953981;
        public static int tv_add_topic = 2131953994;
        public static int tv_apply = 2131953995;
        public static int update_app_dialog_download = 2131954014;
        public static int update_app_dialog_message_text = 2131954015;
        public static int update_app_dialog_not_now = 2131954016;
        public static int update_dialog_cancel_recommended = 2131954017;
        public static int update_dialog_cancel_required = 2131954018;
        public static int update_dialog_message_recommended = 2131954019;
        public static int update_dialog_message_required = 2131954020;
        public static int update_dialog_title_recommended = 2131954021;
        public static int update_dialog_title_required = 2131954022;
        public static int update_dialog_update = 2131954023;
        public static int video_error = 2131954060;
        public static int vimeo_config_url = 2131954063;
        public static int vimeo_video_url = 2131954064;
        public static int web_view_error_msg = 2131954069;
        public static int your_news_btn_text = 2131954095;
        public static int your_news_visual_indicator_text = 2131954099;

        private string() {
        }
    }

    public static final class style {
        public static int Article_Fab = 2132017193;
        public static int BaseAppTheme = 2132017535;
        public static int BlueCheckBox = 2132017549;
        public static int Cell_HomepageStory_Byline_Tgam = 2132017597;
        public static int Cell_HomepageStory_Media_Tgam = 2132017602;
        public static int ContinueButton = 2132017617;
        public static int Gallery_Fab = 2132017706;
        public static int LoginButton = 2132017719;
        public static int LoginButtonStyle = 2132017720;
        public static int LoginEditText = 2132017721;
        public static int LoginEditText_Error = 2132017722;
        public static int LoginNegativeButtonStyle = 2132017723;
        public static int LoginRegisterTabButton = 2132017724;
        public static int MCAlertDisableButton = 2132017726;
        public static int MCAlertEnableButton = 2132017728;
        public static int MCAlertSwitcher = 2132017730;
        public static int MCToolbar = 2132017731;
        public static int MCToolbar_Tab = 2132017732;
        public static int MCToolbar_Tabs = 2132017733;
        public static int MCWebSection = 2132017734;
        public static int MCWebViewProgress = 2132017735;
        public static int MC_LogoContainer = 2132017736;
        public static int MC_TextAppearance_AppCompat_Widget_ActionBar_Title = 2132017725;
        public static int NavigationPanel = 2132017773;
        public static int NavigationPanelTextAppearance = 2132017776;
        public static int NavigationPanel_Item = 2132017774;
        public static int PaywallButton = 2132017833;
        public static int PaywallButtonTheme = 2132017834;
        public static int PaywallButtonTheme_Blue = 2132017835;
        public static int PaywallButtonTheme_White = 2132017836;
        public static int PaywallDivider = 2132017838;
        public static int PaywallLogo = 2132017840;
        public static int PaywallOptionsButton = 2132017841;
        public static int PaywallOptionsText = 2132017842;
        public static int PaywallProgress = 2132017844;
        public static int PaywallTermsText = 2132017847;
        public static int PaywallText = 2132017848;
        public static int PaywallTextInput = 2132017853;
        public static int PaywallTextInput_ErrorTextAppearance = 2132017854;
        public static int PaywallTextInput_HintTextAppearance = 2132017855;
        public static int PaywallText_Big = 2132017849;
        public static int PaywallText_Big_Medium = 2132017850;
        public static int PaywallText_Small = 2132017851;
        public static int PaywallText_XBig = 2132017852;
        public static int PaywallTheme = 2132017856;
        public static int PaywallToolbar = 2132017857;
        public static int PreferenceCategory = 2132017896;
        public static int PreferenceItem = 2132017902;
        public static int PreferenceItemSummary = 2132017903;
        public static int PreferenceStyle = 2132017904;
        public static int PurchaseButton = 2132017911;
        public static int SectionMenu_Category_Text = 2132017946;
        public static int SectionMenu_Item_Category = 2132017947;
        public static int SectionMenu_Text = 2132017948;
        public static int SectionsFooterAdStyle = 2132017954;
        public static int SectionsMenu = 2132017955;
        public static int SignUpVia = 2132018054;
        public static int SignUpViaText = 2132018055;
        public static int SubSectionMenu_Text = 2132018069;
        public static int TGAMToolbar = 2132018070;
        public static int TGAMToolbar_Tab = 2132018071;
        public static int TGAMToolbar_Tab_TextAppearance = 2132018072;
        public static int TGAMToolbar_Tab_TextAppearance_Selected = 2132018073;
        public static int TGAMToolbar_Tabs = 2132018074;
        public static int TgamHomePage = 2132018256;
        public static int TgamHomePage_CellLabel = 2132018257;
        public static int TgamHomePage_CellLabel_Light = 2132018258;
        public static int TgamHomePage_CellLabel_Normal = 2132018259;
        public static int ThirdPartyLoginButtonStyle = 2132018519;
        public static int homepagestory_byline_style_tgam = 2132018996;
        public static int homepagestory_headline_style_thin = 2132019001;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] AutoResetTextInputLayout;
        public static int[] NavigationPanelViewTabs;
        public static int[] Preference;
        public static int AutoResetTextInputLayout_default_text_appearance = 0;
        public static int AutoResetTextInputLayout_error_text_appearance = 1;
        public static int NavigationPanelViewTabs_nav_icon_active_tint_color = 0;
        public static int NavigationPanelViewTabs_nav_icon_alert = 1;
        public static int NavigationPanelViewTabs_nav_icon_default_tint_color = 2;
        public static int NavigationPanelViewTabs_nav_icon_games = 3;
        public static int NavigationPanelViewTabs_nav_icon_jg_feature = 4;
        public static int NavigationPanelViewTabs_nav_icon_latest = 5;
        public static int NavigationPanelViewTabs_nav_icon_menu = 6;
        public static int NavigationPanelViewTabs_nav_icon_saved = 7;
        public static int NavigationPanelViewTabs_nav_icon_settings = 8;
        public static int NavigationPanelViewTabs_nav_icon_your_news = 9;
        public static int NavigationPanelViewTabs_nav_text_style = 10;
        public static int NavigationPanelViewTabs_nav_title_alert = 11;
        public static int NavigationPanelViewTabs_nav_title_games = 12;
        public static int NavigationPanelViewTabs_nav_title_jg_feature = 13;
        public static int NavigationPanelViewTabs_nav_title_latest = 14;
        public static int NavigationPanelViewTabs_nav_title_menu = 15;
        public static int NavigationPanelViewTabs_nav_title_newspaper = 16;
        public static int NavigationPanelViewTabs_nav_title_saved = 17;
        public static int NavigationPanelViewTabs_nav_title_settings = 18;
        public static int NavigationPanelViewTabs_nav_title_your_news = 19;
        public static int NavigationPanelViewTabs_search_results_author_font = 20;
        public static int Preference_allowDividerAbove = 16;
        public static int Preference_allowDividerBelow = 17;
        public static int Preference_android_defaultValue = 11;
        public static int Preference_android_dependency = 10;
        public static int Preference_android_enabled = 2;
        public static int Preference_android_fragment = 13;
        public static int Preference_android_icon = 0;
        public static int Preference_android_iconSpaceReserved = 15;
        public static int Preference_android_key = 6;
        public static int Preference_android_layout = 3;
        public static int Preference_android_order = 8;
        public static int Preference_android_persistent = 1;
        public static int Preference_android_selectable = 5;
        public static int Preference_android_shouldDisableView = 12;
        public static int Preference_android_singleLineTitle = 14;
        public static int Preference_android_summary = 7;
        public static int Preference_android_title = 4;
        public static int Preference_android_widgetLayout = 9;
        public static int Preference_defaultValue = 18;
        public static int Preference_dependency = 19;
        public static int Preference_enableCopying = 20;
        public static int Preference_enabled = 21;
        public static int Preference_fragment = 22;
        public static int Preference_icon = 23;
        public static int Preference_iconSpaceReserved = 24;
        public static int Preference_isPreferenceVisible = 25;
        public static int Preference_key = 26;
        public static int Preference_layout = 27;
        public static int Preference_order = 28;
        public static int Preference_persistent = 29;
        public static int Preference_preference_category_style = 30;
        public static int Preference_preference_item_style = 31;
        public static int Preference_preference_item_summary_style = 32;
        public static int Preference_selectable = 33;
        public static int Preference_shouldDisableView = 34;
        public static int Preference_singleLineTitle = 35;
        public static int Preference_summary = 36;
        public static int Preference_title = 37;
        public static int Preference_widgetLayout = 38;

        private styleable() {
        }

        static {
            AutoResetTextInputLayout = new int[]{2130969233, 2130969346};
            NavigationPanelViewTabs = new int[]{2130970071, 2130970072, 2130970073, 2130970074, 2130970075,
                    2130970076, 2130970077, 2130970078, 2130970079, 2130970080, 2130970081, 2130970082, 2130970083,
                    2130970084, 2130970085, 2130970086, 2130970087, 2130970088, 2130970089, 2130970090, 2130970316};
            Preference = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240,
                    16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968635,
                    2130968637, 2130969230, 2130969237, 2130969313, 2130969316, 2130969503, 2130969597, 2130969605,
                    2130969652, 2130969689, 2130969716, 2130970118, 2130970159, 2130970192, 2130970193, 2130970194,
                    2130970331, 2130970384, 2130970435, 2130970523, 2130970706, 2130970822};
        }
    }

    public static final class xml {
        public static int settings_offline_preferences = 2132213774;
        public static int settings_preferences = 2132213775;

        private xml() {
        }
    }

    private R() {
    }
}
