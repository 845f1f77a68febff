/*
 * Sends fixed analytics events through EventReporter, each with a category and an action such as
 * start_scan or generate_qrcode, some with key-value fields. Methods without a Context parameter
 * use ContextUtils.getContext().
 */
package com.oplus.postmanservice.aftersaledetect.util;

import android.content.Context;

import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.ContextUtils;

public class StampReporter {
    public static void reportScanStart(Context context) {
        new EventReporter.Builder("scan_type", "start_scan").setContext(context).report();
    }

    public static void reportWlanStart(Context context) {
        new EventReporter.Builder("wlan_type", "start_wlan").setContext(context).report();
    }

    public static void reportQrCodeError() {
        reportQrCodeStatus(ContextUtils.getContext(), false);
    }

    public static void reportQrCodeSuccess() {
        reportQrCodeStatus(ContextUtils.getContext(), true);
    }

    public static void reportDiagResult(String result, String reason) {
        Context context = ContextUtils.getContext();
        // Sends two events in a row: the generated result with its result and reason fields, then
        // a receive event with no fields.
        new EventReporter.Builder("scan_type", "generate_diag_result").setContext(context).setLogMap("result", result).setLogMap("reason", reason).report();
        new EventReporter.Builder("scan_type", "receive_diag_result").setContext(ContextUtils.getContext()).report();
    }

    public static void reportQrCodeStatus(Context context, boolean isSuccess) {
        // The boolean becomes the generate_status field, either success or error.
        String generateStatus = isSuccess ? "success" : "error";
        new EventReporter.Builder("scan_type", "generate_qrcode").setContext(context).setLogMap("generate_status", generateStatus).report();
    }

    public static void reportPullScan(Context context) {
        new EventReporter.Builder("scan_type", "pull_scan").setContext(context).report();
    }
}
