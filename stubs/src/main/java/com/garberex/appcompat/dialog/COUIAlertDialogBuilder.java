/*
 * Stand-in for the vendor UI library's COUIAlertDialogBuilder: an androidx AlertDialog.Builder.
 * Shrunk member names are those its callers use.
 */
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Wraps the context in the main theme with the dialog style on top. */
    public static Context e0(Context context, int mainTheme, int dialogTheme) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, mainTheme);
        wrapper.getTheme().applyStyle(dialogTheme, true);
        return wrapper;
    }

    /** Same as {@link #e0}. */
    public static Context a(Context context, int mainTheme, int dialogTheme) {
        return e0(context, mainTheme, dialogTheme);
    }

    /** Blurs what lies behind the dialog: the stand-in only dims it. */
    public COUIAlertDialogBuilder H(boolean blur) {
        return this;
    }

    /** Adjusts the shown dialog's views: nothing to adjust here. */
    public void d0() {
    }

    private int mWindowType;

    /** Sets the title. */
    public COUIAlertDialogBuilder a(int titleId) {
        setTitle(titleId);
        return this;
    }

    /** Sets the message. */
    public COUIAlertDialogBuilder b(int messageId) {
        setMessage(messageId);
        return this;
    }

    /** Sets the positive button. */
    public COUIAlertDialogBuilder b(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    /** Sets the window type of the dialog that create() makes (e.g. an overlay over other apps). */
    public COUIAlertDialogBuilder c(int windowType) {
        mWindowType = windowType;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (mWindowType != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setType(mWindowType);
        }
        return dialog;
    }
}
