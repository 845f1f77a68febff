package com.support.snackbar;

public final class R {
    public static final class attr {
        public static int couiSnackBarIcon = 2130969295;
        public static int defaultSnackBarContentText = 2130969485;
        public static int isNotificationSnackBar = 2130969760;
        public static int snackBarDisappearTime = 2130970170;
    }

    public static final class color {
        public static int coui_menu_icon_color = 2131100859;

        public static int coui_snack_bar_action_text_color = 2131100991;

        public static int coui_snack_bar_action_text_disable = 2131100992;

        public static int coui_snack_bar_action_text_enable = 2131100993;

        public static int coui_snack_bar_action_text_selector = 2131100994;

        public static int coui_snack_bar_background = 2131100995;

        public static int coui_snack_bar_background_color = 2131100996;

        public static int coui_snack_bar_background_shadow_color = 2131100997;

        public static int coui_support_menu_textcolor_normal = 2131101001;

        public static int coui_support_menu_textcolor_select = 2131101002;

        public static int icon_tint = 2131101085;

    }

    public static final class dimen {
        public static int coui_notification_snack_bar_close_end = 2131165979;

        public static int coui_notification_snack_bar_close_padding = 2131165980;

        public static int coui_notification_snack_bar_close_start = 2131165981;

        public static int coui_notification_snack_bar_close_top = 2131165982;

        public static int coui_notification_snack_bar_close_width = 2131165983;

        public static int coui_notification_snack_bar_horizontal_icon_height = 2131165984;

        public static int coui_notification_snack_bar_horizontal_icon_width = 2131165985;

        public static int coui_notification_snack_bar_icon_end = 2131165986;

        public static int coui_notification_snack_bar_icon_width = 2131165987;

        public static int coui_notification_snack_bar_layout_margin_end = 2131165988;

        public static int coui_notification_snack_bar_sub_content_top = 2131165989;

        public static int coui_notification_snack_bar_vertical_icon_height = 2131165990;

        public static int coui_notification_snack_bar_vertical_icon_width = 2131165991;

        public static int coui_snack_bar_action_margin_bottom_multi_lines = 2131166261;

        public static int coui_snack_bar_action_margin_bottom_multi_lines_tiny = 2131166262;

        public static int coui_snack_bar_action_margin_bottom_single_lines_tiny = 2131166263;

        public static int coui_snack_bar_action_margin_horizontal_end = 2131166264;

        public static int coui_snack_bar_action_margin_horizontal_start = 2131166265;

        public static int coui_snack_bar_action_margin_top_horizontal = 2131166266;

        public static int coui_snack_bar_action_margin_top_horizontal_tiny = 2131166267;

        public static int coui_snack_bar_action_margin_top_multi_lines = 2131166268;

        public static int coui_snack_bar_action_margin_vertical = 2131166269;

        public static int coui_snack_bar_action_max_width = 2131166270;

        public static int coui_snack_bar_action_multi_line_content_long_interval = 2131166271;

        public static int coui_snack_bar_action_multi_line_interval = 2131166272;

        public static int coui_snack_bar_action_padding_tiny = 2131166273;

        public static int coui_snack_bar_background_radius = 2131166274;

        public static int coui_snack_bar_button_width = 2131166275;

        public static int coui_snack_bar_child_margin_horizontal_end = 2131166276;

        public static int coui_snack_bar_child_margin_horizontal_no_icon_end = 2131166277;

        public static int coui_snack_bar_child_margin_horizontal_no_icon_start = 2131166278;

        public static int coui_snack_bar_child_margin_horizontal_start = 2131166279;

        public static int coui_snack_bar_child_margin_vertical = 2131166280;

        public static int coui_snack_bar_child_margin_vertical_multi_lines = 2131166281;

        public static int coui_snack_bar_child_margin_vertical_multi_lines_bottom = 2131166282;

        public static int coui_snack_bar_child_margin_vertical_tiny = 2131166283;

        public static int coui_snack_bar_context_margin_start_with_icon = 2131166284;

        public static int coui_snack_bar_icon_height = 2131166285;

        public static int coui_snack_bar_icon_margin_top_horizontal = 2131166286;

        public static int coui_snack_bar_icon_width = 2131166287;

        public static int coui_snack_bar_layout_margin_tiny = 2131166288;

        public static int coui_snack_bar_margin_bottom = 2131166289;

        public static int coui_snack_bar_max_width = 2131166290;

        public static int coui_snack_bar_off_screen_width_offset = 2131166291;

        public static int coui_snack_bar_padding_ver = 2131166292;

        public static int coui_snack_bar_radius = 2131166293;

        public static int coui_snack_bar_radius_single_line = 2131166294;

        public static int coui_snack_bar_shadow_size = 2131166295;

        public static int coui_snack_bar_width = 2131166296;

        public static int coui_support_menu_item_height = 2131166329;

        public static int coui_support_menu_item_textsize = 2131166330;

        public static int coui_support_menu_item_width = 2131166331;

        public static int coui_support_menu_padding_bottom = 2131166332;

        public static int coui_support_menu_padding_top = 2131166333;

        public static int coui_support_menu_text_max_length = 2131166334;

        public static int coui_support_menu_text_padding_side = 2131166335;

        public static int coui_support_menu_text_padding_top = 2131166336;

        public static int coui_support_menu_view_padding_bottom = 2131166337;

        public static int coui_support_menu_width = 2131166338;

    }

    public static final class drawable {
        public static int coui_menu_ic_cancel = 2131231441;

        public static int coui_menu_ic_cancel_disable = 2131231442;

        public static int coui_menu_ic_cancel_normal = 2131231443;

        public static int coui_menu_ic_save = 2131231446;

        public static int coui_menu_ic_save_disable = 2131231447;

        public static int coui_menu_ic_save_normal = 2131231448;

        public static int coui_snack_bar_background = 2131231525;

        public static int coui_support_menu_item_cover = 2131231532;

        public static int notification_snackbar_close = 2131231666;
    }

    public static final class id {
        public static int bt_notification_snack_bar = 2131296373;

        public static int iv_notification_snack_bar_close = 2131296655;

        public static int iv_notification_snack_bar_icon = 2131296656;

        public static int iv_snack_bar_icon = 2131296657;

        public static int notification_snack_bar_text_layout = 2131296814;

        public static int snack_bar = 2131297010;

        public static int tv_snack_bar_action = 2131297166;

        public static int tv_snack_bar_content = 2131297167;

        public static int tv_snack_bar_sub_content = 2131297168;
        
    }

    public static final class integer {
        public static int coui_snack_bar_action_text_max_lines = 2131361819;

    }

    public static final class layout {
        public static int coui_notification_snack_bar_item = 2131492974;

        public static int coui_notification_snack_bar_show_layout = 2131492975;

        public static int coui_snack_bar_item = 2131493045;

        public static int coui_snack_bar_show_layout = 2131493046;

    }

    public static final class string {
        public static int coui_notification_close_button_description = 2131820653;

    }

    public static final class styleable {
        public static int[] COUISnackBar = { 2130969295, 2130969485, 2130969760, 2130970170 };

        public static int COUISnackBar_couiSnackBarIcon = 0;

        public static int COUISnackBar_defaultSnackBarContentText = 1;

        public static int COUISnackBar_isNotificationSnackBar = 2;

        public static int COUISnackBar_snackBarDisappearTime = 3;

    }
}
