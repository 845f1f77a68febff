/*
 * Declares callbacks for satellite service state, audio antenna type and signal strength changes.
 */
package com.oplus.engineernetwork.satellite.common;

import com.oplus.evolution.SatelliteServiceState;
import com.oplus.evolution.SatelliteSignalStrength;

public interface SatcomEvolutionRadioStateChangeListener {

    public void onServiceStateChanged(SatelliteServiceState serviceState);

    public void onAudioAntennaTypeChanged(int antennaType);

    public void onSignalStrengthChanged(SatelliteSignalStrength signalStrength);

}
