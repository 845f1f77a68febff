/*
 * Contract for card view backends. Every method except initStatic takes the CardViewDelegate it
 * works on, so one backend instance can serve many cards. The two implementations keep per-card
 * state in the delegate's background drawable or on its view.
 */
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;

interface CardViewImpl {
    ColorStateList getBackgroundColor(CardViewDelegate cardViewDelegate);

    float getElevation2(CardViewDelegate cardViewDelegate);

    float getMaxElevation(CardViewDelegate cardViewDelegate);

    float getMinHeight(CardViewDelegate cardViewDelegate);

    float getMinWidth(CardViewDelegate cardViewDelegate);

    float getRadius(CardViewDelegate cardViewDelegate);

    float getShadowSize(CardViewDelegate cardViewDelegate);

    /**
     * Sets up state shared by all cards. CardViewBaseImpl installs a drawing helper here, and
     * CardViewApi21Impl does nothing.
     */
    void initStatic();

    /**
     * Installs the card background that the other methods read back, so it has to run before them.
     * Each implementation interprets the five floats in its own way.
     */
    void initialize(
        CardViewDelegate cardViewDelegate,
        Context context,
        ColorStateList colorStateList,
        float f,
        float f2,
        float f3,
        float f4,
        float f5
    );

    void resetElevation(CardViewDelegate cardViewDelegate);

    void resetShadowSize(CardViewDelegate cardViewDelegate);

    void setBackgroundColor(CardViewDelegate cardViewDelegate, ColorStateList colorStateList);

    void setElevation2(CardViewDelegate cardViewDelegate, float elevation);

    void setMaxElevation(CardViewDelegate cardViewDelegate, float maxElevation);

    void setRadius(CardViewDelegate cardViewDelegate, float radius);

    void setShadowSize(CardViewDelegate cardViewDelegate, float shadowSize);

    void updatePadding(CardViewDelegate cardViewDelegate);
}
