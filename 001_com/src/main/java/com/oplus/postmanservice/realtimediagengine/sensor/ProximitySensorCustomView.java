/*
 * Custom check view for the proximity test that shows either an idle image or a changed image.
 * initCustomView inflates a fold-screen or regular layout, caches the two title views and two
 * status images, and fills in the texts. update then reads an Integer from the ManuCheckData
 * extras and passes a status to changeCheckStatus, which makes exactly one of the two images
 * visible. The extras key it reads is the one ProximitySensorItem writes for each sensor event.
 */
package com.oplus.postmanservice.realtimediagengine.sensor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.view.check.BaseCustomView;
import com.oplus.postmanservice.realtimediagengine.view.check.ManuCheckData;
import com.oplus.postmanservice.common.utils.Log;

public class ProximitySensorCustomView extends BaseCustomView {

    private TextView titleTopView;
    private TextView titleBottomView;
    private ImageView statusIdleView;
    private ImageView statusChangeView;

    /**
     * All constructors chain down to the four-argument form, passing null attributes and zero
     * style values where none are given.
     */
    public ProximitySensorCustomView(Context context) {
        this(context, null);
    }

    public ProximitySensorCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProximitySensorCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProximitySensorCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View initCustomView(View manuCheckeItemView) {
        // The fold layout is chosen whenever FoldScreenUtil reports a fold screen, whether it is
        // open or closed; attachToRoot is false, so the returned view is not yet attached to this
        // view.
        View contentView = LayoutInflater.from(mContext)
                .inflate(FoldScreenUtil.isFoldScreen(mContext) ? ResourceIds.layout.manu_custom_proximity_view_fold :
                        ResourceIds.layout.manu_custom_proximity_view, this, false);

        titleTopView = contentView.findViewById(ResourceIds.id.proximity_view_title_top);
        titleBottomView = contentView.findViewById(ResourceIds.id.proximity_view_title_bottom);

        statusIdleView = contentView.findViewById(ResourceIds.id.check_status_idle);
        statusChangeView = contentView.findViewById(ResourceIds.id.check_status_change);

        // Lets FoldScreenUtil set the image height on the inflated content area before the texts
        // are filled in.
        FoldScreenUtil.setSensorFoldImgHeight(getContext(), contentView.findViewById(ResourceIds.id.proximity_view_content));
        if (titleTopView != null) {
            titleTopView.setText(ResourceIds.string.sensor_check_proximity_remind);
            if (FoldScreenUtil.isFoldScreen(mContext)) {
                // On a fold screen the horizontal padding becomes the margin dimension when
                // unfolded and 0 when folded, so a folded device clears any horizontal padding
                // from the layout.
                int margin = 0;
                if (FoldScreenUtil.isFoldOpen(mContext)) {
                    margin = (int) mContext.getResources()
                            .getDimension(ResourceIds.dimen.result_info_small_text_margin_end);
                }
                titleTopView.setPadding(margin, 0, margin, 0);
            }
        }
        if (titleBottomView != null) {
            titleBottomView.setText(ResourceIds.string.sensor_check_status_proximity_remind);
        }
        // mPositiveView and mNegativeView come from the base class and may be null, so each one is
        // checked before its text is set.
        if (mPositiveView != null) {
            mPositiveView.setText(ResourceIds.string.custom_positive_change);
        }
        if (mNegativeView != null) {
            mNegativeView.setText(ResourceIds.string.custom_negative_nochange);
        }
        return contentView;
    }

    @Override
    public void update(ManuCheckData data) {
        // Data without extras, a missing key, a non-Integer value, or any value other than 0 or 1
        // leaves the current image unchanged.
        if (data.extras != null) {
            Object objResult = data.extras.get("proximity_manu_data_result");
            if (objResult instanceof Integer) {
                Integer value = (Integer) objResult;
                // 0 表示有遮挡，显示变化状态；1 表示无遮挡，显示初始状态
                if (value == 0) {
                    changeCheckStatus(1);
                } else if (value == 1) {
                    changeCheckStatus(0);
                }
            }
        }
    }

    /**
     * Status 1 shows only the change image and status 0 only the idle image; any other value
     * changes nothing. If either image was not found in the layout, the method logs and returns.
     */
    private void changeCheckStatus(int status) {
        if (statusIdleView == null || statusChangeView == null) {
            Log.e("ProximitySensorCustomView", "changeCheckStatu failed: ImageStatus views are null!");
            return;
        }
        if (status == 1) {
            statusIdleView.setVisibility(GONE);
            statusChangeView.setVisibility(VISIBLE);
        } else if (status == 0) {
            statusIdleView.setVisibility(VISIBLE);
            statusChangeView.setVisibility(GONE);
        }
    }
}
