/*
 * Stand-in for the vendor UI library's RoundRectDrawableWithShadow: a card background that paints
 * its own shadow (a darker rounded rectangle, shadowSize wide, below and around the card) and
 * reports the padding that the shadow takes. The card's corners are drawn through the registered
 * RoundRectHelper.
 */
package com.garberex.appcompat.cardview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class RoundRectDrawableWithShadow extends Drawable {
    /** Share of the shadow that lies below the card rather than at its sides. */
    private static final float SHADOW_MULTIPLIER = 1.5f;
    /** The part of a corner's radius that a rounded corner leaves empty. */
    private static final double CORNER_GAP = 1 - Math.cos(Math.toRadians(45));
    private static final int SHADOW_COLOR = 0x33000000;

    interface RoundRectHelper {
        void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint);
    }

    private static RoundRectHelper roundRectHelper =
            (canvas, rect, radius, paint) -> canvas.drawRoundRect(rect, radius, radius, paint);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cardBounds = new RectF();
    private final float insetShadow;
    private ColorStateList color;
    private float cornerRadius;
    private float shadowSize;
    private float maxShadowSize;
    private float elevation;
    private boolean addPaddingForCorners = true;

    RoundRectDrawableWithShadow(Resources resources, ColorStateList color, float radius,
            float shadowSize, float maxShadowSize) {
        insetShadow = resources.getDisplayMetrics().density;
        shadowPaint.setColor(SHADOW_COLOR);
        setColor(color);
        cornerRadius = (int) (radius + .5f);
        setShadowSize(shadowSize, maxShadowSize);
    }

    static void setRoundRectHelper(RoundRectHelper helper) {
        roundRectHelper = helper;
    }

    static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        float padding = maxShadowSize * SHADOW_MULTIPLIER;
        return addPaddingForCorners ? (float) (padding + CORNER_GAP * cornerRadius) : padding;
    }

    static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize + CORNER_GAP * cornerRadius) : maxShadowSize;
    }

    private void setShadowSize(float shadowSize, float maxShadowSize) {
        if (shadowSize < 0f || maxShadowSize < 0f) {
            throw new IllegalArgumentException("Invalid shadow size " + shadowSize + " / " + maxShadowSize);
        }
        this.shadowSize = Math.min(shadowSize, maxShadowSize);
        this.maxShadowSize = maxShadowSize;
        updateCardBounds(getBounds());
        invalidateSelf();
    }

    void setShadowSize(float size) {
        setShadowSize(size, maxShadowSize);
    }

    float getShadowSize() {
        return shadowSize;
    }

    void setAddPaddingForCorners(boolean addPaddingForCorners) {
        this.addPaddingForCorners = addPaddingForCorners;
        invalidateSelf();
    }

    void setCornerRadius(float radius) {
        if (radius < 0f) {
            throw new IllegalArgumentException("Invalid radius " + radius);
        }
        cornerRadius = (int) (radius + .5f);
        invalidateSelf();
    }

    float getCornerRadius() {
        return cornerRadius;
    }

    void setElevation(float elevation) {
        this.elevation = elevation;
        setShadowSize(elevation, Math.max(maxShadowSize, elevation));
    }

    float getElevation() {
        return elevation;
    }

    void setColor(ColorStateList color) {
        this.color = color == null ? ColorStateList.valueOf(0) : color;
        paint.setColor(this.color.getColorForState(getState(), this.color.getDefaultColor()));
        invalidateSelf();
    }

    ColorStateList getColor() {
        return color;
    }

    void getShadowPadding(Rect into) {
        into.set(0, 0, 0, 0);
        getPadding(into);
    }

    float getMinWidth() {
        float content = 2 * Math.max(maxShadowSize, cornerRadius + insetShadow + maxShadowSize / 2);
        return content + (maxShadowSize + insetShadow) * 2;
    }

    float getMinHeight() {
        float content = 2 * Math.max(maxShadowSize, cornerRadius + insetShadow + maxShadowSize * SHADOW_MULTIPLIER / 2);
        return content + (maxShadowSize * SHADOW_MULTIPLIER + insetShadow) * 2;
    }

    @Override
    public boolean getPadding(Rect padding) {
        int vertical = (int) Math.ceil(calculateVerticalPadding(maxShadowSize, cornerRadius, addPaddingForCorners));
        int horizontal = (int) Math.ceil(calculateHorizontalPadding(maxShadowSize, cornerRadius, addPaddingForCorners));
        padding.set(horizontal, vertical, horizontal, vertical);
        return true;
    }

    private void updateCardBounds(Rect bounds) {
        float vertical = maxShadowSize * SHADOW_MULTIPLIER;
        cardBounds.set(bounds.left + maxShadowSize, bounds.top + vertical,
                bounds.right - maxShadowSize, bounds.bottom - vertical);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateCardBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int newColor = color.getColorForState(state, color.getDefaultColor());
        if (paint.getColor() == newColor) {
            return false;
        }
        paint.setColor(newColor);
        invalidateSelf();
        return true;
    }

    @Override
    public boolean isStateful() {
        return color.isStateful() || super.isStateful();
    }

    @Override
    public void draw(Canvas canvas) {
        if (shadowSize > 0f) {
            RectF shadow = new RectF(cardBounds);
            shadow.inset(-shadowSize / 2, -shadowSize / 2);
            shadow.offset(0, shadowSize / 2);
            roundRectHelper.drawRoundRect(canvas, shadow, cornerRadius + shadowSize / 2, shadowPaint);
        }
        roundRectHelper.drawRoundRect(canvas, cardBounds, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha * Color.alpha(SHADOW_COLOR) / 255);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
