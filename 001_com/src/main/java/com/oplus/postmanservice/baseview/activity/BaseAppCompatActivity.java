/*
 * Base activity that, on SDK levels above VANILLA_ICE_CREAM, routes back gestures to the
 * OnBackPressedDispatcher through an overlay-priority callback.
 */
package com.oplus.postmanservice.baseview.activity;

import android.os.Build;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On lower SDK levels no callback is added, so back handling falls to the default system
        // path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                }
            );
        }
    }
}
