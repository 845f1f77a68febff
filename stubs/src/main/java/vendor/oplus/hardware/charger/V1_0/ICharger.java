/*
 * Stand-in for the vendor HAL vendor.oplus.hardware.charger@1.0 (ICharger): a plain stand-in of the
 * phone's charger and fuel gauge. It answers what the gauge last measured: the battery's full-charge
 * capacity (mAh), whether the gauge reports it (1) and the charge info text (key=value lines);
 * a gauge that measured nothing answers 0 and an empty text.
 */
package vendor.oplus.hardware.charger.V1_0;

public class ICharger {
    private static final ICharger SERVICE = new ICharger();
    private static volatile int sFullChargeCapacity;
    private static volatile int sFccFlag;
    private static volatile String sChargeInfo = "";

    public static ICharger getService() {
        return SERVICE;
    }

    /** What the gauge measured: full-charge capacity in mAh, its flag, the charge info text. */
    public static void setGauge(int fullChargeCapacity, int fccFlag, String chargeInfo) {
        sFullChargeCapacity = fullChargeCapacity;
        sFccFlag = fccFlag;
        sChargeInfo = chargeInfo;
    }

    public int getPsyBatteryFcc() {
        return sFullChargeCapacity;
    }

    public int getIntegrateGaugeFccFlag() {
        return sFccFlag;
    }

    public String queryChargeInfo() {
        return sChargeInfo;
    }
}
