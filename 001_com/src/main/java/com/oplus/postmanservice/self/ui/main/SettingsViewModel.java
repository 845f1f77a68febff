/*
 * Holds the latest app update result for the settings screen. On construction it registers a
 * listener with AppCenterUpdateManager and starts a check, and the listener posts each found
 * update to updateLiveData. onCleared unregisters the listener, so the manager does not hold this
 * ViewModel after it is cleared.
 */
package com.oplus.postmanservice.self.ui.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateListener;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateManager;
import com.oplus.postmanservice.updater.appcenter.UpdateDto;

public class SettingsViewModel extends ViewModel {
    public final MutableLiveData<UpdateDto> updateLiveData = new MutableLiveData<>();

    public MutableLiveData<UpdateDto> getUpdateLiveData() {
        return updateLiveData;
    }

    public SettingsViewModel() {
        AppCenterUpdateManager.getInstance().registerUpdateListener(updateListener);
        AppCenterUpdateManager.getInstance().checkUpdate();
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor registers it.
     */
    public final AppCenterUpdateListener updateListener = new AppCenterUpdateListener() {
        @Override
        public void updateFound(UpdateDto updateDto) {
            // postValue lets the listener be invoked from any thread.
            updateLiveData.postValue(updateDto);
        }

        @Override
        public void updateFoundBefore(UpdateDto updateDto) {
            updateLiveData.postValue(updateDto);
        }
    };

    @Override
    public void onCleared() {
        super.onCleared();
        AppCenterUpdateManager.getInstance().unregisterUpdateListener(updateListener);
    }
}
