/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.content.Intent: the hidden flag of
 * the platform's android.content.Intent.
 */
package com.oplus.wrapper.content;

public class Intent {
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND =
            android.content.Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND;
}
