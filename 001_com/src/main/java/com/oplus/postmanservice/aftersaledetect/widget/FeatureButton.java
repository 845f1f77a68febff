/*
 * A compound button view that inflates its own child layout, copies the XML android:text attribute
 * onto the inner TextView, and recolors that text whenever the enabled state changes.
 */
package com.oplus.postmanservice.aftersaledetect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.postmanservice.aftersaledetect.R;

public class FeatureButton extends LinearLayout {
    public Context context;
    public TextView textView;

    @Override
    public void setEnabled(boolean enabled) {
        int color = enabled ? R.color.gray_light_feature : R.color.gray_feature;
        textView.setTextColor(context.getResources().getColor(color,null));
        super.setEnabled(enabled);
    }

    public FeatureButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Index 0 of the array is android:text because it is the only attribute requested. The
        // array is recycled only after the text has been copied into the inflated TextView.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        LayoutInflater.from(getContext()).inflate(R.layout.btn_feature_item, this);
        textView = findViewById(R.id.text);
        textView.setText(typedArray.getText(0));
        typedArray.recycle();
    }
}
