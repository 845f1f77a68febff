package com.oplus.postmanservice.detect.result;

/**
 * Builds the default diagnosis data of an item that no fault tree or local check filled.
 */
public class DiagnosisDataUtils {

    /**
     * The item's data with a normal result and no errors.
     */
    public static DiagnosisData createDiagnosisData(String diagnosisId) {
        DiagnosisData data = new DiagnosisData();
        data.setItemNo(diagnosisId);
        data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        return data;
    }

    /**
     * The item's data with an unsupported result and error "t2".
     */
    public static DiagnosisData getNotSupported(String diagnosisId) {
        DiagnosisData data = new DiagnosisData();
        data.setItemNo(diagnosisId);
        data.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_UNSUPPORTED_CODE);
        data.addErrorData(errorData);
        return data;
    }
}
