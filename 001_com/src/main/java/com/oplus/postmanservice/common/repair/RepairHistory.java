package com.oplus.postmanservice.common.repair;

public class RepairHistory {
    /**
     * store repair value
     */
    private static final String VALUE_RESULT_SUCCESS = "SUCCESS";
    private RepairHistory() {
    }

    /**
     * get the every time the latest repair succeed.
     *
     * @param ident repair id success item.
     * @return success time.
     */
    public static long getLastRepairSuccessTime(String ident) {
        // Returns -1 when no successful record exists for this id, because that is the default
        // time set by queryLastRepairFromResult.
        return RepairRecordsUtils.getInstance().queryLastRepairFromResult(ident, VALUE_RESULT_SUCCESS)
                .getRepairTime();
    }

    /**
     * Inserting clears the query cache, so the next lookup reads the provider again.
     */
    public static void saveRepairInfo(String ident, String result) {
        RepairRecordsUtils.getInstance().insertRepairResult(ident, result);
    }

}
