/*
 * Backs an AdapterView list of stored detection records (DetectResultInfo). Each record shows as a
 * timestamp title and a result label built from a numeric type code. An edit mode slides in a
 * checkbox for multi-select. Selection is kept on the items themselves, and every change of it is
 * reported to a ResultListItemUpdateListener as the recomputed selected count; removeSelectedItems
 * also reports each deleted record. The caller switches displayMode through setDisplayMode, runs
 * animateCheckBox on visible rows, and then refreshes. While the animating flag is set, getView
 * leaves checkbox offsets alone, so a refresh during the slide does not make the checkbox jump.
 */
package com.oplus.postmanservice.self.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.bean.DetectResultInfo;
import com.oplus.postmanservice.self.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class HistoryListNewAdapter extends BaseAdapter {
    private static final String TAG = "HistoryListNewAdapter";

    /**
     * 编辑模式，显示复选框
     */
    public static final int MODE_EDIT = 0;

    /**
     * 普通模式
     */
    private static final int MODE_NORMAL = 1;
    /**
     * Starts in normal mode. getView styles rows only for MODE_EDIT (0) or MODE_NORMAL (1); any
     * other value leaves the checkbox as it was.
     */
    public int displayMode = MODE_NORMAL;

    private static final long ANIMATION_DURATION = 300;

    /**
     * Raw list whose elements getView and the selection methods cast to DetectResultInfo, so any
     * other element type fails with ClassCastException. setItems refills this same instance
     * instead of replacing it.
     */
    public ArrayList items = new ArrayList<>();
    public Context context;
    public ResultListItemUpdateListener listener;

    /**
     * Checkbox X offsets for normal and edit mode; both are multiplied by layoutDirection wherever
     * they are used.
     */
    public int translationPositive;
    public int translationNegative;

    public TimeInterpolator interpolator;

    /**
     * True from the start of an animateCheckBox run until it ends or is cancelled; while it is
     * set, getView does not touch translationX.
     */
    public boolean animating = false;

    /**
     * 1 for left-to-right and -1 for right-to-left, so the offsets mirror in RTL.
     */
    public int layoutDirection;

    public HistoryListNewAdapter(Context context, ResultListItemUpdateListener listener) {
        this.interpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
        this.context = context;
        this.listener = listener;
        // With a dimension of 10 px, translationPositive is 40 and translationNegative is -10,
        // which RTL applies as -40 and 10. The normal-mode offset is therefore four times the
        // edit-mode one, in the opposite direction.
        translationPositive = context.getResources().getDimensionPixelOffset(
                R.dimen.drag_select_animation_position) * 4;
        translationNegative = -(context.getResources().getDimensionPixelOffset(
                R.dimen.drag_select_animation_position));
        initLayoutDirection();
    }

    /**
     * 格式化为xxx条检测结果
     *
     * @param resultType 检测结果类型
     * @return format后的文本
     */
    public String formatResultType(String resultType) {
        try {
            int typeInt = Integer.parseInt(resultType);

            //检测异常
            if (typeInt > 1000 && typeInt < 2000) {
                return context.getResources().getQuantityString(R.plurals.result_list_abnormal,
                        typeInt - 1000, typeInt - 1000);
                //检测优化
            } else if (typeInt > 2000 && typeInt < 3000) {
                return context.getResources().getQuantityString(R.plurals.result_list_optimized,
                        typeInt - 2000, typeInt - 2000);
                //本次未检测
            } else if (typeInt > 3000 && typeInt < 4000) {
                return context.getResources().getQuantityString(R.plurals.result_list_not_detect,
                        typeInt - 3000, typeInt - 3000);
            } else {
                return context.getResources().getString(R.string.result_list_normal);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "old data");
            return resultType;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        DetectResultInfo item = (DetectResultInfo) getItem(position);
        // A missing item still gets an inflated row, so the list never receives null. Nothing is
        // bound to it and no ViewHolder is attached.
        if (item == null) {
            Log.e(TAG, "getView " + position + " item is null");
            view = LayoutInflater.from(context).inflate(R.layout.list_item_history,
                    viewGroup, false);
            return view;
        }
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_history,
                    viewGroup, false);
            // The inner layout is made non-clickable and non-focusable so it does not consume taps
            // meant for the list row.
            View root = view.findViewById(R.id.preference);
            root.setClickable(false);
            root.setFocusable(false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = view.findViewById(R.id.list_item_title);
            viewHolder.resultLabelView = view.findViewById(R.id.list_item_result_label);
            viewHolder.checkBox = view.findViewById(R.id.check_box);
            viewHolder.nextArrow = view.findViewById(R.id.next_arrow);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.titleView.setText(Utils.formatTimestamp(context, item.getStorageTime()));
        viewHolder.resultLabelView.setText(formatResultType(item.getResultType()));

        // The listener is installed again on every bind, so a recycled checkbox updates the item
        // now bound to it rather than the one it showed before.
        viewHolder.checkBox.setOnStateChangeListener((checkbox, state) ->
                onCheckBoxStateChanged(item, checkbox, state));
        if (displayMode == MODE_EDIT) {
            if (!animating) {
                // The offset is set only when it differs. The step is skipped while animating so a
                // refresh does not snap the checkbox in the middle of its slide.
                if (viewHolder.checkBox.getTranslationX() != (translationNegative * layoutDirection)) {
                    viewHolder.checkBox.setTranslationX(translationNegative * layoutDirection);
                }
            }
            viewHolder.checkBox.setAlpha(1.0F);
            // State 2 is the checked state, matching the test in onCheckBoxStateChanged; 0 is
            // unchecked.
            viewHolder.checkBox.setState(item.isSelected() ? 2 : 0);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.nextArrow.setVisibility(View.GONE);
        } else if (displayMode == MODE_NORMAL) {
            if (!animating) {
                if (viewHolder.checkBox.getTranslationX()
                        != (translationPositive * layoutDirection)) {
                    viewHolder.checkBox.setTranslationX(translationPositive * layoutDirection);
                }
            }
            // In normal mode only the offset and the arrow are set. The checkbox keeps whatever
            // alpha and visibility the last edit-mode bind or animateCheckBox left on it.
            viewHolder.nextArrow.setVisibility(View.VISIBLE);
        }

        viewHolder.checkBox.setBackground(null);
        return view;
    }

    /**
     * Recounts all items instead of adding or subtracting one, so the reported count stays correct
     * even if the same state arrives twice.
     */
    public final void onCheckBoxStateChanged(DetectResultInfo item, COUICheckBox checkBox, int state) {
        item.setSelected(state == 2);
        listener.onSelectedCountChanged(getSelectedCount());
    }


    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * Copies the given elements into the existing list while holding a lock on that list. Nothing
     * is refreshed here.
     */
    public void setItems(ArrayList items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * position must be a valid index. Flips one item, reports the recomputed count, then refreshes
     * the list.
     */
    public void toggleSelected(int position) {
        if (items != null) {
            DetectResultInfo item = (DetectResultInfo) items.get(position);
            item.setSelected(!item.isSelected());
            listener.onSelectedCountChanged(getSelectedCount());
            notifyDataSetChanged(); // 刷新列表
        }
    }

    /**
     * Removing through the iterator keeps the loop valid while deleting. onItemDeleted fires once
     * for each removed record, with its checkId. This method neither refreshes the list nor
     * reports a new selected count.
     */
    public void removeSelectedItems() {
        if (items != null) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                DetectResultInfo item = (DetectResultInfo) iterator.next();
                if (item != null) {
                    if (item.isSelected()) {
                        iterator.remove();
                        listener.onItemDeleted(item, item.checkId); // 通知删除
                    }
                }
            }
        }
    }

    /**
     * Reports items.size() directly because every item is now selected; for example, five records
     * report 5.
     */
    public void selectAll() {
        if (items != null) {
            for (DetectResultInfo item : (ArrayList<DetectResultInfo>) items) {
                item.setSelected(true);
            }
            listener.onSelectedCountChanged(items.size());
            notifyDataSetChanged(); // 刷新列表
        }
    }

    public void deselectAll() {
        if (items != null) {
            for (DetectResultInfo item : (ArrayList<DetectResultInfo>) items) {
                item.setSelected(false);
            }
            listener.onSelectedCountChanged(0);
            notifyDataSetChanged(); // 刷新列表
        }
    }

    public int getSelectedCount() {
        if (items != null) {
            return (int) items.stream().filter(item -> ((DetectResultInfo) item).isSelected()).count();
        }
        return 0;
    }

    /**
     * itemView must be a row made by getView, so its tag holds a ViewHolder. When moveRight is
     * true, the arrow is hidden and the checkbox slides from the positive to the negative offset
     * while fading in. When false, the checkbox is set to state 0, then slides back and fades out.
     * Both directions run for 300 ms on the shared interpolator. The arrow is not shown again
     * here; the next normal-mode getView does that.
     */
    public void animateCheckBox(View itemView, boolean moveRight) {
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        ObjectAnimator translationAnimation;
        ObjectAnimator alphaAnimation;
        final COUICheckBox checkBox = viewHolder.checkBox;

        if (moveRight) {
            viewHolder.nextArrow.setVisibility(View.GONE);
            translationAnimation = ObjectAnimator.ofFloat(checkBox, "translationX",
                    translationPositive * layoutDirection, translationNegative * layoutDirection);
            alphaAnimation = ObjectAnimator.ofFloat(checkBox, "alpha", 0f, 1f);
        } else {
            checkBox.setState(0);
            translationAnimation = ObjectAnimator.ofFloat(checkBox, "translationX",
                    translationNegative * layoutDirection, translationPositive * layoutDirection);
            alphaAnimation = ObjectAnimator.ofFloat(checkBox, "alpha", 1f, 0f);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimation, alphaAnimation);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(interpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                HistoryListNewAdapter.this.animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel clears the flag too, so getView resumes placing checkboxes.
                HistoryListNewAdapter.this.animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HistoryListNewAdapter.this.animating = false;
            }
        });
        animatorSet.start();
    }

    /**
     * Called once from the constructor; after a later locale change it must be called again for
     * the offsets to mirror.
     */
    public final void initLayoutDirection() {
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL) {
            layoutDirection = -1;
        } else {
            layoutDirection = 1;
        }
    }

    /**
     * Callbacks the adapter raises. The listener must be non-null, since every selection change
     * and every deletion calls it.
     */
    public interface ResultListItemUpdateListener {
        /**
         * 删除记录
         *
         * @param item 删除项
         * @param id   检测记录id
         */
        void onItemDeleted(DetectResultInfo item, int id);

        /**
         * 选择项目个数
         *
         * @param count 被选择的个数
         */
        void onSelectedCountChanged(int count);
    }

    /**
     * Kept in the row's view tag so recycled rows skip findViewById; animateCheckBox reads this
     * tag too.
     */
    public static class ViewHolder {
        public TextView titleView;
        public TextView resultLabelView;
        public View nextArrow;
        public COUICheckBox checkBox;
    }

    public static class ResultItem {
    }
}
