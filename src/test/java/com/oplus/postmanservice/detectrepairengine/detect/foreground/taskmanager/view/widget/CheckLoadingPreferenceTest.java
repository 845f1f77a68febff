package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.view.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.oplus.postmanservice.baseview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row of the check screen's item list, bound again to a fresh or recycled view as the list scrolls. */
@RunWith(RobolectricTestRunner.class)
public class CheckLoadingPreferenceTest {

    @Test
    public void aReboundRowShowsItsOwnResultOrSpinner() {
        Context context = RuntimeEnvironment.getApplication();
        CheckLoadingPreference checked = new CheckLoadingPreference(context);
        checked.onBindViewHolder(holder(context, checked));
        checked.showResult("1");

        // scrolled off and back: a fresh view shows the stored result, not the spinner
        PreferenceViewHolder fresh = holder(context, checked);
        checked.onBindViewHolder(fresh);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.color_loading_result).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.result_process_view).getVisibility());

        // that view recycled for a row still checking shows the spinner, not the other row's result
        CheckLoadingPreference checking = new CheckLoadingPreference(context);
        checking.onBindViewHolder(fresh);
        assertEquals(View.GONE, fresh.findViewById(R.id.color_loading_result).getVisibility());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.result_process_view).getVisibility());
    }

    private static PreferenceViewHolder holder(Context context, CheckLoadingPreference row) {
        return PreferenceViewHolder.createInstanceForTests(
                LayoutInflater.from(context).inflate(row.getLayoutResource(), null));
    }
}
