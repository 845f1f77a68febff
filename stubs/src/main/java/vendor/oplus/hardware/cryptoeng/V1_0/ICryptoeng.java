/*
 * Stand-in for the vendor HAL vendor.oplus.hardware.cryptoeng@1.0 (ICryptoeng): a plain stand-in
 * of the phone's crypto engine. Command 0x5B reads the 64-byte unlock record the device keeps;
 * a device that never wrote one answers 64 zero bytes.
 */
package vendor.oplus.hardware.cryptoeng.V1_0;

import java.util.ArrayList;

public class ICryptoeng {
    private static final ICryptoeng SERVICE = new ICryptoeng();
    private static final int CMD_READ_UNLOCK_RECORD = 0x5B;
    private static volatile byte[] sUnlockRecord = new byte[64];

    public static ICryptoeng getService() {
        return SERVICE;
    }

    /** The unlock record the device keeps (the boot loader writes it). */
    public static void setUnlockRecord(byte[] record) {
        sUnlockRecord = record.clone();
    }

    public ArrayList<Byte> cryptoeng_invoke_command(ArrayList<Byte> command) {
        ArrayList<Byte> reply = new ArrayList<>();
        if (command.isEmpty() || command.get(0) != CMD_READ_UNLOCK_RECORD) {
            return reply;
        }
        for (byte b : sUnlockRecord) {
            reply.add(b);
        }
        return reply;
    }
}
