/*
 * Stand-in for the vendor satellite framework's (Evolution) readiness record: the satellite's and
 * the equipment's positions and the pointing angles.
 */
package com.oplus.evolution;

public class SatelliteReadyInfo {
    public int code;
    public int slotId;
    public double satelliteLong;
    public double satelliteLati;
    public double equipmentLong;
    public double equipmentLati;
    public double equipmentAltitude;
    public double azimuthAngle;
    public double pitchAngle;

    public SatelliteReadyInfo(SatelliteReadyInfo other) {
        if (other != null) {
            code = other.code;
            slotId = other.slotId;
            satelliteLong = other.satelliteLong;
            satelliteLati = other.satelliteLati;
            equipmentLong = other.equipmentLong;
            equipmentLati = other.equipmentLati;
            equipmentAltitude = other.equipmentAltitude;
            azimuthAngle = other.azimuthAngle;
            pitchAngle = other.pitchAngle;
        }
    }
}
