/*
 * Turns install-record stamp events attached to fault-tree error nodes into chart data.
 * addInstallerCharts walks every error node and takes the stamps filtered for the given data
 * source. It parses each event's log map into a PackageInstallData and converts that to a
 * ChartDataInfo. Only source 020203 also attaches the installer package name. Each node with a
 * stamp list adds one JSON chart through the inherited addChartData.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.detect.BaseStampDetect;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.faulttree.bean.ErrorNodeInfo;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;
import com.oplus.postmanservice.thirdparty.entity.ChartDataInfo;
import com.oplus.postmanservice.thirdparty.entity.PackageInstallData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 探测三方应用安装源
 *
 */
public class PackageInstallerDetect extends BaseStampDetect {
    /**
     * Copies four fields by key from the raw log map, converting each value through the inherited
     * toStr.
     */
    public final PackageInstallData parseInstallData(Map logMapObject) {
        PackageInstallData installData = new PackageInstallData();
        installData.setPackageLabel(toStr(logMapObject.get("packageLabel")));
        installData.setInstallerPackageName(toStr(logMapObject.get("installerPackageName")));
        installData.setPackageName(toStr(logMapObject.get("packageName")));
        installData.setVersionName(toStr(logMapObject.get("versionName")));
        return installData;
    }

    public void addInstallerCharts(DiagnosisData diagnosisData,
                            FaultTreeInfo faultTreeInfo, String datasourceNo) {
        // get related stamps
        for (ErrorNodeInfo errorNodeInfo : faultTreeInfo.getErrorNodeInfoList()) {
            // Nodes without a filtered map, or without an entry for this data source, add no
            // chart.
            if (errorNodeInfo.getFilterStampEventMap() == null) {
                continue;
            }
            List<StampEvent> stampEventList =
                (List<StampEvent>) errorNodeInfo.getFilterStampEventMap().get(datasourceNo);
            if (stampEventList == null) {
                continue;
            }
            Gson gson = new Gson();
            List<Object> installDataList = new ArrayList<>();
            for (StampEvent stampEvent : stampEventList) {
                Map logMap = stampEvent.getLogMapObject();
                PackageInstallData installData = parseInstallData(logMap);
                ChartDataInfo chartDataInfo = ThirdPartyUtils.createChartDataInfo(stampEvent,
                    installData.getVersionName(), installData.getPackageLabel());
                // Only the 020203 source puts the installer package into the chart; for other
                // sources it stays unset.
                if (TextUtils.equals("020203", datasourceNo)) {
                    chartDataInfo.setInstallerPackageName(installData.getInstallerPackageName());
                }
                installDataList.add(chartDataInfo);
            }
            // Adds one chart per qualifying node, so several nodes give several charts for the
            // same data source. A node whose list is empty still adds a chart containing "[]".
            addChartData(diagnosisData.getCharts(), datasourceNo, gson.toJson(installDataList));
        }
    }
}
