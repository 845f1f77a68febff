/*
 * Fills a rounded rectangle in one colour as the card background on API 21 and later, and reports
 * the same shape as the view outline. Radius, shadow size and the compat-padding and
 * corner-overlap flags feed updateBounds, which derives the drawn bounds and an integer outline
 * rect. Both are inset when compat padding is on. The corner type from RoundCornerUtil chooses how
 * getOutline builds the outline: an OplusOutlineAdapter, an OplusOutline smooth round rect, or
 * plain Outline.setRoundRect. The colour is re-resolved on each state change, and an optional tint
 * filter is applied only while drawing.
 */
package com.garberex.appcompat.cardview;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.RequiresApi;

import com.garberex.appcompat.roundcorner.RoundCornerUtil;
import com.oplus.graphics.OplusOutline;
import com.oplus.graphics.OplusOutlineAdapter;

@RequiresApi(21)
class RoundRectDrawable extends Drawable {
    public final RectF bounds;
    /**
     * When non-zero, it replaces radius in draw and in the plain outline branch.
     */
    public float cornerRadius;
    public float maxElevation;
    public final Paint paint;
    public float shadowSize;
    public ColorStateList tintList;
    public float radius;
    /**
     * Integer copy of the bounds used for the outline. With compat padding it is inset by the
     * rounded-up shadow padding, and bounds are set to match it.
     */
    public final Rect outlineRect = new Rect();
    public ColorStateList color;
    public boolean useCompatPadding = false;
    /**
     * Only takes effect once useCompatPadding is true, since the padding maths runs only then.
     */
    public boolean preventCornerOverlap = true;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    /**
     * Rebuilt from tintList and tintMode for the current state. It is null when either of them is
     * null.
     */
    public PorterDuffColorFilter tintFilter;
    public boolean useSmoothCorner = false;

    public final PorterDuffColorFilter createTintFilter(ColorStateList colorStateList, PorterDuff.Mode mode) {
        if (colorStateList != null && mode != null) {
            // The colour is resolved for the current drawable state, falling back to 0 when the
            // list has no matching entry.
            return new PorterDuffColorFilter(colorStateList.getColorForState(getState(), 0), mode);
        }
        return null;
    }

    public final boolean isLegacyRoundRect() {
        // Corner type 0 with a non-zero radius and maximum elevation selects the OplusOutline
        // branch in getOutline.
        return RoundCornerUtil.getCornerType() == 0 && this.radius != 0.0f && this.maxElevation != 0.0f;
    }

    public final boolean isOplusRoundRect() {
        // Under corner type 1, OplusOutline is used only when no corner radius is set. With one
        // set, usesOutlineAdapter takes precedence.
        return RoundCornerUtil.getCornerType() == 1 && this.cornerRadius == 0.0f && this.radius != 0.0f && this.maxElevation != 0.0f;
    }

    public final boolean usesOplusOutline() {
        return isLegacyRoundRect() || isOplusRoundRect();
    }

    public final boolean usesOutlineAdapter() {
        return RoundCornerUtil.getCornerType() == 1 && this.cornerRadius != 0.0f;
    }

    public RoundRectDrawable(ColorStateList backgroundColor, float radius, float maxElevation, float cornerRadius) {
        this.radius = radius;
        this.maxElevation = maxElevation;
        this.cornerRadius = cornerRadius;
        // The paint must exist before applyColor sets its colour.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        applyColor(backgroundColor);
        this.bounds = new RectF();
        this.useSmoothCorner = RoundCornerUtil.isSmoothCornerEnabled();
    }

    public final void applyColor(ColorStateList colorStateList) {
        if (colorStateList == null) {
            // A null list becomes a single colour of 0, so onStateChange and draw still have a
            // list to read.
            colorStateList = ColorStateList.valueOf(0);
        }
        this.color = colorStateList;
        this.paint.setColor(colorStateList.getColorForState(getState(), this.color.getDefaultColor()));
    }

    public void setCardColor(ColorStateList color) {
        applyColor(color);
        invalidateSelf();
    }

    public ColorStateList getColor() {
        return this.color;
    }

    public void setShadowParams(float shadowSize, boolean useCompatPadding, boolean preventCornerOverlap) {
        // Bounds are recomputed and a redraw requested only when a value actually changes.
        // Repeated resetShadowSize calls with the same values therefore do nothing.
        if (shadowSize != this.shadowSize || this.useCompatPadding != useCompatPadding || this.preventCornerOverlap != preventCornerOverlap) {
            this.shadowSize = shadowSize;
            this.useCompatPadding = useCompatPadding;
            this.preventCornerOverlap = preventCornerOverlap;
            // Passing null makes updateBounds start from the current getBounds rect.
            updateBounds(null);
            invalidateSelf();
        }
    }

    public void setRadius(float radius) {
        if (radius != this.radius) {
            this.radius = radius;
            updateBounds(null);
            invalidateSelf();
        }
    }

    public float getRadius() {
        return this.radius;
    }

    public void setMaxElevation(float maxElevation) {
        if (maxElevation != this.maxElevation) {
            this.maxElevation = maxElevation;
            updateBounds(null);
            invalidateSelf();
        }
    }

    public float getMaxElevation() {
        return this.maxElevation;
    }

    public float getShadowSize() {
        return this.shadowSize;
    }

    @Override
    public void getOutline(Outline outline) {
        if (usesOutlineAdapter()) {
            // The adapter branch is checked first, so under corner type 1 any non-zero
            // cornerRadius uses the adapter.
            new OplusOutlineAdapter(outline, 1).setSmoothRoundRect(this.outlineRect, this.cornerRadius);
        } else if (usesOplusOutline()) {
            new OplusOutline(outline).setSmoothRoundRect(this.outlineRect, this.radius, this.maxElevation);
        } else {
            Rect rect = this.outlineRect;
            float outlineRadius = this.cornerRadius;
            // A cornerRadius of 0 counts as unset, so the outline falls back to radius. With
            // radius 12 and cornerRadius 0, the outline uses 12.
            if (outlineRadius == 0.0f) {
                outlineRadius = this.radius;
            }
            outline.setRoundRect(rect, outlineRadius);
        }
    }

    public final void updateBounds(Rect rect) {
        if (rect == null) {
            rect = getBounds();
        }
        this.bounds.set(rect.left, rect.top, rect.right, rect.bottom);
        this.outlineRect.set(rect);
        // The inset is the shadow padding rounded up, the same value
        // CardViewApi21Impl.updatePadding gives the view. The fill therefore stays inside the
        // padded area.
        if (this.useCompatPadding) {
            float verticalPadding = RoundRectDrawableWithShadow.calculateVerticalPadding(this.shadowSize, this.radius, this.preventCornerOverlap);
            this.outlineRect.inset((int) Math.ceil(RoundRectDrawableWithShadow.calculateHorizontalPadding(this.shadowSize, this.radius, this.preventCornerOverlap)), (int) Math.ceil(verticalPadding));
            this.bounds.set(this.outlineRect);
        }
    }

    @Override
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // Recomputes from the rect passed in rather than reading getBounds.
        updateBounds(rect);
    }

    @Override
    public boolean isStateful() {
        // The drawable is stateful when either the tint or the fill colour varies by state, which
        // is what makes onStateChange get called.
        return (this.tintList != null && this.tintList.isStateful()) || (this.color != null && this.color.isStateful()) || super.isStateful();
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        // The fill colour is re-resolved for the new state, and the paint is changed only when the
        // colour differs.
        int colorForState = this.color.getColorForState(stateSet, this.color.getDefaultColor());
        boolean colorChanged = colorForState != this.paint.getColor();
        if (colorChanged) {
            this.paint.setColor(colorForState);
        }
        ColorStateList colorStateList = this.tintList;
        if (colorStateList != null) {
            PorterDuff.Mode mode = this.tintMode;
            if (mode != null) {
                // With a tint set, the filter is rebuilt for the new state and a change is
                // reported even if the fill colour stayed the same.
                this.tintFilter = createTintFilter(colorStateList, mode);
                return true;
            }
        }
        return colorChanged;
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList colorStateList) {
        this.tintList = colorStateList;
        this.tintFilter = createTintFilter(colorStateList, this.tintMode);
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        this.tintMode = mode;
        this.tintFilter = createTintFilter(this.tintList, mode);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        boolean tintApplied;
        Paint paint = this.paint;
        // The tint is applied only when no filter was set through setColorFilter. It is removed
        // after drawing so the paint keeps no tint filter between draws.
        if (this.tintFilter != null && paint.getColorFilter() == null) {
            paint.setColorFilter(this.tintFilter);
            tintApplied = true;
        } else {
            tintApplied = false;
        }
        // A non-zero cornerRadius replaces radius, and both corner axes use the same value.
        float r = this.cornerRadius != 0.0f ? this.cornerRadius : this.radius;
        canvas.drawRoundRect(this.bounds, r, r, paint);
        if (tintApplied) {
            paint.setColorFilter(null);
        }
    }
}
