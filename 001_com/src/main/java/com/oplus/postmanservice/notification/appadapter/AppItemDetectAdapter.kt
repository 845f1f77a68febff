/*
 * Shows one row per app diagnosis id, each with a title, a progress view and a result icon that
 * replaces the progress view once detection reports back. Binding a row puts it into the
 * in-progress state and registers its view holder with AppItemCheckResultHelper under that id.
 * Later calls to onDetectResult switch the row to a tinted normal icon or an error icon. The view
 * changes are posted to the result view, so they run on its UI thread whichever thread delivers
 * the result. Row count and order come straight from the id array given to the constructor.
 */
package com.oplus.postmanservice.notification.appadapter

import android.graphics.drawable.VectorDrawable
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.progressbar.COUILottieLoadingView
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.notification.R
import com.oplus.postmanservice.notification.utils.AppItemCheckResultHelper
import com.oplus.postmanservice.notification.utils.DiagnosisResourceUtils

class AppItemDetectAdapter(
    private val appDiagnosisIds: Array<out String>
) : RecyclerView.Adapter<AppItemDetectAdapter.ThirdAppDetectViewHolder>() {

    inner class ThirdAppDetectViewHolder(view: View) : RecyclerView.ViewHolder(view),
        AppItemDetectAdapter.OnDetectListener {
        val titleView: TextView = view.findViewById(R.id.item_title)
        val processView: COUILottieLoadingView = view.findViewById(R.id.item_process_view)
        val resultView: ImageView = view.findViewById(R.id.item_loading_result)
        /**
         * Resolved once per holder and reused to tint the normal-result icon on every result.
         */
        private val primaryColor = PluginThemeUtils.getCouiColorPrimary(
            ContextThemeWrapper(view.context, 0), com.support.appcompat.R.attr.couiColorPrimary
        )

        override fun onDetectResult(code: String, result: String?) {
            // A null result is ignored, so the row keeps showing its progress view.
            result?.let {
                resultView.post {
                    resultView.visibility = View.VISIBLE
                    if (result == DiagnosisResult.NORMAL.code) {
                        val drawable =
                            AppCompatResources.getDrawable(
                                resultView.context,
                                R.drawable.ic_check_result_normal
                            )
                        drawable?.let {
                            // Only a VectorDrawable is tinted; any other drawable type keeps its
                            // own colors.
                            if (it is VectorDrawable) {
                                it.setTint(primaryColor)
                            }
                        }
                        resultView.setImageDrawable(drawable)
                    } else {
                        resultView.setImageResource(R.drawable.ic_check_result_error)
                    }
                    Log.d(TAG, "onCreateViewHolder: code=$code, res=$result")
                    processView.visibility = View.GONE
                    // The safe call skips the progress reset when loadingView is null.
                    processView.loadingView?.progress = 0F
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThirdAppDetectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.app_detect_item, parent, false)
        return ThirdAppDetectViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThirdAppDetectViewHolder, position: Int) {
        appDiagnosisIds[position].let { diagnosisId ->
            holder.apply {
                titleView.text = StringWrapper.Builder(
                    resultView.context, DiagnosisResourceUtils.getAppItemTitleRes(diagnosisId)
                ).build().toString()
                // A recycled row is reset to the in-progress state before its new result arrives.
                processView.visibility = View.VISIBLE
                resultView.visibility = View.GONE
                // Results for diagnosisId reach this holder through onDetectResult.
                AppItemCheckResultHelper.registerListener(diagnosisId, this)
            }
        }
    }

    override fun getItemCount(): Int = appDiagnosisIds.size

    /**
     * Implemented by each view holder; a null result is treated as no result and changes nothing.
     */
    interface OnDetectListener {
        fun onDetectResult(code: String, result: String?)
    }

    companion object {
        const val TAG = "AppItemDetectAdapter"
    }
}
