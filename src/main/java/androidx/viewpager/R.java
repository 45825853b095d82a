package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        public static final int alpha = 2130903092;
        public static final int font = 2130903710;
        public static final int fontProviderAuthority = 2130903712;
        public static final int fontProviderCerts = 2130903713;
        public static final int fontProviderFetchStrategy = 2130903715;
        public static final int fontProviderFetchTimeout = 2130903716;
        public static final int fontProviderPackage = 2130903717;
        public static final int fontProviderQuery = 2130903718;
        public static final int fontStyle = 2130903720;
        public static final int fontVariationSettings = 2130903721;
        public static final int fontWeight = 2130903722;
        public static final int ttcIndex = 2130904621;

        private attr() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131035066;
        public static final int notification_icon_bg_color = 2131035067;
        public static final int ripple_material_light = 2131035080;
        public static final int secondary_text_default_material_light = 2131035083;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099735;
        public static final int compat_button_inset_vertical_material = 2131099736;
        public static final int compat_button_padding_horizontal_material = 2131099737;
        public static final int compat_button_padding_vertical_material = 2131099738;
        public static final int compat_control_corner_material = 2131099739;
        public static final int compat_notification_large_icon_max_height = 2131099740;
        public static final int compat_notification_large_icon_max_width = 2131099741;
        public static final int notification_action_icon_size = 2131100791;
        public static final int notification_action_text_size = 2131100792;
        public static final int notification_big_circle_margin = 2131100793;
        public static final int notification_content_margin_start = 2131100794;
        public static final int notification_large_icon_height = 2131100795;
        public static final int notification_large_icon_width = 2131100796;
        public static final int notification_main_column_padding_top = 2131100797;
        public static final int notification_media_narrow_margin = 2131100798;
        public static final int notification_right_icon_size = 2131100799;
        public static final int notification_right_side_padding_top = 2131100800;
        public static final int notification_small_icon_background_padding = 2131100801;
        public static final int notification_small_icon_size_as_large = 2131100802;
        public static final int notification_subtext_size = 2131100803;
        public static final int notification_top_pad = 2131100804;
        public static final int notification_top_pad_large_text = 2131100805;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165817;
        public static final int notification_bg = 2131165818;
        public static final int notification_bg_low = 2131165819;
        public static final int notification_bg_low_normal = 2131165820;
        public static final int notification_bg_low_pressed = 2131165821;
        public static final int notification_bg_normal = 2131165822;
        public static final int notification_bg_normal_pressed = 2131165823;
        public static final int notification_icon_background = 2131165824;
        public static final int notification_template_icon_bg = 2131165826;
        public static final int notification_template_icon_low_bg = 2131165827;
        public static final int notification_tile_bg = 2131165828;
        public static final int notify_panel_notification_icon_bg = 2131165829;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 2131296392;
        public static final int action_divider = 2131296394;
        public static final int action_image = 2131296404;
        public static final int action_text = 2131296418;
        public static final int actions = 2131296419;
        public static final int async = 2131296453;
        public static final int blocking = 2131296474;
        public static final int chronometer = 2131296546;
        public static final int forever = 2131296719;
        public static final int icon = 2131296749;
        public static final int icon_group = 2131296750;
        public static final int info = 2131296767;
        public static final int italic = 2131296779;
        public static final int line1 = 2131296813;
        public static final int line3 = 2131296814;
        public static final int normal = 2131296943;
        public static final int notification_background = 2131296945;
        public static final int notification_main_column = 2131296947;
        public static final int notification_main_column_container = 2131296948;
        public static final int right_icon = 2131297108;
        public static final int right_side = 2131297109;
        public static final int tag_transition_group = 2131297233;
        public static final int tag_unhandled_key_event_manager = 2131297234;
        public static final int tag_unhandled_key_listeners = 2131297235;
        public static final int text = 2131297241;
        public static final int text2 = 2131297242;
        public static final int time = 2131297263;
        public static final int title = 2131297264;

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361865;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131493022;
        public static final int notification_action_tombstone = 2131493023;
        public static final int notification_template_custom_big = 2131493024;
        public static final int notification_template_icon_group = 2131493025;
        public static final int notification_template_part_chronometer = 2131493026;
        public static final int notification_template_part_time = 2131493027;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131952340;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132017708;
        public static final int TextAppearance_Compat_Notification_Info = 2132017709;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017710;
        public static final int TextAppearance_Compat_Notification_Time = 2132017711;
        public static final int TextAppearance_Compat_Notification_Title = 2132017712;
        public static final int Widget_Compat_NotificationActionContainer = 2132018251;
        public static final int Widget_Compat_NotificationActionText = 2132018252;

        private style() {}
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903092, 2130903841};
        public static final int[] FontFamily = {2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717,
                2130903718, 2130903719};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903710,
                2130903720, 2130903721, 2130903722, 2130904621};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {}
    }
}
