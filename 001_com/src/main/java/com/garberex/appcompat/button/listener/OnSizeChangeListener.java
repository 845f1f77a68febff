/*
 * Callback receiving a view's new and previous width and height.
 */
package com.garberex.appcompat.button.listener;

import android.view.View;

public interface OnSizeChangeListener {
   void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight);
}
