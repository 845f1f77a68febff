/*
 * Stand-in for the vendor radio library's payloads of modem NV (non-volatile) items that RadioConfig
 * writes: each holds the item's raw bytes, which toByteArray() hands to RadioManager.
 */
package com.oplus.telephony;

public class NvItems {

    public static class Item {
        protected byte[] bytes = new byte[0];

        public byte[] toByteArray() {
            return bytes.clone();
        }
    }

    public static class ImeiSvn extends Item {
    }

    public static class Nv1018 extends Item {
    }

    public static class Nv179 extends Item {
    }

    public static class Nv219 extends Item {
    }

    public static class Nv34 extends Item {
    }

    public static class Nv35 extends Item {
    }

    public static class Nv36 extends Item {
    }

    public static class Nv3634 extends Item {
    }

    public static class Nv405 extends Item {
    }

    public static class Nv4102 extends Item {
    }

    public static class Nv441 extends Item {
    }

    public static class Nv4964 extends Item {
    }

    public static class Nv5 extends Item {
    }

    public static class Nv6 extends Item {
    }

    public static class Nv67 extends Item {
    }

    public static class Nv7166 extends Item {
    }

    public static class Nv818 extends Item {
    }

    public static class Nv82 extends Item {
    }

    public static class Nv85 extends Item {
    }
}
