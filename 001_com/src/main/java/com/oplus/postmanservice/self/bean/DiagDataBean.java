/*
 * Holds one diagnostic item's result as Gson reads and writes it in JSON, with its charts and
 * errors attached, and is Serializable so the whole tree can also go through Java serialization.
 * Each error carries parameter strings and a list of RepairInfo entries, which gives a three-level
 * tree of item, errors and repair actions. Every field is written under a snake_case JSON key, and
 * reading also accepts the camelCase alternate. Fields whose key is absent stay null. Getters and
 * setters pass list references straight through, so a change to a returned list changes the bean.
 */
package com.oplus.postmanservice.self.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiagDataBean implements Serializable {

    /**
     * Fixed so that instances serialized under this value still deserialize; changing it makes
     * ObjectInputStream reject those streams with InvalidClassException.
     */
    private static final long serialVersionUID = -135563358616173425L;

    /**
     * Has no alternate name, so only the key charts is read; Gson fills it with its default List
     * implementation, and it stays null when the key is missing.
     */
    @SerializedName(value = "charts")
    private List<Charts> mCharts;
    /**
     * Written as diag_result; on input either diag_result or diagResult fills this field.
     */
    @SerializedName(value = "diag_result", alternate = "diagResult")
    private String mDiagResult;
    /**
     * Only the key errors is accepted; each element becomes an ErrorsInfo with its own repair
     * list.
     */
    @SerializedName(value = "errors")
    private List<ErrorsInfo> mErrors;
    @SerializedName(value = "item_des", alternate = "itemDes")
    private String mItemDes;
    @SerializedName(value = "item_name", alternate = "itemName")
    private String mItemName;
    @SerializedName(value = "item_no", alternate = "itemNo")
    private String mItemNo;
    @SerializedName(value = "parent_key", alternate = "parentKey")
    private String mParentKey;
    @SerializedName(value = "parent_name", alternate = "parentName")
    private String mParentName;

    /**
     * Returns the stored list itself, not a copy, and may return null if the JSON had no charts.
     */
    public List<Charts> getCharts() {
        return mCharts;
    }

    public String getDiagResult() {
        return mDiagResult;
    }

    public List<ErrorsInfo> getErrors() {
        return mErrors;
    }

    public String getItemDes() {
        return mItemDes;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getItemNo() {
        return mItemNo;
    }

    public String getParentKey() {
        return mParentKey;
    }

    public String getParentName() {
        return mParentName;
    }

    public void setCharts(List<Charts> charts) {
        this.mCharts = charts;
    }

    public void setDiagResult(String diagResult) {
        this.mDiagResult = diagResult;
    }

    public void setErrors(List<ErrorsInfo> errors) {
        this.mErrors = errors;
    }

    public void setItemDes(String itemDes) {
        this.mItemDes = itemDes;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public void setItemNo(String itemNo) {
        this.mItemNo = itemNo;
    }

    public void setParentKey(String parentKey) {
        this.mParentKey = parentKey;
    }

    public void setParentName(String parentName) {
        this.mParentName = parentName;
    }

    /**
     * One error reported for the item. Its repair list is declared as ArrayList, so Gson builds
     * exactly that type, and setRepairInfo accepts no other List.
     */
    public static class ErrorsInfo implements Serializable {

        private static final long serialVersionUID = 4961815203704427424L;

        @SerializedName(alternate = "errorDes", value = "error_des")
        private String mErrorDes;
        @SerializedName(alternate = "errorNo", value = "error_no")
        private String mErrorNo;
        @SerializedName(alternate = "errorType", value = "error_type")
        private String mErrorType;
        /**
         * Has no alternate name, so only params is read; the list holds plain strings in JSON
         * order.
         */
        @SerializedName(value = "params")
        private List<String> mParams;
        @SerializedName(alternate = "repairInfo", value = "repair_info")
        private ArrayList<RepairInfo> mRepairInfo;

        public String getErrorDes() {
            return mErrorDes;
        }

        public String getErrorNo() {
            return mErrorNo;
        }

        public String getErrorType() {
            return mErrorType;
        }

        public List<String> getParams() {
            return mParams;
        }

        public ArrayList<RepairInfo> getRepairInfo() {
            return mRepairInfo;
        }

        public void setErrorDes(String errorDes) {
            this.mErrorDes = errorDes;
        }

        public void setErrorNo(String errorNo) {
            this.mErrorNo = errorNo;
        }

        public void setErrorType(String errorType) {
            this.mErrorType = errorType;
        }

        public void setParams(List<String> params) {
            this.mParams = params;
        }

        public void setRepairInfo(ArrayList<RepairInfo> repairInfo) {
            this.mRepairInfo = repairInfo;
        }
    }


    /**
     * Chart attached to the item. The chart data stays a raw string and is not parsed here, so any
     * structure inside it is left to the caller.
     */
    public static class Charts implements Serializable {

        private static final long serialVersionUID = 3931314611553882721L;

        /**
         * A private no-argument constructor: Gson can still call it reflectively, but code outside
         * DiagDataBean cannot create a Charts directly.
         */
        private Charts() {

        }

        @SerializedName(alternate = "chartData", value = "chart_data")
        private String mChartData;
        @SerializedName(alternate = "chartId", value = "chart_id")
        private String mChartId;
        @SerializedName(alternate = "chartType", value = "chart_type")
        private String mChartType;
        @SerializedName(alternate = "chartVersion", value = "chart_version")
        private String mChartVersion;

        public String getChartData() {
            return mChartData;
        }

        public String getChartId() {
            return mChartId;
        }

        public String getChartType() {
            return mChartType;
        }

        public String getChartVersion() {
            return mChartVersion;
        }

        public void setChartData(String chartData) {
            this.mChartData = chartData;
        }

        public void setChartId(String chartId) {
            this.mChartId = chartId;
        }

        public void setChartType(String chartType) {
            this.mChartType = chartType;
        }

        public void setChartVersion(String chartVersion) {
            this.mChartVersion = chartVersion;
        }
    }
}
