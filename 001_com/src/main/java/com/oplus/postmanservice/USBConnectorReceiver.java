/*
 * Calls ConnectionService.shutdownAll when a USB state broadcast reports disconnection, unless a
 * wireless connection is active.
 */
package com.oplus.postmanservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper;
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus;

public class USBConnectorReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // While the wireless status reports connected, every broadcast is ignored, including USB
        // disconnection.
        if (WirelessStatus.getInstance().isConnected()) {
            return;
        }
        String action = intent.getAction();
        Log.d("USBConnectorReceiver", "onReceive : intent " + action);
        if (action.equals("android.hardware.usb.action.USB_STATE")) {
            try {
                boolean booleanExtra = intent.getBooleanExtra("connected", false);
                Log.d("USBConnectorReceiver", "UsbManager.USB_CONNECTED " + booleanExtra);
                // A missing extra defaults to false, so it counts as a disconnect. Verification
                // state is reset before all connections are shut down.
                if (!booleanExtra) {
                    SignatureVerifyHelper.resetVerifyState();
                    ConnectionService.shutdownAll(true);
                }
            } catch (Exception e) {
                Log.e("USBConnectorReceiver", "onReceive() ", e);
            }
        }
    }
}
