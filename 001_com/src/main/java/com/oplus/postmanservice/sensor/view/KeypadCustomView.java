/*
 * Shows the hardware key check: a phone picture with a highlight circle for power, volume up and
 * volume down, each made visible once that key is pressed. Press state lives in the KeypadHolder
 * singleton rather than in this view. initCustomView restores the circles from it, and update both
 * shows a circle and records the press there, so a rebuilt view keeps earlier presses until
 * KeypadHolder.reset is called. The key press drawables are tinted with the theme primary color
 * before the layout is inflated.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.sensor.R;

import java.util.HashMap;

public class KeypadCustomView extends BaseCustomView {
    private ImageView mPhoneImageView;
    private ImageView mPowerCircle;
    private ImageView mVolumeUpCircle;
    private ImageView mVolumeDownCircle;
    private TextView mTopTitle;

    public KeypadCustomView(Context context) {
        this(context, null);
    }

    public KeypadCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeypadCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KeypadCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Tints the tablet power key drawable with the theme primary color. Non-tablets return at
     * once, a null drawable is skipped, and the cast requires the resource to be a VectorDrawable.
     */
    private void setTabletPowerButtonDrawable() {
        if (!JudgeUtils.isTablet()) {
            return;
        }
        final VectorDrawable drawable = (VectorDrawable) mContext.getDrawable(R.drawable.ic_key_pressed_power_tablet);
        if (drawable != null) {
            drawable.setTint(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) mContext,
                    com.support.appcompat.R.attr.couiColorPrimary));
        }
    }

    @Override
    public View initCustomView(View view) {
        // The generic key press drawable gets the same tint on every device. mContext must be a
        // ContextThemeWrapper for the color lookup.
        final VectorDrawable drawable = (VectorDrawable) mContext.getDrawable(R.drawable.ic_key_press);
        if (drawable != null) {
            drawable.setTint(PluginThemeUtils.getCouiColorPrimary((ContextThemeWrapper) mContext,
                    com.support.appcompat.R.attr.couiColorPrimary));
        }
        setTabletPowerButtonDrawable();
        int foldScreenLayoutId = FoldScreenUtil.isFoldScreen(mContext) ? R.layout.manu_custom_keypad_view_fold : R.layout.manu_custom_keypad_view;
        View root = LayoutInflater.from(mContext).inflate(foldScreenLayoutId, this, false);

        mPhoneImageView = root.findViewById(R.id.keypad_check_imageview);
        mTopTitle = root.findViewById(R.id.keypad_check_title_top);
        // On fold devices the title's horizontal padding is 0 when folded, or the
        // result_info_small_text_margin_end dimension truncated to int when open. Top and bottom
        // padding become 0 in both cases.
        if (FoldScreenUtil.isFoldScreen(mContext)) {
            int foldTitleMarginEnd = 0;
            if (FoldScreenUtil.isFoldOpen(mContext)) {
                foldTitleMarginEnd = (int) mContext.getResources().getDimension(
                        com.oplus.postmanservice.detectrepairinterface.R.dimen.result_info_small_text_margin_end);
            }
            mTopTitle.setPadding(foldTitleMarginEnd, 0, foldTitleMarginEnd, 0);
        }

        mPowerCircle = root.findViewById(R.id.power_circle);
        // Each circle starts from what KeypadHolder already recorded, so a key pressed before this
        // view was built shows at once, and an unpressed key starts hidden.
        boolean mIsPowerKeyPressed = KeypadHolder.getInstance().isKeyPressed(KeyEvent.KEYCODE_POWER);
        mPowerCircle.setVisibility(mIsPowerKeyPressed ? VISIBLE : GONE);
        mVolumeUpCircle = root.findViewById(R.id.volume_up_circle);
        boolean mIsVolumeUpKeyPressed = KeypadHolder.getInstance().isKeyPressed(KeyEvent.KEYCODE_VOLUME_UP);
        mVolumeUpCircle.setVisibility(mIsVolumeUpKeyPressed ? VISIBLE : GONE);
        mVolumeDownCircle = root.findViewById(R.id.volume_down_circle);
        boolean mIsVolumeDownKeyPressed = KeypadHolder.getInstance().isKeyPressed(KeyEvent.KEYCODE_VOLUME_DOWN);
        mVolumeDownCircle.setVisibility(mIsVolumeDownKeyPressed ? VISIBLE : GONE);

        return root;
    }

    @Override
    public void update(ManuCheckData manuCheckData) {
        // The base class update runs before the key handling.
        super.update(manuCheckData);
        HashMap<String, Object> hashMap = manuCheckData.data;
        // A null map, a missing key_code entry or a null value changes nothing. The value is
        // unboxed with an int cast, so it must be an Integer.
        if (hashMap != null && hashMap.containsKey("key_code")) {
            Object obj = hashMap.get("key_code");
            if (obj == null) {
                return;
            }
            // Only power and the two volume keys are handled. Each shows its circle and records
            // the press in KeypadHolder, so a re-created view shows it again. Any other code, for
            // example KEYCODE_HOME, falls to default and is neither shown nor recorded.
            switch ((int) obj) {
                case KeyEvent.KEYCODE_POWER:
                    mPowerCircle.setVisibility(VISIBLE);
                    KeypadHolder.getInstance().setKeyPressed(KeyEvent.KEYCODE_POWER);
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mVolumeUpCircle.setVisibility(VISIBLE);
                    KeypadHolder.getInstance().setKeyPressed(KeyEvent.KEYCODE_VOLUME_UP);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mVolumeDownCircle.setVisibility(VISIBLE);
                    KeypadHolder.getInstance().setKeyPressed(KeyEvent.KEYCODE_VOLUME_DOWN);
                    break;
                default:
                    break;
            }
        }
    }
}
