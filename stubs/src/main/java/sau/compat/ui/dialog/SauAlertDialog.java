/*
 * Stand-in for the vendor SAU client's compat update dialog: an AlertDialog around the client's
 * layout, with the two buttons that InternalSAUAlertDialog labels.
 */
package sau.compat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.valberen.sau.common.compatible.InternalSAUAlertDialog;

public class SauAlertDialog extends InternalSAUAlertDialog {
    public SauAlertDialog(Context context, Integer textColor) {
        super(context, textColor);
    }

    @Override
    public void bindView(View v, int bindPackage) {
        dialog = new AlertDialog.Builder(context, bindPackage).setView(v).create();
    }

    @Override
    public void setButtonTexts(String neg, String posi) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, neg, createClickListener());
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, posi, createClickListener());
    }
}
