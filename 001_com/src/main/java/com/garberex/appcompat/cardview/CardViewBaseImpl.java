/*
 * Card view backend that draws the card with a RoundRectDrawableWithShadow set as the card
 * background. initStatic installs a helper shared by all such drawables, which draws each rounded
 * rect as a path from COUIRoundRectUtil. initialize builds the drawable, and every later call
 * reaches it through getShadowDrawable. Changes to radius, shadow size or the corner-overlap flag
 * end in updatePadding, which copies the drawable's shadow padding and minimum size back to the
 * delegate.
 */
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garberex.appcompat.roundRect.COUIRoundRectUtil;

class CardViewBaseImpl implements CardViewImpl {
    @Override
    public void initStatic() {
        RoundRectDrawableWithShadow.setRoundRectHelper(new RoundRectDrawableWithShadow.RoundRectHelper() {
            @Override
            public void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint) {
                // The corner shape comes from COUIRoundRectUtil's path rather than
                // Canvas.drawRoundRect.
                canvas.drawPath(COUIRoundRectUtil.getInstance().getPath(rect, radius), paint);
            }
        });
    }

    @Override
    public void initialize(CardViewDelegate cardViewDelegate, Context context, ColorStateList colorStateList, float f, float f2, float f3, float f4, float f5) {
        // The first three float arguments go straight to the drawable constructor. The
        // corner-overlap flag is taken from the delegate afterwards.
        RoundRectDrawableWithShadow createShadowDrawable = createShadowDrawable(context, colorStateList, f, f2, f3);
        createShadowDrawable.setAddPaddingForCorners(cardViewDelegate.getPreventCornerOverlap());
        cardViewDelegate.setCardBackground(createShadowDrawable);
        // Padding is computed only after the background is installed, because updatePadding reads
        // it back through getShadowDrawable.
        updatePadding(cardViewDelegate);
    }

    @Override
    public void setRadius(CardViewDelegate cardViewDelegate, float radius) {
        getShadowDrawable(cardViewDelegate).setCornerRadius(radius);
        updatePadding(cardViewDelegate);
    }

    @Override
    public void setShadowSize(CardViewDelegate cardViewDelegate, float shadowSize) {
        getShadowDrawable(cardViewDelegate).setShadowSize(shadowSize);
        updatePadding(cardViewDelegate);
    }

    @Override
    public void resetShadowSize(CardViewDelegate cardViewDelegate) {
        // Resetting re-reads the delegate's corner-overlap flag into the drawable and recomputes
        // padding, as initialize does.
        getShadowDrawable(cardViewDelegate).setAddPaddingForCorners(cardViewDelegate.getPreventCornerOverlap());
        updatePadding(cardViewDelegate);
    }

    @Override
    public float getShadowSize(CardViewDelegate cardViewDelegate) {
        return getShadowDrawable(cardViewDelegate).getShadowSize();
    }

    @Override
    public void setMaxElevation(CardViewDelegate cardViewDelegate, float maxElevation) {
    }

    @Override
    public float getMaxElevation(CardViewDelegate cardViewDelegate) {
        return 0.0f;
    }

    @Override
    public float getMinWidth(CardViewDelegate cardViewDelegate) {
        return getShadowDrawable(cardViewDelegate).getMinWidth();
    }

    @Override
    public float getMinHeight(CardViewDelegate cardViewDelegate) {
        return getShadowDrawable(cardViewDelegate).getMinHeight();
    }

    @Override
    public float getRadius(CardViewDelegate cardViewDelegate) {
        return getShadowDrawable(cardViewDelegate).getCornerRadius();
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewDelegate cardViewDelegate) {
        return getShadowDrawable(cardViewDelegate).getColor();
    }

    @Override
    public void setBackgroundColor(CardViewDelegate cardViewDelegate, ColorStateList colorStateList) {
        getShadowDrawable(cardViewDelegate).setColor(colorStateList);
    }

    @Override
    public void updatePadding(CardViewDelegate cardViewDelegate) {
        // The drawable fills a fresh Rect with its shadow padding. Minimum sizes are rounded up so
        // the view is never given less than the drawable reports.
        Rect rect = new Rect();
        getShadowDrawable(cardViewDelegate).getShadowPadding(rect);
        cardViewDelegate.setMinWidthHeightInternal((int) Math.ceil(getMinWidth(cardViewDelegate)), (int) Math.ceil(getMinHeight(cardViewDelegate)));
        cardViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public float getElevation2(CardViewDelegate cardViewDelegate) {
        // Elevation is stored in the drawable here, unlike CardViewApi21Impl, which uses the
        // view's own elevation.
        return getShadowDrawable(cardViewDelegate).getElevation();
    }

    @Override
    public void setElevation2(CardViewDelegate cardViewDelegate, float elevation) {
        getShadowDrawable(cardViewDelegate).setElevation(elevation);
    }

    @Override
    public void resetElevation(CardViewDelegate cardViewDelegate) {
    }

    public final RoundRectDrawableWithShadow createShadowDrawable(Context context, ColorStateList colorStateList, float f, float f2, float f3) {
        return new RoundRectDrawableWithShadow(context.getResources(), colorStateList, f, f2, f3);
    }

    /**
     * Casting the background throws ClassCastException if a different drawable type was installed.
     */
    public final RoundRectDrawableWithShadow getShadowDrawable(CardViewDelegate cardViewDelegate) {
        return (RoundRectDrawableWithShadow) cardViewDelegate.getCardBackground();
    }
}
