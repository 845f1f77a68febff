/*
 * Stand-in for the vendor radio library's payloads of modem EFS (modem file system) items that RadioConfig
 * writes: each holds the item's raw bytes, which toByteArray() hands to RadioManager.
 */
package com.oplus.telephony;

public class EfsItems {

    public static class Item {
        protected byte[] bytes = new byte[0];

        public byte[] toByteArray() {
            return bytes.clone();
        }
    }

    public static class Cdma1xAdvanceCapability extends Item {
    }

    public static class CellRestrictOptParams extends Item {
    }

    public static class CustomScanEnabled extends Item {
    }

    public static class DSSBandInfo extends Item {
    }

    public static class GeranGrrGeranFakeBsWeight extends Item {
    }

    public static class GrrCsfbFilterArfcn extends Item {
    }

    public static class HangupEnabled extends Item {
    }

    public static class Lte44MimoSetting extends Item {
    }

    public static class LteBandPref extends Item {
    }

    public static class LteBsrTimerConfig extends Item {
    }

    public static class LteHdrScanInterval extends Item {
    }

    public static class LteRoamingSettings extends Item {
    }

    public static class MaxScanTime extends Item {
    }

    public static class NasT3402 extends Item {
    }

    public static class Nr5gRrcPciLockInfo extends Item {
    }

    public static class OemMcfgItem extends Item {
    }

    public static class PsActiveDuration extends Item {
    }

    public static class PsDormancy extends Item {
    }

    public static class PubkeyIndex extends Item {
    }
}
