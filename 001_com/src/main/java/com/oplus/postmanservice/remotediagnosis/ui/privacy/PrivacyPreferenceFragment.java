/*
 * Backs the privacy settings screen with two link entries and a remote diagnosis switch, all
 * loaded from privacy_preference. Tapping a link opens either the statement page or the personal
 * info list. Turning the switch on saves the is_agree and is_user_cancels flags at once. Turning
 * it off is held back and sent through a confirmation dialog, and only that dialog clears the
 * flags and closes the activity. One mLastClickTime throttles both link taps and switch-off
 * attempts, so a tap on one can swallow a quick tap on the other.
 */
package com.oplus.postmanservice.remotediagnosis.ui.privacy;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIPreferenceFragment;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.oplus.postmanservice.remotediagnosis.R;
import com.oplus.postmanservice.remotediagnosis.util.AppJumpUtils;

import java.lang.ref.WeakReference;

public class PrivacyPreferenceFragment extends COUIPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "PrivacyPreferenceFragment";

    /**
     * Throttle window in milliseconds.
     */
    private static final long CLICK_INTERVAL = 1000;

    private COUIJumpPreference mPersonalPolicyPreference;
    private COUIJumpPreference mPolicyListPreference;
    private COUISwitchPreference mRemoteDiagnosisSwitch;
    /**
     * Shared by both handlers; 0 lets the first action through.
     */
    private long mLastClickTime = 0;

    private void initPreferences() {
        mPersonalPolicyPreference = findPreference("personal_policy");
        mPolicyListPreference = findPreference("policy_list");
        // A lookup can return null when the key is absent from the XML, so listeners are attached
        // only to the entries that were found.
        mRemoteDiagnosisSwitch = findPreference("remote_diagnosis_switch");

        if (mPersonalPolicyPreference != null) {
            mPersonalPolicyPreference.setOnPreferenceClickListener(this);
        }
        if (mPolicyListPreference != null) {
            mPolicyListPreference.setOnPreferenceClickListener(this);
        }
        if (mRemoteDiagnosisSwitch != null) {
            mRemoteDiagnosisSwitch.setOnPreferenceChangeListener(this);
            // 初始化开关状态（默认开启）
            boolean isAgree = SharedPrefsUtils.getBoolean(requireContext(), "remote_diagnosis_permission", "is_agree", true);
            mRemoteDiagnosisSwitch.setChecked(isAgree);
        }
    }

    private void jumpToPersonalPolicy() {
        AppJumpUtils.jumpToStatement(requireActivity());
    }

    private void jumpToPolicyList() {
        Intent intent = new Intent(requireActivity(), PersonalInfoDetailListActivity.class);
        startActivity(intent);
    }

    private void showRemoteDiagnosisDialog() {
        // The dialog callbacks reach the fragment only through this weak reference, and act only
        // while it is still added, so a late answer does nothing to a detached fragment.
        WeakReference<PrivacyPreferenceFragment> weakRef = new WeakReference<>(this);

        new COUIAlertDialogBuilder(requireContext(), com.support.dialog.R.style.COUIAlertDialog_Bottom)
                .setMessage(getString(R.string.act_remote_diagnosis_dialog_content))
                .setNeutralButton(getString(R.string.act_still_closed), (dialog, which) -> {
                    PrivacyPreferenceFragment fragment = weakRef.get();
                    if (fragment != null && fragment.isAdded()) {
                        // Confirming stores both flags, unchecks the switch from code and closes
                        // the hosting activity.
                        SharedPrefsUtils.put("remote_diagnosis_permission", "is_agree", false);
                        SharedPrefsUtils.put("remote_diagnosis_permission", "is_user_cancels", true);
                        fragment.mRemoteDiagnosisSwitch.setChecked(false);
                        fragment.requireActivity().finish();
                    }
                })
                .setNegativeButton(getString(R.string.act_cancel), (dialog, which) -> {
                    PrivacyPreferenceFragment fragment = weakRef.get();
                    if (fragment != null && fragment.isAdded()) {
                        // The switch never left the on state, because onPreferenceChange returned
                        // false; this only re-asserts it.
                        fragment.mRemoteDiagnosisSwitch.setChecked(true);
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(dialog -> {
                    PrivacyPreferenceFragment fragment = weakRef.get();
                    if (fragment != null && fragment.isAdded()) {
                        fragment.mRemoteDiagnosisSwitch.setChecked(true);
                    }
                })
                .show();
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.privacy_preference, rootKey);
        initPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are detached so the preferences keep no reference to this fragment.
        if (mPersonalPolicyPreference != null) {
            mPersonalPolicyPreference.setOnPreferenceClickListener(null);
        }
        if (mPolicyListPreference != null) {
            mPolicyListPreference.setOnPreferenceClickListener(null);
        }
        if (mRemoteDiagnosisSwitch != null) {
            mRemoteDiagnosisSwitch.setOnPreferenceChangeListener(null);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        if ("remote_diagnosis_switch".equals(key)) {
            boolean isEnabled = (Boolean) newValue;
            // Turning on is accepted and saved immediately, and the user-cancel flag is cleared.
            if (isEnabled) {
                SharedPrefsUtils.put("remote_diagnosis_permission", "is_agree", true);
                SharedPrefsUtils.put("remote_diagnosis_permission", "is_user_cancels", false);
                return true;
            } else {
                // Example: a last action at 5000 ms and this one at 5800 ms gives a gap of 800,
                // which is not over 1000, so no dialog opens; at 6100 ms the dialog opens.
                long currentTime = System.currentTimeMillis();
                if (currentTime - mLastClickTime > CLICK_INTERVAL) {
                    showRemoteDiagnosisDialog();
                    mLastClickTime = currentTime;
                }
                // Returning false keeps the switch on, so only the dialog can turn it off.
                return false;
            }
        }
        return false; // 不支持的 key
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        long currentTime = System.currentTimeMillis();
        // This test is a strict less-than, so a gap of exactly 1000 ms passes here but is blocked
        // in the switch handler. A throttled tap still returns true.
        if (currentTime - mLastClickTime < CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = currentTime;

        switch (key) {
            case "policy_list":
                jumpToPolicyList();
                return true;
            case "personal_policy":
                jumpToPersonalPolicy();
                return true;
            default:
                Log.w(TAG, "Unknown key: " + key);
                return false;
        }
    }

}
