package com.oplus.postmanservice.updater;

public final class R {
    public static final class id {
        public static int alertTitle = 2131296328;
        public static int btn_update = 2131296391;
        public static int coui_scroll_view = 2131296484;
        public static int iv_app_icon = 2131296648;
        public static int ll_app_detail = 2131296693;
        public static int ll_app_info = 2131296694;
        public static int ll_bottom = 2131296696;
        public static int ll_update = 2131296708;
        public static int tv_app_detail = 2131297129;
        public static int tv_app_name = 2131297130;
        public static int tv_cancel_update = 2131297132;
        public static int tv_mobile_net_prompt = 2131297154;
        public static int tv_update_content = 2131297176;
        public static int tv_update_instruction = 2131297177;
        public static int tv_update_lable = 2131297178;
    }
    public static final class layout {
        public static int activity_app_center_update = 2131492893;
        public static int layout_plugin_update = 2131493097;
        public static int layout_sau_update = 2131493099;
        public static int layout_update_dialog_msg = 2131493100;
    }
    public static final class string {
        public static int button_update_now = 2131820611;
        public static int message_using_mobile_net = 2131820793;
        public static int plugin_update_dialog_confirm = 2131820867;
        public static int update_app_detail = 2131820974;
        public static int update_dialog_label = 2131820975;
        public static int update_dialog_negative_btn = 2131820976;
        public static int update_dialog_neutral_btn = 2131820977;
        public static int update_dialog_title_appstore = 2131820978;
        public static int update_plugin_detail = 2131820979;
    }
}
