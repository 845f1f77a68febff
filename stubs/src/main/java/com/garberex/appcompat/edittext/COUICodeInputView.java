/*
 * Stand-in for the vendor UI library's COUICodeInputView: a field for a verification code of
 * couiCodeInputCount digits (6 unless set). Each change is reported; once all digits are typed the
 * code is reported as complete.
 */
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.support.appcompat.R;

public class COUICodeInputView extends LinearLayout {

    public interface OnInputListener {
        void onInput();

        void onSuccess(String input);
    }

    private final EditText editText;
    private final int codeCount;
    private OnInputListener listener;

    public COUICodeInputView(Context context) {
        this(context, null);
    }

    public COUICodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.COUICodeInputView, defStyleAttr, 0);
        codeCount = a.getInt(R.styleable.COUICodeInputView_couiCodeInputCount, 6);
        a.recycle();
        editText = new EditText(context);
        editText.setId(R.id.code_input_edit);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setGravity(Gravity.CENTER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeCount)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                listener.onInput();
                if (s.length() == codeCount) {
                    listener.onSuccess(s.toString());
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    /** Clears the typed code. */
    public void j() {
        editText.setText("");
    }
}
