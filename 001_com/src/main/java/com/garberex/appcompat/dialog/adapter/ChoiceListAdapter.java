package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.support.dialog.R;

public class ChoiceListAdapter extends BaseAdapter {

    public CharSequence[] items;
    public CharSequence[] summaries;

    /**
     * Optional icon resource per row, indexed by position and assigned directly to the field. When
     * it is null, icon views are left as the layout has them.
     */
    public int[] drawableIds;

    public Context context;

    public int itemLayoutRes;

    /**
     * Decides which control each ViewHolder looks up at inflation, and getView uses that same
     * control when binding, so both must see the same value.
     */
    public boolean multiChoice;

    /**
     * Adapter-owned copy that is always items.length long; multi-choice clicks write to it.
     */
    public boolean[] checkedStates;

    // a true entry marks the item as disabled
    public boolean[] enabledStates;

    public boolean clickEnabled = false;

    public boolean dividerEnabled = false;

    public MultiChoiceItemClickListener itemClickListener;

    /**
     * Zero or less means no limit; otherwise a click that would check more than this many rows is
     * refused.
     */
    public int maxCheckedCount;

    public MaxCheckedListener maxCheckedListener;

    public ChoiceListAdapter(Context context, int itemLayoutRes, CharSequence[] items, CharSequence[] summary, boolean checkedStates[],
            boolean multiChoice) {
        this(context, itemLayoutRes, items, summary, checkedStates, null, multiChoice);
    }

    public ChoiceListAdapter(Context context, int itemLayoutRes, CharSequence[] items, CharSequence[] summaries, boolean[] checkedStates,
                             boolean[] enabledStates, boolean multiChoice) {
        this(context, itemLayoutRes, items, summaries, checkedStates, enabledStates, multiChoice, 0);
    }

    public ChoiceListAdapter(Context context, int itemLayoutRes, CharSequence[] items, CharSequence[] summaries, boolean[] checkedStates,
                             boolean[] enabledStates, boolean multiChoice, int maxCheckedCount) {
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
        this.summaries = summaries;
        this.multiChoice = multiChoice;
        // items must be non-null here because its length sizes both state arrays. Every row starts
        // unchecked and enabled unless the given arrays say otherwise.
        this.checkedStates = new boolean[items.length];
        if (checkedStates!=null){
            copyCheckedStates(checkedStates);
        }
        this.enabledStates = new boolean[this.items.length];
        if (enabledStates != null) {
            copyEnabledStates(enabledStates);
        }
        this.maxCheckedCount = maxCheckedCount;
    }

    public boolean[] getCheckedStates() {
        return this.checkedStates;
    }

    /**
     * Scans the whole array on each call; the click handler uses the count to test the limit
     * before checking another row.
     */
    public final int countChecked() {
        int count = 0;
        for (boolean b : checkedStates) {
            if (b) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return items == null ? null : items[position];
    }

    public CharSequence getSummary(int position) {
        // A summaries array shorter than items is allowed: rows past its end get null and hide
        // their summary.
        return summaries == null ? null : (position >= summaries.length ? null : summaries[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView icon;
        public LinearLayout textLayout;
        public TextView text;
        public TextView summaryText;
        public COUICheckBox checkBox;
        public FrameLayout radioLayout;
        public ImageView divider;
        public RadioButton radioButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The control lookup depends on multiChoice, so a holder fills only its checkbox field or
        // only its radio fields.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutRes,
                    parent, false);
            holder = new ViewHolder();

            holder.icon = convertView.findViewById(R.id.alertdialog_choice_icon);
            holder.textLayout = convertView.findViewById(R.id.text_layout);
            holder.text = convertView.findViewById(android.R.id.text1);
            holder.summaryText = convertView.findViewById(R.id.summary_text2);
            holder.divider = convertView.findViewById(R.id.item_divider);

            if (multiChoice) {
                holder.checkBox = convertView.findViewById(R.id.checkbox);
            } else {
                holder.radioLayout = convertView.findViewById(R.id.radio_layout);
                holder.radioButton = convertView.findViewById(R.id.radio_button);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A true entry disables the row. This is applied every time the row is bound. The
        // touch listener takes every touch so the row cannot be clicked.
        holder.text.setEnabled(!enabledStates[position]);
        holder.summaryText.setEnabled(!enabledStates[position]);
        if (multiChoice) {
            holder.checkBox.setEnabled(!enabledStates[position]);
        } else {
            holder.radioButton.setEnabled(!enabledStates[position]);
        }
        // The listener is cleared for enabled rows because a reused view may still carry the
        // blocking listener from a disabled row.
        if (enabledStates[position]) {
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            convertView.setOnTouchListener(null);
        }

        if (multiChoice) {
            // The COUI checkbox uses state 2 for checked and 0 for unchecked.
            int checkState = checkedStates[position] ? 2 : 0;
            holder.checkBox.setState(checkState);
            //设置整行可点击
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new listener is set on each bind so that it captures the current position.
                    // The checkbox is found from the clicked row view at click time.
                    View child = v.findViewById(R.id.checkbox);
                    if (child instanceof COUICheckBox) {
                        COUICheckBox checkBox = (COUICheckBox) child;
                        int checkState = checkBox.getState();
                        if (checkState == 2) {
                            checkBox.setState(0);
                            checkedStates[position] = false;
                        } else {
                            // With maxCheckedCount 2 and two rows already checked, countChecked()
                            // returns 2, so a third row stays unchecked and onMaxChecked(2) fires.
                            // onItemChecked still reports false for that row.
                            if (maxCheckedCount > 0 && maxCheckedCount <= countChecked()) {
                                //已经达到最大数量，不再选中
                                if (maxCheckedListener != null) {
                                    maxCheckedListener.onMaxChecked(maxCheckedCount);
                                }
                            } else {
                                checkBox.setState(2);
                                checkedStates[position] = true;
                            }
                        }
                        // Called after every toggle and every refused check, with the state the
                        // checkbox actually ends in.
                        if (itemClickListener != null) {
                            itemClickListener.onItemChecked(position, checkBox.getState() == 2);
                        }
                    } else if (child instanceof CheckBox) {
                        // A plain CheckBox is simply toggled, and its new checked value is
                        // reported to the listener.
                        CheckBox checkBox = (CheckBox) child;
                        checkBox.setChecked(!checkBox.isChecked());
                        if (itemClickListener != null) {
                            itemClickListener.onItemChecked(position, checkBox.isChecked());
                        }
                    }
                }
            });
        } else {
            // In single-choice mode the radio button mirrors checkedStates each time the row is
            // bound.
            holder.radioButton.setChecked(checkedStates[position]);
        }

        CharSequence text = getItem(position);
        CharSequence summary = getSummary(position);
        holder.text.setText(text);
        if (TextUtils.isEmpty(summary)) {
            holder.summaryText.setVisibility(View.GONE);
        } else {
            holder.summaryText.setVisibility(View.VISIBLE);
            holder.summaryText.setText(summary);
        }
        if (holder.divider != null) {
            // With three items, rows 0 and 1 show the divider and row 2 hides it; with one item,
            // the divider is hidden.
            if (getCount() != 1 && position != getCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }

        // When set, drawableIds needs an entry for every row position. A null drawable hides that
        // row's icon view.
        if (drawableIds != null) {
            Drawable icon = AppCompatResources
                    .getDrawable(context, drawableIds[position]);
            if (icon != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Copies up to the adapter's length: a longer source is cut off, and a shorter one leaves the
     * remaining rows false.
     */
    public final void copyCheckedStates(boolean[] checkedStates) {

        for (int i = 0; i < checkedStates.length; i++) {

            if (i >= this.checkedStates.length)
                break;

            this.checkedStates[i] = checkedStates[i];
        }

    }

    /**
     * The same bounded copy is used for the disabled flags, where true means disabled.
     */
    public final void copyEnabledStates(boolean[] enabledStates) {

        for (int i = 0; i < enabledStates.length; i++) {

            if (i >= this.enabledStates.length)
                break;

            this.enabledStates[i] = enabledStates[i];
        }

    }

    public void setDividerEnabled(boolean enabled) {
        this.dividerEnabled = enabled;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /**
     * Receives the row position and its resulting checked state after each multi-choice click.
     */
    public interface MultiChoiceItemClickListener {
        void onItemChecked(int which, boolean isChecked);
    }

    /**
     * Receives the limit value when a click is refused because the limit is already reached.
     */
    public interface MaxCheckedListener {
        void onMaxChecked(int count);
    }

}
