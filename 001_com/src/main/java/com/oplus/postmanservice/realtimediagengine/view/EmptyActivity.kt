package com.oplus.postmanservice.realtimediagengine.view

import com.oplus.postmanservice.realtimediagengine.ResourceIds
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager

class EmptyActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return ResourceIds.Layout.layout_empty
    }
    override fun onResume() {
        super.onResume()
        // Clears the background flag on every resume, then finishes this activity and removes its
        // task.
        CheckCategoryManager.getInstance(this).setAppBackground(false)
        finishAndRemoveTask()
    }
}
