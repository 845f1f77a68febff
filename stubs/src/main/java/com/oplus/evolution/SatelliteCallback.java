/*
 * Stand-in for the vendor satellite framework's (Evolution) callback base: a registered callback
 * gets the events of each listener interface it implements.
 */
package com.oplus.evolution;

public abstract class SatelliteCallback {

    public interface RadioStateChangedListener {
        void onRadioStateChanged(boolean available, boolean refreshing);
    }

    public interface SignalStrengthChangedListener {
        void onSignalStrengthChanged(SatelliteSignalStrength signalStrength);
    }

    public interface ServiceStateChangedListener {
        void onServiceStateChanged(SatelliteServiceState state);
    }

    public interface AudioAntennaTypeListener {
        void onAudioAntennaTypeChanged(int type);
    }

    public interface RfAntennaTypeListener {
    }
}
