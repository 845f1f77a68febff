/*
 * Shows the SAU update prompt as a non-cancelable dialog inside an activity, driven by the shared
 * SauUpdater. onCreate registers the activity as the updater's progress callback, builds the
 * dialog content from agent values for this package, shows it and hooks listeners that keep the
 * progress button as wide as the dialog. The update button starts one download whose progress then
 * arrives through onProgress. The cancel text reports the choice, releases the updater and ends
 * either this task or every activity and the process.
 */
package com.oplus.postmanservice.updater.sau;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIScreenSize;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.updater.R;
import com.valberen.sauaar.client.SauAppUpdateAgent;

import java.text.NumberFormat;

public class SauCheckActivity extends AppCompatActivity implements ISauProgressCallback {
    private SauAppUpdateAgent updateAgent;
    private SauUpdater updater;
    private String packageName = "";
    /**
     * Starts true and is cleared after the first update click; nothing in this class sets it back,
     * so later clicks only log.
     */
    private boolean updateClickable = true;
    private View contentView;
    private COUIInstallLoadProgress updateButton;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        COUIThemeOverlay.i().b(this);

        Log.d("SauCheckActivity", "onCreate()");
        // initUpdater must run first because initView reads the agent it stores; createDialog and
        // setupLayoutListeners both need the contentView that initView inflates.
        initUpdater();
        initView();
        dialog = createDialog();
        setupLayoutListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("SauCheckActivity", "onPause()");
        // Passes the dialog's current visibility to the shared updater each time the activity
        // pauses.
        updater.setDialogShowing(dialog.isShowing());
    }

    /**
     * 创建对话框
     *
     * @return AlertDialog对象
     */
    private AlertDialog createDialog() {
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this);
        builder.J(false);
        builder.setView(contentView);
        // Back presses and outside taps don't dismiss it; within this class only the cancel
        // handler calls dismiss.
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * 初始化SAU Updater
     */
    private void initUpdater() {
        packageName = getPackageName();
        updater = SauUpdater.getInstance();
        updater.setProgressCallback(this);
        updateAgent = updater.getUpdateAgent();
    }

    /**
     * 初始化View
     */
    private void initView() {
        COUIThemeOverlay.i().b(this);
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        // 是否显示移动网络下升级的提示
        contentView = LayoutInflater.from(this).inflate(R.layout.layout_sau_update, null);
        TextView promptText = contentView.findViewById(R.id.tv_mobile_net_prompt);
        // Only ever switches the prompt on; off mobile data it keeps the visibility the layout
        // declares, and no active network counts as not mobile.
        if (isUsingMobileNet()) {
            promptText.setVisibility(View.VISIBLE);
        }
        // 显示详细的应用内容
        TextView appDetailText = contentView.findViewById(R.id.tv_app_detail);
        String versionName = updateAgent.c(packageName);
        long totalSize = updateAgent.a(packageName);
        // The size is formatted with a unit suited to the locale, and both agent values fill the
        // placeholders of update_app_detail.
        appDetailText.setText(getString(R.string.update_app_detail, versionName, Formatter.formatFileSize(this,
                totalSize)));
        // 显示详细的更新信息
        ((TextView) contentView.findViewById(R.id.tv_update_content)).setText(updateAgent.e(packageName));
        // 初始化按钮
        updateButton = contentView.findViewById(R.id.btn_update);
        updateButton.setTextId(R.string.button_update_now);
        updateButton.setOnClickListener(new UpdateButtonListener());
        TextView cancelUpdateText = contentView.findViewById(R.id.tv_cancel_update);
        // One agent check decides both this label and the cancel outcome: true gives the later
        // label and a cancel that ends only this task, false gives the exit label and a cancel
        // that ends every activity and the process.
        cancelUpdateText.setText(updateAgent.d(packageName) ? getString(com.oplus.sau.common.R.string.sau_dialog_upgrade_later) : getString(com.oplus.sau.common.R.string.sau_dialog_upgrade_exit));
        cancelUpdateText.setOnClickListener(new CancelUpdateListener());
    }

    @Override
    public void onProgress(long currentSize, long totalSize, long speed, int status) {
        // Turns the sizes into a fraction used twice, e.g. 50 of 200 gives 0.25, so the bar gets
        // 25 and the text gets the locale's percent form, 25%.
        float progress = (float) currentSize / (float) totalSize;
        String progressStr = NumberFormat.getPercentInstance().format(progress);
        updateButton.setProgress((int) (progress * 100));
        updateButton.setText(progressStr);
    }

    /**
     * 校验是否在使用移动网络
     *
     * @return boolean
     */
    private boolean isUsingMobileNet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * 更新 btn_update 的宽度,使其跟着 Activity 发生变化。
     *
     * @param view 对话框内容视图
     */
    private void updateProgressBtn(View view) {
        // Uses the measured width, which is meaningful only after a layout pass; the button gets
        // that width minus the margin dimension on both sides, e.g. 1000 − 24 − 24 = 952 px.
        int zoomWidth = view.getMeasuredWidth();
        COUIInstallLoadProgress btnUpdate = view.findViewById(R.id.btn_update);
        Resources resource = getResources();

        float linear = resource.getDimension(com.support.dialog.R.dimen.coui_dialog_layout_margin_vertical);

        btnUpdate.setTouchModeWidth((int) (zoomWidth - linear - linear));
        btnUpdate.requestLayout();
        btnUpdate.invalidate();
    }

    /**
     * 此方法的尺寸无法限定，需要再布局完成后及进行调整大小
     */
    private void onPostLayout() {
        updateProgressBtn(contentView);
    }

    /**
     * 屏幕尺寸变化后延迟调整按钮宽度
     */
    private void onDelayedLayout() {
        updateProgressBtn(contentView);
    }

    /**
     * 屏幕尺寸发生变化后
     *
     * @param screenSize 当前的屏幕尺寸
     */
    private void onScreenSizeChanged(UIScreenSize screenSize) {
        // Waits 50 ms before resizing so the new size can be measured first.
        contentView.postDelayed(this::onDelayedLayout, 50);
    }

    /**
     * 在布局及屏幕尺寸变化后的调整
     */
    private void setupLayoutListeners() {
        // post puts the first resize after the content view's first layout, when a measured width
        // exists; the observer, registered with this activity as owner, repeats it on screen-size
        // changes.
        contentView.post(this::onPostLayout);
        ResponsiveUIConfig.g(this).l().observe(this, this::onScreenSizeChanged);
    }

    /**
     * 下载SAU apk
     */
    private void downloadApk() {
        // Progress events reaching the updater's observer are forwarded to onProgress, because
        // initUpdater registered this activity as the progress callback.
        updateAgent.g(packageName, false, false, true, true);
    }

    /**
     * 更新按钮的监听类
     */
    private class UpdateButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!updateClickable) {
                Log.w("SauCheckActivity", "apk downloading, do not click again");
                return;
            }
            Log.d("SauCheckActivity", "positive button clicked");
            // Reports the choice before starting the download, then locks the button so a second
            // download is not started.
            SauUpdater.Reporter.reportUserChoice(SauCheckActivity.this, true);
            downloadApk();
            updateClickable = false;
        }
    }

    /**
     * 取消更新按钮的监听类
     */
    private class CancelUpdateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("SauCheckActivity", "cancel update");
            SauUpdater.Reporter.reportUserChoice(SauCheckActivity.this, false);
            // Read before release, which runs the agent's teardown calls and drops the updater's
            // reference to it.
            boolean isFinishAll = updateAgent.d(packageName);
            ISauStatusCallback statusCallback = updater.getStatusCallback();
            if (statusCallback != null) {
                statusCallback.onCancelUpdate(isFinishAll);
            }
            dialog.dismiss();
            updateAgent.f(packageName);
            // Records the visibility after dismissal; release then clears the singleton, so a
            // later getInstance builds a fresh updater and agent.
            updater.setDialogShowing(dialog.isShowing());
            updater.release();
            if (isFinishAll) {
                finishAndRemoveTask();
            } else {
                ActivityUtils.finishAll();
                // Every activity is finished first, then the process is killed, so nothing after
                // this runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
