/*
 * Custom diagnosis view that first shows the app list from AppListUtils for selection and then,
 * when the start button is pressed, swaps the same RecyclerView over to a detection adapter.
 * initCustomView inflates the layout, wires the button and installs AppItemSelectAdapter, which is
 * handed the mutable selection list that the click handler later forwards. startCheckView installs
 * AppItemDetectAdapter over the app diagnosis ids, hides the button and scroll view, and reports
 * the selected apps through AppListCheckResultHelper. The base view's positive and negative views
 * are hidden, so the start button is the only action shown.
 */
package com.oplus.postmanservice.notification.view

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.statement.COUIMaxHeightScrollView
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.baseview.utils.ScreenUtil
import com.oplus.postmanservice.detect.realtime.widget.BaseCustomView
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.notification.R
import com.oplus.postmanservice.notification.appadapter.AppItemDetectAdapter
import com.oplus.postmanservice.notification.appadapter.AppItemSelectAdapter
import com.oplus.postmanservice.notification.utils.AppListCheckResultHelper
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem
import com.oplus.thirdkit.sdk.util.AppListUtils

/**
 * Description : 显示APP应用列表单品检测自定义View
 */
class AppCheckListContainer(context: Context?) : BaseCustomView(context) {

    /**
     * Resolved lazily from resources on first access, which in this class happens only when a
     * check starts.
     */
    private val appDiagnosisIds by lazy {
        this.context.resources.getStringArray(R.array.app_diagnosis_ids)
    }

    override fun initCustomView(parent: View?): View {
        val layout: View = LayoutInflater.from(this.mContext).inflate(R.layout.app_check_list_container, this, false)
        val recyclerView = layout.findViewById<COUIRecyclerView>(R.id.recycler_view)
        val triKeyButton = layout.findViewById<COUIButton>(R.id.tri_key_start)
        val couiMaxHeightScrollView = layout.findViewById<COUIMaxHeightScrollView>(R.id.coui_scroll_view)
        // Shared between the selection adapter and the click handler; this same instance is what
        // startCheckView reports to the list listeners.
        val appSelectIds: MutableList<AppInfoItem> = mutableListOf()
        val decoration = COUIRecyclerView.COUIDividerItemDecoration(layout.context)
        triKeyButton?.let {
            // Tints the button with the theme's primary colour; the cast requires mContext to be a
            // ContextThemeWrapper.
            triKeyButton.setDrawableColor(
                PluginThemeUtils.getCouiColorPrimary(
                    this.mContext as ContextThemeWrapper,
                    com.support.appcompat.R.attr.couiColorPrimary
                )
            )
            ScreenUtil.setMainButtonWidth(this.mContext.resources, triKeyButton)
            triKeyButton.setOnClickListener {
                // The divider is removed before the adapter swap, so the detection list is shown
                // without it.
                recyclerView.removeItemDecoration(decoration)
                this.startCheckView(recyclerView!!, couiMaxHeightScrollView!!, triKeyButton!!, appSelectIds)
            }
        }
        recyclerView.layoutManager = COUILinearLayoutManager(this.mContext)
        val appList = AppListUtils.getAppList(this.context)!!
        // The callback inverts the flag: the start button is enabled only while the adapter
        // reports hasItem as false.
        recyclerView.adapter = AppItemSelectAdapter(appList, appSelectIds) { hasItem ->
            triKeyButton.isEnabled = !hasItem
        }
        recyclerView.addItemDecoration(decoration)
        mPositiveView?.visibility = View.GONE
        super.mNegativeView?.visibility = View.GONE
        return layout
    }
    private fun startCheckView(
        recyclerView: COUIRecyclerView,
        couiMaxHeightScrollView: COUIMaxHeightScrollView,
        triKeyButton: COUIButton,
        appSelectIds: List<AppInfoItem>
    ) {
        val appDiagnosisIds = this.appDiagnosisIds
        recyclerView.adapter = AppItemDetectAdapter(appDiagnosisIds)
        triKeyButton.visibility = View.GONE
        couiMaxHeightScrollView.visibility = View.GONE
        // Reports NORMAL with the selected apps to every registered list listener; the helper then
        // clears its listeners, so a second start notifies nobody.
        AppListCheckResultHelper.notifyListeners(DiagnosisResult.NORMAL.codeInt, appSelectIds)
    }
}
