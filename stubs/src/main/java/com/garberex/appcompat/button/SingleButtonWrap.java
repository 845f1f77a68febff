/*
 * Stand-in for the vendor UI library's SingleButtonWrap: lets a button's text wrap to more lines
 * (type 1: one line, type 2: up to two lines) instead of being cut.
 */
package com.garberex.appcompat.button;

import android.widget.Button;

public class SingleButtonWrap {
    private final Button button;

    public SingleButtonWrap(Button button, int type) {
        this.button = button;
        if (button != null) {
            button.setMaxLines(type == 2 ? 2 : 1);
        }
    }

    public Button getButton() {
        return button;
    }
}
