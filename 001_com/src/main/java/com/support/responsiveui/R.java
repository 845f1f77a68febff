package com.support.responsiveui;

public final class R {
    public static final class color {
        public static int responsive_ui_column_hint_column = 2131101580;

        public static int responsive_ui_column_hint_margin = 2131101581;
    }

    public static final class dimen {
        public static int grid_card_special_padding = 2131166543;

        public static int grid_list_special_padding = 2131166549;

        public static int layout_grid_gutter = 2131166568;

        public static int layout_grid_gutter_expanded = 2131166569;

        public static int layout_grid_margin_compat_large = 2131166570;

        public static int layout_grid_margin_compat_small = 2131166571;

        public static int layout_grid_margin_expanded_large = 2131166572;

        public static int layout_grid_margin_expanded_small = 2131166573;

        public static int layout_grid_margin_large = 2131166574;

        public static int layout_grid_margin_medium_large = 2131166575;

        public static int layout_grid_margin_medium_small = 2131166576;

        public static int layout_grid_margin_small = 2131166577;

        public static int responsive_ui_extend_hierarchy_parent_width = 2131167037;

        public static int responsive_ui_gutter = 2131167038;

        public static int responsive_ui_gutter_half = 2131167039;

        public static int responsive_ui_gutter_half_negative = 2131167040;

        public static int responsive_ui_gutter_negative = 2131167041;

        public static int responsive_ui_margin_large = 2131167042;

        public static int responsive_ui_margin_large_half = 2131167043;

        public static int responsive_ui_margin_negative = 2131167044;

        public static int responsive_ui_margin_negative_half = 2131167045;

        public static int responsive_ui_margin_small = 2131167046;

        public static int responsive_ui_margin_small_half = 2131167047;

        public static int responsive_ui_margin_small_negative = 2131167048;

        public static int responsive_ui_margin_small_negative_half = 2131167049;

    }

    public static final class integer {
        public static int inner_responsive_ui_column_12 = 2131361828;

        public static int inner_responsive_ui_column_2 = 2131361829;

        public static int inner_responsive_ui_column_4 = 2131361830;

        public static int inner_responsive_ui_column_8 = 2131361831;

        public static int inner_responsive_ui_extend_hierarchy_parent_width_300 = 2131361832;

        public static int inner_responsive_ui_extend_hierarchy_parent_width_360 = 2131361833;

        public static int layout_grid_column_12 = 2131361834;

        public static int layout_grid_column_4 = 2131361835;

        public static int layout_grid_column_8 = 2131361836;

        public static int responsive_ui_column_count = 2131361879;

        public static int responsive_ui_extend_hierarchy_child_weight = 2131361880;

        public static int responsive_ui_extend_hierarchy_parent_weight = 2131361881;

    }
}
