/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.nfc.NfcAdapter: hands on to the
 * platform's android.nfc.NfcAdapter (its system-API switch members included).
 */
package com.oplus.wrapper.nfc;

import android.content.Context;

public class NfcAdapter {
    private final android.nfc.NfcAdapter mAdapter;

    public NfcAdapter(Context context) {
        mAdapter = android.nfc.NfcAdapter.getDefaultAdapter(context);
        if (mAdapter == null) {
            throw new UnsupportedOperationException("no NFC adapter");
        }
    }

    public boolean isEnabled() {
        return mAdapter.isEnabled();
    }

    public int getAdapterState() {
        return mAdapter.getAdapterState();
    }

    public boolean enable() {
        return mAdapter.enable();
    }

    public boolean disable(boolean persist) {
        return mAdapter.disable(persist);
    }
}
