/*
 * Stand-in for the vendor UI library's COUIUserStatementDialog: a dialog that shows an app's logo,
 * name and title, a statement and a protocol text (which may hold links), an agree button at the
 * bottom and an exit button.
 */
package com.garberex.appcompat.statement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.support.dialog.R;

/**
 * Builds its whole layout in code in the constructor: a vertical column of logo, app name and
 * title, then a scrolling pair of statement and protocol texts that takes the spare height, then a
 * full-width agree button and a borderless exit button. Both buttons pass clicks to the one
 * listener set later, and do nothing while it is null. A null protocol text hides that view. The
 * getters read the views back, except the logo, which is kept in its own field.
 */
public class COUIUserStatementDialog extends AppCompatDialog {

    public interface OnButtonClickListener {
        void onBottomButtonClick();

        void onExitButtonClick();
    }

    private final ImageView logoView;
    private final TextView appNameView;
    private final TextView titleView;
    private final TextView statementView;
    private final TextView protocolView;
    private final Button bottomButton;
    private final Button exitButton;
    private Drawable logoDrawable;
    private OnButtonClickListener listener;

    public COUIUserStatementDialog(Context context) {
        super(context);
        Context c = getContext();
        int pad = (int) (24 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        logoView = new ImageView(c);
        root.addView(logoView);
        appNameView = addText(root, R.id.statement_app_name, androidx.appcompat.R.style.TextAppearance_AppCompat_Medium);
        titleView = addText(root, R.id.statement_title, androidx.appcompat.R.style.TextAppearance_AppCompat_Title);
        ScrollView scroll = new ScrollView(c);
        LinearLayout texts = new LinearLayout(c);
        texts.setOrientation(LinearLayout.VERTICAL);
        statementView = addText(texts, R.id.statement_text, androidx.appcompat.R.style.TextAppearance_AppCompat_Body1);
        protocolView = addText(texts, R.id.statement_protocol, androidx.appcompat.R.style.TextAppearance_AppCompat_Body1);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        statementView.setMovementMethod(LinkMovementMethod.getInstance());
        scroll.addView(texts);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        bottomButton = new Button(c);
        bottomButton.setId(R.id.statement_bottom_button);
        bottomButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBottomButtonClick();
            }
        });
        root.addView(bottomButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        exitButton = new Button(c, null, androidx.appcompat.R.attr.borderlessButtonStyle);
        exitButton.setId(R.id.statement_exit_button);
        exitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onExitButtonClick();
            }
        });
        root.addView(exitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private static TextView addText(LinearLayout parent, int id, int appearance) {
        TextView text = new TextView(parent.getContext());
        text.setId(id);
        text.setTextAppearance(appearance);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    public Drawable getLogoDrawable() {
        return logoDrawable;
    }

    public void setLogoDrawable(Drawable drawable) {
        logoDrawable = drawable;
        logoView.setImageDrawable(drawable);
    }

    public void setAppName(CharSequence name) {
        appNameView.setText(name);
    }

    public CharSequence getTitleText() {
        return titleView.getText();
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setStatement(CharSequence statement) {
        statementView.setText(statement);
    }

    public void setProtocolText(CharSequence protocol) {
        protocolView.setText(protocol);
        protocolView.setVisibility(protocol == null ? View.GONE : View.VISIBLE);
    }

    public CharSequence getBottomButtonText() {
        return bottomButton.getText();
    }

    public void setBottomButtonText(CharSequence text) {
        bottomButton.setText(text);
    }

    public CharSequence getExitButtonText() {
        return exitButton.getText();
    }

    public void setExitButtonText(CharSequence text) {
        exitButton.setText(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
