package com.support.scrollbar;

public final class R {
    public static final class color {
        public static int coui_scrollbar_color = 2131100949;
    }

    public static final class dimen {
        public static int coui_scrollbar_drawable_default_inset = 2131166145;

        public static int coui_scrollbar_drawable_pressed_inset = 2131166146;

        public static int coui_scrollbar_margin_bottom = 2131166147;

        public static int coui_scrollbar_margin_top = 2131166148;

        public static int coui_scrollbar_min_height = 2131166149;

        public static int coui_scrollbar_wight = 2131166150;

    }

    public static final class drawable {
        public static int coui_scrollbar_handle_vertical = 2131231499;

        public static int coui_scrollbar_handle_vertical_dark = 2131231500;

        public static int coui_scrollbar_thumb = 2131231501;
    }
}
