/*
 * Shows an empty layout, and on resume marks the app as not in the background in
 * CheckCategoryManager, then closes itself along with its task.
 */
package com.oplus.postmanservice.realtimediagengine.view

import android.os.Bundle
import com.oplus.postmanservice.baseview.activity.BaseActivity
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager
import com.oplus.postmanservice.res.ResourceIds

class EmptyActivity : BaseActivity() {
    fun getLayoutId(): Int {
        return ResourceIds.Layout.layout_empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }

    override fun onResume() {
        super.onResume()
        CheckCategoryManager.getInstance(this).setAppBackground(false)
        // Removing the whole task keeps this screen out of the recents list once it finishes.
        finishAndRemoveTask()
    }
}
