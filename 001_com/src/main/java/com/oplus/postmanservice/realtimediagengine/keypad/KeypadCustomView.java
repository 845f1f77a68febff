/*
 * Draws the keypad check screen: a device image plus three marker circles for power, volume up and
 * volume down. initCustomView inflates the fold or normal layout and sets each circle's visibility
 * from a pressed flag kept on the application, so the markers stay visible when the view is
 * rebuilt. update reads a "key_code" entry from the check data's extra map, shows the matching
 * circle and stores its flag as true. This view only ever sets the flags to true and never clears
 * them.
 */
package com.oplus.postmanservice.realtimediagengine.keypad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.realtimediagengine.ResourceIds;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;

import java.util.HashMap;

public class KeypadCustomView extends BaseCustomView {

    private TextView titleView;
    private ImageView keypadImage;
    private ImageView volumeUpCircle;
    private ImageView volumeDownCircle;
    private ImageView powerCircle;
    /**
     * Holds the three pressed flags, which are shared by every instance of this view.
     */
    private PostmanApplication app;

    public KeypadCustomView(Context context) {
        this(context, null);
    }

    public KeypadCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeypadCustomView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public KeypadCustomView(Context context, AttributeSet attrs, int defStyle, int defSrtRes) {
        super(context, attrs, defStyle, defSrtRes);
    }

    @Override
    protected View initCustomView(View view) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Fold-screen devices get their own layout resource.
        int itemViewId = FoldScreenUtil.isFoldScreen(mContext) ? ResourceIds.LayoutResources.manu_custom_keypad_view_fold : ResourceIds.LayoutResources.manu_custom_keypad_view;
        // attachToRoot is false, because the inflated view is handed back to the base class rather
        // than added here.
        View volumeCustomView = inflater.inflate(itemViewId, this, false);
        keypadImage = volumeCustomView.findViewById(ResourceIds.IdResources.keypad_check_imageview);
        app = PostmanApplication.getInstance();
        titleView = volumeCustomView.findViewById(ResourceIds.IdResources.keypad_check_title_top);
        if (FoldScreenUtil.isFoldScreen(mContext)) {
            // Applies only on fold screens: side padding comes from a dimension when the device is
            // unfolded and is 0 when it is folded.
            int padding = FoldScreenUtil.isFoldOpen(mContext) ? (int) mContext.getResources().getDimension(ResourceIds.DimensionResources.result_info_small_text_margin_end) : 0;
            titleView.setPadding(padding, 0, padding, 0);
        }
        powerCircle = volumeCustomView.findViewById(ResourceIds.IdResources.power_circle);
        // Each flag defaults to false, so a check with no stored presses starts with all circles
        // hidden.
        boolean powerPressed = app.getBooleanValue("is_power_pressed", false);
        powerCircle.setVisibility(powerPressed ? VISIBLE : GONE);
        volumeUpCircle = volumeCustomView.findViewById(ResourceIds.IdResources.volume_up_circle);
        boolean volUpPressed = app.getBooleanValue("is_volume_up_pressed", false);
        volumeUpCircle.setVisibility(volUpPressed ? VISIBLE : GONE);
        volumeDownCircle = volumeCustomView.findViewById(ResourceIds.IdResources.volume_down_circle);
        boolean volDownPressed = app.getBooleanValue("is_volume_down_pressed", false);
        volumeDownCircle.setVisibility(volDownPressed ? VISIBLE : GONE);

        return volumeCustomView;
    }

    @Override
    public void update(ManuCheckData checkData) {
        super.update(checkData);
        // When the extra map or its "key_code" entry is missing, the view stays as the base update
        // left it.
        HashMap<String, Object> extra = checkData.b;
        if (extra == null || !extra.containsKey("key_code")) {
            return;
        }
        Object keyCode = extra.get("key_code");
        if (keyCode == null) {
            return;
        }
        // The value is unboxed as an int. Any key other than these three leaves the view
        // unchanged. For example, KEYCODE_VOLUME_DOWN shows the volume-down circle and stores
        // is_volume_down_pressed as true.
        switch ((int) keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeUpCircle.setVisibility(VISIBLE);
                app.putValue("is_volume_up_pressed", true);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeDownCircle.setVisibility(VISIBLE);
                app.putValue("is_volume_down_pressed", true);
                break;
            case KeyEvent.KEYCODE_POWER:
                powerCircle.setVisibility(VISIBLE);
                app.putValue("is_power_pressed", true);
                break;
            default:
                break;
        }
    }
}
