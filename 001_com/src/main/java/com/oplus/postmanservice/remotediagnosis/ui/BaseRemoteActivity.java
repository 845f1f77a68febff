/*
 * Shared base for the remote screens. On creation it allows the user's orientation on tablets or
 * when FoldScreenUtil reports support for changing, and locks the screen to portrait otherwise.
 * Subclasses register clickable TextViews in mSpanTextViews. onDestroy strips their spans and text
 * before the base teardown, then marks the activity finished. The page status and cached code
 * fields are only held here for subclasses to use.
 */
package com.oplus.postmanservice.remotediagnosis.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.widget.TextView;

import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseRemoteActivity extends BaseActivity {
    protected static final int PAGE_INITIAL = 0;

    /**
     * Java's default of 0 equals PAGE_INITIAL.
     */
    protected int mPageStatus; // 用于区分当前页面是在什么状态下,主要用于鉴权 默认为未发送验证码
    // 缓存验证码
    protected String mCacheVerifyCode;

    // 可点击的文本框,销毁时统一清除span
    protected List<TextView> mSpanTextViews = new ArrayList<>();
    /**
     * Set only at the end of onDestroy, after super.onDestroy returns.
     */
    protected boolean mIsActivityFinished = false;

    @Override
    public void setScreenOrientationByConfig() {
        Log.d(TAG, "setScreenOrientationByConfig");
        if (FoldScreenUtil.isSupportChanged(this) || JudgeUtils.isTablet()) {
            onUiUnfold();
        } else {
            onUiFold();
        }
    }

    /**
     * 清除可点击文本的所有span,回收资源
     */
    public void clearTextSpan() {
        if (mSpanTextViews.isEmpty()) {
            return;
        }

        for (TextView textView : mSpanTextViews) {
            CharSequence charSequence = textView.getText();
            if (charSequence instanceof Spannable) {
                // Every span of any type over the whole text is removed; non-Spannable text is
                // skipped here but is still emptied below.
                for (Object span : ((Spannable) charSequence).getSpans(0, charSequence.length(), Object.class)) {
                    ((Spannable) charSequence).removeSpan(span);
                }
            }
            textView.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientationByConfig();
    }

    @Override
    public void onDestroy() {
        // Spans are cleared while the views still exist, before the base class tears down.
        clearTextSpan();
        super.onDestroy();
        mIsActivityFinished = true;
    }

    @Override
    public void onUiFold() {
        com.oplus.postmanservice.common.utils.Log.d(TAG, "onUiFold, setRequestedOrientation=PORTRAIT");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onUiUnfold() {
        com.oplus.postmanservice.common.utils.Log.d(TAG, "onUiUnfold, setRequestedOrientation=USER");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
