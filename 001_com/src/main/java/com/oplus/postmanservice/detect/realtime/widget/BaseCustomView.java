/*
 * Base panel for a manual check step: it inflates a frame with a custom content area and two
 * buttons, and each subclass supplies the content through initCustomView. A click on the positive
 * or negative button asks the overridable onPositiveResult or onNegativeResult for a code, by
 * default the NORMAL or ABNORMAL diagnosis code. That code goes to the result callback if one is
 * set. The panel also sizes its own height from display metrics in onMeasure.
 */
package com.oplus.postmanservice.detect.realtime.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.postmanservice.baseview.utils.ScreenUtil;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckResultCallback;
import com.oplus.postmanservice.detect.realtime.checkitem.IUserOperation;
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detectrepairinterface.R;

/**
 * 需要人工检测画面的基类画面
 */
public abstract class BaseCustomView extends ConstraintLayout {
    private static final String TAG = "BaseCustomView";

    /**
     * 人工检测画面操作接口
     */
    protected IUserOperation mOperation;
    protected ViewGroup mCustomViewGroup;
    protected Context mContext;

    protected COUIButton mPositiveView;
    protected COUIButton mNegativeView;
    private ICheckResultCallback mResultCallback;

    public BaseCustomView(Context context) {
        this(context, null);
    }

    public BaseCustomView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseCustomView(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, 0);
    }

    public BaseCustomView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        mContext = context;
        setBackgroundResource(R.drawable.color_group_list_selector_item);
        // Fold-screen devices get their own frame layout; both layouts must define the custom view
        // group and the two button ids looked up below.
        int layout = FoldScreenUtil.isFoldScreen(mContext) ?
                R.layout.base_custom_view_fold : R.layout.base_custom_view;
        LayoutInflater.from(context).inflate(layout, this);
        mCustomViewGroup = findViewById(R.id.custom_view_group);
        mPositiveView = findViewById(R.id.positive_view);
        mPositiveView.setText(R.string.custom_positive);
        mPositiveView.setOnClickListener(this::onPositiveClick);
        mNegativeView = findViewById(R.id.negative_view);
        ScreenUtil.setSecondaryButtonWidth(mContext.getResources(), mNegativeView);
        ScreenUtil.setSecondaryButtonWidth(mContext.getResources(), mPositiveView);
        mNegativeView.setText(R.string.custom_negative);
        mNegativeView.setOnClickListener(this::onNegativeClick);
        // Called from the constructor, so it runs before any subclass field initializers;
        // subclasses must not rely on their own fields here. A null return leaves the content area
        // empty, and any other view fills it in both directions.
        View view = initCustomView(this);
        if (view != null) {
            mCustomViewGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The constructor's ScreenUtil.setSecondaryButtonWidth calls are repeated for both buttons on every
        // configuration change.
        if (mNegativeView != null && mPositiveView != null) {
            ScreenUtil.setSecondaryButtonWidth(mContext.getResources(), mPositiveView);
            ScreenUtil.setSecondaryButtonWidth(mContext.getResources(), mNegativeView);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is derived rather than taken from the parent: minWidth minus
        // DisplayUtil.getHeight(), the base width and baseHeight, forced to EXACTLY. The incoming
        // width spec is kept.
        int minWidth = DisplayUtil.INSTANCE.getMinWidth();
        int baseHeight = DisplayUtil.INSTANCE.getBaseHeight();
        if (DisplayUtil.isFolded(mContext) && !DisplayUtil.isLargeScreen(mContext)) {
            Log.d(TAG, "gesture navigate and hide bar");
            baseHeight = 0;
        }
        // This check runs after the folded check, so on an open fold screen the taskbar height
        // replaces both the default and the zero set above.
        if (FoldScreenUtil.isFoldScreen(mContext) && FoldScreenUtil.isFoldOpen(mContext)) {
            baseHeight = mContext.getResources().getDimensionPixelSize(
                    com.oplus.postmanservice.baseview.R.dimen.taskbar_height);
        }
        // For example, with minWidth 2000, getHeight 300, base width 200 and baseHeight 100, the
        // content height is exactly 1400 pixels.
        int height = MeasureSpec.makeMeasureSpec(minWidth - DisplayUtil.getHeight()
                - DisplayUtil.INSTANCE.getBaseWidth() - baseHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, height);
        super.onMeasure(widthMeasureSpec, height);
    }

    /**
     * 初始化画面
     *
     * @param container ViewGroup
     * @return view
     */
    public abstract View initCustomView(View container);

    /**
     * 正向按钮点击事件
     *
     * @param view view
     */
    public final void onPositiveClick(View view) {
        // Both buttons route through the set*Result methods, so subclasses can also report a
        // result without a click by calling those methods directly.
        setPositiveResult();
    }

    /**
     * 负向按钮点击事件
     *
     * @param view view
     */
    public final void onNegativeClick(View view) {
        setNegativeResult();
    }

    /**
     * 正向检测结果
     *
     * @return result
     */
    public int onPositiveResult() {
        return DiagnosisResult.NORMAL.getCodeInt();
    }

    /**
     * 负向检测结果
     *
     * @return result
     */
    public int onNegativeResult() {
        return DiagnosisResult.ABNORMAL.getCodeInt();
    }

    /**
     * 设置正向结果
     */
    public void setPositiveResult() {
        // The result is computed even when no callback is set, so onPositiveResult overrides run
        // on every click; with no callback, the value is discarded.
        ICheckResultCallback callback = getResultCallback();
        int posResult = onPositiveResult();
        if (callback != null) {
            callback.onResult(posResult);
        }
    }

    /**
     * 设置负向结果
     */
    public void setNegativeResult() {
        ICheckResultCallback callback = getResultCallback();
        int negResult = onNegativeResult();
        if (callback != null) {
            callback.onResult(negResult);
        }
    }

    /**
     * 设置检测数据
     *
     * @param data 检测数据
     */
    public void update(ManuCheckData data) {
    }

    /**
     * 获取检测操作结果
     *
     * @return result
     */
    public ICheckResultCallback getResultCallback() {
        return mResultCallback;
    }

    /**
     * A replacement callback takes effect on the next click; null stops results from being
     * reported.
     */
    public void setResultCallback(ICheckResultCallback callback) {
        mResultCallback = callback;
    }

    /**
     * 设置操作类
     *
     * @param operation 操作类
     */
    public void setOperation(IUserOperation operation) {
        // Stored for subclasses, which read mOperation directly or through getOperation; this
        // class itself never calls it.
        mOperation = operation;
    }

    /**
     * 获取操作类
     *
     * @return 操作类
     */
    public IUserOperation getOperation() {
        return mOperation;
    }
}
