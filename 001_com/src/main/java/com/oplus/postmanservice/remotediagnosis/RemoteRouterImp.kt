/*
 * Builds the remote-service menu: a diagnosis entry and a log-capture entry, each added only when
 * RemoteDiagnosisUtils says to show it for the app context.
 */
package com.oplus.postmanservice.remotediagnosis

import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.remotediagnosis.util.RemoteDiagnosisUtils
import com.oplus.postmanservice.router.Menu
import com.oplus.postmanservice.router.RemoteRouter

class RemoteRouterImp : RemoteRouter {
    companion object {
        private const val ID_REMOTE_DIAGNOSIS = "remote_diagnosis"
        private const val ID_REMOTE_LOG = "remote_log"
    }

    /**
     * Returns a new list on every call holding zero, one or two entries, diagnosis first when
     * present; the two checks are independent of each other.
     */
    override fun getMenu(): MutableList<Menu> {
        val menus = mutableListOf<Menu>()
        val context = ContextUtils.getContext()

        if (RemoteDiagnosisUtils.isShowRemoteDiagnosis(context)) {
            menus.add(
                Menu(
                    context.resources.getString(R.string.remote_diagnosis),
                    ID_REMOTE_DIAGNOSIS,
                    1,
                    RemoteDiagnosisUtils.getRemoteVerifyAction()
                )
            )
        }

        if (RemoteDiagnosisUtils.isShowRemoteLog(context)) {
            menus.add(
                Menu(
                    context.resources.getString(R.string.remote_log_grab),
                    ID_REMOTE_LOG,
                    1,
                    RemoteDiagnosisUtils.getRemoteLogAction()
                )
            )
        }
        return menus
    }
}
