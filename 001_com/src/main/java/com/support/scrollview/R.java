package com.support.scrollview;

public final class R {
    public static final class attr {
        public static int couiScrollViewEnableVibrator = 2130969268;

        public static int scrollViewMaxHeight = 2130970125;

        public static int scrollViewMinHeight = 2130970126;

    }

    public static final class styleable {
        public static int[] COUIMaxHeightScrollView = { 2130970125, 2130970126 };

        public static int COUIMaxHeightScrollView_scrollViewMaxHeight = 0;

        public static int COUIMaxHeightScrollView_scrollViewMinHeight = 1;

        public static int[] COUIScrollView = { 2130969268 };

        public static int COUIScrollView_couiScrollViewEnableVibrator = 0;
    }
}
