/*
 * Stand-in for the vendor UI library's ListSelectedItemLayout: a list row that knows its place in
 * its card group (1 first, 2 middle, 3 last, 4 single) and rounds the card's outer corners there.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

public class ListSelectedItemLayout extends LinearLayout {
    private static final float RADIUS_DP = 16f;
    private int positionInGroup;

    public ListSelectedItemLayout(Context context) {
        this(context, null);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                int r = (int) radius;
                switch (positionInGroup) {
                    case 1:
                        outline.setRoundRect(0, 0, w, h + r, radius);
                        break;
                    case 3:
                        outline.setRoundRect(0, -r, w, h, radius);
                        break;
                    case 4:
                        outline.setRoundRect(0, 0, w, h, radius);
                        break;
                    default:
                        outline.setRect(0, 0, w, h);
                        break;
                }
            }
        });
    }

    public void setPositionInGroup(int position) {
        positionInGroup = position;
        setClipToOutline(position != 0);
        invalidateOutline();
    }
}
