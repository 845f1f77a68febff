/*
 * View binding whose root is the button itself, so getRoot returns that button view from rootView.
 */
package com.oplus.postmanservice.self.databinding;

import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.button.COUIButton;

public final class BtnUpdateDialogBinding implements ViewBinding {
    public COUIButton rootView;

    @Override
    public COUIButton getRoot() {
        return rootView;
    }
}
