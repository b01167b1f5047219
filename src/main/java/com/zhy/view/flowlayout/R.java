package com.zhy.view.flowlayout;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130903152;
        public static final int font = 2130903232;
        public static final int fontProviderAuthority = 2130903234;
        public static final int fontProviderCerts = 2130903235;
        public static final int fontProviderFetchStrategy = 2130903236;
        public static final int fontProviderFetchTimeout = 2130903237;
        public static final int fontProviderPackage = 2130903238;
        public static final int fontProviderQuery = 2130903239;
        public static final int fontStyle = 2130903240;
        public static final int fontWeight = 2130903241;
        public static final int keylines = 2130903283;
        public static final int layout_anchor = 2130903286;
        public static final int layout_anchorGravity = 2130903287;
        public static final int layout_behavior = 2130903288;
        public static final int layout_dodgeInsetEdges = 2130903332;
        public static final int layout_insetEdge = 2130903342;
        public static final int layout_keyline = 2130903343;
        public static final int max_select = 2130903369;
        public static final int statusBarBackground = 2130903535;
        public static final int tag_gravity = 2130903567;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689718;
        public static final int TextAppearance_Compat_Notification_Info = 2131689719;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689720;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689721;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689722;
        public static final int TextAppearance_Compat_Notification_Media = 2131689723;
        public static final int TextAppearance_Compat_Notification_Time = 2131689724;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689725;
        public static final int TextAppearance_Compat_Notification_Title = 2131689726;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689727;
        public static final int Widget_Compat_NotificationActionContainer = 2131689847;
        public static final int Widget_Compat_NotificationActionText = 2131689848;
        public static final int Widget_Support_CoordinatorLayout = 2131689860;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{
                R.attr.keylines,
                R.attr.statusBarBackground
        };
        public static final int[] CoordinatorLayout_Layout = new int[]{
                16842931,
                R.attr.layout_anchor,
                R.attr.layout_anchorGravity,
                R.attr.layout_behavior,
                R.attr.layout_dodgeInsetEdges,
                R.attr.layout_insetEdge,
                R.attr.layout_keyline
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = new int[]{
                R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = new int[]{
                16844082,
                16844083,
                16844095,
                R.attr.font,
                R.attr.fontStyle,
                R.attr.fontWeight
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] TagFlowLayout = new int[]{
                R.attr.max_select,
                R.attr.tag_gravity
        };
        public static final int TagFlowLayout_max_select = 0;
        public static final int TagFlowLayout_tag_gravity = 1;
    }

    public static final class string {
        public static final int app_name = 2131624056;
        public static final int gravity_center = 2131624220;
        public static final int gravity_left = 2131624221;
        public static final int gravity_right = 2131624222;
        public static final int status_bar_notification_info_overflow = 2131624478;
    }

    public static final class layout {
        public static final int notification_action = 2131362242;
        public static final int notification_action_tombstone = 2131362243;
        public static final int notification_media_action = 2131362244;
        public static final int notification_media_cancel_action = 2131362245;
        public static final int notification_template_big_media = 2131362246;
        public static final int notification_template_big_media_custom = 2131362247;
        public static final int notification_template_big_media_narrow = 2131362248;
        public static final int notification_template_big_media_narrow_custom = 2131362249;
        public static final int notification_template_custom_big = 2131362250;
        public static final int notification_template_icon_group = 2131362251;
        public static final int notification_template_lines_media = 2131362252;
        public static final int notification_template_media = 2131362253;
        public static final int notification_template_media_custom = 2131362254;
        public static final int notification_template_part_chronometer = 2131362255;
        public static final int notification_template_part_time = 2131362256;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296265;
    }

    public static final class id {
        public static final int action0 = 2131230739;
        public static final int action_container = 2131230747;
        public static final int action_divider = 2131230749;
        public static final int action_image = 2131230750;
        public static final int action_text = 2131230756;
        public static final int actions = 2131230758;
        public static final int async = 2131230768;
        public static final int blocking = 2131230783;
        public static final int bottom = 2131230787;
        public static final int cancel_action = 2131230808;
        public static final int center = 2131230817;
        public static final int chronometer = 2131230826;
        public static final int end = 2131230915;
        public static final int end_padder = 2131230916;
        public static final int forever = 2131230994;
        public static final int icon = 2131231023;
        public static final int icon_group = 2131231024;
        public static final int info = 2131231082;
        public static final int italic = 2131231085;
        public static final int left = 2131231289;
        public static final int line1 = 2131231291;
        public static final int line3 = 2131231292;
        public static final int media_actions = 2131231398;
        public static final int none = 2131231418;
        public static final int normal = 2131231419;
        public static final int notification_background = 2131231423;
        public static final int notification_main_column = 2131231424;
        public static final int notification_main_column_container = 2131231425;
        public static final int right = 2131231511;
        public static final int right_icon = 2131231513;
        public static final int right_side = 2131231515;
        public static final int start = 2131231804;
        public static final int status_bar_latest_event_content = 2131231805;
        public static final int tag_transition_group = 2131231820;
        public static final int text = 2131231822;
        public static final int text2 = 2131231823;
        public static final int time = 2131231836;
        public static final int title = 2131231838;
        public static final int top = 2131231866;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165371;
        public static final int notification_bg = 2131165372;
        public static final int notification_bg_low = 2131165373;
        public static final int notification_bg_low_normal = 2131165374;
        public static final int notification_bg_low_pressed = 2131165375;
        public static final int notification_bg_normal = 2131165376;
        public static final int notification_bg_normal_pressed = 2131165377;
        public static final int notification_icon_background = 2131165378;
        public static final int notification_template_icon_bg = 2131165379;
        public static final int notification_template_icon_low_bg = 2131165380;
        public static final int notification_tile_bg = 2131165381;
        public static final int notify_panel_notification_icon_bg = 2131165382;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099730;
        public static final int compat_button_inset_vertical_material = 2131099731;
        public static final int compat_button_padding_horizontal_material = 2131099732;
        public static final int compat_button_padding_vertical_material = 2131099733;
        public static final int compat_control_corner_material = 2131099734;
        public static final int notification_action_icon_size = 2131099808;
        public static final int notification_action_text_size = 2131099809;
        public static final int notification_big_circle_margin = 2131099810;
        public static final int notification_content_margin_start = 2131099811;
        public static final int notification_large_icon_height = 2131099812;
        public static final int notification_large_icon_width = 2131099813;
        public static final int notification_main_column_padding_top = 2131099814;
        public static final int notification_media_narrow_margin = 2131099815;
        public static final int notification_right_icon_size = 2131099816;
        public static final int notification_right_side_padding_top = 2131099817;
        public static final int notification_small_icon_background_padding = 2131099818;
        public static final int notification_small_icon_size_as_large = 2131099819;
        public static final int notification_subtext_size = 2131099820;
        public static final int notification_top_pad = 2131099821;
        public static final int notification_top_pad_large_text = 2131099822;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034226;
        public static final int notification_icon_bg_color = 2131034227;
        public static final int notification_material_background_media_default_color = 2131034228;
        public static final int primary_text_default_material_dark = 2131034234;
        public static final int ripple_material_light = 2131034246;
        public static final int secondary_text_default_material_dark = 2131034254;
        public static final int secondary_text_default_material_light = 2131034255;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }
}
