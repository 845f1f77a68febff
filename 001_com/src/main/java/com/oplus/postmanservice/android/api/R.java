package com.oplus.postmanservice.android.api;

public final class R {

    private R() {
    }

    /**
     * Inner class for raw.
     */
    public static final class raw {
        public static int audio_test = 2131755008;

        private raw() {
        }
    }

    /**
     * Inner class for style.
     */
    public static final class style {
        public static int OplusTransparent = 2131886593;

        private style() {
        }
    }
}
