/*
 * Shows a dialog that the user can't dismiss over a transparent activity window, and reboots the
 * device when its only button is pressed. onCreate applies the theme overlays and builds a
 * CustomDialogAction that sets the title, message and button. It passes that action to showDialog,
 * which creates a themed builder, lets the action configure it, then shows it.
 */
package com.oplus.postmanservice.detectrepairengine.interact

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.postmanservice.android.api.PluginThemeUtils
import com.oplus.postmanservice.common.utils.DialogHelper
import com.oplus.postmanservice.common.utils.ProceduralUtils
import com.oplus.postmanservice.common.view.CustomDialogAction
import com.oplus.postmanservice.detectrepair.common.R as CommonR
import com.support.appcompat.R
import com.support.dialog.R as DialogR

class RebootConfirmActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        COUIThemeOverlay.h().a(this)
        PluginThemeUtils.applyThemeOverlays(this)

        // With a transparent background, only the dialog is visible over whatever lies beneath the
        // activity.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val action = object : CustomDialogAction {
            override fun init(builder: COUIAlertDialogBuilder) {
                COUIThemeOverlay.h().a(builder.context)
                // setCancelable(false) at the end of this chain stops the back key and outside
                // taps from closing the dialog, so the reboot button is the only way out.
                builder
                    .setTitle(CommonR.string.reboot_device_dialog_title)
                    .setMessage(CommonR.string.reboot_device_dialog_content)
                    .setPositiveButton(CommonR.string.reboot_device_dialog_button) { dialog, _ ->
                        dialog.dismiss()
                        // Dismissing and unbinding come before the reboot request, so both run
                        // while the process is still alive.
                        DialogHelper.getInstance().unbind()
                        ProceduralUtils.rebootDevice()
                    }
                    .setCancelable(false)
            }
        }
        showDialog(this, DialogR.style.AlertDialogBuildStyle_Center, action)
    }

    fun showDialog(
        context: Context,
        themeResId: Int,
        action: CustomDialogAction
    ) {
        val builder = COUIAlertDialogBuilder(
            COUIAlertDialogBuilder.e0(context, R.style.Theme_COUI_Main, themeResId)
        )
        // The action configures the builder before show(), so every setting is in place when the
        // dialog is created.
        action.init(builder)
        builder.show()
    }
}
