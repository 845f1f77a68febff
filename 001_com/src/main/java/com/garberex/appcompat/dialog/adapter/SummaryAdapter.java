package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.dialog.R;

public class SummaryAdapter extends BaseAdapter {
    public CharSequence[]  summaries;
    public CharSequence[] items;
    public Context context;
    /**
     * Color int per row, applied only for positions inside the array. Rows past its end do not
     * have their color set.
     */
    public int[] textColors;
    public boolean topPaddingEnabled;
    public boolean bottomPaddingEnabled;

    public static final int itemLayoutRes = R.layout.coui_alert_dialog_summary_item;

    public SummaryAdapter(Context context, boolean topPaddingEnabled,
                          boolean bottomPaddingEnabled,
                          CharSequence[] items, CharSequence[] summary, int[] colors){
        this.topPaddingEnabled = topPaddingEnabled;
        this.bottomPaddingEnabled = bottomPaddingEnabled;
        this.context = context;
        this.items = items;
        this.summaries = summary;
        this.textColors = colors;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are row positions, so they stay stable only while the items array keeps its order.
        return true;
    }

    @Override
    public CharSequence getItem(int position){
        return this.items == null ? null : items[position];
    }

    public CharSequence getSummary(int position) {
        // A summaries array shorter than items is allowed: later rows get null and hide their
        // summary.
        return summaries == null ? null : (position>= summaries.length ? null : summaries[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : items.length;
    }

    public class ViewHolder{
        public TextView text;
        public TextView summaryText;
        public ImageView divider;
        public LinearLayout mainLayout;

        /**
         * The private constructor still lets the enclosing adapter create holders, since
         * nested-class members are visible to it.
         */
        private ViewHolder() {}
    }

    public final void applyItemPadding(int position, View mainLayout) {
        int bottomPaddingExtra = context.getResources()
                .getDimensionPixelSize(R.dimen
                        .coui_bottom_alert_dialog_vertical_button_padding_bottom_extra_new);
        int topPadding = context.getResources()
                .getDimensionPixelSize(R.dimen
                        .coui_bottom_alert_dialog_vertical_button_padding_vertical_new);
        // Horizontal padding is read back from the view, so whatever the layout set is kept; only
        // top and bottom are replaced.
        int leftPadding = mainLayout.getPaddingLeft();
        // Top and bottom base padding come from the same dimension.
        int bottomPadding = topPadding;
        int rightPadding = mainLayout.getPaddingRight();
        // The last-row test comes first, so with a single item and both flags on, that row gets
        // only the extra bottom padding. With three items and both flags on, row 2 gets extra
        // bottom padding, row 0 gets extra top padding, and row 1 gets the base padding.
        if (position == getCount() - 1 && bottomPaddingEnabled) {
            mainLayout.setPadding(leftPadding, topPadding, rightPadding,
                    bottomPaddingExtra + topPadding);
        } else if (position == 0 && topPaddingEnabled) {
            mainLayout.setPadding(leftPadding, topPadding + bottomPaddingExtra, rightPadding,
                    bottomPadding);
        } else {
            mainLayout.setPadding(leftPadding, topPadding, rightPadding,
                    bottomPadding);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
            holder = new ViewHolder();

            holder.text = convertView.findViewById(android.R.id.text1);
            holder.summaryText = convertView.findViewById(R.id.summary_text2);
            holder.divider = convertView.findViewById(R.id.item_divider);
            holder.mainLayout = convertView.findViewById(R.id.main_layout);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        CharSequence text = getItem(position);
        CharSequence summary = getSummary(position);
        holder.text.setText(text);
        if (TextUtils.isEmpty(summary)){
            holder.summaryText.setVisibility(View.GONE);
        }else{
            holder.summaryText.setVisibility(View.VISIBLE);
            holder.summaryText.setText(summary);
        }
        // Padding is reapplied on every bind because a reused view that was the first or last row
        // would otherwise keep its extra padding.
        applyItemPadding(position, holder.mainLayout);

        if (textColors != null && position >= 0 && position < textColors.length) {
            holder.text.setTextColor(textColors[position]);
        }

        if (holder.divider != null) {
            if (getCount() > 1 && position != getCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }

        convertView.requestLayout();
        return convertView;
    }

}
