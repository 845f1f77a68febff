/*
 * Shows the detection items as two checkbox groups, automatic and manual, in a preference list.
 * The list is driven by a MarkCategoryViewModel that all fragments of the same activity share.
 * LiveData from the view model rebuilds the checkbox preferences, updates the estimated-time
 * header and enables the start button. A toggle reaches the view model through `viewModel.update`
 * in one of two ways: a normal preference click, or a drag-select gesture on the custom recycler
 * view. The detect type saved in the bundle is restored into the view model before
 * `showCategoryList` is called, so the list is built for that type.
 */
package com.oplus.postmanservice.self.ui.select

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.preference.COUICheckBoxPreference
import com.garberex.appcompat.preference.COUIPagerHeaderPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.responsiveui.config.ResponsiveUIConfig
import com.oplus.postmanservice.baseview.fragment.BasePreferenceFragment
import com.oplus.postmanservice.baseview.utils.ScreenUtil
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.FoldScreenUtil
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.self.R
import com.oplus.postmanservice.self.request.SelfServiceRequest
import com.oplus.postmanservice.self.ui.ScrollMultiChoiceRecyclerView
import com.oplus.postmanservice.self.util.ResponsiveUiUtil

class MarkCategoryFragment : BasePreferenceFragment(),
    ScrollMultiChoiceRecyclerView.ScrollTouchListener, Preference.OnPreferenceChangeListener {
    companion object {
        private const val TAG = "MarkCategoryFragment"
        private const val KEY_CATEGORY_AUTO_CAT = "key_category_auto_cat"
        private const val KEY_CATEGORY_MANU_CAT = "key_category_manu_cat"
        private const val KEY_PREFERENCE_HINT = "key_preference_hint"

        /**
         * 二个分组，自动项，手动项
         * AUTO_PREF_TITLE_COUNT: 自动项之前的列表位置数
         * MANU_PREF_TITLE_COUNT: 手动项之前(除自动项外)的列表位置数
         */
        private const val AUTO_PREF_TITLE_COUNT = 2
        /**
         * Worked example of the position mapping used by `onItemTouch`: with 4 auto items, those
         * items sit at list positions 2 to 5, and the first manual item sits at position 4 + 3 =
         * 7, which is manual index 0.
         */
        private const val MANU_PREF_TITLE_COUNT = 3
        /**
         * Delay in milliseconds before `toggleDivider` checks whether the list can scroll.
         */
        private const val DIVIDER_DELAY_TIME = 1000L

        /**
         * 保存当前检测类型的键
         */
        private const val CURRENT_DETECT_TYPE = "currentDetectType"

        private const val NOT_ATOMIC_DETECT = false

        private const val FOLD_SCREEN_WIDTH = 1700

    }

    /**
     * Main-looper handler, so the delayed divider check runs on the UI thread where views may be
     * touched.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Assigned only in `onCreateRecyclerView` when an activity is available;
     * `isRecyclerScrollable` dereferences it with `!!`.
     */
    private var recyclerView: ScrollMultiChoiceRecyclerView? = null

    /**
     * 自动分组
     */
    private var autoPrefCategory: PreferenceCategory? = null

    /**
     * 手动分组
     */
    private var manuPrefCategory: PreferenceCategory? = null

    /**
     * Obtained from the activity's ViewModelProvider in `onCreate`, so other fragments of the same
     * activity get the same instance; it must be set before `restoreCurrentDetectType` and
     * `initViews` run.
     */
    private lateinit var viewModel: MarkCategoryViewModel

    private var startCheckButton: Button? = null

    /**
     * 预计耗时
     */
    private var markHeadPreference: COUIPagerHeaderPreference? = null

    /**
     * A null bundle or a missing key leaves the view model's current type unchanged. The stored
     * string is the enum name written by `onSaveInstanceState`, and `valueOf` turns it back into
     * the constant.
     */
    private fun restoreCurrentDetectType(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val savedType = savedInstanceState.getString(CURRENT_DETECT_TYPE)
            Log.i(TAG, "saved currentDetectType = $savedType")
            savedType?.let {
                viewModel.mCurrentDetectType = DetectTypeEnum.valueOf(it)
            }
        }
    }

    /**
     * Padding is the responsive content start padding minus a divider inset on tablets and
     * foldables, or minus a shadow size elsewhere. For example, 24px minus 16px gives 8px on both
     * sides. It is recomputed on every emission of the responsive config.
     */
    private fun initViews() {
        ResponsiveUIConfig.g(mContext).l().observe(viewLifecycleOwner) {
            val dimensionPadding = ResponsiveUiUtil.getContentStartPadding(mContext, resources.configuration.screenWidthDp, false)
            val padding = if (FoldScreenUtil.isSupportChanged(mContext) || JudgeUtils.isTablet()) {
                resources.getDimensionPixelSize(com.support.appcompat.R.dimen.coui_listview_divider_inset_left)
            } else {
                resources.getDimensionPixelSize(com.support.appcompat.R.dimen.support_shadow_size_level_four)
            }
            recyclerView?.setPadding(dimensionPadding - padding, 0, dimensionPadding - padding, 0)
            startCheckButton?.let { ScreenUtil.setMainButtonWidth(resources, it) }
        }

        // 查看单个原子诊断
        // 当前页面不展示开始检查
        viewModel.atomicDetectInfo.observe(viewLifecycleOwner) {
            // Any non-null atomic info hides the start button; a later null value does not show it
            // again.
            if (viewModel.atomicDetectInfo.value != null) {
                requireView().findViewById<Button>(R.id.mark_complete_check_button)
                    .visibility = View.GONE
            }
        }
        // When the single atomic item is unsupported, the empty view is swapped for the
        // not-supported image and text.
        viewModel.isAtomicItemUnsupported.observe(viewLifecycleOwner) {
            if (it) {
                Log.d(TAG, "unsupported single atomic detect item")
                requireView().findViewById<RelativeLayout>(R.id.empty_view).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.not_support_image).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.not_support_text).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * True when items remain below the last fully visible one. With 10 items and position 7 fully
     * visible last, 7 < 9 gives true. With 0 items, -1 < -1 gives false.
     */
    private fun isRecyclerScrollable(): Boolean {
        val layoutManager = recyclerView!!.layoutManager
        val linearLayoutManager = layoutManager as? LinearLayoutManager?
        val adapter = recyclerView!!.adapter
        Log.i(
            TAG,
            "last item position: " + linearLayoutManager?.findLastCompletelyVisibleItemPosition() + " adapter count: " + adapter?.itemCount
        )
        return (linearLayoutManager != null &&
                adapter != null &&
                linearLayoutManager.findLastCompletelyVisibleItemPosition() < adapter.itemCount -1)
    }

    /**
     * The view guard is needed because `viewLifecycleOwner` throws when no view exists.
     * `removeObservers` drops every observer this owner has on the responsive LiveData, including
     * the one from `initViews`, before re-adding the same padding logic, so only one stays active.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (view == null) return
        ResponsiveUIConfig.g(mContext).l().removeObservers(viewLifecycleOwner)
        ResponsiveUIConfig.g(mContext).l().observe(viewLifecycleOwner) {
            val dimensionPadding = ResponsiveUiUtil.getContentStartPadding(mContext, resources.configuration.screenWidthDp, false)
            val padding = if (FoldScreenUtil.isSupportChanged(mContext) || JudgeUtils.isTablet()) {
                resources.getDimensionPixelSize(com.support.appcompat.R.dimen.coui_listview_divider_inset_left)
            } else {
                resources.getDimensionPixelSize(com.support.appcompat.R.dimen.support_shadow_size_level_four)
            }
            recyclerView?.setPadding(dimensionPadding - padding, 0, dimensionPadding - padding, 0)
            startCheckButton?.let { ScreenUtil.setMainButtonWidth(resources, it) }
        }
    }

    /**
     * These observers use the fragment's own lifecycle rather than the view's, so they outlive
     * view recreation. The detect type is restored before `showCategoryList` so the list is built
     * for that type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity())[MarkCategoryViewModel::class.java]

        viewModel.costTime.observe(this) {
            updateCostTime(it)
            // A cost time of zero disables the start button and any other value enables it; before
            // `onViewCreated` the button is still null and this does nothing.
            startCheckButton?.isEnabled = it != 0
        }

        // Each emission rebuilds the auto group. `removeAll` stops repeated emissions from
        // duplicating rows, and the group is hidden when the list is empty. If the category key is
        // not found, the preferences are not added anywhere.
        viewModel.getAutoItems().observe(this) { categoryStates ->
            val category =
                preferenceScreen.findPreference<COUIPreferenceCategory>(KEY_CATEGORY_AUTO_CAT)
            category?.let {
                autoPrefCategory = it
                category.setTitle(R.string.auto_check)
                category.isVisible = categoryStates.isNotEmpty()
                category.removeAll()
            }
            categoryStates.forEach { state ->
                COUICheckBoxPreference(context).apply {
                    // Not persisted, so checkbox state is never written to shared preferences; the
                    // view model's states decide `isChecked` on each rebuild.
                    isPersistent = false
                    title = state.title
                    key = state.key
                    isChecked = state.isSelected
                    onPreferenceChangeListener = this@MarkCategoryFragment
                    autoPrefCategory?.addPreference(this)
                }
            }
        }
        // Same rebuild as the auto group, except that manual rows also show `des` as their
        // summary.
        viewModel.getManualItems().observe(this) { categoryStates ->
            val category =
                preferenceScreen.findPreference<COUIPreferenceCategory>(KEY_CATEGORY_MANU_CAT)
            category?.let {
                manuPrefCategory = it
                category.setTitle(R.string.manu_check)
                category.removeAll()
                category.isVisible = categoryStates.isNotEmpty()
            }
            categoryStates.forEach { state ->
                COUICheckBoxPreference(context).apply {
                    isPersistent = false
                    title = state.title
                    key = state.key
                    summary = state.des
                    isChecked = state.isSelected
                    onPreferenceChangeListener = this@MarkCategoryFragment
                    manuPrefCategory?.addPreference(this)
                }
            }
        }

        // Only state 4 opens the failure dialog; all other states are ignored here.
        viewModel.dialogState.observe(this) { state ->
            if (state == 4) {
                showFieldRunningDialog(
                    R.string.title_diagnosis_fail,
                    R.string.message_field_diagnosis_fail
                )
            }
        }

        restoreCurrentDetectType(savedInstanceState)

        viewModel.showCategoryList()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // The header preference is made non-selectable; its summary is filled in later by
        // `updateCostTime`.
        addPreferencesFromResource(R.xml.pref_mark_category)
        markHeadPreference =
            preferenceScreen.findPreference(KEY_PREFERENCE_HINT)
        markHeadPreference?.isSelectable = false
    }

    /**
     * Supplies the drag-to-multi-select list. It is told the checkbox view id so it can locate
     * checkboxes, force-dark is turned off, and this fragment receives the touches. Without an
     * activity the default list is used and `recyclerView` stays null.
     */
    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // 使用支持滑动多选的自定义列表
        val activity: FragmentActivity? = getActivity()
        return if (activity != null) {
            ScrollMultiChoiceRecyclerView(activity).apply {
                this.layoutManager = onCreateLayoutManager()
                this.setCheckBoxId(android.R.id.checkbox)
                COUIDarkModeUtil.setForceDarkAllowed(this, false)
                this.setOnItemTouchListener(this@MarkCategoryFragment);
                recyclerView = this
            }
        } else {
            super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        }
    }

    /**
     * Maps an adapter position to a preference. Positions up to autoCount + 1 belong to the auto
     * group, offset by 2. For example, with 3 auto items, position 4 gives auto index 2, and
     * position 6 gives manual index 6 − 3 − 3 = 0.
     */
    override fun onItemTouch(position: Int, isSelected: Boolean) {
        val autoPrefCount =
            autoPrefCategory?.preferenceCount ?: 0
        val categoryEr =
            position <= autoPrefCount + AUTO_PREF_TITLE_COUNT - 1
        val modifyItem =
            if (categoryEr) {
                autoPrefCategory?.getPreference(position - AUTO_PREF_TITLE_COUNT)
            } else {
                manuPrefCategory?.getPreference(position - autoPrefCount - MANU_PREF_TITLE_COUNT)
            }
        // Returns early when the row is not a checkbox preference, so nothing is updated.
        val checkBoxPreference = (modifyItem as? COUICheckBoxPreference) ?: return

        viewModel.update(checkBoxPreference.key, isSelected, categoryEr)
    }

    // 使用原有的点击事件
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (preference == null || newValue !is Boolean) {
            return false
        }
        val categoryEr =
            autoPrefCategory?.findPreference<Preference>(preference.key) != null
        viewModel.update(preference.key, !newValue, categoryEr)
        return true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returning from another screen, whenever the global
        // detect type is self diagnosis.
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.SELF_DIAGNOSIS) {
            // 自诊断时以空列表重新发起诊断，结果不处理
            SelfServiceRequest.startDiagnostics(listOf(), false) {
            }
        }
    }

    /**
     * Saves the type held by DetectFilter, not the view model's, as its enum name so that
     * `restoreCurrentDetectType` can parse it back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val type = DetectFilter.getCurrentDetectType()
        Log.i(TAG, "onSaveInstanceState: currentDetectType = $type")
        outState.putString(CURRENT_DETECT_TYPE, type.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // A view-scoped cost time observer. On each emission it hides the empty view and schedules
        // another divider check.
        viewModel.costTime.observe(viewLifecycleOwner) {
            view.findViewById<RelativeLayout>(R.id.empty_view)?.visibility =
                View.GONE
            toggleDivider(view)
        }

        view.findViewById<Button>(R.id.mark_complete_check_button).also {
            startCheckButton = it
            it?.setOnClickListener {
                viewModel.startDiagnostics()
            }
        }
        // Called last so that `startCheckButton` is already set when the responsive observer sizes
        // it.
        initViews()
    }

    /**
     * Not cancelable by back press or outside touch; only the button closes it.
     */
    private fun showFieldRunningDialog(titleId: Int, messageId: Int) {
        val dialog = COUIAlertDialogBuilder(mContext)
            .setTitle(titleId)
            .setMessage(messageId)
            .setNegativeButton(com.oplus.postmanservice.common.R.string.button_know) { dialog, _ ->
                dialog.cancel()
            }
            .setCancelable(false)
            .create()
        dialog.show()
    }

    /**
     * Waits one second so the list has laid out its new items before measuring. INVISIBLE keeps
     * the divider's space when the list cannot scroll. Earlier posts are not removed, so each call
     * queues its own check.
     */
    fun toggleDivider(view: View) {
        mHandler.postDelayed({
            if (isRecyclerScrollable()) {
                Log.i(TAG, "recycleview can scroll")
                view.findViewById<View>(R.id.horizontal_divide_view)?.visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.horizontal_divide_view)?.visibility = View.INVISIBLE
                Log.i(TAG, "recycleview cannot scroll")
            }
        }, DIVIDER_DELAY_TIME)
    }

    /**
     * The plural form is chosen by `time` and then placed in the reminder string as the header
     * summary, for example "1" selecting the singular quantity form.
     */
    private fun updateCostTime(time: Int) {
        Log.i(TAG, "it cost $time minute")
        val timeStr = resources.getQuantityString(R.plurals.check_reminder_time, time, time)
        markHeadPreference?.summary =
            getString(R.string.check_reminder, timeStr)
    }
}
