/*
 * Shows a non-cancelable dialog that offers a plugin update and passes the user's choice to the
 * shared PluginUpdater. start() puts the PluginInfo into the launching Intent. onCreate reads it
 * back, fills the dialog (file size, a mobile-network prompt) and wires the two buttons before
 * calling showUpdateDialog. Once the user agrees, the updater's callbacks drive the progress
 * button, and on completion or cancel they close the activity. showUpdateDialog must run in
 * onCreate so that mUpdateDialog is set before exit() or onDestroy dismiss it.
 */
package com.oplus.postmanservice.updater.plugin

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.garberex.responsiveui.config.ResponsiveUIConfig
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.updater.PluginUpdater
import com.oplus.postmanservice.updater.R
import com.oplus.postmanservice.updater.UpdateListenerAdapter
import com.oplus.postmanservice.updater.databinding.LayoutPluginUpdateBinding

import java.text.NumberFormat

class PluginCheckActivity : AppCompatActivity() {

    private var mPluginUpdater = PluginUpdater.getInstance()
    private lateinit var mDialogViewBinding: LayoutPluginUpdateBinding
    /**
     * Blocks repeated agreeUpdate calls. It is cleared on the first click and is never set back to
     * true in this class.
     */
    private var mDownloadButtonClickable = true
    private lateinit var mUpdateDialog: AlertDialog

    /**
     * Registered in showUpdateDialog and removed in onDestroy. Completion and cancel both end in
     * exit(), which dismisses the dialog and removes the task.
     */
    private val mUpdateListener = object : UpdateListenerAdapter() {
        override fun onCompleted() {
            exit()
        }

        override fun onCancel() {
            exit()
        }

        override fun onProgress(currentSize: Long, totalSize: Long) {
            // Progress can still arrive while the activity is closing, so updates to its views are
            // dropped at that point.
            if (isFinishing) {
                return
            }
            // For example, currentSize 512 and totalSize 2048 give 0.25. The locale percent format
            // turns that into text such as "25%", and the bar gets 25 out of MAX_PROGRESS.
            val progress: Float = (currentSize.toFloat() / totalSize)
            val percent: String = NumberFormat.getPercentInstance().format(progress)
            mDialogViewBinding.updateButton.setProgress((progress * MAX_PROGRESS).toInt())
            mDialogViewBinding.updateButton.setText(percent)
        }
    }

    private val mUpdateButtonListener: View.OnClickListener = View.OnClickListener {
        if (!mDownloadButtonClickable) {
            Log.w("Plugin", "plugin downloading, do not click again")
            return@OnClickListener
        }
        Log.d("Plugin", "plugin update button clicked")
        mPluginUpdater.agreeUpdate()
        mDownloadButtonClickable = false
    }

    /**
     * Cancels and closes at once, without waiting for the listener's onCancel.
     */
    private val mCancelButtonListener: View.OnClickListener = View.OnClickListener {
        Log.d("Plugin", "plugin cancel button clicked")
        mPluginUpdater.cancelUpdate()
        exit()
    }

    companion object {
        private val TAG = "PluginCheckActivity"
        private const val DATA = "data"

        /**
         * 最大进度
         */
        private const val MAX_PROGRESS = 100

        /**
         * 设置touchModeWidth的延迟
         */
        private const val UPDATE_VIEW_DELAY = 50L

        /**
         * Start PluginCheckActivity
         *
         * @param activity context activity
         * @param pluginInfo plugin info
         */
        @JvmStatic
        fun start(activity: Activity?, pluginInfo: PluginInfo) {
            // With a null activity the call only logs, and nothing is launched.
            if (activity == null) {
                Log.i("Plugin", "start activity is null")
                return
            }
            val intent = Intent(activity, PluginCheckActivity::class.java)
            // onCreate reads this key back with getSerializableExtra and casts it to PluginInfo,
            // so the two keys must match.
            intent.putExtra(DATA, pluginInfo)
            activity.startActivity(intent)
        }
    }

    private fun exit() {
        mUpdateDialog.dismiss()
        finishAndRemoveTask()
    }
    /**
     * Returns true only when the active network reports a cellular transport. No active network,
     * or no capabilities for it, gives false.
     */
    private fun isUsingMobileNet(): Boolean {
        val connectivityManager: ConnectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return networkCapabilities?.run {
            if (hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true
            }
            return false
        } ?: false
    }

    private fun showUpdateDialog() {
        val dialogView = mDialogViewBinding.root
        // The listener is added before the dialog appears, so progress sent right after
        // agreeUpdate reaches it.
        mPluginUpdater.addUpdateListener(mUpdateListener)

        val builder = COUIAlertDialogBuilder(this)
        builder.setView(dialogView)
        builder.J(false)
        // Together with the empty onBackPressed, this leaves the two buttons and the updater
        // callbacks as the only ways out.
        builder.setCancelable(false)
        mUpdateDialog = builder.show()

        // Posting waits for the first layout pass, so measuredWidth is known when the button width
        // is computed.
        dialogView.post {
            updateProgressBtn(dialogView)
        }
        // 监听屏幕尺寸变化，动态调整按钮宽度
        val editionInfo = ResponsiveUIConfig.g(this).l()
        editionInfo.observe(this) {
            // The short UPDATE_VIEW_DELAY gives the dialog time to be measured again before the
            // width is recalculated.
            dialogView.postDelayed({
                updateProgressBtn(dialogView)
            }, UPDATE_VIEW_DELAY)
        }
    }

    internal fun updateProgressBtn(dialogView: View) {
        val dialogWidth = dialogView.measuredWidth
        val progressBtn = dialogView.findViewById<COUIInstallLoadProgress>(R.id.btn_update)
        val paddingTop =
            resources.getDimension(com.support.dialog.R.dimen.coui_dialog_layout_margin_vertical)
        // The margin dimension is taken off both sides. For example, a width of 1000 px and a 24
        // px margin give a touch width of 952.
        val touchModeWidth = dialogWidth - paddingTop - paddingTop
        progressBtn.setTouchModeWidth(touchModeWidth.toInt())
        progressBtn.requestLayout()
        progressBtn.invalidate()
    }

    override fun finishAndRemoveTask() {
        super.finishAndRemoveTask()
        // Passing 0, 0 turns off the closing transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        COUIThemeOverlay.i().b(this)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))

        // This needs the extra set by start(); the cast fails if the extra is missing.
        val pluginInfo = intent.getSerializableExtra(DATA) as PluginInfo

        mDialogViewBinding = LayoutPluginUpdateBinding.inflate(LayoutInflater.from(this))
        // Network type is checked once, at creation, and later network changes are not reflected.
        if (isUsingMobileNet()) {
            mDialogViewBinding.mobileNetPromptText.visibility = View.VISIBLE
        }
        val fileSize = Formatter.formatFileSize(this, pluginInfo.fileSize)
        mDialogViewBinding.appDetailText.text = getString(R.string.update_plugin_detail, fileSize)
        mDialogViewBinding.updateButton.setTextId(R.string.plugin_update_dialog_confirm)

        mDialogViewBinding.updateButton.setOnClickListener(mUpdateButtonListener)
        mDialogViewBinding.cancelUpdateText.setOnClickListener(mCancelButtonListener)

        showUpdateDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses again here to cover destruction that does not go through exit().
        mUpdateDialog.dismiss()
        mPluginUpdater.removeUpdateListener(mUpdateListener)
    }
}
