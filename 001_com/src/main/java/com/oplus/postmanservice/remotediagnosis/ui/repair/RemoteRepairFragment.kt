/*
 * Shows a remote repair list built from a JSON array of repair ids and keeps it current as updates
 * arrive through the diagnosis view model. initData resolves each id through
 * RemoteDiagnosisManager and sorts the items into a flat list (rvRepair) or into groups keyed by
 * parent name (the expandable recyclerView), counting them in mRepairCount. A
 * "mobile_detect_repair" update re-parses the list and posts MSG_REFRESH_VIEW, while a
 * "mobile_detect_repair_result" update stores the result in mRepairResult and posts
 * MSG_REPAIR_RESULT; mHandler then runs processResult and refreshView on the main thread. Counts,
 * lists and the help panel's visibility go into the saved-state Bundle and are restored in
 * onCreate before any view exists.
 */
package com.oplus.postmanservice.remotediagnosis.ui.repair

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.rotateview.COUIRotateView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.oplus.postmanservice.baseview.utils.ScreenUtil
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.ViewAdaptUtils
import com.oplus.postmanservice.detectrepair.api.result.RepairResultItem
import com.oplus.postmanservice.remotediagnosis.CallEntry
import com.oplus.postmanservice.remotediagnosis.R
import com.oplus.postmanservice.remotediagnosis.RemoteDiagnosisManager
import com.oplus.postmanservice.remotediagnosis.databinding.FragmentRemoteRepairBinding
import com.oplus.postmanservice.remotediagnosis.repair.RepairDataManager
import com.oplus.postmanservice.remotediagnosis.transaction.entry.RepairInfo
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteFragment
import java.util.ArrayList
import java.util.HashMap

/**
 * Lifecycle order matters: onCreate fills the data (from arguments or saved state), onViewCreated
 * builds mHandler in initView before registering the observer that posts to it.
 */
class RemoteRepairFragment : BaseRemoteFragment() {
    private lateinit var mHandler: Handler
    private lateinit var mRemoteRepairParentAdapter: RecyclerExpandableAdapter
    private lateinit var mRemoteRepairAdapter: RemoteRepairAdapter

    /**
     * Items with an empty parentName, shown directly in rvRepair; fixed items are removed from it
     * by setRepairItemResult.
     */
    private var mRepairInfoList: ArrayList<RepairInfo> = arrayListOf()
    /**
     * Parent name to its child items; a group is removed once its list becomes empty.
     */
    private var mRepairParentItemMap: HashMap<String, ArrayList<RepairInfo>> = hashMapOf()

    private lateinit var mViewBinding: FragmentRemoteRepairBinding
    /**
     * Starts as the size of the incoming JSON array and drops by one for each result processResult
     * resolves; 0 switches the header to the "all optimized" state.
     */
    private var mRepairCount: Int = 0
    /**
     * Visibility that setHelpVisibility applies to the feedback panel and its hint; restored from
     * the Bundle and set back to VISIBLE by resetFeedBackView.
     */
    private var mFeedBackViewStatus = View.VISIBLE
    /**
     * Set by restoreParam so the first "mobile_detect_repair" update after a restore keeps the
     * restored lists instead of re-parsing.
     */
    private var isSavedInstance = false
    /**
     * Last accepted result; the observer compares new results with it to drop repeats, and
     * processResult and setRepairItemResult read its item and outcome.
     */
    private var mRepairResult: RepairResultItem? = null


    /**
     * Needed because restoreParam uses the getSerializable(key, Class) overload, which exists only
     * from API 33.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate()")
        if (savedInstanceState != null) {
            restoreParam(savedInstanceState)
        } else {
            Log.d(TAG, "onCreate initData()")
            // The "data" argument is turned into text and must parse as a JSON array of id
            // strings; asJsonArray throws on any other JSON.
            initData(requireArguments()["data"].toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Log.d(TAG, "onCreateView()")
        mViewBinding = FragmentRemoteRepairBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated()")
        // initView must come first: it creates mHandler, which the observer below and the click
        // listeners post to.
        initView()
        initClick()
        mDiagnosisViewModel.getLiveData().observe(viewLifecycleOwner) { callEntry: CallEntry? ->
            Log.d(TAG, "mViewModel data: " + callEntry?.getData())
            if (callEntry?.getCommand() == "mobile_detect_repair") {
                // After a restore the saved state is already loaded, so the first update is not re-parsed
                if (!isSavedInstance) {
                    initData(callEntry.getData())
                    resetFeedBackView()
                } else {
                    isSavedInstance = false
                }
                // Sent in both branches, so even a skipped restore update redraws the views from
                // the restored state.
                mHandler.sendEmptyMessage(MSG_REFRESH_VIEW)
            } else if (callEntry?.getCommand() == "mobile_detect_repair_result") {
                val repairResultItem = Gson().fromJson(
                    callEntry.getData(),
                    RepairResultItem::class.java
                )
                // Ignore repeated results and results for items already fixed
                if (repairResultItem != null && repairResultItem.repairItem != null &&
                    (mRepairResult == null || mRepairResult!!.repairItem != repairResultItem.repairItem)
                ) {
                    val item = RemoteDiagnosisManager.getInstance().getRepairInfo(
                        repairResultItem.repairItem
                    )
                    // REPAIR_STATUS_SUCCESS is what setRepairItemResult sets on SUCCESS, so results
                    // for items already fixed are dropped here.
                    if (item == null || item.repairStatus != RepairDataManager.REPAIR_STATUS_SUCCESS) {
                        // If item is null the result is still stored and posted, but processResult
                        // then returns early because the id cannot be resolved.
                        mRepairResult = repairResultItem
                        mHandler.sendEmptyMessage(MSG_REPAIR_RESULT)
                    }
                }
            }
        }
        // Runs again after initView's own call through showRepairItem.
        responsiveView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d(TAG, "onConfigurationChanged()")
        super.onConfigurationChanged(newConfig)
        // Button widths depend on the current screen configuration, so they are recomputed on
        // every change.
        initReportButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState()")
        super.onSaveInstanceState(outState)
        // Stores the actual visibility, so a panel already hidden after feedback stays hidden once
        // restored.
        outState.putInt(BUNDLE_KEY_HELP_STATUS, mViewBinding.llHelp.visibility)
        outState.putInt(BUNDLE_KEY_REPAIR_COUNT, mRepairCount)
        outState.putSerializable(BUNDLE_KEY_REPAIR_ITEMS, mRepairInfoList)
        outState.putSerializable(BUNDLE_KEY_REPAIR_PARENT_ITEMS, mRepairParentItemMap)
    }

    /**
     * Keeps only String keys with ArrayList values and, inside them, only RepairInfo elements;
     * other entries are dropped. It adds to mRepairParentItemMap without clearing it, so the
     * caller clears first.
     */
    private fun turnRepairParentMap(inputMap: HashMap<*, *>) {
        for ((key, value) in inputMap) {
            if (key is String && value is ArrayList<*>) {
                val repairInfoList = arrayListOf<RepairInfo>()
                for (item in value) {
                    if (item is RepairInfo) {
                        repairInfoList.add(item)
                    }
                }
                mRepairParentItemMap[key] = repairInfoList
            }
        }
    }

    private fun initClick() {
        Log.d(TAG, "initClick()")
        initReportButton()
        // Both listeners disable both buttons, so only one answer is recorded per list; the panel
        // is hidden USER_FEEDBACK_MISS_TIME (3000 ms) later by the handler.
        mViewBinding.llHasHelp.setOnClickListener { view: View? ->
            mViewBinding.imSmile.setImageResource(R.drawable.ic_smile)
            mViewBinding.tvHelp.setTextColor(
                COUIContextUtil.a(
                    context, com.support.appcompat.R.attr.couiColorPrimary
                )
            )
            mViewBinding.llHasHelp.setBackgroundResource(R.drawable.shape_main_btn)
            mViewBinding.llHasHelp.isEnabled = false
            mViewBinding.llNoHelp.isEnabled = false
            Toast.makeText(
                ContextUtils.getContext(), R.string.thanks_feedback, Toast.LENGTH_LONG
            ).show()

            EventReporter.Builder(
                "repair_type", "response_repair"
            ).setLogMap(
                "repair_result_feedback", "has_help"
            ).report()

            // mFeedBackViewStatus is left at VISIBLE here, so a later showRepairItem (for example
            // after a new "mobile_detect_repair" update) shows the panel again.
            mHandler.sendEmptyMessageDelayed(
                MSG_HELP_FEEDBACK_VIEW_GONE,
                USER_FEEDBACK_MISS_TIME.toLong()
            )
        }
        mViewBinding.llNoHelp.setOnClickListener { view: View? ->
            mViewBinding.imCry.setImageResource(R.drawable.ic_cry)
            mViewBinding.tvNoHelp.setTextColor(
                COUIContextUtil.a(
                    context, com.support.appcompat.R.attr.couiColorPrimary
                )
            )
            mViewBinding.llNoHelp.setBackgroundResource(R.drawable.shape_main_btn)
            mViewBinding.llHasHelp.isEnabled = false
            mViewBinding.llNoHelp.isEnabled = false
            Toast.makeText(
                ContextUtils.getContext(), R.string.thanks_feedback, Toast.LENGTH_LONG
            ).show()

            EventReporter.Builder(
                "repair_type", "response_repair"
            ).setLogMap(
                "repair_result_feedback", "no_help"
            ).report()

            mHandler.sendEmptyMessageDelayed(
                MSG_HELP_FEEDBACK_VIEW_GONE,
                USER_FEEDBACK_MISS_TIME.toLong()
            )
        }
    }

    private fun setupRepairRecyclerView() {
        Log.d(TAG, "setupRepairRecyclerView()")
        // Vertical scrolling is turned off for this list's own layout manager.
        val linearLayoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // A new adapter is created on each call; processResult edits mRepairInfoList and then
        // notifies whichever adapter is current.
        mRemoteRepairAdapter = RemoteRepairAdapter(requireContext(), mRepairInfoList)
        mViewBinding.rvRepair.layoutManager = linearLayoutManager
        mViewBinding.rvRepair.adapter = mRemoteRepairAdapter
    }

    private fun setupRecyclerView() {
        Log.d(TAG, "setupRecyclerView()")
        // With no groups the expandable list is hidden and its adapter is left uninitialized,
        // which processResult checks before refreshing it.
        val groupCount = mRepairParentItemMap.size
        if (groupCount > 0) {
            mRemoteRepairParentAdapter = RecyclerExpandableAdapter(
                requireContext(), mRepairParentItemMap
            )
            mViewBinding.recyclerView.apply {
                layoutManager = COUILinearLayoutManager(requireContext())
                adapter = mRemoteRepairParentAdapter
                setOnGroupClickListener { _, itemView, _, _ ->
                    val expandIndicator: COUIRotateView? = itemView.findViewById(R.id.expand_list_item_indicator)
                    expandIndicator?.e()
                    false
                }
                setOverScrollEnable(false)
                ViewCompat.setNestedScrollingEnabled(this, true)
                // Scheduled on mHandler EXPAND_GROUP_DELAYED (1000 ms) after the adapter is set;
                // each call to setupRecyclerView schedules one more.
                mHandler.postDelayed(
                    { mViewBinding.recyclerView.d(0) },
                    EXPAND_GROUP_DELAYED.toLong()
                )
                mViewBinding.recyclerView.visibility = View.VISIBLE
            }
        } else {
            mViewBinding.recyclerView.visibility = View.GONE
        }
    }


    private fun displayFinishedRepairs() {
        Log.d(TAG, "displayFinishedRepairs()")
        mViewBinding.llAuto.visibility = View.VISIBLE
        mViewBinding.tvHasOptimizationDeal.text = getString(R.string.all_optimized)
        mViewBinding.imgOptimizationStatus.setImageResource(R.drawable.ic_no_optimization)
        mViewBinding.tvHasOptimizationDeal.setTextColor(requireContext().getColor(R.color.remote_repair_title_all))
    }

    private fun displayUnfinishedRepairs() {
        Log.d(TAG, "displayUnfinishedRepairs()")
        // rvRepair gets an adapter only when there are flat items; groups are handled by
        // setupRecyclerView afterwards.
        if (mRepairInfoList.size > 0) {
            setupRepairRecyclerView()
        }
        mViewBinding.llAuto.visibility = View.VISIBLE
        mViewBinding.tvHasOptimizationDeal.text = getOptimizationSuggestionText(mRepairCount)
    }

    private fun initView() {
        Log.d(TAG, "initView()")
        // Bound to the main looper so message handling touches views on the UI thread; context
        // must be attached here.
        mHandler = object : Handler(context!!.mainLooper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    MSG_REPAIR_RESULT -> {
                        processResult()
                        refreshView()
                    }

                    MSG_HELP_FEEDBACK_VIEW_GONE -> {
                        mViewBinding.llHelp.visibility = View.GONE
                        mViewBinding.tvHelpHint.visibility = View.GONE
                    }

                    else -> {
                        showRepairItem()
                        refreshView()
                    }
                }
            }
        }

        if (mRepairCount > 0) {
            mViewBinding.imgOptimizationStatus.setImageResource(R.drawable.ic_optimization)
        }

        showRepairItem()
    }

    /**
     * Decrements mRepairCount once per resolved result whatever its outcome: with 3 items and one
     * FAIL result the header shows 2.
     */
    private fun processResult() {
        Log.d(TAG, "processResult()")
        val remoteDiagnosisManager = RemoteDiagnosisManager.getInstance()
        val repairInfo = remoteDiagnosisManager.getRepairInfo(
            mRepairResult?.repairItem
        ) ?: return

        mRepairCount -= 1
        if (TextUtils.isEmpty(repairInfo.parentName)) {
            // The return value is ignored for the flat list; an emptied flat list simply shows no
            // rows.
            setRepairItemResult(mRepairInfoList)
            if (this::mRemoteRepairAdapter.isInitialized) {
                mRemoteRepairAdapter.notifyDataSetChanged()
            }
        } else {
            val childList = mRepairParentItemMap[repairInfo.parentName]
            // Drop the group once all of its items are fixed
            if (childList != null && setRepairItemResult(childList)) {
                mRepairParentItemMap.remove(repairInfo.parentName)
            }
            if (this::mRemoteRepairParentAdapter.isInitialized) {
                mRemoteRepairParentAdapter.refreshData()
                mRemoteRepairParentAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Unlike displayFinishedRepairs and displayUnfinishedRepairs, this also sets the icon and text
     * color for both states.
     */
    private fun refreshView() {
        Log.d(TAG, "refreshView()")
        if (mRepairCount == 0) {
            mViewBinding.llAuto.visibility = View.VISIBLE
            mViewBinding.tvHasOptimizationDeal.text = getString(R.string.all_optimized)
            mViewBinding.imgOptimizationStatus.setImageResource(R.drawable.ic_no_optimization)
            mViewBinding.tvHasOptimizationDeal.setTextColor(requireContext().getColor(R.color.remote_repair_title_all))
        } else {
            mViewBinding.llAuto.visibility = View.VISIBLE
            mViewBinding.tvHasOptimizationDeal.text = resources.getQuantityString(
                R.plurals.optimization_suggestion_total, mRepairCount, mRepairCount
            )
            mViewBinding.imgOptimizationStatus.setImageResource(R.drawable.ic_optimization)
            mViewBinding.tvHasOptimizationDeal.setTextColor(requireContext().getColor(R.color.remote_repair_title))
        }
    }

    /**
     * The count is passed both to pick the plural form and as the format argument, e.g. 1 selects
     * the singular text showing "1".
     */
    private fun getOptimizationSuggestionText(repairCount: Int): String {
        return resources.getQuantityString(
            R.plurals.optimization_suggestion_total, repairCount, repairCount
        )
    }

    /**
     * Example: ["a","b","c"] where a has no parent and b, c have parent "P" gives list [a], map
     * {"P": [b, c]} and count 3. The map is a HashMap, so it does not keep the order groups
     * appeared in.
     */
    private fun initData(repairString: String) {
        Log.d(TAG, " initData() data = $repairString")
        val jsonArray = JsonParser.parseString(repairString).asJsonArray
        // This counts every array entry, including ids that getRepairInfo does not resolve and
        // that are skipped below; ["a","b","c"] gives 3.
        mRepairCount = jsonArray.size()
        mRepairInfoList.clear()
        mRepairParentItemMap.clear()
        // Items without a parent are listed directly, the rest are grouped by parent name
        for (element in jsonArray) {
            // asString throws if an entry is not a JSON primitive.
            val repairItem = element?.asString
            repairItem?.let {
                val repairInfo = RemoteDiagnosisManager.getInstance()
                    .getRepairInfo(it) ?: return@let
                if (TextUtils.isEmpty(repairInfo.parentName)) {
                    mRepairInfoList.add(repairInfo)
                } else {
                    if (mRepairParentItemMap.containsKey(repairInfo.parentName)) {
                        mRepairParentItemMap[repairInfo.parentName]?.add(repairInfo)
                    } else {
                        val childList = arrayListOf<RepairInfo>()
                        childList.add(repairInfo)
                        mRepairParentItemMap[repairInfo.parentName] = childList
                    }
                }
            }
        }
    }

    /**
     * Called from initClick and onConfigurationChanged, so widths follow orientation and size
     * changes.
     */
    private fun initReportButton() {
        ScreenUtil.setSecondaryButtonWidth(resources, mViewBinding.llHasHelp)
        ScreenUtil.setSecondaryButtonWidth(resources, mViewBinding.llNoHelp)
    }

    /**
     * Only restores the look and enabled state; the panel becomes visible when showRepairItem
     * later applies mFeedBackViewStatus.
     */
    private fun resetFeedBackView() {
        Log.d(TAG, "resetFeedBackView()")
        mFeedBackViewStatus = View.VISIBLE
        mViewBinding.imSmile.setImageResource(R.drawable.smile)
        mViewBinding.tvHelp.setTextColor(Color.BLACK)
        mViewBinding.llHasHelp.setBackgroundResource(R.drawable.shape_btn_grey)
        mViewBinding.imCry.setImageResource(R.drawable.cry)
        mViewBinding.tvNoHelp.setTextColor(Color.BLACK)
        mViewBinding.llNoHelp.setBackgroundResource(R.drawable.shape_btn_grey)
        mViewBinding.llHasHelp.isEnabled = true
        mViewBinding.llNoHelp.isEnabled = true
    }

    /**
     * Runs in onCreate before any view exists, so it only fills fields; the views read them in
     * initView.
     */
    private fun restoreParam(savedInstanceState: Bundle) {
        Log.d(TAG, "restoreParam()")
        isSavedInstance = true
        mRepairCount = savedInstanceState.getInt(BUNDLE_KEY_REPAIR_COUNT)
        mFeedBackViewStatus = savedInstanceState.getInt(BUNDLE_KEY_HELP_STATUS)
        if (null != savedInstanceState.getSerializable(
                BUNDLE_KEY_REPAIR_ITEMS, ArrayList::class.java
            )
        ) {
            mRepairInfoList.clear()
            val repairInfos = savedInstanceState.getSerializable(
                BUNDLE_KEY_REPAIR_ITEMS, ArrayList::class.java
            )
            // Elements that are not RepairInfo are skipped rather than cast.
            for (item in repairInfos!!) {
                if (item is RepairInfo) {
                    mRepairInfoList.add(item)
                }
            }
        }

        if (null != savedInstanceState.getSerializable(
                BUNDLE_KEY_REPAIR_PARENT_ITEMS, HashMap::class.java
            )
        ) {
            mRepairParentItemMap.clear()
            val repairParentItems = savedInstanceState.getSerializable(
                BUNDLE_KEY_REPAIR_PARENT_ITEMS, HashMap::class.java
            ) as HashMap<*, *>
            turnRepairParentMap(repairParentItems)
        }
    }

    /**
     * Adaptation runs only while the help panel is visible and is deferred with post; context is
     * read again inside because the fragment may be detached by the time the posted block runs.
     */
    private fun responsiveView() {
        Log.d(TAG, "responsiveView()")
        val helpTv = mViewBinding.tvHelp
        val noHelpTv = mViewBinding.tvNoHelp
        val hasHelpLl = mViewBinding.llHasHelp
        val noHelpLl = mViewBinding.llNoHelp
        val helpView = mViewBinding.llHelp
        if (helpView.visibility == View.VISIBLE) {
            helpTv.post {
                val context: Context? = context
                context?.let {
                    ViewAdaptUtils.isHelpViewAdapt(
                        it, helpView, hasHelpLl, noHelpLl, helpTv, noHelpTv
                    )
                }
            }
        }
    }

    /**
     * Marks the entry matching mRepairResult's item: SUCCESS removes it, any other result keeps it
     * with REPAIR_STATUS_FAIL. Returns true when the list ends up empty, including when it was
     * empty already. Example: group [b, c] with SUCCESS for b leaves [c] and returns false;
     * SUCCESS for c then returns true and processResult drops the group.
     */
    private fun setRepairItemResult(repairInfoList: ArrayList<RepairInfo>): Boolean {
        Log.d(TAG, "setRepairItemResult()")
        // An explicit iterator is used so entries can be removed during the loop without a
        // ConcurrentModificationException.
        val iterator = repairInfoList.iterator()
        while (iterator.hasNext()) {
            val repairItem = iterator.next()
            if (mRepairResult?.repairItem == repairItem.repairNo) {
                val isFixed = "SUCCESS" == mRepairResult?.result
                if (isFixed) {
                    repairItem.repairStatus = RepairDataManager.REPAIR_STATUS_SUCCESS
                    iterator.remove()
                } else {
                    repairItem.repairStatus = RepairDataManager.REPAIR_STATUS_FAIL
                }
            }
        }
        return repairInfoList.size <= 0
    }

    private fun setHelpVisibility() {
        mViewBinding.llHelp.visibility = mFeedBackViewStatus
        mViewBinding.tvHelpHint.visibility = mFeedBackViewStatus
    }

    /**
     * Order: panel visibility, panel adaptation, header and flat list, then the grouped list.
     */
    private fun showRepairItem() {
        Log.d(TAG, "showRepairItem()")
        setHelpVisibility()
        responsiveView()
        if (mRepairCount > 0) {
            displayUnfinishedRepairs()
        } else {
            displayFinishedRepairs()
        }
        setupRecyclerView()
    }

    companion object {
        private const val TAG = "RemoteRepairFragment"

        private const val EXPAND_GROUP_DELAYED = 1000
        private const val USER_FEEDBACK_MISS_TIME = 3000

        /**
         * Message codes for mHandler; MSG_REFRESH_VIEW has no case of its own and falls into the
         * default branch.
         */
        private const val MSG_REPAIR_RESULT = 1001
        private const val MSG_HELP_FEEDBACK_VIEW_GONE = 1002
        private const val MSG_REFRESH_VIEW = 1003

        /**
         * Keys shared by onSaveInstanceState and restoreParam; both must use the same names for
         * state to survive recreation.
         */
        private const val BUNDLE_KEY_HELP_STATUS = "help_status"
        private const val BUNDLE_KEY_REPAIR_COUNT = "repair_count"
        private const val BUNDLE_KEY_REPAIR_ITEMS = "repair_items"
        private const val BUNDLE_KEY_REPAIR_PARENT_ITEMS = "repair_parent_items"
    }
}
