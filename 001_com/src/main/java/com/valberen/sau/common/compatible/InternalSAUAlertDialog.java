/*
 * Base class for the update prompt dialog. The constructor inflates one shared layout, caches its
 * text views and may recolour them, then passes the view and the style value from
 * InternalSauSelfUpdateAgent.getDialogStyle() to a subclass's bindView. The dialog field is never
 * assigned in this class, so show, dismiss, setCancelable, setCancelListener and setButtonMode do
 * nothing until a subclass has set it. Button presses reach buttonClickListener through the
 * platform listener from createClickListener.
 */
package com.valberen.sau.common.compatible;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oplus.sau.common.R;
import com.valberen.sau.common.client.InternalSauSelfUpdateAgent;

public abstract class InternalSAUAlertDialog {
    public Context context;
    
    public TextView versionText;
    public TextView sizeText;
    public TextView networkPromptText;
    public TextView descriptionText;
    public TextView descriptionHeadText;
    /**
     * Stays null until a subclass assigns it; the dialog-level methods below check for null before
     * using it.
     */
    public Dialog dialog;

    public OnButtonClickListener buttonClickListener;

    /**
     * textColor may be null, which keeps the layout's own colours. createView runs before
     * bindView, so the text view fields are already filled when the subclass binds.
     */
    public InternalSAUAlertDialog(Context context, Integer textColor){
        this.context = context;
        View layout = createView(textColor);
        bindView(layout, InternalSauSelfUpdateAgent.getDialogStyle());
    }

    public interface OnButtonClickListener{
        void onButtonClick(int which);
    }

    public View createView(Integer textColor){
        // Inflated with a null parent, so the root is not attached to any view group and the
        // subclass decides where it goes.
        View layout = LayoutInflater.from(context).inflate(R.layout.sau_dialog_layout, null);

        versionText = layout.findViewById(R.id.sau_dialog_vername);
        sizeText = layout.findViewById(R.id.sau_dialog_size);
        networkPromptText = layout.findViewById(R.id.sau_dialog_network_prompt);
        descriptionHeadText = layout.findViewById(R.id.color_sau_dialog_description_head);
        descriptionText = layout.findViewById(R.id.sau_dialog_description);

        // A null colour skips all recolouring; otherwise every cached text view gets the same
        // colour.
        if (textColor != null) {
            versionText.setTextColor(textColor);
            sizeText.setTextColor(textColor);
            networkPromptText.setTextColor(textColor);
            descriptionText.setTextColor(textColor);
            descriptionHeadText.setTextColor(textColor);
            descriptionText.setTextColor(textColor);
        }
        return layout;
    }

    public abstract void bindView(View v, int bindPackage);

    /**
     * Adapts the platform dialog callback to OnButtonClickListener and passes which through
     * unchanged, for example DialogInterface.BUTTON_POSITIVE (-1). The field is read at click time
     * rather than at creation, so a later setButtonClickListener still takes effect.
     */
    public DialogInterface.OnClickListener createClickListener(){
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
                buttonClickListener.onButtonClick(which);
            }
        };
        return clickListener;
    }

    public void dismiss(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public abstract void setButtonTexts(String neg,String posi);

    public Dialog getDialog(){
        return this.dialog;
    }

    /**
     * Modes 6 to 9 each pick a negative/positive label pair: 6 is install later/install now, 7 is
     * exit/install now, 8 is upgrade later/upgrade now, and 9 is exit/upgrade now. Any other value
     * leaves the buttons unchanged.
     */
    public void setButtonMode(int mode){
        if (dialog == null) {
            return;
        }
        switch (mode) {
            case 7:
                setButtonTexts(context.getString(R.string.sau_dialog_upgrade_exit), context.getString(R.string.sau_dialog_install_now));
                break;
            case 6:
                setButtonTexts(context.getString(R.string.sau_dialog_install_later), context.getString(R.string.sau_dialog_install_now));
                break;
            case 8:
                setButtonTexts(context.getString(R.string.sau_dialog_upgrade_later), context.getString(R.string.sau_dialog_upgrade_now));
                break;
            case 9:
                setButtonTexts(context.getString(R.string.sau_dialog_upgrade_exit), context.getString(R.string.sau_dialog_upgrade_now));
                break;
            default:
                break;
        }
    }

    public void setCancelable(boolean cancelable){
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * Mode 1 shows the sau_dialog_mobile_propmt text, mode 2 the downloaded prompt, and mode 0
     * hides the view. Other values change nothing. This touches only the cached view, so it works
     * even while dialog is null. Modes 1 and 2 set text but do not make a hidden view visible
     * again.
     */
    public void setPromptMode(int mode){
        switch (mode){
            case 1:
                networkPromptText.setText(R.string.sau_dialog_mobile_propmt);
                break;
            case 2:
                networkPromptText.setText(R.string.sau_dialog_downloaded_prompt);
                break;
            case 0:
                networkPromptText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setButtonClickListener(OnButtonClickListener listener){
        buttonClickListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener){
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }
    
    /**
     * Appends to the text the size view already shows, so the layout's own text acts as a prefix.
     * Calling this twice appends twice.
     */
    public void appendSize(String text){
        String sizeText = (String) this.sizeText.getText();
        sizeText = sizeText + text;
        this.sizeText.setText(sizeText);
    }
    
    public void setDescription(String description){
        descriptionText.setText(description);
    }

    /**
     * Works like appendSize: the version name is added after the layout's existing text.
     */
    public void appendVersion(String versionName){
        String versionText = (String) this.versionText.getText();
        versionText = versionText + versionName;
        this.versionText.setText(versionText);
    }

    public void show(){
        if (dialog != null) {
            dialog.show();
        }
    }
}
