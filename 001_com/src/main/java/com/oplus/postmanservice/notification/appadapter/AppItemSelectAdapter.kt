/*
 * Keeps a caller-owned mutable list in step with the checkbox states of a fixed app list, and
 * reports after every change whether that list is empty. Construction adds every enabled app to
 * the shared list and fires the callback once, so the caller's list must exist before the adapter
 * does. On bind, each checkbox state comes from matching the app's pkg and uid against the shared
 * list.
 */
package com.oplus.postmanservice.notification.appadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.oplus.postmanservice.notification.R
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem

/**
 * RecyclerView adapter displaying a list of applications with selection checkboxes.
 */
class AppItemSelectAdapter(
    private val apps: List<AppInfoItem>,
    private val selectedAppList: MutableList<AppInfoItem>,
    private val onSelectionChanged: (Boolean) -> Unit
) : RecyclerView.Adapter<AppItemSelectAdapter.ViewHolder>() {

    init {
        // initialize selected list with enabled apps
        apps.filter { it.enabled }.forEach { selectedAppList.add(it) }
        // The callback gets true when nothing is selected, for example when no app is enabled.
        onSelectionChanged(selectedAppList.isEmpty())
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.appIcon)
        val name: TextView = view.findViewById(R.id.appName)
        val switchView: AppCompatCheckBox = view.findViewById(R.id.appSwitch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.app_select_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = apps[position]
        holder.name.text = app.appName
        holder.icon.setImageDrawable(app.icon)
        // Matching on pkg and uid means the same package under another uid counts as a separate
        // app.
        holder.switchView.isChecked = selectedAppList.any { it.pkg == app.pkg && it.uid == app.uid }

        holder.itemView.setOnClickListener {
            // Toggling the checkbox fires the listener below, so a row click and a checkbox tap
            // update the list the same way.
            holder.switchView.isChecked = !holder.switchView.isChecked
        }

        holder.switchView.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedAppList.add(app)
            } else {
                selectedAppList.remove(app)
            }
            onSelectionChanged(selectedAppList.isEmpty())
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Without this, the isChecked assignment in the next bind would fire the old listener and
        // edit the list for the app this row showed before.
        holder.switchView.setOnCheckedChangeListener(null)
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = apps.size
}
