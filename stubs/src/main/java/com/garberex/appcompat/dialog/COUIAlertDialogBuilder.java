/*
 * Stand-in for the vendor UI library's COUIAlertDialogBuilder: an androidx AlertDialog.Builder.
 * Shrunk member names are those its callers use.
 */
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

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

    /** Same as {@link #a0}. */
    public COUIAlertDialogBuilder c(int type) {
        return a0(type);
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

    private int windowType;

    /** Sets the title. */
    public COUIAlertDialogBuilder a(CharSequence title) {
        setTitle(title);
        return this;
    }

    /** Lists the adapter's items; a tap on one goes to the listener. */
    public COUIAlertDialogBuilder a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        setAdapter(adapter, listener);
        return this;
    }

    /** Sets the neutral button; the stand-in's buttons always close the dialog. */
    public COUIAlertDialogBuilder R(int textId, DialogInterface.OnClickListener listener, boolean dismiss) {
        setNeutralButton(textId, listener);
        return this;
    }

    /** A layout option of the vendor dialog, which the stand-in's plain layout has no use for. */
    public COUIAlertDialogBuilder J(boolean option) {
        return this;
    }

    /** A layout option of the vendor dialog, which the stand-in's plain layout has no use for. */
    public COUIAlertDialogBuilder K(boolean option) {
        return this;
    }

    /** Sets the window type of the dialog (e.g. an overlay shown over other apps). */
    public COUIAlertDialogBuilder a0(int type) {
        windowType = type;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (windowType != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setType(windowType);
        }
        return dialog;
    }

    @Override
    public COUIAlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }
}
