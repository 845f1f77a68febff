package com.oplus.postmanservice.charge.battery.detect;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.checkitem.CheckItem;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager.CheckCategoryManager;

/**
 * Hands a result to the check item that is running now (the foreground check's current item),
 * as that item's own result with its error text.
 */
public class CheckResultDispatcher {
    private static final String TAG = "CheckResultDispatcher";
    private static final CheckResultDispatcher INSTANCE = new CheckResultDispatcher();

    public static CheckResultDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchResult(int result, String errorNo) {
        CheckItem checkItem = CheckCategoryManager.getInstance(ContextUtils.getContext()).getCurrentCheckItem();
        if (checkItem == null) {
            Log.w(TAG, "dispatchResult: no check item is running");
            return;
        }
        checkItem.getResultCallback().onError(result, errorNo);
    }
}
