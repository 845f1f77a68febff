/*
 * Card for the PA emission check. It shows a loading spinner until an update brings a "cat_pa"
 * value, then replaces the spinner with a pass or error icon. The base class's positive and
 * negative views are hidden because the result arrives through update rather than from user input.
 */
package com.oplus.postmanservice.network.detect.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.network.R;

public class PaEmissionView extends BaseCustomView {
    public static final String TAG = "ItemPaEmissionView";

    private View mLoadProgressView;
    private ImageView mImageView;

    @Override
    public View initCustomView(final View baseView) {
        View contentView = LayoutInflater.from(mContext).inflate(
            FoldScreenUtil.isFoldScreen(mContext)
                ? R.layout.view_paemission_fold : R.layout.view_paemission,
            this, false);

        // Either view may be null if the layout lacks the id; setResultIcon checks both before
        // use.
        mLoadProgressView = contentView.findViewById(R.id.loading_progress);
        mImageView = contentView.findViewById(R.id.loading_result);
        if (mPositiveView != null) {
            mPositiveView.setVisibility(View.GONE);
        }
        if (mNegativeView != null) {
            mNegativeView.setVisibility(View.GONE);
        }
        return contentView;
    }

    public PaEmissionView(final Context context) {
        super(context);
    }

    public PaEmissionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PaEmissionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update(ManuCheckData data) {
        super.update(data);
        // When the map is null or has no "cat_pa" entry, nothing changes and the spinner keeps
        // showing.
        if (data.data != null) {
            final Object catPa = data.data.get("cat_pa");
            if (catPa != null) {
                // toString turns whatever value type is stored into a string for comparison with
                // the result code.
                setResultIcon(catPa.toString());
            }
        }
    }


    public void setResultIcon(String strResult) {
        Log.d(TAG, "style is: " + strResult);
        if (mImageView != null) {
            mImageView.setVisibility(View.VISIBLE);
            // The result counts as a pass only on an exact match with the NORMAL code string; any
            // other value shows the error icon.
            final boolean isPass = TextUtils.equals(strResult, DiagnosisResult.NORMAL.getCode());
            mImageView.setImageResource(isPass ? R.drawable.ic_check_result_normal : R.drawable.ic_check_result_error);
        }
        if (mLoadProgressView != null) {
            // The spinner is hidden whenever a result icon is set.
            mLoadProgressView.setVisibility(View.GONE);
        }
    }
}
