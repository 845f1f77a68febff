package com.oplus.postmanservice.diagnosisengine.detection;

/**
 * Charge Record Chart class
 */
public class ChargeRecordChart {

    private String mChargeRecord;

    /**
     * Created eagerly, this single chart is shared process-wide and read by
     * ChargeErrorStampDetect.
     */
    private static ChargeRecordChart mChargeRecordChart = new ChargeRecordChart();

    private ChargeRecordChart() {
        // The string "null" marks an unset chart, and readers test for it.
        mChargeRecord = "null";
    }

    /**
     * Obtain a single instance.
     *
     * @return the single ChargeRecordChart instance
     */
    public static ChargeRecordChart newInstance() {
        // Every call returns the same instance.
        return mChargeRecordChart;
    }

    /**
     * Set Charge Record Chart
     *
     * @param mChargeRecord : Charge Record Chart
     */
    public void setChargeRecordChart(String mChargeRecord) {
        this.mChargeRecord = mChargeRecord;
    }

    /**
     * get Charge Record Chart
     *
     * @return Charge Record Chart
     */
    public String getChargeRecord() {
        return mChargeRecord;
    }
}
