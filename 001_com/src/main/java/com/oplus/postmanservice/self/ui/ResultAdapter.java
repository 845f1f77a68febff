/*
 * Lists DetectTypeBean items in a RecyclerView, showing each item's name in a text view from
 * layout_item_result; ResultViewHolder finds that view once when created.
 */
package com.oplus.postmanservice.self.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.DetectTypeBean;

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
    public ArrayList dataList;
    public Context context;

    public ResultAdapter(Context context, ArrayList dataList) {
        super();
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // Position must be within dataList, and the list must hold DetectTypeBean items.
        ResultViewHolder.getTitleView(holder).setText(((DetectTypeBean) dataList.get(position)).getItemName());
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout parameters from XML are not
        // applied.
        return new ResultViewHolder(View.inflate(context, R.layout.layout_item_result, null));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            // 初始化控件
            titleView = itemView.findViewById(R.id.tv_result_item);
        }

        /**
         * Static accessor the adapter uses to reach the holder's title view.
         */
        public static TextView getTitleView(ResultViewHolder resultViewHolder) {
            return resultViewHolder.titleView;
        }
    }
}
