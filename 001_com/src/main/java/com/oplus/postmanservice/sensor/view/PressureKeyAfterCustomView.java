/*
 * Second screen of the pressure key check, asking Yes or No. A Yes goes through a non-cancelable
 * confirmation dialog before anything is reported, while a No is reported at once. Both paths
 * replace the tip text, hide the two buttons and send ManuCheckData to
 * getOperation().onUserOperation, with code 1 and the chosen DialogInterface button under
 * on_click_dialog_options. mTvAfterTips is assigned in initCustomView, so the result methods
 * depend on that having run first.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.sensor.R;

import java.util.HashMap;

public class PressureKeyAfterCustomView extends BaseCustomView {
    private static final String TAG = "PressureKeyAfterCustomView";

    private AlertDialogWrapper mAlertDialogWrapper;
    private AppCompatTextView mTvAfterTips;

    /**
     * Only the Context constructor exists, so XML inflation, which needs a (Context, AttributeSet)
     * constructor, cannot create this view.
     */
    public PressureKeyAfterCustomView(Context context) {
        super(context);
    }

    private void showConfirmDialog() {
        // The dialog is built once and reused, so every later Yes shows the same instance with the
        // same listener.
        if (mAlertDialogWrapper == null) {
            mAlertDialogWrapper = new AlertDialogWrapper.Builder()
                    .setTitle(R.string.pressure_key_after_tips_confirm)
                    .setPositiveButton(com.oplus.postmanservice.common.R.string.confirm)
                    .setNegativeButton(com.oplus.postmanservice.common.R.string.cancel)
                    .setCancelable(false)
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Confirming swaps in the hardware test tip, hides the buttons, closes
                            // the dialog and reports BUTTON_POSITIVE (-1). Code is 1 either way,
                            // so the receiver can tell the outcomes apart only by this option
                            // value.
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                Log.i(TAG, "onClick: positive");
                                mTvAfterTips.setText(R.string.pressure_key_hw_test_tips);
                                hideButton();
                                mAlertDialogWrapper.dismissDialog();

                                ManuCheckData resultData = new ManuCheckData();
                                resultData.code = 1;
                                resultData.data = new HashMap<>();
                                resultData.data.put("on_click_dialog_options", DialogInterface.BUTTON_POSITIVE);
                                getOperation().onUserOperation(resultData);
                            } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                                Log.i(TAG, "onClick: negative");
                                mAlertDialogWrapper.dismissDialog();
                            } else {
                                Log.w(TAG, "onClick: enter else branch");
                            }
                        }
                    })
                    .build();
        }
        mAlertDialogWrapper.showDialog();
        Log.i(TAG, "showConfirmDialog: dialog show");
    }

    private void hideButton() {
        if (mPositiveView != null) {
            mPositiveView.setVisibility(GONE);
        }
        if (mNegativeView != null) {
            mNegativeView.setVisibility(GONE);
        }
    }

    @Override
    public void setPositiveResult() {
        // Yes does not report directly; the report waits for the dialog's positive button.
        showConfirmDialog();
    }

    @Override
    public void setNegativeResult() {
        mTvAfterTips.setText(R.string.pressure_key_hw_test_tips);
        hideButton();

        // Same message shape as the dialog path, with BUTTON_NEGATIVE (-2) as the option value.
        ManuCheckData resultData = new ManuCheckData();
        resultData.code = 1;
        resultData.data = new HashMap<>();
        resultData.data.put("on_click_dialog_options", DialogInterface.BUTTON_NEGATIVE);
        getOperation().onUserOperation(resultData);
    }

    @Override
    public View initCustomView(View view) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.manu_custom_pressure_key_after, this, false);
        mTvAfterTips = root.findViewById(R.id.screen_check_title_top);

        if (mPositiveView != null) {
            mPositiveView.setText(com.oplus.postmanservice.common.R.string.yes);
        }

        if (mNegativeView != null) {
            mNegativeView.setText(com.oplus.postmanservice.common.R.string.no);
        }
        return root;
    }
}
