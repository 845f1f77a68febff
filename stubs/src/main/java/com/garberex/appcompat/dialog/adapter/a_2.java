/*
 * Stand-in for the vendor UI library's list dialog adapter under the shrunk class name that some
 * callers use: the in-tree COUIListDialogAdapter.
 */
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;

public class a_2 extends COUIListDialogAdapter {

    public a_2(Context context, CharSequence[] items, int[] textStyles) {
        super(context, items, textStyles);
    }
}
