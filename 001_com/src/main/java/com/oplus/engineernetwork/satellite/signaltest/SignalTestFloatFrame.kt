/*
 * Shows a draggable overlay window that lists satellite signal readings and opens the signal test
 * screen when tapped. Callers get one shared instance from obtain and call showFloatFrame to build
 * the text view and layout and add them to the window manager. They then pass readings to
 * updateFloatView, and removeFloatFrame takes the layout off the screen. showFloatFrame must run
 * before updateFloatView, because signalText stays null until then and the text would go nowhere.
 * Each update ends by posting message 3 to the supplied handler 1000 ms later.
 */
package com.oplus.engineernetwork.satellite.signaltest

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.oplus.engineernetwork.satellite.R
import com.oplus.evolution.SatelliteServiceState
import com.oplus.evolution.SatelliteSignalStrength
import com.tencent.shadow.core.common.Logger
import com.tencent.shadow.core.common.LoggerFactory
import com.tencent.shadow.core.runtime.ShadowActivity

/**
 * Floating window that shows the satellite signal test state.
 */
class SignalTestFloatFrame(
    private val context: Context,
    private val handler: Handler
) : ShadowActivity() {
    private val logger: Logger = LoggerFactory.getLogger(SignalTestFloatFrame::class.java)
    var shown = false
    private var signalText: TextView? = null
    private var floatLayout:LinearLayout? = null
    /**
     * Used as both the window width and the starting x offset, so the frame first appears 500 px
     * across from the origin.
     */
    private val width = 500
    private val packageName = "com.oplus.engineernetwork"
    private val targetClassName = "com.oplus.engineernetwork.satellite.signaltest.SignalTest"

    companion object {
        /**
         * Holds the single frame. Only the context and handler passed to the first obtain call are
         * kept, and arguments to later calls are ignored.
         */
        private var instance: SignalTestFloatFrame? = null
        fun obtain(context: Context, handler: Handler): SignalTestFloatFrame {
            if (instance == null) {
                synchronized(SignalTestFloatFrame::class.java) {
                    instance = SignalTestFloatFrame(context, handler)
                }
            }
            return instance!!
        }
    }

    /**
     * Looks up the window manager again and removes the layout that the latest showFloatFrame call
     * added.
     */
    fun removeFloatFrame() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.removeView(floatLayout)
    }

    fun showFloatFrame() {
        logger.debug("showFloatFrame")
        // Each call builds a fresh view pair and overwrites both references, so later updates and
        // removal act on the newest frame.
        signalText = TextView(context)
        floatLayout = LinearLayout(context)
        val windowManager: WindowManager = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams()
        // The window does not take key focus, and touches outside it pass to the windows behind
        // it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        params.format = PixelFormat.RGBA_8888
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.width = width
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.x = width
        params.y = 0
        // Drag handling: on down it records the raw finger position and the window origin. On move
        // it sets origin = start + finger displacement. Example: down at raw (600,200) with the
        // origin at (500,0), then a move to (650,260), gives an origin of (550,60).
        floatLayout?.setOnTouchListener(object : View.OnTouchListener {
            var startX: Int = 0
            var startY: Int = 0
            var downRawX: Int = 0
            var downRawY: Int = 0
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                var ux: Int
                var uy: Int
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downRawX = event.rawX.toInt()
                        downRawY = event.rawY.toInt()
                        startX = params.x
                        startY = params.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val mx = event.rawX.toInt()
                        val my = event.rawY.toInt()
                        ux = mx - downRawX
                        uy = my - downRawY
                        params.x = startX + ux
                        params.y = startY + uy
                        windowManager.updateViewLayout(floatLayout, params)
                    }
                    MotionEvent.ACTION_UP -> {
                        val ex = event.rawX.toInt()
                        val ey = event.rawY.toInt()
                        // Displacement is measured from the down point, so a drag that ends back
                        // on the exact starting pixel also counts as a tap.
                        ux = ex - downRawX
                        uy = ey - downRawY
                        logger.debug("ux : {}, uy : {}", ux, uy)
                        // A release without movement counts as a click and opens the test page
                        if (ux == 0 && uy == 0) {
                            logger.debug(
                                "mParentActivityPackage: " + packageName + ", mParentActivityClass: " + targetClassName
                            )
                            val intent = Intent(targetClassName)
                            intent.component = ComponentName(
                                packageName,
                                targetClassName
                            )
                            // If the target activity is already on top, it is reused instead of
                            // stacking a second instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            context.startActivity(intent)
                        }
                    }
                }
                // Consuming every event keeps move and up events arriving after the down.
                return true
            }
        })
        floatLayout?.addView(signalText)
        signalText?.setTextColor(Color.RED)
        // The same params object that the touch listener changes is registered here, and
        // updateViewLayout applies those changes.
        windowManager.addView(floatLayout, params)
        logger.debug("showFloatFrame end")
    }
    
    fun updateFloatView(
        signalStrength: SatelliteSignalStrength?,
        serviceState: SatelliteServiceState?,
        antType: Int,
        antNum: Int
    ) {
        logger.debug("updateFloatView signalStrength: $signalStrength")
        logger.debug("updateFloatView serviceState: $serviceState")
        logger.debug("updateFloatView antType: $antType")
        logger.debug("updateFloatView antNum: $antNum")

        // antType 1 and 2 select the two antenna labels, and any other value leaves the label
        // empty.
        var antTypeString = ""
        when (antType) {
            1 -> antTypeString = context.getString(R.string.antenna_of_speaker)
            2 -> antTypeString = context.getString(R.string.antenna_of_earpiece)
        }
        
        val stringBuffer = StringBuilder()
        // Builds seven "label: value" lines. A null signalStrength or serviceState prints as
        // "null", because toString on a null safe-call result gives that text. Example: level 3
        // gives "3" followed by the grid suffix.
        stringBuffer.append(context.getString(R.string.satellite_signal_state))
            .append(": ")
            .append(signalStrength?.level.toString() + context.getString(R.string.satellite_signal_state_grid))
            .append("\n")
        stringBuffer.append(context.getString(R.string.satellite_signal_rssi)).append(": ")
            .append(signalStrength?.rssi.toString()).append("\n")
        stringBuffer.append(context.getString(R.string.satellite_signal_snr)).append(": ")
            .append(signalStrength?.snr.toString()).append("\n")
        stringBuffer.append(context.getString(R.string.satellite_signal_arfcn)).append(": ")
            .append(serviceState?.arfcn.toString()).append("\n")
        stringBuffer.append(context.getString(R.string.satellite_audio_ant_state)).append(": ")
            .append(antTypeString).append("\n")
        stringBuffer.append(context.getString(R.string.satellite_audio_ant_num)).append(": ")
            .append(antNum).append("\n")
        stringBuffer.append(context.getString(R.string.satellite_ci_state)).append(": ")
            .append(serviceState?.ci.toString())
        logger.debug("updateFloatView show string: $stringBuffer")
        signalText?.text = stringBuffer.toString()

        // Posts message 3 to the caller's handler after one second on every update.
        val msg = handler.obtainMessage(3)
        handler.sendMessageDelayed(msg, 1000)
    }
}
