/*
 * Adapts the account SDK's AcExtension hooks: it reads the foreground state live from the
 * process-wide monitor, and page display is fixed at construction.
 */
package com.calnotec

import com.heytap.usercenter.accountsdk.AcExtension
import com.platform.usercenter.account.ams.helper.AcProcessForegroundMonitor

internal class ForegroundExtension(
    val showAcPage: Boolean,
) : AcExtension {
    override fun isForeground(): Boolean {
        return AcProcessForegroundMonitor.getInstance().isForeground
    }

    override fun isShowAcPage(): Boolean {
        return showAcPage
    }
}
