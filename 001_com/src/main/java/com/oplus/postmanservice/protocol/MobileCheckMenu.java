/*
 * Builds the list of remote-service menu entries and returns it through the callback as a Gson
 * JsonObject. Each entry is added only when RemoteDiagnosisUtils says its feature should be shown.
 * An entry carries a localized name, a fixed id, the activity action type and the action string
 * from RemoteDiagnosisUtils. The list is wrapped with the command name mobile_check_menu_result,
 * serialized with Gson and parsed back into a JsonObject for onCommandComplete.
 */
package com.oplus.postmanservice.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.R;
import com.oplus.postmanservice.remotediagnosis.util.RemoteDiagnosisUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MobileCheckMenu implements IDetectRepairCommandHandler {

    private static final String ID_REMOTE_DIAGNOSIS = "remote_diagnosis";
    private static final String ID_REMOTE_LOG = "remote_log";

    @Override
    public void detectRepairCommand(String data, IDetectRepairCommandCallback callback) {
        // The incoming data string is not read. The result depends only on the two visibility
        // checks and may be an empty list.
        List<Menu> result = new ArrayList<>();
        // 远程诊断
        if (RemoteDiagnosisUtils.isShowRemoteDiagnosis(PostmanApplication.getAppContext())) {
            result.add(new Menu(PostmanApplication.getAppContext().getResources().getString(
                    R.string.remote_diagnosis),
                    ID_REMOTE_DIAGNOSIS,
                    Menu.TYPE_ACTIVITY,
                    RemoteDiagnosisUtils.getRemoteVerifyAction())
            );
        }
        // 远程拉日志
        if (RemoteDiagnosisUtils.isShowRemoteLog(PostmanApplication.getAppContext())) {
            result.add(new Menu(PostmanApplication.getAppContext().getResources().getString(
                    R.string.remote_log_grab),
                    ID_REMOTE_LOG,
                    Menu.TYPE_ACTIVITY,
                    RemoteDiagnosisUtils.getRemoteLogAction())
            );
        }

        MenuResult menuResult = new MenuResult();
        menuResult.mCommand = "mobile_check_menu_result";
        menuResult.mData = result;
        // Output shape:
        // {"command":"mobile_check_menu_result","data":[{"name":…,"id":"remote_log","action_type":1,"action":…}]}.
        // The menu type passed is 3.
        callback.onCommandComplete(3, JsonParser.parseString(new Gson().toJson(menuResult)).getAsJsonObject());
    }

    /**
     * Gson writes the value names of the annotations; the alternate names are only accepted when
     * reading.
     */
    private static class MenuResult implements Serializable {
        private static final long serialVersionUID = -1305987263990527520L;
        @SerializedName(value = "command", alternate = {"mCommand"})
        String mCommand;
        @SerializedName(value = "data", alternate = {"mData"})
        List<Menu> mData;
    }

    /**
     * Gson skips static constants such as TYPE_ACTIVITY, so each entry serializes only its four
     * annotated fields.
     */
    private static class Menu implements Serializable {
        private static final long serialVersionUID = 7219535912435766769L;
        @SerializedName(value = "name", alternate = {"mName"})
        String mName;
        @SerializedName(value = "id", alternate = {"mId"})
        String mId;
        @SerializedName(value = "action_type", alternate = {"mActionType"})
        int mActionType;
        @SerializedName(value = "action", alternate = {"mAction"})
        String mAction;

        // 导航Activity
        private static final int TYPE_ACTIVITY = 1;
        // 调用Service
        private static final int TYPE_SERVICE = 2;

        public Menu(String name, String id, int actionType, String action) {
            mName = name;
            mId = id;
            mActionType = actionType;
            mAction = action;
        }
    }
}
