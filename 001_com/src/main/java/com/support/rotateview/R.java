package com.support.rotateview;

public final class R {
    public static final class attr {
        public static int supportCollapsed = 2130970228;

        public static int supportCollapsedAnimate = 2130970229;

        public static int supportExpanded = 2130970234;

        public static int supportExpandedAnimate = 2130970235;

        public static int supportRotateType = 2130970244;

    }

    public static final class drawable {
        public static int coui_line_arrow = 2131231427;

        public static int coui_line_arrow_collapsed = 2131231428;

        public static int coui_line_arrow_collapsed_anim = 2131231429;

        public static int coui_line_arrow_expanded = 2131231430;

        public static int coui_line_arrow_expanded_anim = 2131231431;

        public static int coui_plane_arrow = 2131231462;

        public static int coui_plane_arrow_collapsed = 2131231463;

        public static int coui_plane_arrow_collapsed_anim = 2131231464;

        public static int coui_plane_arrow_expanded = 2131231465;

        public static int coui_plane_arrow_expanded_anim = 2131231466;

    }

    public static final class id {
        public static int animate_off = 2131296341;

        public static int animate_on = 2131296342;

        public static int couiRotateAloneX = 2131296463;

        public static int couiRotateAloneZ = 2131296464;

        public static int defaults_off = 2131296513;

        public static int off = 2131296818;

        public static int on = 2131296819;

    }

    public static final class string {
        public static int coui_toolar_close_button_description = 2131820667;

        public static int coui_toolar_expand_button_description = 2131820668;

    }

    public static final class styleable {
        public static int[] COUIRotateView = { 2130970228, 2130970229, 2130970234, 2130970235, 2130970244 };

        public static int COUIRotateView_supportCollapsed = 0;

        public static int COUIRotateView_supportCollapsedAnimate = 1;

        public static int COUIRotateView_supportExpanded = 2;

        public static int COUIRotateView_supportExpandedAnimate = 3;

        public static int COUIRotateView_supportRotateType = 4;
    }
}
