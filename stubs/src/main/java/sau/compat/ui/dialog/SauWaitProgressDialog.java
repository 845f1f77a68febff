/*
 * Stand-in for the vendor SAU client's compat wait dialog: an AlertDialog with the message.
 */
package sau.compat.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.valberen.sau.common.compatible.InternalSauWaitProgressDialog;

public class SauWaitProgressDialog extends InternalSauWaitProgressDialog {
    public SauWaitProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void initDialog(int bindPackage, String content) {
        progressDialog = new AlertDialog.Builder(context, bindPackage).setMessage(content).setCancelable(false).create();
    }
}
