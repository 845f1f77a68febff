package com.oplus.postmanservice.sensor.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;

import com.oplus.postmanservice.common.utils.StaticHandler;

/**
 * Watches one sensor type and forwards its events. Events do not extend the 3 s timeout, so
 * onTimeout fires 3 s after startListening unless stopListening runs first.
 */
public class SensorCheckHelper implements SensorEventListener {
    public Context mContext;

    public SensorCheckHelperListener mListener;

    public MyHandler mMyHandler;

    public SensorManager mSensorManager;

    public int mSensorType;

    public SensorCheckHelper(Context paramContext, int paramInt, SensorCheckHelperListener paramSensorCheckHelperListener) {
        this.mContext = paramContext;
        this.mListener = paramSensorCheckHelperListener;
        this.mSensorManager = (SensorManager)this.mContext.getSystemService("sensor");
        this.mSensorType = paramInt;
    }

    public static SensorCheckHelperListener getListener(SensorCheckHelper helper) {
        return helper.mListener;
    }

    public boolean isSensorAvailable() {
        return (this.mSensorManager.getDefaultSensor(this.mSensorType) != null);
    }

    @Override
    public void onAccuracyChanged(Sensor paramSensor, int paramInt) {}

    @Override
    public void onSensorChanged(SensorEvent paramSensorEvent) {
        SensorCheckHelperListener listener = this.mListener;
        if (listener != null)
            listener.onSensorEvent(paramSensorEvent);
    }

    public void startListening() {
        SensorManager sensorManager = this.mSensorManager;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(this.mSensorType), SensorManager.SENSOR_DELAY_UI);
        scheduleTimeout();
    }

    /**
     * Removing the pending message first keeps one timeout queued, so a restart resets the 3 s
     * window.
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
     * The handler is dropped only when a timeout is still queued. From handleMessage the message
     * is already dequeued, so the handler is kept.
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
        public MyHandler(SensorCheckHelper param1SensorCheckHelper) {
            super(param1SensorCheckHelper);
        }

        @Override
        public void handleMessage(Message param1Message, SensorCheckHelper param1SensorCheckHelper) {
            if (param1Message.what == 0) {
                // Timing out does not unregister the sensor listener.
                param1SensorCheckHelper.cancelTimeout();
                SensorCheckHelper.getListener(param1SensorCheckHelper).onTimeout();
            }
        }
    }

    public interface SensorCheckHelperListener {
        void onTimeout();

        void onSensorEvent(SensorEvent param1SensorEvent);
    }
}
