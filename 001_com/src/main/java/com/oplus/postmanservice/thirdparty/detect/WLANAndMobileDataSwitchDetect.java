/*
 * Checks whether any user app has had its mobile data restricted by the networking control policy.
 * diagnose walks every installed application and hands each one to checkRestrictedApp. That method
 * reads the uid policy and drops system uids through hasUserAppForUid, which consults both the
 * package flags and a non-system list parsed from an XML asset by getNonSystemAppNames. A
 * one-element boolean array and a label list are shared across all the per-app calls as the
 * running result, and diagnose turns them into one ErrorData on the caller's DiagnosisData.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.OplusNetworkingControlManager;
import android.os.Process;
import android.util.Xml;

import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WLANAndMobileDataSwitchDetect {

    /**
     * Holder class whose static field is created when the holder is first initialised, which
     * happens on the first getInstance call.
     */
    public static class SingleInstance {
        public static WLANAndMobileDataSwitchDetect instance = new WLANAndMobileDataSwitchDetect();

        public static WLANAndMobileDataSwitchDetect getInstance() {
            return instance;
        }
    }

    public static WLANAndMobileDataSwitchDetect getInstance() {
        return WLANAndMobileDataSwitchDetect.SingleInstance.getInstance();
    }

    private static final String TAG = "WLANAndMobileData";

    /**
     * Returns the pkgName of every appInfo element whose isSystemApp attribute is exactly "0";
     * elements with no pkgName, or with any other isSystemApp value, are skipped. On a parse or
     * read error the failure is logged and the names collected so far are returned, so the list is
     * never null but may be empty or partial.
     */
    public static List getNonSystemAppNames(Context context) {
        List nonNullAppNames = new ArrayList<String>();
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open("comm_trafficmonitor_appconf_list_v2.xml");
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the pull parser work out the encoding from the stream itself.
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("appInfo".equals(parser.getName())) {
                            String appName = parser.getAttributeValue(null, "pkgName");
                            if (appName != null && "0".equals(parser.getAttributeValue(null, "isSystemApp"))) {
                                nonNullAppNames.add(appName);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Advancing here for every event type, not only START_TAG, is what moves the loop
                // toward END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "parseLogConfig() error ", e);
        } finally {
            // Runs on success and on failure, so the asset stream is closed either way.
            CommonUtils.closeStream(inputStream);
        }
        return nonNullAppNames;
    }

    /**
     * 判断指定uid是否对应非系统应用，uid和packagename不能保证一一对应
     *
     * @param nonSystemAppNames 非系统应用名单
     * @param uid 当前应用uid
     */
    public static boolean hasUserAppForUid(Context context, List<String> nonSystemAppNames,
                                            int uid) {
        // Uids below the first application uid never count as user apps, so for example uid 1000
        // returns false without any package lookup.
        if (uid < Process.FIRST_APPLICATION_UID) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // A shared uid can map to several packages, and the uid counts as a user app as soon as
        // any one of them qualifies; a null array falls through to false.
        String[] packages = pm.getPackagesForUid(uid);
        if (packages != null) {
            try {
                for (String packageName : packages) {
                    // The lookup runs before the list check, so a lookup that throws ends the
                    // whole method with false through the catch below.
                    PackageInfo info = queryPackageInfo(pm, packageName, 0);
                    if (nonSystemAppNames != null && nonSystemAppNames.contains(packageName)) {
                        return true;
                    }
                    // A package without FLAG_SYSTEM counts as a user app even when it is absent
                    // from nonSystemAppNames.
                    if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any exception, a failed name lookup included, makes the answer false.
                return false;
            }
        }
        return false;
    }

    /**
     * Goes through the plugin runtime's package manager redirect with this class's loader and
     * declares NameNotFoundException for callers to handle.
     */
    public static PackageInfo queryPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getPackageInfo(WLANAndMobileDataSwitchDetect.class.getClassLoader(), packageName, flags);
    }

    /**
     * @param detectResult {@code detectResult[0]} stays true while no restricted app is found
     * @param bannedPackage collects the labels of restricted apps
     */
    public static void checkRestrictedApp(OplusNetworkingControlManager oplusNetworkingControlManager, List nonSystemAppNames, boolean[] detectResult,
                                           List bannedPackage, PackageManager pm, ApplicationInfo app) {
        // An app is restricted only when all three tests pass, and they short-circuit from left to
        // right, so the package lookups in hasUserAppForUid run only for uids whose policy
        // matched.
        if (4 //一旦本APP的移动数据被限时，认为即有问题
                == oplusNetworkingControlManager.getUidPolicy(app.uid)
                && hasUserAppForUid(ContextUtils.getContext(), nonSystemAppNames, app.uid) //如果该uid是系统应用，忽略检测
                && !"com.oplus.games".equals(app.packageName)) {
            // Nothing sets the flag back to true, so a single restricted app is enough to fail the
            // whole diagnosis.
            detectResult[0] = false;
            // A label is added once per matching ApplicationInfo, so two apps that share a label
            // appear twice.
            bannedPackage.add(app.loadLabel(pm).toString());
            Log.d(TAG, "pkg:" + app.loadLabel(pm).toString() + ";policy:"
                    + oplusNetworkingControlManager.getUidPolicy(app.uid));
        }
    }

    /**
     * Writes the item number, the SWITCH result code and exactly one ErrorData into the caller's
     * diagnosisData.
     */
    public void diagnose(String diagnosisID, DiagnosisData diagnosisData) {
        Log.d(TAG, "diagnosisIds:" + diagnosisID);
        // A one-element array lets the forEach lambda change the flag, because a plain local
        // boolean would have to be effectively final.
        boolean[] isEnable = {true};
        List<String> bannedPackage = new ArrayList<>();
        Context context = ContextUtils.getContext();
        PackageManager packageManager = context.getPackageManager();
        // MATCH_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
        // data.
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        OplusNetworkingControlManager oplusNetworkingControlManager = OplusNetworkingControlManager.getOplusNetworkingControlManager();
        // The asset is parsed once here and the same list is reused for every app.
        List nonSystemAppNames = WLANAndMobileDataSwitchDetect.getNonSystemAppNames(ContextUtils.getContext());
        installedApps.forEach(appInfo -> checkRestrictedApp(oplusNetworkingControlManager,
                nonSystemAppNames, isEnable, bannedPackage, packageManager, appInfo));
        diagnosisData.setItemNo(diagnosisID);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDataList = new ArrayList<>();
        // For example, no restricted app leaves the flag true and gives t9 with no params, while
        // one restricted app gives t17020201 with the collected labels as params.
        errorData.setErrorNo(isEnable[0] ? "t9" : "t17020201");
        if (!isEnable[0]) {
            String[] packages = ThirdPartyUtils.joinToStringArray(bannedPackage);
            errorData.setParams(packages);
        }
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
    }

}
