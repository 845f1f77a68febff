/*
 * Binds an array of text items to dialog list rows. It inflates one fixed row layout and reuses it
 * through a ViewHolder kept in the view's tag. getView first calls bindView to set the text, an
 * optional per-row text appearance and the divider. It then calls applyItemPadding, which sets the
 * row's padding from dimension resources. The two padding flags, set through their setters, give
 * the last row extra bottom padding or the first row extra top padding, and they take effect on
 * rows bound after they change.
 */
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.dialog.R;

public class COUIListDialogAdapter extends BaseAdapter {

    public CharSequence[] mItems;

    public Context mContext;

    public final int mItemLayoutRes = R.layout.coui_list_dialog_item;

    /**
     * Text appearance style resource per row, read by position. When non-null it needs at least as
     * many entries as mItems, and an entry of zero or less selects the default dialog item style.
     */
    public int[] mTextStyles;

    /**
     * When true, the first row gets the extra padding added above it; when false, it is padded
     * like a middle row.
     */
    public boolean mTopPaddingEnabled = false;
    /**
     * When true, the last row gets the extra padding added below it; when false, it is padded like
     * a middle row.
     */
    public boolean mBottomPaddingEnabled = false;

    public COUIListDialogAdapter(Context context, CharSequence[] items, int[] textStyles) {
        this.mContext = context;
        this.mItems = items;
        this.mTextStyles = textStyles;
    }

    @Override
    public int getCount() {
        // A null items array is treated as an empty list rather than an error.
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return mItems == null ? null : mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Padding is reapplied on every bind, not only at inflation. A reused view that was the
        // first or last row may come back as a middle row and would otherwise keep its extra
        // padding.
        View view = bindView(position, convertView, parent);
        View mainLayout = view.findViewById(R.id.main_layout);
        applyItemPadding(position, mainLayout);
        return view;
    }

    public final View bindView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Only a freshly inflated row looks up its child views; a reused row brings its holder in
        // the tag, so the lookups run once per row view.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(mItemLayoutRes , parent, false);

            holder = new ViewHolder();
            holder.textView = view.findViewById(android.R.id.text1);
            holder.divider = view.findViewById(R.id.item_divider);
            holder.mainLayout = view.findViewById(R.id.main_layout);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        //设置字体样式
        holder.textView.setText(getItem(position));
        // When mTextStyles is null the appearance is never set here, so rows keep the look given
        // by the layout.
        if (mTextStyles != null) {
            int resId = mTextStyles[position];
            if (resId > 0) {
                holder.textView.setTextAppearance(mContext, mTextStyles[position]);
            } else {
                holder.textView.setTextAppearance(mContext,
                        R.style.DefaultDialogItemTextStyle);
            }
        }
        if (holder.divider != null) {
            // With three items, rows 0 and 1 show the divider and row 2 hides it; a single row
            // never shows one.
            if (getCount() > 1 && position != getCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public final void applyItemPadding(int position, View mainLayout) {
        int bottomPaddingExtra = mContext.getResources()
                .getDimensionPixelSize(R.dimen
                        .coui_bottom_alert_dialog_vertical_button_padding_bottom_extra_new);
        int topPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen
                        .coui_bottom_alert_dialog_vertical_button_padding_vertical_new);
        int leftPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen.alert_dialog_list_item_padding_left);
        int bottomPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen
                        .coui_bottom_alert_dialog_vertical_button_padding_vertical_new);
        int rightPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen.alert_dialog_list_item_padding_right);
        mContext.getResources()
                .getDimensionPixelSize(R.dimen.alert_dialog_list_item_min_height);

        // The last-row test comes first, so with one item and both flags set, row 0 gets only the
        // extra bottom padding. With four items and both flags on, row 3 gets extra bottom
        // padding, row 0 gets extra top padding, and rows 1 and 2 get the base padding.
        if (position == getCount() - 1 && mBottomPaddingEnabled) {
            mainLayout.setPadding(leftPadding, topPadding, rightPadding,
                    bottomPadding + bottomPaddingExtra);
        } else if (position == 0 && mTopPaddingEnabled) {
            mainLayout.setPadding(leftPadding, topPadding + bottomPaddingExtra, rightPadding,
                    bottomPadding);
        } else {
            mainLayout.setPadding(leftPadding, topPadding, rightPadding,
                    bottomPadding);
        }
    }

    public void setTopPaddingEnabled(boolean topPaddingEnabled) {
        this.mTopPaddingEnabled = topPaddingEnabled;
    }

    public void setBottomPaddingEnabled(boolean botttomPaddingEnabled) {
        this.mBottomPaddingEnabled = botttomPaddingEnabled;
    }

    public class ViewHolder {
        public TextView textView;
        public ImageView divider;
        public LinearLayout mainLayout;
    }
}
