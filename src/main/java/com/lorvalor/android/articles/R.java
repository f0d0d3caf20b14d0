package com.lorvalor.android.articles;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int horizontal_anim = 2130772019;

        private anim() {
        }
    }

    public static final class attr {
        public static int angle_threshold = 2130968645;
        public static int article_block_quote_style = 2130968682;
        public static int article_blockquote_color = 2130968683;
        public static int article_blockquote_margin = 2130968684;
        public static int article_blockquote_width = 2130968685;
        public static int article_byline_style = 2130968686;
        public static int article_dateline_style = 2130968687;
        public static int article_deck_style = 2130968688;
        public static int article_error_image = 2130968689;
        public static int article_gallery_title_style = 2130968690;
        public static int article_header1_style = 2130968691;
        public static int article_header2_style = 2130968692;
        public static int article_header3_style = 2130968693;
        public static int article_header4_style = 2130968694;
        public static int article_header5_style = 2130968695;
        public static int article_header6_style = 2130968696;
        public static int article_headline_style = 2130968697;
        public static int article_image_caption_prepend_style = 2130968698;
        public static int article_image_caption_style = 2130968699;
        public static int article_image_credit_style = 2130968700;
        public static int article_inline_header_style = 2130968701;
        public static int article_items_style = 2130968702;
        public static int article_kicker_style = 2130968703;
        public static int article_line_spacing_extra = 2130968704;
        public static int article_line_spacing_mult = 2130968705;
        public static int article_main_text_color = 2130968706;
        public static int article_pager_view_style = 2130968707;
        public static int article_photo_credit_style = 2130968708;
        public static int article_pull_quote_caption_style = 2130968709;
        public static int article_pull_quote_style = 2130968710;
        public static int article_sponsor_style = 2130968711;
        public static int article_story_type_style = 2130968712;
        public static int article_story_type_text_color = 2130968713;
        public static int article_text_footer_style = 2130968714;
        public static int article_text_intro_style = 2130968715;
        public static int article_text_letter_style = 2130968716;
        public static int article_text_link_style = 2130968717;
        public static int article_text_style = 2130968718;
        public static int article_text_subhead_style = 2130968719;
        public static int article_video_caption_style = 2130968720;
        public static int centerDrawableSrc = 2130968967;
        public static int curtain_layout = 2130969205;
        public static int distance_threshold = 2130969257;
        public static int error_layout = 2130969345;
        public static int ic_selection_menu_copy = 2130969594;
        public static int ic_selection_menu_select_all = 2130969595;
        public static int ic_selection_menu_share = 2130969596;
        public static int showCenterDrawable = 2130970389;
        public static int tag_line_layout = 2130970571;

        private attr() {
        }
    }

    public static final class color {
        public static int action_bar_background_color = 2131099752;
        public static int article_block_quote_rule_line_color = 2131099783;
        public static int article_by_line_color = 2131099784;
        public static int article_caption_text_color = 2131099785;
        public static int article_media_graphic_text_color = 2131099786;
        public static int article_pull_quote_rule_line_color = 2131099787;
        public static int article_text_blockquote_margin_color = 2131099788;
        public static int articles_background_night_mode = 2131099789;
        public static int articles_main_text_color = 2131099790;
        public static int articles_main_text_color_night_mode = 2131099791;
        public static int background_black = 2131099795;
        public static int bg_color_article_follow = 2131099804;
        public static int black = 2131099805;
        public static int circle_phone_bg_shadow_color = 2131099911;
        public static int color_dot = 2131099917;
        public static int dark_grey = 2131099958;
        public static int dialog_blue_bg = 2131100005;
        public static int disabled = 2131100015;
        public static int gallery_background = 2131100051;
        public static int grey = 2131100063;
        public static int instagram_divider_grey = 2131100073;
        public static int list_label_bg = 2131100083;
        public static int liveblog_button_background_color = 2131100089;
        public static int liveblog_button_text_color_state = 2131100090;
        public static int liveblog_button_text_disabled_color = 2131100091;
        public static int liveblog_button_text_enabled_color = 2131100092;
        public static int liveblog_item_background_color = 2131100093;
        public static int saved_articles_label_color_night = 2131101125;
        public static int section_front_background = 2131101140;
        public static int section_fronts_border = 2131101141;
        public static int table_background_color = 2131101215;
        public static int table_header_background_color = 2131101216;
        public static int text_article_follow_icon_color = 2131101224;
        public static int text_article_follow_topic = 2131101225;
        public static int text_article_not_followed = 2131101226;
        public static int toolbar_title_textColor = 2131101256;
        public static int transparent = 2131101306;
        public static int tweet_grey = 2131101308;
        public static int welcome_desc_color = 2131101318;
        public static int welcome_note_color = 2131101319;
        public static int white = 2131101321;

        private color() {
        }
    }

    public static final class dimen {
        public static int Article_Header_size1 = 2131165184;
        public static int Article_Header_size2 = 2131165185;
        public static int Article_Header_size3 = 2131165186;
        public static int Article_Header_size4 = 2131165187;
        public static int Article_Header_size5 = 2131165188;
        public static int Article_Header_size6 = 2131165189;
        public static int abc_action_bar_default_height_custom = 2131165205;
        public static int article_card_container_margin = 2131165324;
        public static int article_card_padding_hor = 2131165327;
        public static int article_card_padding_vert = 2131165328;
        public static int article_card_tail = 2131165330;
        public static int article_date_bottom_margin = 2131165332;
        public static int article_embed_side_padding = 2131165333;
        public static int article_embed_vertical_padding = 2131165334;
        public static int article_header_gap_size = 2131165336;
        public static int article_media_graphic_margin = 2131165337;
        public static int article_media_graphic_text_size = 2131165338;
        public static int article_media_padding = 2131165339;
        public static int article_media_top_padding = 2131165340;
        public static int article_media_video_tumbnail_top_margin = 2131165341;
        public static int article_scrollbar_size = 2131165347;
        public static int article_text_blockquote_margin_color_size = 2131165348;
        public static int article_text_blockquote_margin_gap_size = 2131165349;
        public static int article_text_byline_bio_span_text_line_spacing_mult = 2131165350;
        public static int article_text_headline_text_size = 2131165351;
        public static int article_title_text_size = 2131165352;
        public static int article_top_padding = 2131165353;
        public static int article_video_tumbnail_border = 2131165354;
        public static int article_video_tumbnail_height = 2131165355;
        public static int default_article_side_padding = 2131165482;
        public static int dots_size = 2131165584;
        public static int embedded_gallery_ver_padddig = 2131165603;
        public static int empty_list_container_margin = 2131165604;
        public static int follow_article_details_img_margin = 2131165655;
        public static int follow_article_details_img_size = 2131165656;
        public static int follow_article_details_text_margin_horizontal = 2131165657;
        public static int follow_article_details_text_padding_end = 2131165658;
        public static int gallery_caption_size = 2131165667;
        public static int gallery_credits_size = 2131165668;
        public static int gallery_headline_size = 2131165669;
        public static int gallery_text_container_bottom_padding = 2131165670;
        public static int gallery_text_container_padding = 2131165671;
        public static int inline_container_padding_outer_top_bottom = 2131165710;
        public static int inline_gallery_caption_marginTop = 2131165711;
        public static int inline_gallery_line_margin_bottom = 2131165712;
        public static int live_blog_buttons_bottom_margin = 2131165725;
        public static int live_blog_item_bottom_margin = 2131165726;
        public static int live_blog_item_content_top_margin = 2131165727;
        public static int live_blog_item_horizontal_padding = 2131165728;
        public static int live_blog_item_vertical_padding = 2131165729;
        public static int live_blog_pagination_buttons_margin = 2131165730;
        public static int live_blog_pagination_buttons_text_size = 2131165731;
        public static int live_blog_side_margin = 2131165732;
        public static int live_blog_vertical_padding = 2131165733;
        public static int native_article_author_info_bio_top_margin = 2131166645;
        public static int native_article_blockquote_padding = 2131166646;
        public static int native_article_blockquote_side_margin = 2131166647;
        public static int native_article_blockquote_text_size = 2131166648;
        public static int native_article_body_text_size = 2131166649;
        public static int native_article_bottom_padding = 2131166650;
        public static int native_article_byline_bottom_padding = 2131166651;
        public static int native_article_dateline_bottom_padding = 2131166652;
        public static int native_article_deck_bottom_padding = 2131166653;
        public static int native_article_deck_rule_padding = 2131166654;
        public static int native_article_headline_bottom_padding = 2131166657;
        public static int native_article_indicator_holder_height = 2131166658;
        public static int native_article_layout_top_padding = 2131166659;
        public static int native_article_media_caption_top_padding = 2131166660;
        public static int native_article_media_width = 2131166661;
        public static int native_article_pullquote_bottom_padding = 2131166662;
        public static int native_article_pullquote_caption_text_size = 2131166663;
        public static int native_article_pullquote_rule_inner_margin = 2131166664;
        public static int native_article_pullquote_side_margin = 2131166665;
        public static int native_article_pullquote_text_size = 2131166666;
        public static int native_article_pullquote_top_padding = 2131166667;
        public static int native_article_side_padding = 2131166668;
        public static int native_article_table_vertical_padding = 2131166669;
        public static int native_article_text_padding = 2131166670;
        public static int native_article_top_padding = 2131166671;
        public static int no_items_helper_text_size = 2131166680;
        public static int no_items_title_text_size = 2131166681;
        public static int table_cell_all_span_breakpoint = 2131167013;
        public static int table_cell_padding = 2131167014;
        public static int table_column_width = 2131167015;
        public static int table_scrolling_view_padding = 2131167016;
        public static int table_text_horizontal_margins = 2131167017;
        public static int table_text_vertical_margins = 2131167018;
        public static int tabs_text_size = 2131167019;
        public static int tweet_container_margin = 2131167094;
        public static int tweet_container_padding_inner = 2131167095;
        public static int tweet_container_padding_outer_Left_Right = 2131167096;
        public static int tweet_datetime_textsize = 2131167097;
        public static int tweet_favs_textsize = 2131167098;
        public static int tweet_message_size = 2131167099;
        public static int tweet_name_padding = 2131167100;
        public static int tweet_photo_dimen = 2131167101;
        public static int tweet_profile_margin = 2131167102;
        public static int tweet_real_name_size = 2131167103;
        public static int tweet_text_margin = 2131167104;
        public static int tweet_top_image_margin_bottom = 2131167105;
        public static int video_float_center_padding_left = 2131167111;
        public static int video_float_center_padding_right = 2131167112;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ar_icon = 2131230957;
        public static int arrow_right_thick = 2131230966;
        public static int article_media_graphic_arrow_icon = 2131230968;
        public static int article_media_graphic_btn_background = 2131230969;
        public static int async_textblock = 2131230973;
        public static int bg_article_follow_btn = 2131230996;
        public static int bg_article_follow_btn_section_detail = 2131230997;
        public static int bg_liveblog_item = 2131231003;
        public static int bg_scrollbar = 2131231005;
        public static int border = 2131231021;
        public static int border_dark = 2131231023;
        public static int btn_hide_photos = 2131231033;
        public static int btn_play_large = 2131231036;
        public static int card_article = 2131231060;
        public static int follow_btn_drawable = 2131231335;
        public static int follow_btn_drawable_section_detail = 2131231336;
        public static int gif_icon = 2131231342;
        public static int ic_add_topic = 2131231365;
        public static int ic_add_topic_new = 2131231366;
        public static int ic_add_topic_white = 2131231367;
        public static int ic_follow = 2131231523;
        public static int ic_instagram = 2131231576;
        public static int ic_play_btn = 2131231754;
        public static int ic_remove_topic = 2131231767;
        public static int ic_remove_topic_black_new = 2131231768;
        public static int ic_remove_topic_blue_new = 2131231769;
        public static int ic_remove_topic_new = 2131231770;
        public static int ic_retweet = 2131231775;
        public static int ic_tweet_fav = 2131231826;
        public static int ic_tweet_reply = 2131231827;
        public static int ic_unfollow_article_detail = 2131231832;
        public static int ic_youtube = 2131231853;
        public static int icon_play_btn = 2131231856;

        private drawable() {
        }
    }

    public static final class font {
        public static int opensans_semi_bold = 2131296258;

        private font() {
        }
    }

    public static final class id {
        public static int LiveBlogContainer = 2131361800;
        public static int ar_bundle_download_bar = 2131362027;
        public static int ar_caption = 2131362028;
        public static int ar_download_panel = 2131362029;
        public static int ar_error = 2131362030;
        public static int ar_start_button = 2131362031;
        public static int ar_title = 2131362032;
        public static int article_author_bio_text = 2131362034;
        public static int article_gallery_title = 2131362035;
        public static int article_heading_byline_dateline = 2131362036;
        public static int article_heading_dateline = 2131362037;
        public static int article_heading_deck = 2131362038;
        public static int article_heading_headline = 2131362039;
        public static int article_heading_kicker = 2131362040;
        public static int article_interstitial_link = 2131362042;
        public static int article_media_caption = 2131362043;
        public static int article_media_graphic_btn = 2131362044;
        public static int article_media_image = 2131362045;
        public static int article_media_slot = 2131362046;
        public static int article_media_type_panel = 2131362047;
        public static int article_media_type_title = 2131362048;
        public static int article_native_error = 2131362049;
        public static int article_native_text = 2131362050;
        public static int article_photo_credit = 2131362052;
        public static int article_photo_credit_text = 2131362053;
        public static int article_sponsor_headline = 2131362054;
        public static int article_text = 2131362055;
        public static int block_quote_text = 2131362099;
        public static int bottom_rule = 2131362113;
        public static int close_gallery_button = 2131362273;
        public static int close_gallery_button_bar = 2131362274;
        public static int connatix_constraint_container = 2131362318;
        public static int connatix_player_layout = 2131362319;
        public static int content = 2131362333;
        public static int dateTime = 2131362509;
        public static int divider = 2131362598;
        public static int divider1 = 2131362599;
        public static int dots = 2131362612;
        public static int embedded_close_gallery_btn = 2131362672;
        public static int embedded_open_gallery_btn = 2131362673;
        public static int emptyLiveBlogTV = 2131362674;
        public static int empty_list_container = 2131362676;
        public static int empty_list_text = 2131362679;
        public static int empty_list_title = 2131362680;
        public static int fav_button = 2131362772;
        public static int follow_button = 2131362814;
        public static int gallery_caption_layout = 2131362866;
        public static int gallery_credits = 2131362867;
        public static int gallery_error_curtain = 2131362868;
        public static int gallery_item_caption = 2131362869;
        public static int gallery_item_headline = 2131362870;
        public static int gallery_item_image = 2131362871;
        public static int gallery_item_text = 2131362872;
        public static int gallery_loading_curtain = 2131362873;
        public static int gallery_scroll = 2131362874;
        public static int image = 2131362956;
        public static int image_progress = 2131362968;
        public static int imageview_article_curtain_shine = 2131362972;
        public static int imvFollowUnfollow = 2131362977;
        public static int liveBlogContentPostsContainer = 2131363078;
        public static int liveBlogDatesContainer = 2131363079;
        public static int liveBlogPostItemsRV = 2131363080;
        public static int liveBlogRV = 2131363081;
        public static int llFollowPlaceHolder = 2131363096;
        public static int loading_failed_curtain_message = 2131363099;
        public static int logo = 2131363108;
        public static int menu_empty_text_view = 2131363166;
        public static int menu_recycler_view = 2131363180;
        public static int native_article_rv = 2131363285;
        public static int native_gallery_item_error_curtain = 2131363286;
        public static int native_photo_item_error_curtain = 2131363287;
        public static int olympics_medals_view = 2131363355;
        public static int pager_frame = 2131363456;
        public static int paginationFirstBTN = 2131363462;
        public static int paginationFirstBottomBTN = 2131363463;
        public static int paginationLastBTN = 2131363464;
        public static int paginationLastBottomBTN = 2131363465;
        public static int paginationNextBTN = 2131363466;
        public static int paginationNextBottomBTN = 2131363467;
        public static int paginationPagesBottomTV = 2131363468;
        public static int paginationPagesTV = 2131363469;
        public static int paginationPrevBTN = 2131363470;
        public static int paginationPrevBottomBTN = 2131363471;
        public static int photo_caption_layout = 2131363501;
        public static int photo_credits = 2131363503;
        public static int photo_item_caption = 2131363504;
        public static int photo_item_headline = 2131363505;
        public static int photo_item_image = 2131363506;
        public static int photo_pager = 2131363507;
        public static int photo_scroll = 2131363508;
        public static int photo_slot = 2131363509;
        public static int postAuthor = 2131363538;
        public static int postDate = 2131363539;
        public static int postDateTimeAgo = 2131363540;
        public static int profile_photo = 2131363575;
        public static int pull_quote_caption_text = 2131363679;
        public static int pull_quote_text = 2131363680;
        public static int real_name = 2131363812;
        public static int recycler_view = 2131363831;
        public static int reply_button = 2131363853;
        public static int retweet_button = 2131363858;
        public static int saved_panel = 2131363905;
        public static int screen_name = 2131363913;
        public static int selection_menu_copy = 2131363975;
        public static int selection_menu_select_all = 2131363976;
        public static int selection_menu_share = 2131363977;
        public static int table_cell_container = 2131364145;
        public static int table_recycler_view = 2131364146;
        public static int table_row_text = 2131364147;
        public static int text = 2131364178;
        public static int top_embedded_gallery_bar = 2131364343;
        public static int top_rule = 2131364345;
        public static int tv_follow_placeholder = 2131364425;
        public static int tv_topic = 2131364443;
        public static int tweet_container = 2131364444;
        public static int tweets = 2131364445;
        public static int username = 2131364461;
        public static int video_caption = 2131364479;
        public static int video_container = 2131364480;
        public static int video_media_image = 2131364483;
        public static int video_overlay = 2131364484;
        public static int web_view = 2131364513;
        public static int web_view_container = 2131364514;
        public static int web_view_item_container = 2131364515;

        private id() {
        }
    }

    public static final class integer {
        public static int embedded_gallery_display_count = 2131427354;
        public static int gallery_caption_visible_lines = 2131427359;
        public static int gallery_fab_hide_timeout = 2131427360;
        public static int max_lines = 2131427405;

        private integer() {
        }
    }

    public static final class layout {
        public static int article_fragment_blockquote = 2131558459;
        public static int article_fragment_date = 2131558460;
        public static int article_fragment_pullquote = 2131558461;
        public static int close_gallery_button_view = 2131558497;
        public static int fragment_abstract_recycler = 2131558609;
        public static int fragment_article_ar_wikitude = 2131558617;
        public static int fragment_article_author_info = 2131558618;
        public static int fragment_article_full_width_media = 2131558619;
        public static int fragment_article_full_width_video_tumbnail = 2131558620;
        public static int fragment_article_gallery_item = 2131558621;
        public static int fragment_article_header = 2131558622;
        public static int fragment_article_inline_video = 2131558623;
        public static int fragment_article_interstitial_link = 2131558624;
        public static int fragment_article_olympics_medals = 2131558625;
        public static int fragment_article_side_media = 2131558626;
        public static int fragment_article_sponsor = 2131558627;
        public static int fragment_article_text = 2131558628;
        public static int fragment_articles = 2131558629;
        public static int fragment_full_width_instagram = 2131558652;
        public static int fragment_full_width_tweet = 2131558653;
        public static int gallery_loading_failed = 2131558726;
        public static int gallery_loading_progress = 2131558727;
        public static int item_article_content = 2131558751;
        public static int item_article_curtain = 2131558752;
        public static int item_article_error = 2131558753;
        public static int liveblog_content_item = 2131558794;
        public static int liveblog_view = 2131558795;
        public static int native_gallery_fragment = 2131558873;
        public static int native_gallery_item = 2131558874;
        public static int native_photo_fragment = 2131558875;
        public static int table_cell_view = 2131559068;
        public static int table_item_view = 2131559069;
        public static int web_view_item = 2131559149;

        private layout() {
        }
    }

    public static final class menu {
        public static int selection_menu = 2131689530;

        private menu() {
        }
    }

    public static final class string {
        public static int app_name = 2131951968;
        public static int ar_amazon_build = 2131951973;
        public static int ar_downloading_overlay_text = 2131951974;
        public static int ar_experience_start = 2131951975;
        public static int ar_issue_loading = 2131951976;
        public static int ar_low_os_version = 2131951977;
        public static int ar_no_accelerometer = 2131951978;
        public static int ar_no_camera = 2131951979;
        public static int ar_no_internet = 2131951980;
        public static int ar_required_version = 2131951981;
        public static int ar_unsupported_platform = 2131951982;
        public static int article_inline_title_gallery = 2131951985;
        public static int article_inline_title_graphic = 2131951986;
        public static int article_inline_title_video = 2131951987;
        public static int article_media_view_graphic = 2131951988;
        public static int articles_unable_to_load_a_content_msg = 2131951990;
        public static int empty_live_blog_text = 2131952602;
        public static int feature_unavailable_no_connection_msg = 2131952719;
        public static int gallery_feature_is_unavailable_msg = 2131952761;
        public static int gallery_feature_is_unavailable_no_connection_msg = 2131952762;
        public static int history = 2131952786;
        public static int how_add_history = 2131952789;
        public static int how_to_add_saved = 2131952790;
        public static int liveblog_button_first = 2131952815;
        public static int liveblog_button_last = 2131952816;
        public static int liveblog_button_next = 2131952817;
        public static int liveblog_button_prev = 2131952818;
        public static int no_reading_history = 2131953069;
        public static int no_saved_articles_message = 2131953070;
        public static int title_history = 2131953742;
        public static int title_saved = 2131953743;
        public static int undo = 2131953998;

        private string() {
        }
    }

    public static final class style {
        public static int ArticleBigBox = 2132017195;
        public static int ArticleContentView = 2132017196;
        public static int ArticleHeader1 = 2132017197;
        public static int ArticleHeader2 = 2132017199;
        public static int ArticleHeader3 = 2132017201;
        public static int ArticleHeader4 = 2132017203;
        public static int ArticleHeader5 = 2132017205;
        public static int ArticleHeader6 = 2132017207;
        public static int ArticleItemsStyle = 2132017209;
        public static int ArticleText = 2132017211;
        public static int ArticleText_BlockQuote = 2132017212;
        public static int ArticleText_Byline = 2132017213;
        public static int ArticleText_Dateline = 2132017215;
        public static int ArticleText_Deck = 2132017217;
        public static int ArticleText_Footer = 2132017219;
        public static int ArticleText_GalleryTitle = 2132017221;
        public static int ArticleText_Headline = 2132017222;
        public static int ArticleText_ImageCaption = 2132017224;
        public static int ArticleText_ImageCaption_Prepend = 2132017226;
        public static int ArticleText_ImageCredit = 2132017229;
        public static int ArticleText_InlineHeader = 2132017231;
        public static int ArticleText_Intro = 2132017233;
        public static int ArticleText_Kicker = 2132017235;
        public static int ArticleText_Kicker_StoryType = 2132017236;
        public static int ArticleText_Letter = 2132017239;
        public static int ArticleText_Link = 2132017241;
        public static int ArticleText_PullQuote = 2132017243;
        public static int ArticleText_PullQuote_Caption = 2132017244;
        public static int ArticleText_Sponsor = 2132017247;
        public static int ArticleText_Subhead = 2132017248;
        public static int ArticleVideoCaption = 2132017251;
        public static int ArticlesPagerViewStyle = 2132017252;
        public static int ArticlesStyle = 2132017254;
        public static int AuthorBio = 2132017255;
        public static int SavedArticles_Toolbar = 2132017938;
        public static int SavedArticles_Toolbar_Title = 2132017939;
        public static int Widget_LiveBlog_PaginationButton = 2132018635;
        public static int error_message = 2132018983;
        public static int inline_user_name_style = 2132019017;

        private style() {
        }
    }

    public static final class styleable {
        public static int ArticleItems_article_block_quote_style = 0;
        public static int ArticleItems_article_blockquote_color = 1;
        public static int ArticleItems_article_blockquote_margin = 2;
        public static int ArticleItems_article_blockquote_width = 3;
        public static int ArticleItems_article_byline_style = 4;
        public static int ArticleItems_article_dateline_style = 5;
        public static int ArticleItems_article_deck_style = 6;
        public static int ArticleItems_article_gallery_title_style = 7;
        public static int ArticleItems_article_header1_style = 8;
        public static int ArticleItems_article_header2_style = 9;
        public static int ArticleItems_article_header3_style = 10;
        public static int ArticleItems_article_header4_style = 11;
        public static int ArticleItems_article_header5_style = 12;
        public static int ArticleItems_article_header6_style = 13;
        public static int ArticleItems_article_headline_style = 14;
        public static int ArticleItems_article_image_caption_prepend_style = 15;
        public static int ArticleItems_article_image_caption_style = 16;
        public static int ArticleItems_article_image_credit_style = 17;
        public static int ArticleItems_article_inline_header_style = 18;
        public static int ArticleItems_article_kicker_style = 19;
        public static int ArticleItems_article_line_spacing_extra = 20;
        public static int ArticleItems_article_line_spacing_mult = 21;
        public static int ArticleItems_article_photo_credit_style = 22;
        public static int ArticleItems_article_pull_quote_caption_style = 23;
        public static int ArticleItems_article_pull_quote_style = 24;
        public static int ArticleItems_article_sponsor_style = 25;
        public static int ArticleItems_article_story_type_style = 26;
        public static int ArticleItems_article_text_footer_style = 27;
        public static int ArticleItems_article_text_intro_style = 28;
        public static int ArticleItems_article_text_letter_style = 29;
        public static int ArticleItems_article_text_link_style = 30;
        public static int ArticleItems_article_text_style = 31;
        public static int ArticleItems_article_text_subhead_style = 32;
        public static int ArticleItems_article_video_caption_style = 33;
        public static int ArticlesRecyclerView_angle_threshold = 0;
        public static int ArticlesRecyclerView_article_items_style = 1;
        public static int ArticlesRecyclerView_curtain_layout = 2;
        public static int ArticlesRecyclerView_distance_threshold = 3;
        public static int ArticlesRecyclerView_error_layout = 4;
        public static int ArticlesRecyclerView_tag_line_layout = 5;
        public static int CenterDrawableNetworkAnimatedImageView_centerDrawableSrc = 0;
        public static int CenterDrawableNetworkAnimatedImageView_showCenterDrawable = 1;
        public static int[] ArticleItems = new int[]{2130968682, 2130968683, 2130968684, 2130968685, 2130968686,
                2130968687, 2130968688, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695,
                2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968703, 2130968704,
                2130968705, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968714, 2130968715,
                2130968716, 2130968717, 2130968718, 2130968719, 2130968720};
        public static int[] ArticlesRecyclerView = new int[]{2130968645, 2130968702, 2130969205, 2130969257,
                2130969345, 2130970571};
        public static int[] CenterDrawableNetworkAnimatedImageView = new int[]{2130968967, 2130970389};

        private styleable() {
        }
    }
}
