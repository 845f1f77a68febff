package com.oplus.postmanservice.baseview;

public final class R {

    public static final class attr {
        public static int checkHeadViewStyle = 2130968770;
        public static int checkLoadingPreferenceStyle = 2130968771;
    }

    public static final class color {
        public static int color_check_loading = 2131099830;
        public static int color_custom_window_background_color = 2131099831;
        public static int large_text_color = 2131101086;
        public static int small_text_color = 2131101592;
        public static int white_background = 2131101647;
    }

    public static final class drawable {
        public static int bg_white_round = 2131231288;
        public static int check_loading_progress = 2131231299;
        public static int check_loading_progress_rotate = 2131231300;
        public static int color_custom_window_background_selector = 2131231301;
        public static int ic_more_24dp = 2131231599;
    }

    public static final class id {
        public static int abl = 2131296270;
        public static int color_loading_result = 2131296444;
        public static int coui_tail_mark = 2131296490;
        public static int divider_line = 2131296534;
        public static int result_process_view = 2131296910;
        public static int toolbar = 2131297113;
    }

    public static final class layout {
        public static int appbar_with_divider_layout = 2131492908;
        public static int appbar_with_divider_transparent_layout = 2131492909;
        public static int pref_check_box_view = 2131493159;
        public static int pref_loading_view = 2131493160;
    }

    public static final class string {
        public static int second_activity_behavior = 2131820935;
    }

    public static final class style {
        public static int Animation_Slide = 2131886123;
        public static int CustomProgressBarStyle = 2131886561;
        public static int HealthCheck_CheckLoadingPreferenceStyle = 2131886571;
        public static int RealtimeDiagnosisTheme = 2131886697;
        public static int Theme_AppCompat_Translucent = 2131886946;
        public static int Transparent = 2131887169;
    }

    public static final class dimen {
        public static int common_margin = 2131165332;
        public static int common_tips_margin_horizontal = 2131165333;
        public static int common_toolbar_height = 2131165334;
        public static int divider_background_height = 2131166525;
        public static int divider_width_change_offset = 2131166526;
        public static int divider_width_start_count_offset = 2131166527;
        public static int line_alpha_range_change_offset = 2131166580;
        public static int taskbar_height = 2131167183;
    }
}
