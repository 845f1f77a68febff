/*
 * Stand-in for the vendor UI library's CardViewDelegate: what a card backend needs from the card
 * view it draws.
 */
package com.garberex.appcompat.cardview;

import android.graphics.drawable.Drawable;
import android.view.View;

interface CardViewDelegate {

    void setCardBackground(Drawable drawable);

    Drawable getCardBackground();

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setShadowPadding(int left, int top, int right, int bottom);

    void setMinWidthHeightInternal(int width, int height);

    View getCardView();
}
