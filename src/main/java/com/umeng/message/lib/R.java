package com.umeng.message.lib;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int com_facebook_close = 2131230863;
        public static final int ic_ab_app = 2131230890;
        public static final int ic_ab_done = 2131230891;
        public static final int umeng_socialize_alipay = 2131231006;
        public static final int umeng_socialize_back_icon = 2131231007;
        public static final int umeng_socialize_btn_bg = 2131231008;
        public static final int umeng_socialize_copy = 2131231009;
        public static final int umeng_socialize_copyurl = 2131231010;
        public static final int umeng_socialize_delete = 2131231011;
        public static final int umeng_socialize_ding = 2131231012;
        public static final int umeng_socialize_douban = 2131231013;
        public static final int umeng_socialize_dropbox = 2131231014;
        public static final int umeng_socialize_edit_bg = 2131231015;
        public static final int umeng_socialize_evernote = 2131231016;
        public static final int umeng_socialize_facebook = 2131231017;
        public static final int umeng_socialize_fav = 2131231018;
        public static final int umeng_socialize_fbmessage = 2131231019;
        public static final int umeng_socialize_flickr = 2131231020;
        public static final int umeng_socialize_foursquare = 2131231021;
        public static final int umeng_socialize_gmail = 2131231022;
        public static final int umeng_socialize_google = 2131231023;
        public static final int umeng_socialize_instagram = 2131231024;
        public static final int umeng_socialize_kakao = 2131231025;
        public static final int umeng_socialize_laiwang = 2131231026;
        public static final int umeng_socialize_laiwang_dynamic = 2131231027;
        public static final int umeng_socialize_line = 2131231028;
        public static final int umeng_socialize_linkedin = 2131231029;
        public static final int umeng_socialize_menu_default = 2131231030;
        public static final int umeng_socialize_more = 2131231031;
        public static final int umeng_socialize_pinterest = 2131231032;
        public static final int umeng_socialize_pocket = 2131231033;
        public static final int umeng_socialize_qq = 2131231034;
        public static final int umeng_socialize_qzone = 2131231035;
        public static final int umeng_socialize_renren = 2131231036;
        public static final int umeng_socialize_share_music = 2131231037;
        public static final int umeng_socialize_share_video = 2131231038;
        public static final int umeng_socialize_share_web = 2131231039;
        public static final int umeng_socialize_sina = 2131231040;
        public static final int umeng_socialize_sms = 2131231041;
        public static final int umeng_socialize_tumblr = 2131231042;
        public static final int umeng_socialize_twitter = 2131231043;
        public static final int umeng_socialize_tx = 2131231044;
        public static final int umeng_socialize_wechat = 2131231045;
        public static final int umeng_socialize_whatsapp = 2131231046;
        public static final int umeng_socialize_wxcircle = 2131231047;
        public static final int umeng_socialize_yixin = 2131231048;
        public static final int umeng_socialize_yixin_circle = 2131231049;
        public static final int umeng_socialize_ynote = 2131231050;
        public static final int vk_clear_shape = 2131231064;
        public static final int vk_gray_transparent_shape = 2131231065;
        public static final int vk_icon = 2131231066;
        public static final int vk_share_send_button_background = 2131231067;

        private drawable() {
        }
    }

    public static final class string {
        public static final int com_facebook_dialogloginactivity_ok_button = 2131558446;
        public static final int com_facebook_image_download_unknown_error = 2131558447;
        public static final int com_facebook_internet_permission_error_message = 2131558448;
        public static final int com_facebook_internet_permission_error_title = 2131558449;
        public static final int com_facebook_like_button_liked = 2131558450;
        public static final int com_facebook_like_button_not_liked = 2131558451;
        public static final int com_facebook_loading = 2131558452;
        public static final int com_facebook_loginview_cancel_action = 2131558453;
        public static final int com_facebook_loginview_log_in_button = 2131558454;
        public static final int com_facebook_loginview_log_in_button_long = 2131558455;
        public static final int com_facebook_loginview_log_out_action = 2131558456;
        public static final int com_facebook_loginview_log_out_button = 2131558457;
        public static final int com_facebook_loginview_logged_in_as = 2131558458;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131558459;
        public static final int com_facebook_requesterror_password_changed = 2131558460;
        public static final int com_facebook_requesterror_permissions = 2131558461;
        public static final int com_facebook_requesterror_reconnect = 2131558462;
        public static final int com_facebook_send_button_text = 2131558463;
        public static final int com_facebook_share_button_text = 2131558464;
        public static final int com_facebook_tooltip_default = 2131558465;
        public static final int foursquare_content = 2131558470;
        public static final int foursquare_no_client = 2131558471;
        public static final int foursquare_showword = 2131558472;
        public static final int kakao_content = 2131558476;
        public static final int kakao_no_client = 2131558477;
        public static final int kakao_no_content = 2131558478;
        public static final int kakao_showword = 2131558479;
        public static final int messenger_send_button_text = 2131558484;
        public static final int umeng_socialize_sharetodouban = 2131558500;
        public static final int umeng_socialize_sharetolinkin = 2131558501;
        public static final int umeng_socialize_sharetorenren = 2131558502;
        public static final int umeng_socialize_sharetosina = 2131558503;
        public static final int umeng_socialize_sharetotencent = 2131558504;
        public static final int umeng_socialize_sharetotwitter = 2131558505;
        public static final int vk_enter_captcha_text = 2131558507;
        public static final int vk_name = 2131558508;
        public static final int vk_new_message_text = 2131558509;
        public static final int vk_new_post_settings = 2131558510;
        public static final int vk_retry = 2131558511;
        public static final int vk_send = 2131558512;
        public static final int vk_share = 2131558513;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131624308;
        public static final int VKAlertDialog = 2131624329;
        public static final int VK_Transparent = 2131624328;
        public static final int umeng_socialize_popup_dialog = 2131624453;

        private style() {
        }
    }

    public static final class color {
        public static final int vk_black = 2131099857;
        public static final int vk_black_pressed = 2131099858;
        public static final int vk_clear = 2131099859;
        public static final int vk_color = 2131099860;
        public static final int vk_grey_color = 2131099861;
        public static final int vk_light_color = 2131099862;
        public static final int vk_share_blue_color = 2131099863;
        public static final int vk_share_gray_line = 2131099864;
        public static final int vk_share_link_color = 2131099865;
        public static final int vk_share_link_title_color = 2131099866;
        public static final int vk_share_top_blue_color = 2131099867;
        public static final int vk_white = 2131099868;

        private color() {
        }
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 2131492942;
        public static final int com_facebook_login_fragment = 2131492943;
        public static final int socialize_share_menu_item = 2131493036;
        public static final int umeng_socialize_activity_kakao_webview = 2131493038;
        public static final int umeng_socialize_oauth_dialog = 2131493039;
        public static final int umeng_socialize_share = 2131493040;
        public static final int upush_bar_image_notification = 2131493041;
        public static final int upush_notification = 2131493042;
        public static final int vk_captcha_dialog = 2131493051;
        public static final int vk_open_auth_dialog = 2131493052;
        public static final int vk_share_dialog = 2131493053;

        private layout() {
        }
    }

    public static final class dimen {
        public static final int vk_share_dialog_padding = 2131165412;
        public static final int vk_share_dialog_padding_top = 2131165413;
        public static final int vk_share_dialog_view_padding = 2131165414;
        public static final int vk_share_link_top_margin = 2131165415;
        public static final int vk_share_send_text_size = 2131165416;
        public static final int vk_share_settings_button_min_height = 2131165417;
        public static final int vk_share_title_link_host_size = 2131165418;
        public static final int vk_share_title_link_title_size = 2131165419;
        public static final int vk_share_title_text_size = 2131165420;
        public static final int vk_share_top_button_padding_left = 2131165421;
        public static final int vk_share_top_button_padding_right = 2131165422;
        public static final int vk_share_top_image_margin = 2131165423;
        public static final int vk_share_top_line_margin = 2131165424;
        public static final int vk_share_top_panel_height = 2131165425;
        public static final int vk_share_top_title_margin = 2131165426;

        private dimen() {
        }
    }

    public static final class id {
        public static final int attachmentLinkLayout = 2131296309;
        public static final int captchaAnswer = 2131296332;
        public static final int captcha_container = 2131296333;
        public static final int com_facebook_fragment_container = 2131296350;
        public static final int com_facebook_login_activity_progress_bar = 2131296351;
        public static final int copyUrl = 2131296357;
        public static final int imageView = 2131296417;
        public static final int imagesContainer = 2131296441;
        public static final int imagesScrollView = 2131296442;
        public static final int linkHost = 2131296475;
        public static final int linkTitle = 2131296476;
        public static final int notification_bar_image = 2131296511;
        public static final int notification_large_icon1 = 2131296513;
        public static final int notification_large_icon2 = 2131296514;
        public static final int notification_text = 2131296518;
        public static final int notification_title = 2131296519;
        public static final int postContentLayout = 2131296535;
        public static final int postSettingsLayout = 2131296536;
        public static final int progress = 2131296538;
        public static final int progressBar = 2131296539;
        public static final int progress_bar = 2131296541;
        public static final int progress_bar_parent = 2131296542;
        public static final int root = 2131296593;
        public static final int sendButton = 2131296618;
        public static final int sendButtonLayout = 2131296619;
        public static final int sendProgress = 2131296620;
        public static final int shareText = 2131296621;
        public static final int socialize_image_view = 2131296631;
        public static final int socialize_text_view = 2131296632;
        public static final int topBarLayout = 2131296793;
        public static final int umeng_back = 2131296822;
        public static final int umeng_del = 2131296823;
        public static final int umeng_image_edge = 2131296824;
        public static final int umeng_share_btn = 2131296825;
        public static final int umeng_share_icon = 2131296826;
        public static final int umeng_socialize_follow = 2131296827;
        public static final int umeng_socialize_follow_check = 2131296828;
        public static final int umeng_socialize_share_bottom_area = 2131296829;
        public static final int umeng_socialize_share_edittext = 2131296830;
        public static final int umeng_socialize_share_titlebar = 2131296831;
        public static final int umeng_socialize_share_word_num = 2131296832;
        public static final int umeng_socialize_titlebar = 2131296833;
        public static final int umeng_title = 2131296834;
        public static final int umeng_web_title = 2131296835;
        public static final int upush_notification1 = 2131296839;
        public static final int upush_notification2 = 2131296840;
        public static final int webView = 2131296853;
        public static final int webview = 2131296855;

        private id() {
        }
    }
}
