/*
 * Card view backend that fills the card with a RoundRectDrawable and uses the view's own elevation
 * and outline clipping. Every getter and setter reaches the drawable through getDrawable, which
 * casts the delegate's background, so initialize has to install it first. Shadow-size changes go
 * through setShadowSize. It passes the delegate's compat-padding and corner-overlap flags to the
 * drawable and then recomputes the delegate's padding.
 */
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.RequiresApi;

@RequiresApi(21)
class CardViewApi21Impl implements CardViewImpl {

    @Override
    public void initStatic() {
    }

    @Override
    public void initialize(
        CardViewDelegate cardViewDelegate,
        Context context,
        ColorStateList colorStateList,
        float radius,
        float elevation,
        float shadowSize,
        float maxElevation,
        float cornerRadius
    ) {
        // The drawable takes radius, max elevation and corner radius. elevation becomes view
        // elevation and shadowSize becomes shadow size instead.
        RoundRectDrawable roundRectDrawable = new RoundRectDrawable(colorStateList, radius, maxElevation, cornerRadius);
        // The background must be installed before setShadowSize below, which reads it back through
        // getDrawable.
        cardViewDelegate.setCardBackground(roundRectDrawable);
        View cardView = cardViewDelegate.getCardView();
        // Clipping to the outline trims the card's content to the shape the drawable reports in
        // getOutline.
        cardView.setClipToOutline(true);
        cardView.setElevation(elevation);
        setShadowSize(cardViewDelegate, shadowSize);
    }

    @Override
    public void setRadius(CardViewDelegate cardViewDelegate, float radius) {
        getDrawable(cardViewDelegate).setRadius(radius);
    }

    @Override
    public float getRadius(CardViewDelegate cardViewDelegate) {
        return getDrawable(cardViewDelegate).getRadius();
    }

    @Override
    public void setShadowSize(CardViewDelegate cardViewDelegate, float shadowSize) {
        getDrawable(cardViewDelegate).setShadowParams(shadowSize, cardViewDelegate.getUseCompatPadding(), cardViewDelegate.getPreventCornerOverlap());
        updatePadding(cardViewDelegate);
    }

    @Override
    public void resetShadowSize(CardViewDelegate cardViewDelegate) {
        // Re-applying the current size lets the drawable pick up changed compat-padding or
        // corner-overlap flags from the delegate. resetElevation does the same.
        setShadowSize(cardViewDelegate, getShadowSize(cardViewDelegate));
    }

    @Override
    public float getShadowSize(CardViewDelegate cardViewDelegate) {
        return getDrawable(cardViewDelegate).getShadowSize();
    }

    @Override
    public void setMaxElevation(CardViewDelegate cardViewDelegate, float maxElevation) {
        getDrawable(cardViewDelegate).setMaxElevation(maxElevation);
    }

    @Override
    public float getMaxElevation(CardViewDelegate cardViewDelegate) {
        return getDrawable(cardViewDelegate).getMaxElevation();
    }

    @Override
    public float getMinWidth(CardViewDelegate cardViewDelegate) {
        // A card cannot be narrower than its two corners: a radius of 8 gives a minimum of 16.
        return getRadius(cardViewDelegate) * 2.0f;
    }

    @Override
    public float getMinHeight(CardViewDelegate cardViewDelegate) {
        return getRadius(cardViewDelegate) * 2.0f;
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewDelegate cardViewDelegate) {
        return getDrawable(cardViewDelegate).getColor();
    }

    @Override
    public void setBackgroundColor(CardViewDelegate cardViewDelegate, ColorStateList colorStateList) {
        getDrawable(cardViewDelegate).setCardColor(colorStateList);
    }

    @Override
    public void updatePadding(CardViewDelegate cardViewDelegate) {
        // Without compat padding the drawable fills the whole view and no room is reserved around
        // it.
        if (!cardViewDelegate.getUseCompatPadding()) {
            cardViewDelegate.setShadowPadding(0, 0, 0, 0);
            return;
        }
        float shadowSize = getShadowSize(cardViewDelegate);
        float radius = getRadius(cardViewDelegate);
        // Paddings are rounded up, matching the inset RoundRectDrawable.updateBounds applies. The
        // same value goes on both sides of each axis.
        int ceil = (int) Math.ceil((double) RoundRectDrawableWithShadow.calculateHorizontalPadding(shadowSize, radius, cardViewDelegate.getPreventCornerOverlap()));
        int ceil2 = (int) Math.ceil((double) RoundRectDrawableWithShadow.calculateVerticalPadding(shadowSize, radius, cardViewDelegate.getPreventCornerOverlap()));
        cardViewDelegate.setShadowPadding(ceil, ceil2, ceil, ceil2);
    }

    @Override
    public float getElevation2(CardViewDelegate cardViewDelegate) {
        // Elevation here is the view's platform elevation, not a value kept in the drawable.
        return cardViewDelegate.getCardView().getElevation();
    }

    @Override
    public void setElevation2(CardViewDelegate cardViewDelegate, float elevation) {
        cardViewDelegate.getCardView().setElevation(elevation);
    }

    @Override
    public void resetElevation(CardViewDelegate cardViewDelegate) {
        setShadowSize(cardViewDelegate, getShadowSize(cardViewDelegate));
    }

    /**
     * Casting the background throws ClassCastException if a different drawable type was installed.
     */
    public final RoundRectDrawable getDrawable(CardViewDelegate cardViewDelegate) {
        return (RoundRectDrawable) cardViewDelegate.getCardBackground();
    }
}
