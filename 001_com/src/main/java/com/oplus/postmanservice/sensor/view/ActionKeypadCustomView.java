/*
 * A check-item view for the action keypad. initCustomView inflates the layout and shows the
 * pressed indicator if KeypadHolder already recorded either action key. update takes a key_code
 * from the incoming check data, shows the indicator and records the key in KeypadHolder, so a
 * rebuilt view shows the press again. A negative result opens a non-cancelable option dialog. The
 * chosen option becomes a two-digit error number, which is reported as ABNORMAL through the result
 * callback.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckResultCallback;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.sensor.R;

import java.util.HashMap;

public class ActionKeypadCustomView extends BaseCustomView {
    /**
     * Error numbers for dialog options 0 to 2, in the order of the action_keypad_result_options
     * array.
     */
    private static final String OPTIONS_0_ERROR_NO = "01";
    private static final String OPTIONS_1_ERROR_NO = "02";
    private static final String OPTIONS_2_ERROR_NO = "03";
    private static final int OPTIONS_INDEX_0 = 0;
    private static final int OPTIONS_INDEX_1 = 1;
    private static final int OPTIONS_INDEX_2 = 2;
    private static final int OPTIONS_INDEX_3 = 3;
    private static final String TAG = "ActionKeypadCustomView";
    private ImageView mIvActionKeypadPress;

    public ActionKeypadCustomView(Context context) {
        this(context, null);
    }

    public ActionKeypadCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionKeypadCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ActionKeypadCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View initCustomView(View rootView) {
            // The icon drawable is tinted with the theme's primary color before the layout is
            // inflated.
            Drawable drawable = this.mContext.getDrawable(R.drawable.ic_action_key_press);
        VectorDrawable vectorDrawable = drawable != null ? (VectorDrawable) drawable : null;
        if (vectorDrawable != null) {
            vectorDrawable.setTint(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) this.mContext, com.support.appcompat.R.attr.couiColorPrimary));
        }
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.manu_custom_action_keypad_view, this, false);
        mIvActionKeypadPress = view.findViewById(R.id.iv_action_keypad_press);
        // 781 and 782 are the key codes of the action keypad
        boolean isPress = KeypadHolder.getInstance().isKeyPressed(781) || KeypadHolder.getInstance().isKeyPressed(782);
        // The indicator starts hidden unless an earlier press of either key was recorded.
        mIvActionKeypadPress.setVisibility(isPress ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void setNegativeResult() {
        showNegativeOptionDialog();
    }

    @Override
    public void update(ManuCheckData checkData) {
        super.update(checkData);
        Log.i(TAG, "update");
        // Without a data map or a key_code entry, update only logs, and the indicator keeps its
        // current visibility.
        HashMap<String, Object> checkDataMap = checkData.data;
        if (checkDataMap == null) {
            Log.e(TAG, "update: checkDataMap is null");
            return;
        }
        if (checkDataMap.containsKey("key_code")) {
            Object keyCode = checkDataMap.get("key_code");
            if (keyCode == null) {
                Log.e(TAG, "update: keyCode is null");
                return;
            }
            Log.i(TAG, "update: keyCode = " + keyCode);
            // The value is used as an Integer key code. Codes other than 781 and 782 are logged
            // and otherwise ignored.
            Integer keyCodeInt = (Integer) keyCode;
            if (keyCodeInt == 781) {
                mIvActionKeypadPress.setVisibility(View.VISIBLE);
                // Recording the press in the holder is what lets initCustomView show the indicator
                // again after the view is recreated.
                KeypadHolder.getInstance().setKeyPressed(781);
            }
            if (keyCodeInt == 782) {
                mIvActionKeypadPress.setVisibility(View.VISIBLE);
                KeypadHolder.getInstance().setKeyPressed(782);
            }
            return;
        }
        Log.e(TAG, "update: checkDataMap not containsKey key_code");
    }

    private void showNegativeOptionDialog() {
        Log.i(TAG, "showNegativeOptionDialog");
        String[] resultOptions = getContext().getResources().getStringArray(R.array.action_keypad_result_options);
        // The dialog cannot be cancelled, so the user has to pick an option to close it.
        new AlertDialogWrapper.Builder().setTitle(com.oplus.postmanservice.detectrepair.common.R.string.common_result_title).setAdapter(resultOptions).setOnClickListener((dialogInterface, which) -> {
                Log.i(TAG, "showNegativeOptionDialog: onClick which = " + which + ", resultOption = " + resultOptions[which]);
                // The fourth option closes the dialog without reporting anything. Every other
                // position is turned into an error report.
                if (which == 3) {
                    dialogInterface.dismiss();
                } else {
                    handleSelectResult(which);
                }
            }).setCancelable(false).build().showDialog();
    }

    /**
     * Maps a dialog position to its error number, for example position 1 gives "02". Any position
     * above 3 gets an empty error number. The result is reported as ABNORMAL only if a callback is
     * set.
     */
    private void handleSelectResult(int which) {
        String errorCode;
        switch (which) {
            case 0:
                errorCode = OPTIONS_0_ERROR_NO;
                break;
            case 1:
                errorCode = OPTIONS_1_ERROR_NO;
                break;
            case 2:
                errorCode = OPTIONS_2_ERROR_NO;
                break;
            default:
                Log.i(TAG, "handleSelectResult: enter default branch");
                errorCode = "";
                break;
        }
        ICheckResultCallback iCheckResultCallback = this.getResultCallback();
        if (iCheckResultCallback != null) {
            iCheckResultCallback.onError(DiagnosisResult.ABNORMAL.getCodeInt(), errorCode);
        }
    }
}
