package com.oplus.postmanservice.detect;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.List;

/**
 * BaseStampDetect
 */
public class BaseStampDetect {
    private static final String TAG = "BaseStampDetect";

    /**
     * 填充诊断结论
     *
     * @param baseData instance of DiagnosisData
     * @param result instance of DiagnosisResult
     */
    public void fillDiagnosisResult(DiagnosisData baseData, DiagnosisResult result) {
        // The numeric code is stored, not the enum constant.
        baseData.setDiagnosisResult(result.getCode());
    }

    /**
     * 添加错误
     *
     * @param datas instance of List<ErrorData>
     * @param errorNo error number
     */
    public void addErrorData(List datas, String errorNo) {
        // Raw List: the caller must pass a list meant to hold ErrorData, because nothing checks
        // the element type here.
        ErrorData card = new ErrorData();
        card.setErrorNo(errorNo);
        datas.add(card);
    }

    /**
     * 添加错误
     *
     * @param datas instance of List<ErrorData>
     * @param errorNo error number
     * @param errorParam error string param
     * @param repairList repair list
     */
    public void addErrorDataWithParams(List datas, String errorNo,
            String[] errorParam, String repairList) {
        ErrorData card = new ErrorData();
        card.setErrorNo(errorNo);
        card.setParams(errorParam);
        card.setRepairList(repairList);
        datas.add(card);
    }

    /**
     * 添加图表
     *
     * @param datas instance of List<ChartData>
     * @param chartId chart id
     * @param chartData chart data
     */
    public void addChartData(List datas, String chartId, String chartData) {
        ChartData data = new ChartData();
        data.setChartId(chartId);
        // Every chart gets the same fixed version "V0.1" and type "01". Only the id and the data
        // vary.
        data.setChartVersion("V0.1");
        data.setChartType("01");
        data.setChartData(chartData);
        datas.add(data);
    }

    /**
     * 对象转整型
     *
     * @param obj obj
     * @return int
     */
    public int toInt(Object obj) {
        // Null, unparsable strings and any type other than String or Integer all give 0, so a
        // failure cannot be told apart from a real zero. For example, "12" gives 12, but "1.5" and
        // a Long 7 both give 0.
        if (obj == null) {
            return 0;
        }
        int result = 0;
        if (obj instanceof String) {
            try {
                result = Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                Log.e(TAG, "obj2Int e:" + e.getMessage());
            }
        } else if (obj instanceof Integer) {
            result = ((Integer) obj).intValue();
        }
        return result;
    }

    /**
     * 对象转字符串
     *
     * @param obj obj
     * @return string
     */
    public String toStr(Object obj) {
        // There is no toString fallback: null and every non-String object give null, so an Integer
        // 5 gives null.
        if (obj == null) {
            return null;
        }
        String result = null;
        if (obj instanceof String) {
            result = (String) obj;
        }
        return result;
    }
}
