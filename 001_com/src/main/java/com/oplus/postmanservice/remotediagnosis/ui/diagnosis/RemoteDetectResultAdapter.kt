/*
 * Shows one row per detection category, with a title chosen from the category id and a status icon
 * tinted in the theme's primary color. The adapter reads the list given to its constructor by
 * position and never changes it, so the caller owns updates and must notify the adapter. Every row
 * gets the same icon resource, whatever the category.
 */
package com.oplus.postmanservice.remotediagnosis.ui.diagnosis

import android.content.Context
import android.graphics.drawable.VectorDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.detectrepair.api.requst.CategorieInfo
import com.oplus.postmanservice.remotediagnosis.R

/**
 * mContext must be a ContextThemeWrapper, such as an Activity. Any other Context makes the cast in
 * the color lookup below throw ClassCastException while the adapter is being built.
 */
class RemoteDetectResultAdapter(
    private val mContext: Context,
    private val mDetectResultBeans: ArrayList<CategorieInfo> = ArrayList()
) : RecyclerView.Adapter<RemoteDetectResultAdapter.ResultViewHolder>() {

    /**
     * Read once at construction, so a theme change after that does not reach rows bound by this
     * adapter.
     */
    private var mCouiPrimaryColor: Int = PluginThemeUtils.getCouiColorPrimary(
        mContext as ContextThemeWrapper, com.support.appcompat.R.attr.couiColorPrimary
    )

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val resultBean = mDetectResultBeans[position]
        // Maps category ids to titles. An unknown id clears the title, so a recycled holder
        // does not keep the previous row's title.
        when (resultBean.id) {
            "00" -> holder.mTvResultTitle.setText(mContext.getString(R.string.repair_sort_basic_information))
            "01" -> holder.mTvResultTitle.setText(mContext.getString(R.string.stability))
            "02" -> holder.mTvResultTitle.setText(mContext.getString(R.string.performance))
            "03" -> holder.mTvResultTitle.setText(mContext.getString(R.string.charging))
            "04" -> holder.mTvResultTitle.setText(mContext.getString(R.string.power_consumption))
            "05" -> holder.mTvResultTitle.setText(mContext.getString(R.string.network_signal))
            "06" -> holder.mTvResultTitle.setText(mContext.getString(R.string.wireless_connectivity))
            "16" -> holder.mTvResultTitle.setText(mContext.getString(R.string.game))
            "17" -> holder.mTvResultTitle.setText(mContext.getString(R.string.switch_status))
            "20" -> holder.mTvResultTitle.setText(mContext.getString(R.string.multimedia))
            "21" -> holder.mTvResultTitle.setText(mContext.getString(R.string.application))
            else -> holder.mTvResultTitle.setText("")
        }
        // A drawable is fetched on every bind.
        val vectorDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_check_result_normal)
        // Tint is applied only when the resource inflates to a platform VectorDrawable; any other
        // drawable type keeps its own colors.
        if (vectorDrawable is VectorDrawable) {
            vectorDrawable.setTint(mCouiPrimaryColor)
        }
        holder.mTvResultMsg.setImageDrawable(vectorDrawable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        // Inflated with the parent so the layout params resolve, but not attached, since
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_remote, parent, false)
        return ResultViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDetectResultBeans.size
    }

    class ResultViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Views are looked up once per holder so each bind avoids findViewById. Each cast throws
         * if the layout holds a view of another type under that id.
         */
        val mTvResultTitle: TextView = v.findViewById<View>(R.id.detect_name) as TextView
        val mTvResultMsg: ImageView = v.findViewById<View>(R.id.detect_status) as ImageView
    }
}
