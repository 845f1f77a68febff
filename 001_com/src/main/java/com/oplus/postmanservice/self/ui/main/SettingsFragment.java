/*
 * Builds the settings screen from an XML preference layout and adds one jump row for each menu
 * published by SettingUtils, keeping those rows in step with the menu LiveData. onCreate wires two
 * observers. The ViewModel's update LiveData marks the version row with a label and red dot and
 * lets it open the app center. The menu LiveData is observed forever and released in onDestroy.
 * onStart requests a fresh menu, and menuPreferences mirrors which dynamic rows are on screen, so
 * changes go through addMenuPreference and removeMenuPreference.
 */
package com.oplus.postmanservice.self.ui.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIPreferenceFragment;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.self.R;
import com.oplus.postmanservice.self.request.menu.MenuBean;
import com.oplus.postmanservice.self.ui.ResultListNewActivity;
import com.oplus.postmanservice.self.util.SettingUtils;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateManager;
import com.oplus.postmanservice.updater.appcenter.UpdateDto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SettingsFragment extends COUIPreferenceFragment {
    public static final String TAG = "SettingsFragment";

    /**
     * Kept in a field so the same instance can be passed to removeObserver in onDestroy, because
     * observeForever is not bound to a lifecycle.
     */
    public final Observer<List<MenuBean>> menuObserver = menus -> {
        updateMenuPreferences(menus);
    };
    public SettingsViewModel viewModel;
    /**
     * Dynamic menu rows now on the screen; they are matched to menus only by title text.
     */
    public final List<Preference> menuPreferences = new ArrayList<>();
    public UpdatePreference versionPreference;
    /**
     * Set when an update value arrives; until then onVersionClick does nothing.
     */
    public boolean updateFound = false;

    /**
     * Returns a new instance of this fragment.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * True when the row's title string equals no menu name; the comparison is exact and
     * case-sensitive.
     */
    public static boolean isPreferenceNotInMenu(List<MenuBean> menus, Preference preference) {
        List<String> menuNames = menus.stream().map(MenuBean::getName).toList();
        return !menuNames.contains(preference.getTitle().toString());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        viewModel.getUpdateLiveData().observe(this, this::onUpdateChanged);
        // With observeForever, menus are delivered even while the fragment is stopped, until the
        // observer is removed in onDestroy.
        SettingUtils.getInstance().getMenuLiveData().observeForever(menuObserver);
        AppCenterUpdateManager.getInstance().postToken(ContextUtils.getContext(), null);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.pref_settings, rootKey);

        // The history row takes order 1, menu rows order 2 and the version row order 4, so menu
        // rows sort between these two fixed rows.
        Preference checkHistory = (COUIJumpPreference) findPreference(getString(R.string.key_check_history));
        if (null != checkHistory) {
            checkHistory.setOnPreferenceClickListener(this::onCheckHistoryClick);
            checkHistory.setOrder(1);
        }

        versionPreference = findPreference(getString(R.string.key_version_code));
        if (null != versionPreference) {
            versionPreference.setStatusText1(getString(R.string.settings_version_code_status));
            versionPreference.setSummary("16.0.2");
            versionPreference.setJump(null);
            versionPreference.setOnPreferenceClickListener(this::onVersionClick);
            versionPreference.setOrder(4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingUtils.getInstance().getMenuLiveData().removeObserver(menuObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requested on every start so the menu rows are refreshed each time the screen becomes
        // visible; results arrive through menuObserver.
        SettingUtils.getInstance().requestMenu();
    }

    /**
     * Runs for each update value delivered while the fragment is at least started. It swaps the
     * status text for an assignment label and a red dot.
     */
    public final void onUpdateChanged(UpdateDto updateDto) {
        versionPreference.setAssignment(getString(R.string.settings_version_code_assignment));
        versionPreference.setStatusText1("");
        versionPreference.setAssignRedDotMode(1);
        updateFound = true;
    }

    public final boolean onCheckHistoryClick(Preference preference) {
        Intent intent = new Intent();
        intent.setClass(requireContext(), ResultListNewActivity.class);
        intent.putExtra("navigate_title_id",
                com.oplus.postmanservice.common.R.string.healthcheck_title_name);
        startActivity(intent);
        // Returning false tells the preference the click was not fully handled here.
        return false;
    }

    /**
     * Opens the app center only after an update has been found and the LiveData still holds a
     * value; otherwise the click does nothing.
     */
    public final boolean onVersionClick(Preference preference) {
        if (updateFound) {
            UpdateDto updateDto = viewModel.getUpdateLiveData().getValue();
            if (null != updateDto) {
                AppCenterUpdateManager.getInstance().jumpToAppCenter(new WeakReference<>(requireActivity()));
            }
        }
        return false;
    }

    /**
     * True when no dynamic row has this menu's name as its title.
     */
    public final boolean isMenuNotAdded(MenuBean menu) {
        List<CharSequence> addedMenuNames = menuPreferences.stream().map(Preference::getTitle).toList();
        return !addedMenuNames.contains(menu.getName());
    }

    /**
     * Removes the row from both the screen and the tracking list so the two stay in step.
     */
    public final void removeMenuPreference(Preference preference) {
        getPreferenceScreen().removePreference(preference);
        menuPreferences.remove(preference);
    }

    public final boolean onMenuItemClick(MenuBean menu, Preference preference) {
        // The menu's action string becomes an intent limited to the package
        // com.oplus.postmanservice.
        Intent intent = new Intent(menu.getAction());
        intent.setPackage("com.oplus.postmanservice");
        startActivity(intent);
        return false;
    }

    public final void addMenuPreference(MenuBean menu) {
        Preference menuPreference = new COUIJumpPreference(requireActivity());
        menuPreference.setTitle(menu.getName());
        menuPreference.setOrder(2);
        // The lambda captures this menu, so each row launches its own action.
        menuPreference.setOnPreferenceClickListener(it -> onMenuItemClick(menu, it));
        getPreferenceScreen().addPreference(menuPreference);
        menuPreferences.add(menuPreference);
    }

    /**
     * First compares the sorted, joined name lists and returns early if they are equal. Otherwise
     * it removes rows whose title is missing from menus and adds menus that have no row; rows
     * present in both are left as they are. For example, rows A and B with menus B and C remove A
     * and add C.
     */
    public final void updateMenuPreferences(List<MenuBean> menus) {
        String liveMenuNames = menus.stream().map(MenuBean::getName).sorted().collect(Collectors.joining());
        String existedMenuNames = menuPreferences.stream().map(Preference::getTitle).sorted().collect(Collectors.joining());
        if (liveMenuNames.equals(existedMenuNames)) {
            Log.i(TAG, "preference no need update.");
            return;
        }
        List<MenuBean> toBeAddedMenus = menus.stream().filter(this::isMenuNotAdded).toList();
        // toList copies the matches before any removal, so menuPreferences is not changed while
        // its own stream is still running.
        menuPreferences.stream().filter(p -> isPreferenceNotInMenu(menus, p)).toList().forEach(this::removeMenuPreference);
        toBeAddedMenus.forEach(this::addMenuPreference);
    }
}
