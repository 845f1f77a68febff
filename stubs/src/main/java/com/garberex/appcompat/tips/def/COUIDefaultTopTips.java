/*
 * Stand-in for the vendor UI library's COUIDefaultTopTips: a tip bar with a start icon, a text and
 * up to two text buttons (a button with no text is hidden).
 */
package com.garberex.appcompat.tips.def;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out one horizontal row of an icon, a text that takes the spare width, and two borderless
 * buttons. All but the text start hidden. A null icon or an empty button text hides that view
 * again, and button listeners go straight to the buttons.
 */
public class COUIDefaultTopTips extends LinearLayout {
    private final ImageView startIcon;
    private final TextView tipsText;
    private final Button negativeButton;
    private final Button positiveButton;

    public COUIDefaultTopTips(Context context) {
        this(context, null);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        startIcon = new ImageView(context);
        startIcon.setVisibility(GONE);
        addView(startIcon);
        tipsText = new TextView(context);
        tipsText.setTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Body1);
        addView(tipsText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        negativeButton = newButton(context);
        positiveButton = newButton(context);
    }

    private Button newButton(Context context) {
        Button button = new Button(context, null, androidx.appcompat.R.attr.borderlessButtonStyle);
        button.setVisibility(GONE);
        addView(button);
        return button;
    }

    public void setStartIcon(Drawable icon) {
        startIcon.setImageDrawable(icon);
        startIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setTipsText(CharSequence text) {
        tipsText.setText(text);
    }

    public void setPositiveButton(CharSequence text) {
        positiveButton.setText(text);
        positiveButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setNegativeButton(CharSequence text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }
}
