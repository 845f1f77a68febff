/*
 * Stand-in for the vendor UI library's COUIExpandableRecyclerView: a RecyclerView that lists groups
 * and, under each expanded group, its children. A tap on a group goes to the group-click listener
 * first; if that does not consume it, the group expands or collapses.
 */
package com.garberex.appcompat.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class COUIExpandableRecyclerView extends COUIRecyclerView {

    public interface OnGroupClickListener {
        boolean onGroupClick(COUIExpandableRecyclerView parent, View v, int groupPosition, long id);
    }

    private OnGroupClickListener groupClickListener;

    public COUIExpandableRecyclerView(Context context) {
        super(context);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        groupClickListener = listener;
    }

    /** Expands the group. */
    public boolean d(int groupPosition) {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof Adapter && ((Adapter) adapter).setExpanded(groupPosition, true);
    }

    final void onGroupClick(View v, int groupPosition) {
        Adapter adapter = (Adapter) getAdapter();
        if (groupClickListener != null
                && groupClickListener.onGroupClick(this, v, groupPosition, groupPosition)) {
            return;
        }
        adapter.setExpanded(groupPosition, !adapter.isGroupExpanded(groupPosition));
    }

    /** Groups and children, laid out one after the other in the list. */
    public abstract static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_GROUP = 0;
        private static final int TYPE_CHILD = 1;
        private final Set<Integer> expandedGroups = new HashSet<>();

        public abstract int getGroupCount();

        public abstract int getChildrenCount(int groupPosition);

        public abstract Object getGroup(int groupPosition);

        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public abstract void onBindGroupView(int groupPosition, boolean isExpanded,
                RecyclerView.ViewHolder holder);

        public abstract void onBindChildView(int groupPosition, int childPosition, boolean isLastChild,
                RecyclerView.ViewHolder holder);

        public abstract RecyclerView.ViewHolder onCreateGroupView(ViewGroup parent, int viewType);

        public abstract RecyclerView.ViewHolder onCreateChildView(ViewGroup parent, int viewType);

        public boolean isGroupExpanded(int groupPosition) {
            return expandedGroups.contains(groupPosition);
        }

        final boolean setExpanded(int groupPosition, boolean expanded) {
            if (groupPosition < 0 || groupPosition >= getGroupCount()
                    || isGroupExpanded(groupPosition) == expanded) {
                return false;
            }
            if (expanded) {
                expandedGroups.add(groupPosition);
            } else {
                expandedGroups.remove(groupPosition);
            }
            notifyDataSetChanged();
            return true;
        }

        /** {group, child} of a list position; child is -1 for the group's own row. */
        private int[] locate(int position) {
            int pos = position;
            for (int group = 0; group < getGroupCount(); group++) {
                if (pos == 0) {
                    return new int[]{group, -1};
                }
                pos--;
                int children = isGroupExpanded(group) ? getChildrenCount(group) : 0;
                if (pos < children) {
                    return new int[]{group, pos};
                }
                pos -= children;
            }
            throw new IndexOutOfBoundsException("position " + position);
        }

        @Override
        public final int getItemCount() {
            int count = 0;
            for (int group = 0; group < getGroupCount(); group++) {
                count += 1 + (isGroupExpanded(group) ? getChildrenCount(group) : 0);
            }
            return count;
        }

        @Override
        public final int getItemViewType(int position) {
            return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_GROUP ? onCreateGroupView(parent, viewType)
                    : onCreateChildView(parent, viewType);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] at = locate(position);
            int group = at[0];
            if (at[1] < 0) {
                onBindGroupView(group, isGroupExpanded(group), holder);
                holder.itemView.setOnClickListener(v -> {
                    if (v.getParent() instanceof COUIExpandableRecyclerView) {
                        ((COUIExpandableRecyclerView) v.getParent()).onGroupClick(v, group);
                    }
                });
            } else {
                onBindChildView(group, at[1], at[1] == getChildrenCount(group) - 1, holder);
            }
        }
    }
}
