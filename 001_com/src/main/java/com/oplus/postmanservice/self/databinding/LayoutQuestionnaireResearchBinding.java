/*
 * View binding for the questionnaire layout, whose getRoot returns the RelativeLayout assigned to
 * rootView.
 */
package com.oplus.postmanservice.self.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class LayoutQuestionnaireResearchBinding implements ViewBinding {
    public RelativeLayout rootView;

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
