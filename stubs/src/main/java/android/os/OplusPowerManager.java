/*
 * Stand-in for the vendor framework's android.os.OplusPowerManager: a plain stand-in of the
 * phone's notification (breathing) light; setFlashing keeps the last request, color 0 is off.
 */
package android.os;

public class OplusPowerManager {
    private static volatile int[] sFlashing = new int[5];

    /** light, color (ARGB, 0 = off), on ms, off ms, mode */
    public void setFlashing(int light, int color, int onMs, int offMs, int mode) {
        sFlashing = new int[]{light, color, onMs, offMs, mode};
    }

    /** The color the light shows now, 0 when it is off. */
    public static int getFlashingColor() {
        return sFlashing[1];
    }
}
