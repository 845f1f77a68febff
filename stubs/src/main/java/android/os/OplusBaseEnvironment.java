/*
 * Stand-in for the vendor framework's environment paths: the vendor product partition is mounted
 * at /my_product on the stand-in device.
 */
package android.os;

import java.io.File;

public class OplusBaseEnvironment {
    public static File getOplusProductDirectory() {
        return new File("/my_product");
    }
}
