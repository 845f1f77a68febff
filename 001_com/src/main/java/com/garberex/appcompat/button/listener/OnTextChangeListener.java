/*
 * Callback receiving a view's changed text with its start, before and count values.
 */
package com.garberex.appcompat.button.listener;

import android.view.View;

public interface OnTextChangeListener {
   void onTextChanged(View view, CharSequence text, int start, int before, int count);
}
