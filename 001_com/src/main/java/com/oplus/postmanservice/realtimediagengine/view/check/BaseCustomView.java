/*
 * Base view for a check item. It inflates a fold-screen or normal frame, puts the subclass's
 * custom view into the content area and wires the positive and negative buttons. A button click
 * asks the subclass for a result code and passes it to the current CheckItem callback held by
 * CheckCategoryManager. On fold screens its height is forced to the space left below the head row
 * and the app bar.
 */
package com.oplus.postmanservice.realtimediagengine.view.check;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.postmanservice.realtimediagengine.R;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.utils.DisplayUtil;

public abstract class BaseCustomView extends ConstraintLayout {
    private static final String TAG = "BaseCustomView";

    protected Context mContext;

    protected ViewGroup mCustomViewGroup;

    protected COUIButton mPositiveView;
    protected COUIButton mNegativeView;

    public static final float FOLDED_PERCENT = 0.65f;
    public static final float NORMAL_PERCENT = 0.69f;

    public BaseCustomView(@NonNull Context context) {
        this(context, null);
    }

    public BaseCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here. initCustomView runs inside this constructor, before the
     * subclass's field initializers and constructor body, so a subclass must not rely on its own
     * fields there.
     */
    public BaseCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        setBackgroundResource(R.drawable.color_group_list_selector_item);
        // The layout is chosen once, at construction; the fold variant is used only when
        // FoldScreenUtil reports a fold screen.
        LayoutInflater.from(context).inflate((FoldScreenUtil.isFoldScreen(mContext)) ? R.layout.base_custom_view_fold : R.layout.base_custom_view, this);
        // 自定义内容区域
        mCustomViewGroup = findViewById(R.id.custom_view_group);

        // 正结果按钮
        mPositiveView = findViewById(R.id.positive_view);
        // 负结果按钮
        mNegativeView = findViewById(R.id.negative_view);

        // 获取子类自定义View
        View customView = initCustomView(BaseCustomView.this);
        // 存在子类自定义View的话则添加至自定义内容区域
        if (customView != null) {
            // The width always fills the content area. The height fills it on fold screens, where
            // onMeasure fixes the total height, and wraps content otherwise.
            mCustomViewGroup.addView(customView,
                    LayoutParams.MATCH_PARENT,
                    (FoldScreenUtil.isFoldScreen(mContext)) ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT
            );
        }

        // The callback is looked up at click time, so it follows whichever item
        // CheckCategoryManager holds then. The result is computed even when there is no callback.
        mPositiveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckItem currentItemResultCallback2 = getResultCallback();
                int result = onPositiveResult();
                if (currentItemResultCallback2 != null) {
                    currentItemResultCallback2.onResult(result);
                }
            }
        });

        mNegativeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckItem currentItemResultCallback2 = getResultCallback();
                int result = onNegativeResult();
                if (currentItemResultCallback2 != null) {
                    currentItemResultCallback2.onResult(result);
                }
            }
        });
    }

    protected abstract View initCustomView(View parentView);

    /**
     * Empty hook that subclasses may override to show new data.
     */
    public void update(ManuCheckData checkData) {

    }

    public CheckItem getResultCallback() {
        return CheckCategoryManager.getInstance(mContext.getApplicationContext()).getCurrentItemResultCallback2();
    }

    /**
     * By default the positive button reports NORMAL and the negative button reports ERROR;
     * subclasses override these methods to report other codes.
     */
    public int onPositiveResult() {
        return CheckItemResult.NORMAL;
    }

    public int onNegativeResult() {
        return CheckItemResult.ERROR;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!FoldScreenUtil.isFoldScreen(mContext)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The height spec is exactly the app height minus the head row height stored by
        // CheckHeadPreference and the app bar height. For example, 2000 - 272 - 150 gives 1578 px.
        int height = MeasureSpec.makeMeasureSpec(DisplayUtil.INSTANCE.getAppHeight() - DisplayUtil.INSTANCE.getHeadInfoHeight() - DisplayUtil.INSTANCE.getAppBarHeight(), View.MeasureSpec.EXACTLY);
        this.setMeasuredDimension(widthMeasureSpec, height);
        super.onMeasure(widthMeasureSpec, height);
    }
}
