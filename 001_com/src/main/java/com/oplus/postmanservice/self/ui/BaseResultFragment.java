/*
 * Base for result screens. onCreate reads the show_assessment_view argument and registers the
 * fragment with the default EventBus. onCreateView inflates the subclass's layout from
 * getLayoutResId and sets up its assessment view. onDestroy unregisters the fragment from
 * EventBus.
 */
package com.oplus.postmanservice.self.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.oplus.postmanservice.baseview.fragment.BasePreferenceFragment;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.self.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 结果的基础类
 */
public abstract class BaseResultFragment extends BasePreferenceFragment {

    public AssessmentView assessmentView;

    public boolean showAssessment = false;

    public boolean isShowAssessment() {
        return showAssessment;
    }

    public void setupAssessmentView(boolean show) {
        assessmentView.setPositiveButton(ContextUtils.getContext().getString(R.string.assessment_ok));
        assessmentView.setNegativeButton(ContextUtils.getContext().getString(R.string.assessment_cancel));
        assessmentView.setStartIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.assessment, mContext.getTheme()));
        assessmentView.setTipsText(ContextUtils.getContext().getString(R.string.assessment_content));
        assessmentView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 子类Fragment对应的布局Id
     *
     * @return Id
     */
    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as false, so the assessment view stays hidden unless the caller
            // sets it.
            showAssessment = bundle.getBoolean("show_assessment_view");
        }
        // EventBus rejects a subscriber with no @Subscribe method, so each subclass must declare
        // one; this registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), null);
        // Every subclass layout must contain layout_assessment, since setupAssessmentView uses it
        // without a null check.
        assessmentView = root.findViewById(R.id.layout_assessment);
        setupAssessmentView(showAssessment);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
