package com.oplus.postmanservice.logcapture;

public final class R {
    public static final class drawable {
        public static int bg_yellow_round = 2131231289;
        public static int ic_log = 2131231593;
    }
    public static final class color {
        public static int color_check_btn_txt = 2131099829;
    }

    public static final class string {
        public static int remote_log_grab = 2131820884;
        public static int abandon = 2131820544;
        public static int cancel_upload = 2131820618;
        public static int go_to_set = 2131820695;
        public static int known = 2131820718;
        public static int log_grab = 2131820722;
        public static int log_grab_abandon = 2131820723;
        public static int log_grab_abandon_title = 2131820724;
        public static int log_grab_by_traffic = 2131820725;
        public static int log_grab_by_wifi = 2131820726;
        public static int log_grab_continue = 2131820727;
        public static int log_grab_continue_upload_content = 2131820728;
        public static int log_grab_continue_upload_title = 2131820729;
        public static int log_grab_impower = 2131820730;
        public static int log_grab_loging = 2131820731;
        public static int log_grab_notificaiton_request = 2131820732;
        public static int log_grab_operation = 2131820733;
        public static int log_grab_ought_upload = 2131820734;
        public static int log_grab_prompt = 2131820735;
        public static int log_grab_step = 2131820736;
        public static int log_grab_stop = 2131820737;
        public static int log_grab_timeout = 2131820738;
        public static int log_grab_upload_content = 2131820739;
        public static int log_grab_upload_fail = 2131820740;
        public static int log_grab_upload_fail_network = 2131820741;
        public static int log_grab_upload_fail_server = 2131820742;
        public static int log_grab_upload_last_content = 2131820743;
        public static int log_grab_upload_last_title = 2131820744;
        public static int log_grab_upload_progress = 2131820745;
        public static int log_grab_upload_progress_lre = 2131820746;
        public static int log_grab_upload_success = 2131820747;
        public static int log_grab_upload_title = 2131820748;
        public static int log_grab_wifi_notification_content = 2131820749;
        public static int log_grab_wifi_notification_title = 2131820750;
        public static int log_stopped = 2131820752;
        public static int log_grabbing = 2131820751;
        public static int request_notificaiton = 2131820891;
        public static int reupload = 2131820918;
        public static int upload = 2131820980;

    }

    public static final class dimen {
        public static int list_item_expand_margin_start = 2131166581;
    }

    public static final class layout {
        public static int activity_remote_log_catch = 2131492900;
    }

    public static final class id {
        public static int abl = 2131296270;
        public static int tv_grab_status = 2131297136;
        public static int tv_log_grab = 2131297150;
        public static int tv_step = 2131297173;
        public static int tv_bg_status = 2131297131;
        public static int tv_total_time = 2131297175;
        public static int btn_cancel = 2131296376;
        public static int btn_submit = 2131296389;
        public static int container_remote_log_catch = 2131296454;

    }
    
}
