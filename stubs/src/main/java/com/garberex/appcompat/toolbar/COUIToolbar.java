/*
 * Stand-in for the vendor UI library's COUIToolbar: an androidx Toolbar that can centre its title
 * and mark menu items with a red dot.
 */
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private TextView centerTitle;
    private CharSequence title;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the title in the middle of the bar instead of at its start. */
    public void setIsTitleCenterStyle(boolean center) {
        if (center && centerTitle == null) {
            centerTitle = new TextView(getContext());
            centerTitle.setTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
            centerTitle.setSingleLine(true);
            addView(centerTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        } else if (!center && centerTitle != null) {
            removeView(centerTitle);
            centerTitle = null;
        }
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (centerTitle != null) {
            centerTitle.setText(title);
            super.setTitle(null);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Marks the menu item with a red dot holding count (0 removes the mark): the stand-in shows the
     * count in the item's title.
     */
    public void setRedDot(int itemId, int count) {
        android.view.MenuItem item = getMenu().findItem(itemId);
        if (item == null) {
            return;
        }
        CharSequence plain = item.getTitleCondensed() != null ? item.getTitleCondensed() : item.getTitle();
        item.setTitleCondensed(plain);
        item.setTitle(count > 0 ? plain + " (" + count + ")" : plain);
    }
}
