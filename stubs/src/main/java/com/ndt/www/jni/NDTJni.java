/*
 * Stand-in for the pressure-key controller's native I2C bridge (a device driver). The stand-in device
 * has no such controller: its device node doesn't open and every transfer fails (-1).
 */
package com.ndt.www.jni;

public class NDTJni {

    public static int OpenDeviceNode() {
        return -1;
    }

    public static int IICWriteRead(byte[] write, int writeLength, byte[] read, int readLength) {
        return -1;
    }
}
