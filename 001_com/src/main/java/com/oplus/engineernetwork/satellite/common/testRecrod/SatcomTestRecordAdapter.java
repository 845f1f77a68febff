/*
 * Feeds a list of aging-test records into the rows of a list view. Each row is inflated once, and
 * its text views are cached in a holder kept as the row's tag. addRecord appends to the shared
 * list and asks the view to redraw. getView then fills the row for a position, painting FAIL
 * results red and restoring the row's original result color otherwise.
 */
package com.oplus.engineernetwork.satellite.common.testRecrod;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineernetwork.satellite.R;

import java.util.LinkedList;

public class SatcomTestRecordAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so edits the caller makes outside addRecord appear only after
     * notifyDataSetChanged is called.
     */
    public final LinkedList<SatcomAgingTRecord> records;
    public final Context context;

    public SatcomTestRecordAdapter(LinkedList<SatcomAgingTRecord> records, Context context) {
        this.records = records;
        this.context = context;
    }

    public void addRecord(SatcomAgingTRecord record) {
        records.add(record);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, which stay stable here only because addRecord always appends to
        // the end.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.activity_satcom_aging_test_record_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.testingIdView = convertView.findViewById(R.id.satcom_aging_testingId);
            viewHolder.testingItemView = convertView.findViewById(R.id.satcom_aging_testingItem);
            viewHolder.resultView = convertView.findViewById(R.id.satcom_aging_result);
            // Captured from the freshly inflated view before any red is applied, so a recycled row
            // can return to its layout color.
            viewHolder.defaultResultColors = viewHolder.resultView.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ColorStateList colorStateList = viewHolder.defaultResultColors;

        viewHolder.testingItemView.setText(records.get(position).testingItem);
        viewHolder.resultView.setText(records.get(position).testResult);
        // An empty result skips the color update, so a recycled row keeps the color set for its
        // previous record.
        if (!records.get(position).testResult.isEmpty()) {
            // Matching ignores case, so "fail" and "Fail" are also shown red.
            if (records.get(position).testResult.equalsIgnoreCase("FAIL")) {
                viewHolder.resultView.setTextColor(context.getColor(R.color.coui_color_primary_text_red));
            } else {
                viewHolder.resultView.setTextColor(colorStateList);
            }
        }
        viewHolder.testingIdView.setText(records.get(position).testingId);

        return convertView;
    }

    /**
     * Row cache stored with setTag; defaultResultColors is the result view's color list taken at
     * inflation.
     */
    public class ViewHolder {
        public TextView testingIdView;
        public TextView testingItemView;
        public TextView resultView;
        public ColorStateList defaultResultColors;
    }
}
