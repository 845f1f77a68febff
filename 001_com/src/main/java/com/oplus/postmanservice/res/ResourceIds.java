package com.oplus.postmanservice.res;

import com.oplus.postmanservice.R;

/**
 * The resource ids that code outside the app's own R names through one holder, grouped by type.
 * Each is the id of the generated R.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class StringResources {
        public static final int reboot_device_dialog_title = R.string.reboot_device_dialog_title;
        public static final int reboot_device_dialog_content = R.string.reboot_device_dialog_content;
        public static final int reboot_device_dialog_button = R.string.reboot_device_dialog_button;
    }

    public static final class StyleIds {
        public static final int Theme_COUI_Main = R.style.Theme_COUI_Main;
        public static final int AlertDialogBuildStyle_Center = R.style.COUIAlertDialog_Center;
    }

    public static final class Drawable {
        public static final int line = R.drawable.line;
    }

    public static final class Layout {
        public static final int layout_empty = R.layout.layout_empty;
    }
}
