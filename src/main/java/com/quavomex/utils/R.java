package com.quavomex.utils;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772205;
        public static final int card_header_layout_resourceID = 2130772263;
        public static final int card_layout_resourceID = 2130772261;
        public static final int card_shadow_layout_resourceID = 2130772262;
        public static final int card_thumbnail_layout_resourceID = 2130772264;
        public static final int circleCrop = 2130772169;
        public static final int colorScheme = 2130772206;
        public static final int imageAspectRatio = 2130772168;
        public static final int imageAspectRatioAdjust = 2130772167;
        public static final int list_card_layout_resourceID = 2130772265;
        public static final int scopeUris = 2130772207;
    }

    public static final class color {
        public static final int card_background = 2131427357;
        public static final int card_backgroundExpand = 2131427358;
        public static final int card_background_header = 2131427359;
        public static final int card_expand_title_color = 2131427360;
        public static final int card_pressed = 2131427361;
        public static final int card_text_color_header = 2131427362;
        public static final int common_google_signin_btn_text_dark = 2131427487;
        public static final int common_google_signin_btn_text_dark_default = 2131427379;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427380;
        public static final int common_google_signin_btn_text_dark_focused = 2131427381;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427382;
        public static final int common_google_signin_btn_text_light = 2131427488;
        public static final int common_google_signin_btn_text_light_default = 2131427383;
        public static final int common_google_signin_btn_text_light_disabled = 2131427384;
        public static final int common_google_signin_btn_text_light_focused = 2131427385;
        public static final int common_google_signin_btn_text_light_pressed = 2131427386;
        public static final int common_google_signin_btn_tint = 2131427489;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837626;
        public static final int common_google_signin_btn_icon_dark = 2130837627;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837628;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837629;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837630;
        public static final int common_google_signin_btn_icon_disabled = 2130837631;
        public static final int common_google_signin_btn_icon_light = 2130837632;
        public static final int common_google_signin_btn_icon_light_focused = 2130837633;
        public static final int common_google_signin_btn_icon_light_normal = 2130837634;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837635;
        public static final int common_google_signin_btn_text_dark = 2130837636;
        public static final int common_google_signin_btn_text_dark_focused = 2130837637;
        public static final int common_google_signin_btn_text_dark_normal = 2130837638;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837639;
        public static final int common_google_signin_btn_text_disabled = 2130837640;
        public static final int common_google_signin_btn_text_light = 2130837641;
        public static final int common_google_signin_btn_text_light_focused = 2130837642;
        public static final int common_google_signin_btn_text_light_normal = 2130837643;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837644;
        public static final int googleg_disabled_color_18 = 2130837650;
        public static final int googleg_standard_color_18 = 2130837651;
    }

    public static final class id {
        public static final int adjust_height = 2131492899;
        public static final int adjust_width = 2131492900;
        public static final int auto = 2131492911;
        public static final int dark = 2131492912;
        public static final int icon_only = 2131492908;
        public static final int light = 2131492913;
        public static final int none = 2131492880;
        public static final int standard = 2131492909;
        public static final int wide = 2131492910;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558408;
    }

    public static final class string {
        public static final int adresse_inconnue = 2131165415;
        public static final int common_google_play_services_enable_button = 2131165219;
        public static final int common_google_play_services_enable_text = 2131165220;
        public static final int common_google_play_services_enable_title = 2131165221;
        public static final int common_google_play_services_install_button = 2131165222;
        public static final int common_google_play_services_install_text = 2131165223;
        public static final int common_google_play_services_install_title = 2131165224;
        public static final int common_google_play_services_notification_ticker = 2131165225;
        public static final int common_google_play_services_unknown_issue = 2131165226;
        public static final int common_google_play_services_unsupported_text = 2131165227;
        public static final int common_google_play_services_update_button = 2131165228;
        public static final int common_google_play_services_update_text = 2131165229;
        public static final int common_google_play_services_update_title = 2131165230;
        public static final int common_google_play_services_updating_text = 2131165231;
        public static final int common_google_play_services_wear_update_text = 2131165232;
        public static final int common_open_on_phone = 2131165233;
        public static final int common_signin_button_text = 2131165234;
        public static final int common_signin_button_text_long = 2131165235;
        public static final int emergency_numbers_ambulance = 2131165432;
        public static final int emergency_numbers_enfance_disparue = 2131165433;
        public static final int emergency_numbers_enfance_maltraitee = 2131165434;
        public static final int emergency_numbers_europa = 2131165435;
        public static final int emergency_numbers_fire = 2131165436;
        public static final int emergency_numbers_police = 2131165437;
        public static final int emergency_numbers_samu_social = 2131165438;
        public static final int emergency_numbers_swiss_ambulance = 2131165439;
        public static final int emergency_numbers_swiss_fire = 2131165440;
        public static final int emergency_numbers_swiss_police = 2131165441;
        public static final int emergency_numbers_usa = 2131165442;
        public static final int emergency_numbers_usa_bis = 2131165443;
        public static final int foreground_app_desc_messenger = 2131165444;
        public static final int msg_settings_bluetooth_not_available = 2131165525;
        public static final int msg_settings_data_usage_fragment_not_available = 2131165526;
        public static final int pays_inconnu = 2131165532;
        public static final int rue_inconnue = 2131165543;
        public static final int system_settings_accessibility_summary = 2131165553;
        public static final int system_settings_accessibility_title = 2131165554;
        public static final int system_settings_bluetooth_summary = 2131165555;
        public static final int system_settings_bluetooth_title = 2131165556;
        public static final int system_settings_data_usage_fragment_summary = 2131165557;
        public static final int system_settings_data_usage_fragment_title = 2131165558;
        public static final int system_settings_data_usage_title = 2131165559;
        public static final int system_settings_display_summary = 2131165560;
        public static final int system_settings_display_title = 2131165561;
        public static final int system_settings_sound_summary = 2131165562;
        public static final int system_settings_sound_title = 2131165563;
        public static final int system_settings_title = 2131165564;
        public static final int system_settings_wifi_summary = 2131165565;
        public static final int system_settings_wifi_title = 2131165566;
        public static final int ville_inconnue = 2131165570;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int card_options_card_header_layout_resourceID = 2;
        public static final int card_options_card_layout_resourceID = 0;
        public static final int card_options_card_shadow_layout_resourceID = 1;
        public static final int card_options_card_thumbnail_layout_resourceID = 3;
        public static final int card_options_list_card_layout_resourceID = 4;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int[] card_options = {R.attr.card_layout_resourceID, R.attr.card_shadow_layout_resourceID, R.attr.card_header_layout_resourceID, R.attr.card_thumbnail_layout_resourceID, R.attr.list_card_layout_resourceID};
    }

    public static final class xml {
        public static final int settings_system = 2131099651;
        public static final int settings_system_tablet = 2131099652;
    }
}
