/*
 * Shows one voucher photo full-screen. A caller launches it through startZoom with a photo Uri,
 * and onCreate inflates the layout, styles the toolbar and status bar, and loads the Uri into the
 * zoom image view with Glide. It also observes the diagnosis view model's live data and closes
 * itself once an update with a non-null command arrives. Bar styling is reapplied on configuration
 * changes, so the status bar's light or dark icons follow the current dark-mode state.
 */
package com.oplus.postmanservice.remotediagnosis.ui.voucher

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.garberex.appcompat.tintimageview.COUITintUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.postmanservice.baseview.utils.ScreenUtil
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.baseview.utils.WindowInsetsUtil
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.remotediagnosis.R
import com.oplus.postmanservice.remotediagnosis.databinding.ActivityVoucherZoomBinding
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteActivity
import com.oplus.postmanservice.remotediagnosis.ui.diagnosis.DiagnosisViewModel

class VoucherZoomActivity : BaseRemoteActivity() {

    private lateinit var mBinding: ActivityVoucherZoomBinding
    /**
     * Built lazily with a plain new-instance factory scoped to this activity, so the first access
     * in onCreate creates it.
     */
    private val mViewModel: DiagnosisViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(DiagnosisViewModel::class.java)
    }

    companion object {
        /**
         * Extra key that startZoom writes and onCreate reads; both sides must use it for the Uri
         * to arrive.
         */
        private const val VOUCHER_PHOTO = "voucher_photo"
        @JvmStatic
        fun startZoom(activity: Activity, uri: Uri) {
            val intent = Intent().apply {
                putExtra(VOUCHER_PHOTO, uri)
                setClass(activity, VoucherZoomActivity::class.java)
            }
            activity.startActivity(intent)
        }
    }

    private fun display(uri: Uri?) {
        // A missing extra leaves the image view empty instead of failing.
        uri ?: return
        Log.d(TAG, uri.toString())
        Glide.with(this).load(uri).into(mBinding.ivVoucherZoom)
    }

    private fun setBarStyle() {
        title = ""
        // The title is cleared above so that only the navigation icon shows on the toolbar; the
        // rest of the styling runs only when the layout has a toolbar.
        mToolbar = findViewById<COUIToolbar>(R.id.toolbar)
        if (mToolbar != null) {
            val abl = findViewById<View>(R.id.abl) as AppBarLayout
            setSupportActionBar(mToolbar)
            getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
            // Top padding equal to the status-bar height pushes the toolbar below the status bar.
            abl.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0)
            var drawable = mToolbar?.navigationIcon
            if (drawable != null) {
                drawable = COUITintUtil.b(drawable, Color.WHITE)
                mToolbar?.navigationIcon = drawable
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Light status-bar icons are requested only when dark mode is off.
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        setBarStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        COUIThemeOverlay.i().b(this)

        window.navigationBarColor = getColor(com.support.appcompat.R.color.coui_color_background_with_card)

        mBinding = ActivityVoucherZoomBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        // Reads the Uri that startZoom put under VOUCHER_PHOTO; it may be null if the activity was
        // started another way.
        val uri = intent.getParcelableExtra<Uri>(VOUCHER_PHOTO)
        setBarStyle()
        display(uri)
        mViewModel.getLiveData().observe(this, Observer { diagnosisInfo ->
            diagnosisInfo ?: return@Observer
            // Any diagnosis update that carries a command closes the zoom view.
            if (diagnosisInfo.command != null) {
                finish()
            }
        })
    }
}
