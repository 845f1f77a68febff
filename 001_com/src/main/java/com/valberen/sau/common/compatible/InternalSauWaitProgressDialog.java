/*
 * Base class for the wait dialog shown while an upgrade runs. The constructor loads the
 * upgrade-running string and the style from InternalSauSelfUpdateAgent.getDialogStyle() and hands
 * both to a subclass's initDialog, which is where progressDialog can be set. show does nothing
 * while it is null.
 */
package com.valberen.sau.common.compatible;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.oplus.sau.common.R;
import com.valberen.sau.common.client.InternalSauSelfUpdateAgent;

public abstract class InternalSauWaitProgressDialog {
    public Context context;
    public AppCompatDialog progressDialog;

    public InternalSauWaitProgressDialog(Context context){
        this.context = context;
        String content = context.getResources().getString(R.string.sau_dialog_upgrade_running);
        int bindPackage = InternalSauSelfUpdateAgent.getDialogStyle();
        initDialog(bindPackage, content);
    }

    public abstract void initDialog(int bindPackage, String content);

    public void show(){
        if (progressDialog != null) {
            progressDialog.show();
        }
    }
}
