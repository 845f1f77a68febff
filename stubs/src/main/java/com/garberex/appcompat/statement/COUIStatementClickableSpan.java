/*
 * Stand-in for the vendor UI library's COUIStatementClickableSpan: a link in a statement text,
 * drawn in the theme's primary colour without underline.
 */
package com.garberex.appcompat.statement;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.support.appcompat.R;

public class COUIStatementClickableSpan extends ClickableSpan {
    private final int color;

    public COUIStatementClickableSpan(Context context) {
        color = COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimary);
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
