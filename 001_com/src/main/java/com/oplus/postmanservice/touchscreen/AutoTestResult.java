/*
 * Holds the text and verdict of one touch-panel test and can fold a second test into it. Merging
 * joins the texts with a newline and keeps an ABNORMAL verdict once it is reached.
 */
package com.oplus.postmanservice.touchscreen;

import com.oplus.postmanservice.detect.result.DiagnosisResult;

public class AutoTestResult {

    public String testInfo;

    /**
     * Starts as REFERENCE until a test sets it.
     */
    public DiagnosisResult testResult = DiagnosisResult.REFERENCE;

    public String getTestInfo() {
        return testInfo;
    }

    public DiagnosisResult getTestResult() {
        return testResult;
    }

    public void setTestInfo(String testInfo) {
        this.testInfo = testInfo;
    }

    public void setTestResult(DiagnosisResult testResult) {
        this.testResult = testResult;
    }

    public void mergeResult(AutoTestResult result) {
        this.testInfo = this.testInfo + "\n" + result.getTestInfo();
        // Adopts the other verdict unless this one is already ABNORMAL: for example, REFERENCE
        // merged with ABNORMAL becomes ABNORMAL, while ABNORMAL merged with anything stays
        // ABNORMAL.
        if (testResult != result.getTestResult() && testResult != DiagnosisResult.ABNORMAL) {
            this.testResult = result.getTestResult();
        }
    }

    @Override
    public String toString() {
        return "AutoTestResult{" +
                "mTestInfo='" + testInfo + '\'' +
                ", mTestResult=" + testResult +
                '}';
    }
}
