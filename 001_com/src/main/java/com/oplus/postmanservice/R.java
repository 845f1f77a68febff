package com.oplus.postmanservice;

public final class R {

    public static final class xml {
        public static int network = 2132017152;
    }

    public static final class string {
        public static int app_name = 2131820598;
    }

    public static final class style {
        public static int AppBaseTheme = 2131886124;
        public static int AppTheme = 2131886125;
    }
}
