/*
 * Feeds an expandable list of repair items: each key of the supplied map becomes a group row, and
 * its list of RepairInfo entries becomes that group's child rows. refreshData copies the keys into
 * mGroupItems and the matching lists into mChildItems at the same index, and every count, lookup
 * and bind reads those two arrays by position. ParentViewHolder fills group rows and
 * ChildrenViewHolder fills child rows; the onCreate methods make them and the onBind methods fill
 * them. Tapping a child's status label starts a repair for that one item through
 * RemoteDiagnosisManager and switches the row to a loading spinner.
 */
package com.oplus.postmanservice.remotediagnosis.ui.repair

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView
import com.garberex.appcompat.progressbar.COUILoadingView
import com.garberex.appcompat.rotateview.COUIRotateView
import com.oplus.postmanservice.remotediagnosis.R
import com.oplus.postmanservice.remotediagnosis.RemoteDiagnosisManager
import com.oplus.postmanservice.remotediagnosis.repair.RepairDataManager
import com.oplus.postmanservice.remotediagnosis.transaction.entry.RepairInfo

class RecyclerExpandableAdapter(
    private val mContext: Context,
    mRepairInfoMap: HashMap<String, ArrayList<RepairInfo>>
) : COUIExpandableRecyclerView.Adapter() {
    /**
     * Holds group titles in the map's key iteration order; index i here pairs with index i in
     * mChildItems.
     */
    private lateinit var mGroupItems: Array<String?>
    private lateinit var mChildItems:  Array<ArrayList<RepairInfo>?>
    /**
     * The map is kept by reference, so added or removed keys show only after refreshData rebuilds
     * the arrays. Edits inside an existing list are seen at once, because mChildItems holds the
     * same list objects.
     */
    private val mRepairInfoMap: HashMap<String, ArrayList<RepairInfo>> = mRepairInfoMap

    init {
        // Both lateinit arrays must be filled here, before any count or bind call reads them.
        refreshData()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Throws a NullPointerException when the group has no list, because of the !! assertion.
        return mChildItems[groupPosition]?.get(childPosition)!!
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Throws a NullPointerException when the group's list is null, so every key is expected to
        // map to a list.
        return mChildItems[groupPosition]?.size!!
    }

    override fun getGroup(groupPosition: Int): Any {
        return mGroupItems[groupPosition]!!
    }

    override fun getGroupCount(): Int {
        return mGroupItems.size
    }

    override fun onBindChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        holder: RecyclerView.ViewHolder
    ) {
        val childHolder = holder as ChildrenViewHolder
        childHolder.bindTo(groupPosition, childPosition)
    }

    override fun onBindGroupView(groupPosition: Int, isExpanded: Boolean, holder: RecyclerView.ViewHolder) {
        val groupHolder = holder as ParentViewHolder
        groupHolder.bindTo(groupPosition, isExpanded)
    }

    override fun onCreateChildView(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.expandable_list_item_child_layout, parent, false)
        return ChildrenViewHolder(itemView)
    }

    override fun onCreateGroupView(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.expandable_list_view_item_layout, parent, false)
        return ParentViewHolder(itemView)
    }

    fun refreshData() {
        val size = mRepairInfoMap.keys.size
        // Both arrays are sized from the key count, so a map with two keys gives two groups, and
        // an empty map gives zero groups.
        mGroupItems = arrayOfNulls(size)
        mChildItems = arrayOfNulls(size)
        var i = 0
        // HashMap returns keys in hash order, not insertion order, so groups may not appear in the
        // order their keys were added.
        for (item in mRepairInfoMap.keys) {
            mGroupItems[i++] = item
        }
        for (j in 0 until size) {
            mChildItems[j] = mRepairInfoMap[mGroupItems[j]]
        }
    }


    inner class ChildrenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mTvRepairTitle: TextView? = itemView.findViewById(R.id.tv_repair_name)
        private val mTvRepairMsg: TextView? = itemView.findViewById(R.id.tv_repair_msg)
        private val mTvRepairStatus: TextView? = itemView.findViewById(R.id.tv_repair_status)
        private val mLoadingProgressResult: COUILoadingView? = itemView.findViewById(R.id.loading_progress_result)
        private val mImRepairResult: ImageView? = itemView.findViewById(R.id.im_repair_result)
        fun bindTo(groupPosition: Int, childPosition: Int) {
            // When the group has no list, the method returns before touching any view.
            val repairInfoList = mChildItems[groupPosition] ?: return
            val info = repairInfoList[childPosition]
            mTvRepairTitle?.text = info.repairName
            mTvRepairMsg?.text = info.repairDes
            mTvRepairStatus?.text = info.labelName
            // Each branch sets the label, the spinner and the result icon, because a recycled
            // holder keeps whatever visibility it had for the row it showed last. Only the default
            // branch leaves the clickable status label visible.
            when (info.repairStatus) {
                RepairDataManager.REPAIR_STATUS_REPAIRING -> { //正在修复
                    mTvRepairStatus?.visibility = View.GONE
                    mLoadingProgressResult?.visibility = View.VISIBLE
                    mImRepairResult?.visibility = View.GONE
                }
                RepairDataManager.REPAIR_STATUS_SUCCESS -> { //修复成功
                    mLoadingProgressResult?.visibility = View.GONE
                    mTvRepairStatus?.visibility = View.GONE
                    mImRepairResult?.setImageResource(R.drawable.ic_check_result_normal)
                    mImRepairResult?.visibility = View.VISIBLE
                }
                RepairDataManager.REPAIR_STATUS_FAIL -> { //修复失败
                    mLoadingProgressResult?.visibility = View.GONE
                    mTvRepairStatus?.visibility = View.GONE
                    mImRepairResult?.setImageResource(R.drawable.ic_result_fail)
                    mImRepairResult?.visibility = View.VISIBLE
                }
                else -> {
                    mTvRepairStatus?.visibility = View.VISIBLE
                    mLoadingProgressResult?.visibility = View.GONE
                    mImRepairResult?.visibility = View.GONE
                }
            }
            // Marking the item as repairing (REPAIR_STATUS_REPAIRING) before the change
            // notification makes the rebind show the spinner instead of the label, then one repair
            // request is sent with just this item's repairNo.
            mTvRepairStatus?.setOnClickListener{
                // Reads the item again through the group and child positions captured when the row
                // was bound, instead of using info.
                var repairInfo =  mChildItems[groupPosition]?.get(childPosition)
                repairInfo?.repairStatus = RepairDataManager.REPAIR_STATUS_REPAIRING
                mTvRepairStatus?.visibility = View.GONE
                mLoadingProgressResult?.visibility = View.VISIBLE
                notifyItemChanged(adapterPosition)
                RemoteDiagnosisManager.getInstance().repair(arrayListOf(info.repairNo))
            }
        }

    }


    inner class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView? = itemView.findViewById(R.id.tv_parent_name)
        var rotateView: COUIRotateView? = itemView.findViewById(R.id.expand_list_item_indicator)
        /**
         * Saves the inflated height once, so a recycled holder that was hidden for an empty group
         * can get its full height back.
         */
        private val mItemHeight: Int = itemView.layoutParams.height
        fun bindTo(groupPosition: Int, expanded: Boolean) {
            if (groupPosition < 0 || groupPosition >= mGroupItems.size) {
                return
            }
            // hide groups whose repair list is missing or empty
            if (mRepairInfoMap[mGroupItems[groupPosition]]?.size == 0
                    || mRepairInfoMap[mGroupItems[groupPosition]]?.size == null) {
                // A zero height hides the row but leaves the group counted in getGroupCount.
                itemView.layoutParams.height = 0
                return
            }
            // Restores the saved height, since this holder may have been collapsed by an earlier
            // bind.
            itemView.layoutParams.height = mItemHeight
            // For example, a key "Battery" with three items shows "Battery" followed by the
            // notification_reception_count string formatted with 3.
            textView?.text = mGroupItems[groupPosition] + mContext.getString(R.string.notification_reception_count, getChildrenCount(groupPosition))
            rotateView?.apply {
                visibility = if (mChildItems[groupPosition]!!.isEmpty()) View.GONE else View.VISIBLE
                // Turns the indicator to match the group's expanded state on every bind.
                setExpanded(expanded)
            }
        }
    }
}
