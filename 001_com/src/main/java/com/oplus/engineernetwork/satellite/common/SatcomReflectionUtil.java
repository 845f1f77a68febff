/*
 * Calls methods on a SatelliteProxy by reflection. Each call resolves the class named in Sat_Class
 * and the method by exact name and parameter types. Every failure is logged and swallowed, so
 * callers get no exception.
 */
package com.oplus.engineernetwork.satellite.common;

import android.os.Message;

import com.oplus.engineernetwork.satellite.util.Logger;
import com.oplus.engineernetwork.satellite.util.LoggerFactory;
import com.oplus.evolution.SatelliteProxy;

import java.lang.reflect.Method;

public class SatcomReflectionUtil {
    public static final Logger LOG = LoggerFactory.createLogger(SatcomReflectionUtil.class);

    /**
     * Real Satellite Eva Class.
     */

    private static final String Sat_Class = "com.oplus.internal.evolution.Satellite";

    /**
     * 0xFF (255) is what getSarDsi returns on any failure, so a real value of 255 cannot be told
     * apart from an error.
     */
    private static final int DEFAULT_ERROR = 0xFF;

    /**
     * Set Rf Antenna Type.
     */
    public static void setRfAntennaType(SatelliteProxy satelliteProxy, int type) {
        try {
            // The lookup uses the primitive int.class, so a method declared with Integer would not
            // match. invoke needs satelliteProxy to be an instance of the looked-up class, and any
            // mismatch is caught and logged.
            Class<?> clazz = Class.forName(Sat_Class);
            Method method = clazz.getMethod("setRfAntennaType", int.class);
            method.invoke(satelliteProxy, type);
        } catch (Exception e) {
            LOG.errorFormatted("setRfAntennaType exception: {}", e.getMessage());
        }
    }

    /**
     * Set Sar Dsi.
     */
    public static void setSarDsi(SatelliteProxy satelliteProxy, int dsi) {
        try {
            Class<?> clazz = Class.forName(Sat_Class);
            Method method = clazz.getMethod("setSarDsi", int.class);
            method.invoke(satelliteProxy, dsi);
        } catch (Exception e) {
            LOG.errorFormatted("setSarDsi exception: {}", e.getMessage());
        }
    }

    /**
     * get Sar Dsi.
     */
    public static int getSarDsi(SatelliteProxy satelliteProxy) {
        try {
            Class<?> clazz = Class.forName(Sat_Class);
            Method method = clazz.getMethod("getSarDsi");
            // A null return throws during unboxing, which is caught, and 0xFF is returned.
            return (Integer) method.invoke(satelliteProxy);
        } catch (Exception e) {
            LOG.errorFormatted("getSarDsi exception: {}", e.getMessage());
        }
        return DEFAULT_ERROR;
    }

    /**
     * The Message is handed to the reflected call for its reply. If lookup or invoke fails, it is
     * not passed on, and the caller waiting on it gets no answer.
     */
    public static void sendRawRequest(SatelliteProxy satelliteProxy, byte[] payload, Message message) {
        try {
            Class<?> clazz = Class.forName(Sat_Class);
            Method method = clazz.getMethod("sendSatelliteRequestRaw", byte[].class, Message.class);
            method.invoke(satelliteProxy, payload, message);
        } catch (Exception e) {
            LOG.errorFormatted("sendAtCmdToSatellite exception: {}", e.getMessage());
        }
    }

    public static void requestSetPriorArfcns(SatelliteProxy satelliteProxy, String cfg, Message message) {
        try {
            Class<?> clazz = Class.forName(Sat_Class);
            Method method = clazz.getMethod("requestSetPriorArfcns", String.class, Message.class);
            method.invoke(satelliteProxy, cfg, message);
        } catch (Exception e) {
            LOG.errorFormatted("requestSetPriorArfcns exception: {}", e.getMessage());
        }
    }

}
