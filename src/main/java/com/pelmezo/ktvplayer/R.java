package com.pelmezo.ktvplayer;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int FirstFragment = 0x7f080005;
        public static final int SecondFragment = 0x7f08000d;
        public static final int action_FirstFragment_to_SecondFragment = 0x7f080035;
        public static final int action_SecondFragment_to_FirstFragment = 0x7f080036;
        public static final int action_SecondFragment_to_Self = 0x7f080037;
        public static final int avatar = 0x7f08005f;
        public static final int back_btn = 0x7f080060;
        public static final int badge_stub = 0x7f080061;
        public static final int badge_text = 0x7f080062;
        public static final int banner_btn = 0x7f080063;
        public static final int banner_image = 0x7f080065;
        public static final int banner_marquee_text = 0x7f080066;
        public static final int barrier = 0x7f080068;
        public static final int barrier_bottom = 0x7f080069;
        public static final int barrier_header = 0x7f08006a;
        public static final int barrier_left = 0x7f08006b;
        public static final int barrier_pagebtn = 0x7f08006c;
        public static final int barrier_recyclerView = 0x7f08006d;
        public static final int barrier_singer_pagebtn = 0x7f08006e;
        public static final int barrier_singer_recyclerView = 0x7f08006f;
        public static final int bksp_btn = 0x7f080076;
        public static final int bottom_line = 0x7f080079;
        public static final int btn_go_cast = 0x7f08007e;
        public static final int button_container = 0x7f080080;
        public static final int button_input = 0x7f080081;
        public static final int button_system = 0x7f080082;
        public static final int button_write = 0x7f080083;
        public static final int button_write_popup = 0x7f080084;
        public static final int buttons_flow = 0x7f080085;
        public static final int calories_text = 0x7f080088;
        public static final int cancel_btn = 0x7f080089;
        public static final int card_recycleview1 = 0x7f08008b;
        public static final int card_recycleview2 = 0x7f08008c;
        public static final int card_title_1 = 0x7f08008d;
        public static final int card_title_2 = 0x7f08008e;
        public static final int category_btn = 0x7f080090;
        public static final int category_view = 0x7f080091;
        public static final int centerGuideline = 0x7f080094;
        public static final int change_list_btn = 0x7f08009b;
        public static final int charge_image = 0x7f08009c;
        public static final int charge_info_image = 0x7f08009d;
        public static final int checkBox = 0x7f08009e;
        public static final int check_update = 0x7f08009f;
        public static final int close_btn = 0x7f0800a9;
        public static final int confirm_btn = 0x7f0800ad;
        public static final int confirm_button = 0x7f0800ae;
        public static final int container = 0x7f0800b0;
        public static final int control_bar = 0x7f0800b5;
        public static final int current_time = 0x7f0800bb;
        public static final int del_btn = 0x7f0800c4;
        public static final int del_song_checkbox = 0x7f0800c5;
        public static final int del_song_layout = 0x7f0800c6;
        public static final int del_song_text = 0x7f0800c7;
        public static final int desc_text = 0x7f0800ca;
        public static final int dialog_text = 0x7f0800d1;
        public static final int dialog_title = 0x7f0800d2;
        public static final int dns_input = 0x7f0800da;
        public static final int dns_layout = 0x7f0800db;
        public static final int dns_radio_group = 0x7f0800dc;
        public static final int dns_text = 0x7f0800dd;
        public static final int done_btn = 0x7f0800de;
        public static final int download_progress = 0x7f0800df;
        public static final int drag_icon = 0x7f0800e8;
        public static final int draw_pad = 0x7f0800e9;
        public static final int draw_pad_stub = 0x7f0800ea;
        public static final int duration = 0x7f0800ec;
        public static final int emptyStateView = 0x7f0800f4;
        public static final int exit_btn = 0x7f0800fa;
        public static final int exit_text = 0x7f0800fb;
        public static final int favorite_btn = 0x7f0800ff;
        public static final int filter_tab = 0x7f080104;
        public static final int first_video_container = 0x7f080105;
        public static final int free_btn = 0x7f080110;
        public static final int free_tag = 0x7f080111;
        public static final int gradientTextView = 0x7f080118;
        public static final int gradientTextView1 = 0x7f080119;
        public static final int history_btn = 0x7f080121;
        public static final int home_btn = 0x7f080124;
        public static final int icon1 = 0x7f080129;
        public static final int icon2 = 0x7f08012a;
        public static final int icon3 = 0x7f08012b;
        public static final int icon_text = 0x7f08012d;
        public static final int icon_text1 = 0x7f08012e;
        public static final int icon_text2 = 0x7f08012f;
        public static final int icon_text3 = 0x7f080130;
        public static final int input_btn = 0x7f080139;
        public static final int itemText = 0x7f08013f;
        public static final int keyboard_btn = 0x7f080143;
        public static final int keyboard_layout = 0x7f080144;
        public static final int left_avatar = 0x7f080149;
        public static final int left_line = 0x7f08014a;
        public static final int left_msg_text = 0x7f08014b;
        public static final int letter_keyboard = 0x7f08014d;
        public static final int letter_view = 0x7f08014e;
        public static final int level_a = 0x7f08014f;
        public static final int level_b = 0x7f080150;
        public static final int level_s = 0x7f080151;
        public static final int level_ss = 0x7f080152;
        public static final int level_sss = 0x7f080153;
        public static final int license = 0x7f080154;
        public static final int license_btns = 0x7f080155;
        public static final int license_container = 0x7f080156;
        public static final int license_textview = 0x7f080157;
        public static final int license_title = 0x7f080158;
        public static final int like_btn = 0x7f080159;
        public static final int line = 0x7f08015a;
        public static final int line1 = 0x7f08015b;
        public static final int line2 = 0x7f08015c;
        public static final int line_layout = 0x7f08015e;
        public static final int line_text1 = 0x7f08015f;
        public static final int line_text2 = 0x7f080160;
        public static final int list_number = 0x7f080164;
        public static final int loading = 0x7f080165;
        public static final int loading_group = 0x7f080166;
        public static final int loading_img = 0x7f080167;
        public static final int loading_singer = 0x7f080168;
        public static final int loading_song = 0x7f080169;
        public static final int loading_text = 0x7f08016a;
        public static final int local_btn = 0x7f08016b;
        public static final int logo = 0x7f08016d;
        public static final int logo_text = 0x7f08016e;
        public static final int lyricLineView = 0x7f080170;
        public static final int marquee_text = 0x7f080173;
        public static final int nav_graph = 0x7f0801b1;
        public static final int nav_host_fragment_content_main = 0x7f0801b3;
        public static final int next_btn = 0x7f0801be;
        public static final int order_btn = 0x7f0801ca;
        public static final int order_layout = 0x7f0801cb;
        public static final int order_list = 0x7f0801cc;
        public static final int order_num = 0x7f0801cd;
        public static final int order_relative = 0x7f0801ce;
        public static final int packageRecyclerView = 0x7f0801d2;
        public static final int page_btn_group = 0x7f0801d4;
        public static final int page_separator = 0x7f0801d5;
        public static final int page_text = 0x7f0801d6;
        public static final int page_text_layout = 0x7f0801d7;
        public static final int page_total = 0x7f0801d8;
        public static final int pause_btn = 0x7f0801e1;
        public static final int period_text = 0x7f0801e4;
        public static final int play_btn = 0x7f0801e6;
        public static final int play_icon = 0x7f0801e7;
        public static final int power_off = 0x7f0801eb;
        public static final int power_off_btn = 0x7f0801ec;
        public static final int power_reset_btn = 0x7f0801ed;
        public static final int prev_btn = 0x7f0801ef;
        public static final int price_container = 0x7f0801f0;
        public static final int price_details = 0x7f0801f1;
        public static final int price_text = 0x7f0801f2;
        public static final int price_text1 = 0x7f0801f3;
        public static final int price_text2 = 0x7f0801f4;
        public static final int privacy_btn = 0x7f0801f5;
        public static final int progress_layout = 0x7f0801f8;
        public static final int qr_set_checkbox = 0x7f0801f9;
        public static final int qr_set_layout = 0x7f0801fa;
        public static final int qr_set_text = 0x7f0801fb;
        public static final int qrcode_container = 0x7f0801fc;
        public static final int qrcode_image = 0x7f0801fd;
        public static final int qrcode_text = 0x7f0801fe;
        public static final int radio_baidu = 0x7f080200;
        public static final int radio_custom = 0x7f080201;
        public static final int radio_default = 0x7f080202;
        public static final int radio_google = 0x7f080203;
        public static final int radio_telecom = 0x7f080204;
        public static final int radio_tencent = 0x7f080205;
        public static final int rank_btn = 0x7f080206;
        public static final int rank_item = 0x7f080207;
        public static final int rank_text = 0x7f080208;
        public static final int recyclerView = 0x7f08020b;
        public static final int reset_btn = 0x7f08020e;
        public static final int resize_handle = 0x7f08020f;
        public static final int right_avatar = 0x7f080213;
        public static final int right_layout1 = 0x7f080215;
        public static final int right_layout2 = 0x7f080216;
        public static final int right_msg_text = 0x7f080217;
        public static final int score_btn = 0x7f080220;
        public static final int score_checkbox = 0x7f080221;
        public static final int score_layout = 0x7f080222;
        public static final int score_level_text = 0x7f080223;
        public static final int score_num_layout = 0x7f080224;
        public static final int score_result_text = 0x7f080225;
        public static final int score_show_text = 0x7f080226;
        public static final int score_text = 0x7f080227;
        public static final int search = 0x7f08022e;
        public static final int search_bottom_line = 0x7f080232;
        public static final int search_box = 0x7f080233;
        public static final int search_box_layout = 0x7f080234;
        public static final int search_icon = 0x7f080239;
        public static final int search_text = 0x7f08023d;
        public static final int second_video_container = 0x7f08024c;
        public static final int serial_number = 0x7f080250;
        public static final int set_btn = 0x7f080251;
        public static final int set_dns = 0x7f080252;
        public static final int set_layout = 0x7f080253;
        public static final int show_name = 0x7f08025a;
        public static final int show_text = 0x7f08025b;
        public static final int singerName = 0x7f08025d;
        public static final int singer_btn = 0x7f08025e;
        public static final int singer_emptyStateView = 0x7f08025f;
        public static final int singer_image = 0x7f080260;
        public static final int singer_last_bottom = 0x7f080261;
        public static final int singer_last_top = 0x7f080262;
        public static final int singer_list_stub = 0x7f080263;
        public static final int singer_name = 0x7f080264;
        public static final int singer_next_btn = 0x7f080265;
        public static final int singer_page_btn_group = 0x7f080266;
        public static final int singer_page_separator = 0x7f080267;
        public static final int singer_page_text = 0x7f080268;
        public static final int singer_page_text_layout = 0x7f080269;
        public static final int singer_page_total = 0x7f08026a;
        public static final int singer_prev_btn = 0x7f08026b;
        public static final int singer_recyclerView = 0x7f08026c;
        public static final int song_btn = 0x7f080276;
        public static final int song_item = 0x7f080277;
        public static final int song_list_stub = 0x7f080278;
        public static final int song_name = 0x7f080279;
        public static final int splash_system_set = 0x7f08027d;
        public static final int split_line = 0x7f080280;
        public static final int star_layout1 = 0x7f080289;
        public static final int star_layout11 = 0x7f08028a;
        public static final int star_layout2 = 0x7f08028b;
        public static final int star_layout22 = 0x7f08028c;
        public static final int star_layout3 = 0x7f08028d;
        public static final int star_layout33 = 0x7f08028e;
        public static final int stone_bar = 0x7f080295;
        public static final int stone_decrease = 0x7f080296;
        public static final int stone_increase = 0x7f080297;
        public static final int stone_title = 0x7f080298;
        public static final int swiper_view = 0x7f08029e;
        public static final int switch_letter = 0x7f08029f;
        public static final int symbol = 0x7f0802a0;
        public static final int system_set = 0x7f0802a1;
        public static final int tab_item = 0x7f0802a3;
        public static final int tab_layout = 0x7f0802a4;
        public static final int text1 = 0x7f0802b4;
        public static final int text2 = 0x7f0802b5;
        public static final int text3 = 0x7f0802b6;
        public static final int text_layout = 0x7f0802bf;
        public static final int text_view = 0x7f0802c0;
        public static final int text_view1 = 0x7f0802c1;
        public static final int text_view2 = 0x7f0802c2;
        public static final int text_view3 = 0x7f0802c3;
        public static final int text_view33 = 0x7f0802c4;
        public static final int text_view4 = 0x7f0802c5;
        public static final int text_view5 = 0x7f0802c6;
        public static final int text_view6 = 0x7f0802c7;
        public static final int text_view7 = 0x7f0802c8;
        public static final int tip_text = 0x7f0802d0;
        public static final int tip_text1 = 0x7f0802d1;
        public static final int tip_text2 = 0x7f0802d2;
        public static final int tip_text3 = 0x7f0802d3;
        public static final int tip_text4 = 0x7f0802d4;
        public static final int tip_text5 = 0x7f0802d5;
        public static final int titleView = 0x7f0802d8;
        public static final int title_text = 0x7f0802da;
        public static final int top_btn = 0x7f0802de;
        public static final int track_btn = 0x7f0802e0;
        public static final int tuning_btn = 0x7f0802e9;
        public static final int unit = 0x7f0802ec;
        public static final int user_agreement_content = 0x7f0802f0;
        public static final int user_agreement_title = 0x7f0802f1;
        public static final int user_btn = 0x7f0802f2;
        public static final int version = 0x7f0802f4;
        public static final int verticalTabRecyclerView = 0x7f0802f6;
        public static final int video_bg = 0x7f0802f8;
        public static final int video_container = 0x7f0802f9;
        public static final int video_fullscreen_container = 0x7f0802fa;
        public static final int video_progress = 0x7f0802fb;
        public static final int video_view = 0x7f0802fc;
        public static final int view3 = 0x7f0802fd;
        public static final int vip_btn = 0x7f080304;
        public static final int vip_icon = 0x7f080305;
        public static final int voice_btn = 0x7f080308;
        public static final int volume_bar = 0x7f080309;
        public static final int volume_decrease = 0x7f08030a;
        public static final int volume_increase = 0x7f08030b;
        public static final int volume_title = 0x7f08030c;
        public static final int write_result = 0x7f080314;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
        public static final int badge_layout = 0x7f0b001d;
        public static final int card_item = 0x7f0b001e;
        public static final int category_item = 0x7f0b001f;
        public static final int category_layout = 0x7f0b0020;
        public static final int confirm_dialog = 0x7f0b0021;
        public static final int custom_banner_item = 0x7f0b0022;
        public static final int custom_marquee_item = 0x7f0b0024;
        public static final int dns_set_layout = 0x7f0b0034;
        public static final int draw_layout = 0x7f0b0035;
        public static final int draw_pad_layout = 0x7f0b0036;
        public static final int exit_dialog = 0x7f0b0037;
        public static final int exit_vip_dialog = 0x7f0b0038;
        public static final int fragment_first = 0x7f0b0039;
        public static final int fragment_license = 0x7f0b003a;
        public static final int fragment_main = 0x7f0b003b;
        public static final int fragment_second = 0x7f0b003c;
        public static final int grid_item = 0x7f0b003d;
        public static final int list_item = 0x7f0b003e;
        public static final int order_dialog = 0x7f0b0078;
        public static final int package_item = 0x7f0b0079;
        public static final int power_layout = 0x7f0b007a;
        public static final int qrcode_dialog = 0x7f0b007b;
        public static final int rank_item = 0x7f0b007c;
        public static final int score_result_layout = 0x7f0b007d;
        public static final int search_layout = 0x7f0b007e;
        public static final int set_layout = 0x7f0b0082;
        public static final int singer_item = 0x7f0b0083;
        public static final int singer_list_layout = 0x7f0b0084;
        public static final int song_item = 0x7f0b0085;
        public static final int song_item1 = 0x7f0b0086;
        public static final int song_list_layout = 0x7f0b0087;
        public static final int space_dialog = 0x7f0b0088;
        public static final int splash_screen = 0x7f0b0089;
        public static final int tab_item = 0x7f0b008b;
        public static final int toast_error = 0x7f0b0090;
        public static final int toast_success = 0x7f0b0091;
        public static final int toast_warn = 0x7f0b0092;
        public static final int tuning_dialog = 0x7f0b0093;
        public static final int unactive_dialog = 0x7f0b0095;
        public static final int update_dialog = 0x7f0b0096;
        public static final int user_agreement = 0x7f0b0097;
        public static final int vertical_tab_item = 0x7f0b0098;
        public static final int video_fullscreen = 0x7f0b0099;
        public static final int video_view = 0x7f0b009a;
        public static final int vip_dialog = 0x7f0b009b;
        public static final int voice_help_dialog = 0x7f0b009c;
        public static final int voice_search = 0x7f0b009d;
        public static final int xiao_ai_item = 0x7f0b009e;
        public static final int xiaoai_show = 0x7f0b009f;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;
    }

    public static final class navigation {
        private navigation() {}

        public static final int nav_graph = 0x7f0e0000;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f11001d;
        public static final int first_fragment_label = 0x7f11003d;
        public static final int privacy_policy_content = 0x7f1100bc;
        public static final int privacy_policy_title = 0x7f1100bd;
        public static final int search_hint = 0x7f1100be;
        public static final int second_fragment_label = 0x7f1100c3;
        public static final int user_agreement_content = 0x7f1100cb;
        public static final int user_agreement_title = 0x7f1100cc;
    }

    public static final class style {
        private style() {}

        public static final int CircleImageStyle = 0x7f12011c;
        public static final int CommonIconButton = 0x7f12011d;
        public static final int CommonTextImageButton = 0x7f12011e;
        public static final int CustomDialogAnimation = 0x7f12011f;
        public static final int DialogAnimation = 0x7f120120;
        public static final int DialogSlideAnim = 0x7f120121;
        public static final int NoAnimationDialog = 0x7f120136;
        public static final int SplashTheme = 0x7f12018b;
        public static final int TabTextAppearance = 0x7f12018c;
        public static final int Theme_Exoplayer = 0x7f120221;
        public static final int Theme_Exoplayer_AppBarOverlay = 0x7f120222;
        public static final int Theme_Exoplayer_NoActionBar = 0x7f120223;
        public static final int Theme_Exoplayer_PopupOverlay = 0x7f120224;
        public static final int TransparentDialog = 0x7f1202de;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
        public static final int file_paths = 0x7f140002;
        public static final int network_security_config = 0x7f140003;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] ForegroundConstraintLayout = new int[] {
            0x01010109,
            0x01010200,
            0x7f03020d
        };
        public static final int ForegroundConstraintLayout_android_foreground = 0;
        public static final int ForegroundConstraintLayout_android_foregroundGravity = 1;
        public static final int ForegroundConstraintLayout_foregroundInsidePadding = 2;

        public static final int[] IconFontButton = new int[] {
            0x7f030232,
            0x7f030234,
            0x7f030421,
            0x7f03050f,
            0x7f030511
        };
        public static final int IconFontButton_iconfont = 0;
        public static final int IconFontButton_iconsize = 1;
        public static final int IconFontButton_spacing = 2;
        public static final int IconFontButton_value = 3;
        public static final int IconFontButton_vertical = 4;

        public static final int[] TextImageButton = new int[] {
            0x01010109,
            0x7f0300a6,
            0x7f030207,
            0x7f030362,
            0x7f030363,
            0x7f03040c,
            0x7f030410,
            0x7f0304ba
        };
        public static final int TextImageButton_android_foreground = 0;
        public static final int TextImageButton_buttonText = 1;
        public static final int TextImageButton_fontSize = 2;
        public static final int TextImageButton_offsetBottom = 3;
        public static final int TextImageButton_offsetLeft = 4;
        public static final int TextImageButton_showEllipsis = 5;
        public static final int TextImageButton_showTextBackground = 6;
        public static final int TextImageButton_textPosition = 7;

        public static final int[] VerticalTextView = new int[] {
            0x7f030514,
            0x7f030515,
            0x7f030516
        };
        public static final int VerticalTextView_verticalText = 0;
        public static final int VerticalTextView_verticalTextColor = 1;
        public static final int VerticalTextView_verticalTextSize = 2;
    }
}
