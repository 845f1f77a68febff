/*
 * Shows the progress of a remote diagnosis session, driven by commands that arrive as CallEntry
 * values on the diagnosis view model's live data. The command string picks a handler, and each
 * handler moves the page between a connected screen, an in-progress screen and a completed screen.
 * The in-progress screen has a rotating icon, a percentage and a growing result list. All handlers
 * share the page status, the progress counters and the result list. These are saved to the
 * instance state bundle and read back in onCreate, so initView can rebuild the matching screen
 * after the fragment is recreated.
 */
package com.oplus.postmanservice.remotediagnosis.ui.diagnosis

import android.content.res.Configuration
import android.graphics.drawable.VectorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.common.utils.ButtonClickUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detectrepair.api.requst.CategorieInfo
import com.oplus.postmanservice.detectrepair.api.requst.NewDetectCommand
import com.oplus.postmanservice.remotediagnosis.CallEntry
import com.oplus.postmanservice.remotediagnosis.R
import com.oplus.postmanservice.remotediagnosis.databinding.FragmentRemoteDignosticBinding
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteFragment
import com.oplus.postmanservice.remotediagnosis.util.ResponsiveUiUtil

/**
 * Remote diagnostic fragment
 *
 */
class RemoteDiagnosticFragment : BaseRemoteFragment(), View.OnClickListener {
    /**
     * Set in onCreateView. The handlers below use it, and LiveData only delivers to an active
     * owner, which is after this has been assigned.
     */
    private lateinit var mViewBinding: FragmentRemoteDignosticBinding

    /**
     * Holds the results received so far, in arrival order. It is cleared when a new detection
     * starts, and the result adapter is rebuilt from it.
     */
    private var mDetectResultList = ArrayList<CategorieInfo>()

    /**
     * Runs on the main looper so that the delayed completion can touch views. Pending posts are
     * removed in onDestroy.
     */
    private var mHandler = Handler(Looper.getMainLooper())

    /**
     * Holds PAGE_INITIAL, PAGE_PROGRESS or PAGE_SUCCESS, and decides which screen initView
     * rebuilds.
     */
    private var mPageStatus = 0

    /**
     * Holds the number of detection items summed from the start command. While it is zero, the
     * percentage text is not updated.
     */
    private var mTotalProgress = 0

    /**
     * Counts finished items. Percent commands add one to it, and completion resets it to zero.
     */
    private var mCurrentProgress = 0

    /**
     * Set only when a start command carried a parsed payload. It makes the result command wait
     * DELAYTIME before completing, and completion clears it.
     */
    private var mIsNewAgreement = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Ignores a null entry and any unmatched command.
        mDiagnosisViewModel.getLiveData().observe(viewLifecycleOwner) { data: CallEntry? ->
            Log.d(TAG, "onViewCreated_data: ${data?.data}")
            data?.let {
                // The receiver is unused. The function always parses the outer entry's data string
                // with Gson into the requested type.
                fun <T> Any.fromKtJson(type: Class<T>): T {
                    return Gson().fromJson(it.data, type)
                }
                when (it.command) {
                    "switch_connected" -> showConnected()
                    "mobile_detect" -> showDiagnosticStart(it.fromKtJson(NewDetectCommand::class.java))
                    "mobile_remote_detect_result" -> if (mIsNewAgreement) {
                        // Posted on mHandler, so completion shows about 1000 ms later.
                        mHandler.postDelayed({ showDiagnosticCompleted() }, DELAYTIME)
                    } else {
                        showDiagnosticCompleted()
                    }
                    "mobile_remote_detect_progress" -> updateUiProgress(it.fromKtJson(CategorieInfo::class.java))
                    "user_cancel_realtime_detect" -> showUserCancelDiagnostic()
                    "mobile_remote_detect_percent" -> updateUiPercent()
                }
            }
        }
        mViewBinding = FragmentRemoteDignosticBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            mPageStatus = savedInstanceState.getInt("page_status")
            mCurrentProgress = savedInstanceState.getInt("remote_diagnosis_progress")
            mTotalProgress =
                savedInstanceState.getInt("remote_diagnosis_total_progress", PAGE_PROGRESS)
            // Reads back what onSaveInstanceState wrote. The list result is asserted non-null,
            // which holds for a bundle written by that method.
            mDetectResultList = savedInstanceState.getParcelableArrayList(
                "remote_diagnosis_detected_list",
                CategorieInfo::class.java
            )!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putInt("page_status", mPageStatus)
            putInt("remote_diagnosis_progress", mCurrentProgress)
            putInt("remote_diagnosis_total_progress", mTotalProgress)
            putParcelableArrayList("remote_diagnosis_detected_list", mDetectResultList)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed completion, so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Widths depend on screenWidthDp, so they are recomputed when the configuration changes.
        setDisconnectButtonWidth()
    }

    private fun initView() {
        mViewBinding.btnRemoteDisconnect.apply {
            // Lets the disconnect label wrap onto several lines.
            this.isSingleLine = false
            this.setText(R.string.disconnect_remote_connection)
            this.setOnClickListener(this@RemoteDiagnosticFragment)
        }
        setDisconnectButtonWidth()
        if (mPageStatus == PAGE_INITIAL) {
            showConnected()
        } else if (mPageStatus == PAGE_SUCCESS) {
            showDiagnosticCompleted()
        }
        mViewBinding.itemDignostic.layoutManager =
            object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        // A nonzero progress or the progress page status means a diagnosis was running before the
        // fragment was recreated.
        // PAGE_PROGRESS is restored here rather than in the branches above.
        if (mCurrentProgress != 0 || mPageStatus == PAGE_PROGRESS) {
            restoreDiagnoseProgressView()
        }
    }

    private fun restoreDiagnoseProgressView() {
        showLoadingAnim()
        mViewBinding.remoteDiagnosisStatusText.text = getString(R.string.auto_detecting)
        if (mViewBinding.progressText.visibility != View.VISIBLE) {
            mViewBinding.progressText.visibility = View.VISIBLE
        }
        // Integer division truncates the percentage. For example, 3 of 8 done gives 300 / 8 = 37,
        // shown as "37%". A zero total skips the update and avoids dividing by zero.
        if (mTotalProgress != 0) {
            mViewBinding.progressText.text =
                String.format("%d%%", (mCurrentProgress * PERCENTAGE) / mTotalProgress)
        }
        // When the fragment has no context, the adapter is set to null. Otherwise a fresh adapter
        // over the whole list is set, and the list scrolls to its last item.
        context?.let {
            RemoteDetectResultAdapter(it, mDetectResultList)
        }.also {
            mViewBinding.itemDignostic.adapter = it
            it?.let { adapter ->
                mViewBinding.itemDignostic.scrollToPosition(adapter.itemCount - 1)
            }
        }
    }

    private fun setDisconnectButtonWidth() {
        val screenWidthDp = resources.configuration.screenWidthDp
        // Applies the same responsive start padding to both sides of the result list, only while a
        // context is available.
        context?.let {
            ResponsiveUiUtil.getContentStartPadding(it, screenWidthDp)
        }.also { padding: Int? ->
            padding?.let { mViewBinding.itemDignostic.setPadding(it, 0, it, 0) }
        }
        // Uses three width buckets: at least LARGE_WIDTHDP gives the large dimension, below
        // MEDIUM_WIDTHDP fills the parent, and anything between gives the middle dimension.
        if (screenWidthDp >= ResponsiveUiUtil.LARGE_WIDTHDP) {
            mViewBinding.btnRemoteDisconnect.layoutParams.width =
                resources.getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.large_screen_button_width)
        } else if (screenWidthDp < ResponsiveUiUtil.MEDIUM_WIDTHDP) {
            mViewBinding.btnRemoteDisconnect.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            mViewBinding.btnRemoteDisconnect.layoutParams.width =
                resources.getDimensionPixelSize(com.oplus.postmanservice.common.R.dimen.middle_screen_button_width)
        }
    }

    private fun showConnected() {
        mPageStatus = PAGE_INITIAL
        mViewBinding.remoteDiagnosisStatusText.text = getString(R.string.connected)
        showLoadingAnim()
    }

    private fun showDiagnosticCompleted() {
        // Resets the flag and the counter so the next run starts fresh. The total and the result
        // list are left as they are, but the list is hidden.
        mPageStatus = PAGE_SUCCESS
        mIsNewAgreement = false
        mCurrentProgress = 0
        with(mViewBinding) {
            remoteDiagnosisImg.apply {
                // Stops the rotation before the icon is swapped for the completed image.
                clearAnimation()
                setImageResource(R.drawable.ic_detect_complete)
            }
            progressText.visibility = View.GONE
            remoteDiagnosisStatusText.text = getString(R.string.diagnosed)
        }
        mViewBinding.itemDignostic.visibility = View.GONE
    }

    private fun showDiagnosticStart(categories: NewDetectCommand?) {
        mPageStatus = PAGE_PROGRESS
        // Resets the counters, so a new start command discards the previous run's progress.
        mTotalProgress = 0
        mCurrentProgress = 0
        mDetectResultList.clear()
        mViewBinding.remoteDiagnosisStatusText.text = getString(R.string.auto_detecting)
        // The payload is null when the command has no parsable data. In that case the flag stays
        // false and the total stays zero, so percent commands show no number.
        if (categories != null) {
            mIsNewAgreement = true
            mViewBinding.progressText.text = "0%"
            // Sums the size of each category's detectingNum. For example, categories with 3 and 5
            // entries give a total of 8.
            for (categorie in categories.categories) {
                mTotalProgress += categorie.detectingNum.size
            }
        }
        showLoadingAnim()
    }

    private fun showLoadingAnim() {
        mViewBinding.remoteDiagnosisImg.apply {
            val linearInterpolator = LinearInterpolator()
            val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_loading)
            // Tints only vector drawables with the theme's primary colour. This casts the view's
            // context to ContextThemeWrapper.
            if (drawable is VectorDrawable) {
                drawable.setTint(PluginThemeUtils.getCouiColorPrimary(context as ContextThemeWrapper, com.support.appcompat.R.attr.couiColorPrimary))
            }
            setImageDrawable(drawable)
            val hyperspaceJumpAnimation =
                AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate)
            hyperspaceJumpAnimation?.apply {
                interpolator = linearInterpolator
                startAnimation(this)
            }
        }
    }

    private fun showUserCancelDiagnostic() {
        Log.d(TAG, "userCancelRealtimeDetect!")
        // Cancelling ends on the same completed screen as a normal result, with no delay.
        showDiagnosticCompleted()
    }

    private fun updateUiPercent() {
        // A percent command that arrives before any start command, or after completion, first
        // switches the page into the progress screen.
        if (mPageStatus != PAGE_PROGRESS) {
            showLoadingAnim()
            mViewBinding.remoteDiagnosisStatusText.text = getString(R.string.auto_detecting)
            mPageStatus = PAGE_PROGRESS
        }
        if (mViewBinding.progressText.visibility != View.VISIBLE) {
            mViewBinding.progressText.visibility = View.VISIBLE
        }
        if (mTotalProgress != 0) {
            // Each percent command counts one finished item. With a total of 8, the fourth command
            // shows 400 / 8 = "50%".
            mCurrentProgress += 1
            mViewBinding.progressText.text =
                String.format("%d%%", (mCurrentProgress * PERCENTAGE) / mTotalProgress)
        }
    }

    private fun updateUiProgress(currentId: CategorieInfo) {
        // Takes the same path into the progress screen as updateUiPercent. A progress item does
        // not move the percentage.
        if (mPageStatus != PAGE_PROGRESS) {
            showLoadingAnim()
            mViewBinding.remoteDiagnosisStatusText.text = getString(R.string.auto_detecting)
            mPageStatus = PAGE_PROGRESS
        }
        if (mViewBinding.progressText.visibility != View.VISIBLE) {
            mViewBinding.progressText.visibility = View.VISIBLE
        }

        if (mViewBinding.itemDignostic.visibility != View.VISIBLE) {
            mViewBinding.itemDignostic.visibility = View.VISIBLE
        }
        // Appends the item and then rebuilds the adapter over the whole list instead of notifying
        // the existing one. The list then scrolls so the newest entry is visible.
        mDetectResultList.add(currentId)
        context?.let {
            RemoteDetectResultAdapter(it, mDetectResultList)
        }.also {
            mViewBinding.itemDignostic.adapter = it
            it?.let { adapter ->
                mViewBinding.itemDignostic.scrollToPosition(adapter.itemCount - 1)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_remote_disconnect -> {
                // Ignores a repeated tap that ButtonClickUtils reports as too fast for this button
                // id.
                if (ButtonClickUtils.isFastDoubleClick(v.id)) {
                    // Double click
                    return
                }
                // Disconnecting is left to the base class's back handling.
                onBackPressed()
            }
        }
    }

    companion object {
        private const val TAG = "RemoteDiagnosticFragment"
        private const val ONE_TAG = 1
        /**
         * Delay in milliseconds before completion when mIsNewAgreement is set.
         */
        private const val DELAYTIME = 1000L
        private const val PAGE_INITIAL = 0
        private const val PAGE_PROGRESS = 1
        private const val PAGE_SUCCESS = 2
        /**
         * Multiplier used to turn the counter ratio into a whole-number percentage.
         */
        private const val PERCENTAGE = 100
    }
}
