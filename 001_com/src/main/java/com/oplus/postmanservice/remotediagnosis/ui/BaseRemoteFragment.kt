/*
 * Base for remote diagnosis fragments that share one DiagnosisViewModel with their activity and
 * ask before leaving. The default onBackPressed shows a dialog that cannot be dismissed by tapping
 * outside it. Confirming closes the connection and finishes the activity, and subclasses may
 * override this.
 */
package com.oplus.postmanservice.remotediagnosis.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.postmanservice.remotediagnosis.R
import com.oplus.postmanservice.remotediagnosis.ui.diagnosis.DiagnosisViewModel

abstract class BaseRemoteFragment : Fragment() {

    /**
     * Scoped to the activity, so every fragment in it gets the same instance. It is created on
     * first access, which must happen while the fragment is attached because requireActivity
     * throws otherwise.
     */
    val mDiagnosisViewModel: DiagnosisViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory()).get(DiagnosisViewModel::class.java)
    }

    open fun onBackPressed() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.let {
            COUIAlertDialogBuilder(it)
                .setTitle(getString(R.string.is_disconnect))
                .setMessage(R.string.disconnect_prompt)
                .setPositiveButton(R.string.determine) { dialog, _ ->
                    dialog.cancel()
                    mDiagnosisViewModel.disconnectSocket("user operation")
                    it.finish()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                .setCancelable(false)
                .create().show()
        }
    }
}
