/*
 * Sends detect and repair events to the statistics tracker through a lazily created singleton.
 * setContext must be called with a non-null Context before tracking, because trackDetect and
 * trackRepair both pass the stored context to upload. Parameters go into a LinkedHashMap, so the
 * keys keep the order type, id, then suggest and params or result.
 */
package com.oplus.thirdkit.sdk.util;

import android.content.Context;

import com.oplus.statistics.OplusTrack;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class OplusTrackHelper {
    public static OplusTrackHelper instance;
    public Context context;

    public static synchronized OplusTrackHelper getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (instance == null) {
            instance = new OplusTrackHelper();
        }
        return instance;
    }

    public final void upload(Context context, HashMap param) {
        LogUtil.logDebug("OplusTrackManager", "doUpload: " + param);
        OplusTrack.onCommon(context, "YOUR_TRACK_APP_ID", "diagnosis", "switch", param);
    }

    public void trackDetect(String id, ErrorData data) {
        HashMap param = new LinkedHashMap<>();
        param.put("type", "detect");
        param.put("id", id);
        if (data != null) {
            param.put("suggest", data.getErrorNo());
            param.put("params", Arrays.toString(data.getParams()));
        }
        upload(this.context, param);
    }

    public void trackRepair(String id, RepairResult result) {
        HashMap param = new LinkedHashMap<>();
        param.put("type", "repair");
        param.put("id", id);
        if (result != null) {
            param.put("result", result.getResult());
        }
        upload(this.context, param);
    }

    public void setContext(Context context) {
        // A null argument is ignored, so the earlier context is kept.
        if (context != null) {
            this.context = context;
        }
    }
}
