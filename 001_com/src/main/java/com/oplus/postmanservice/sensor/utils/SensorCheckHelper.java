/*
 * Watches one sensor type through SensorManager and reports either its events or a 3-second
 * timeout to a SensorCheckHelperListener. startListening registers this object at UI rate and arms
 * the timeout by posting message 0 on a lazily created MyHandler. onSensorChanged forwards each
 * event to the listener. When message 0 is handled, the timeout is cancelled and onTimeout is
 * called, but the sensor stays registered until stopListening.
 */
package com.oplus.postmanservice.sensor.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;

import com.oplus.postmanservice.common.utils.StaticHandler;

public class SensorCheckHelper implements SensorEventListener {
    public Context mContext;

    public SensorCheckHelperListener mListener;

    public MyHandler mMyHandler;

    public SensorManager mSensorManager;

    public int mSensorType;

    public SensorCheckHelper(Context context, int sensorType, SensorCheckHelperListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mSensorManager = (SensorManager)this.mContext.getSystemService(Context.SENSOR_SERVICE);
        this.mSensorType = sensorType;
    }

    public static SensorCheckHelperListener getListener(SensorCheckHelper helper) {
        return helper.mListener;
    }

    /**
     * Returns false when SensorManager has no default sensor of mSensorType.
     */
    public boolean isSensorAvailable() {
        return (this.mSensorManager.getDefaultSensor(this.mSensorType) != null);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copying the field to a local means the null check and the call see the same listener.
        SensorCheckHelperListener listener = this.mListener;
        if (listener != null)
            listener.onSensorEvent(event);
    }

    public void startListening() {
        SensorManager sensorManager = this.mSensorManager;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(this.mSensorType), SensorManager.SENSOR_DELAY_UI);
        scheduleTimeout();
    }

    /**
     * Removes any pending message 0 before posting, so a repeat call restarts the 3000 ms
     * countdown rather than adding a second timeout; the lock keeps concurrent calls from creating
     * two handlers.
     */
    public void scheduleTimeout() {
        synchronized (this) {
            if (this.mMyHandler == null)
                this.mMyHandler = new MyHandler(this);
            if (this.mMyHandler.hasMessages(0))
                this.mMyHandler.removeMessages(0);
            this.mMyHandler.sendEmptyMessageDelayed(0, 3000L);
        }
    }

    public void stopListening() {
        this.mSensorManager.unregisterListener(this);
        cancelTimeout();
    }

    /**
     * The handler is cleared only while a message 0 is still pending; otherwise it is kept for
     * scheduleTimeout to reuse.
     */
    public void cancelTimeout() {
        synchronized (this) {
            if (this.mMyHandler != null && this.mMyHandler.hasMessages(0)) {
                this.mMyHandler.removeMessages(0);
                this.mMyHandler = null;
            }
        }
    }

    public static class MyHandler extends StaticHandler<SensorCheckHelper> {
        public MyHandler(SensorCheckHelper helper) {
            super(helper);
        }

        @Override
        public void handleMessage(Message msg, SensorCheckHelper helper) {
            if (msg.what == 0) {
                helper.cancelTimeout();
                SensorCheckHelper.getListener(helper).onTimeout();
            }
        }
    }

    public interface SensorCheckHelperListener {
        void onTimeout();

        void onSensorEvent(SensorEvent event);
    }
}
