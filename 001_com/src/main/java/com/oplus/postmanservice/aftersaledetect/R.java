package com.oplus.postmanservice.aftersaledetect;

public final class R {

    public static final class color {
        public static int colorAccent = 2131099823;
        public static int colorBlack = 2131099824;
        public static int colorGray = 2131099825;
        public static int colorPrimary = 2131099826;
        public static int colorPrimaryDark = 2131099827;
        public static int colorWhite = 2131099828;
        public static int gray_feature = 2131101080;
        public static int gray_light_feature = 2131101081;
    }

    public static final class drawable {
        public static int delete = 2131231564;
        public static int icon_arrow = 2131231624;
        public static int icon_no = 2131231625;
    }

    public static final class id {
        public static int btn_add_fault = 2131296374;
        public static int btn_fault_injection = 2131296381;
        public static int btn_field_diagnosis = 2131296382;
        public static int btn_inject_fault = 2131296383;
        public static int btn_inspection_after_repair = 2131296384;
        public static int btn_test = 2131296390;
        public static int button = 2131296395;
        public static int constraintLayout = 2131296450;
        public static int container_after_sale = 2131296452;
        public static int effective_timing = 2131296554;
        public static int et_stamp_id = 2131296563;
        public static int et_stamp_key = 2131296564;
        public static int et_stamp_value = 2131296565;
        public static int img_prompt_qr = 2131296632;
        public static int img_result_qr = 2131296634;
        public static int input_diagnosis_id = 2131296638;
        public static int promot = 2131296882;
        public static int prompt = 2131296883;
        public static int result = 2131296906;
        public static int result_content = 2131296907;
        public static int rootView = 2131296924;
        public static int scrollView2 = 2131296949;
        public static int tag = 2131297053;
        public static int text = 2131297076;
        public static int text_prompt = 2131297093;
        public static int text_prompt_qr = 2131297094;
        public static int tv_prompt2 = 2131297157;
        public static int tv_stamp_content = 2131297169;
        public static int tv_stamp_id = 2131297170;
    }

    public static final class layout {
        public static int activity_after_sale_detect = 2131492892;
        public static int activity_fault_injection = 2131492894;
        public static int activity_test = 2131492906;
        public static int btn_feature_item = 2131492910;
    }

    public static final class mipmap {
        public static int audio_check_play_enable = 2131623936;
    }

    public static final class string {
        public static int add_fault = 2131820588;
        public static int app_label_name = 2131820597;
        public static int background_detect_hit = 2131820606;
        public static int effective_time_statistics = 2131820683;
        public static int fault_injection = 2131820690;
        public static int inject_fault = 2131820705;
        public static int input_stamp_id = 2131820706;
        public static int inspection_after_repair = 2131820707;
        public static int json_key = 2131820711;
        public static int json_value = 2131820712;
        public static int no_qr_prompt = 2131820842;
        public static int prompt = 2131820875;
        public static int prompt2 = 2131820876;
        public static int qr_code_prompt = 2131820877;
        public static int qr_prompt = 2131820878;
        public static int qrcode_description = 2131820879;
        public static int result = 2131820892;
        public static int stamp_content = 2131820944;
        public static int test = 2131820959;
        public static int tv_stamp_id = 2131820973;
        public static int wireless_connections = 2131821001;
    }

    public static final class style {
        public static int AppTheme = 2131886125;
    }
}
