/*
 * Lists diagnosis outcomes, each with a fixed string code that getCode returns for storing in
 * diagnosis data, e.g. NORMAL gives "0".
 */
package com.oplus.postmanservice.diagnosisengine.constants;

public enum DiagnosisResult {
    NORMAL("0"),
    ABNORMAL("1"),
    UNSUPPORTED("2"),
    INTERRUPT("3"),
    REFERENCE("4");

    private final String mCode;

    DiagnosisResult(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
