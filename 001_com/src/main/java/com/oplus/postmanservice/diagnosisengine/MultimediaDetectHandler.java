/*
 * Builds the reported part of a multimedia diagnosis. onAssembleResult sets the result text and
 * version, then turns an error-count map into ErrorData entries and a string map into one
 * ChartData whose data is a JSON object. The helpers append to the lists returned by getErrors and
 * getCharts, so those lists must be non-null and accept additions. detect and setDiagnosisItemConf
 * do nothing here.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultimediaDetectHandler {
   private static final String TAG = "MultimediaDetectHandler";

   /**
    * For example, chartId "c1" and data {"k":"v"} append one chart with version "V1.1", type "01"
    * and that data.
    */
   protected void addChartData(List<ChartData> charts, String chartId, String chartData) {
      ChartData chart = new ChartData();
      chart.setChartId(chartId);
      chart.setChartVersion("V1.1");
      chart.setChartType("01");
      chart.setChartData(chartData);
      charts.add(chart);
   }

   protected void addErrorData(List<ErrorData> errors, String errorNo, int count) {
      ErrorData error = new ErrorData();
      // The count becomes the only param, as decimal text: a count of 3 gives params ["3"].
      String[] params = new String[]{String.valueOf(count)};
      error.setErrorNo(errorNo);
      error.setParams(params);
      errors.add(error);
   }

   // Note: removes the chart id entry from the given map.
   protected void assembleCharString(DiagnosisData diagnosisData, Map<String, String> chartMap) {
      // A null or empty map adds no chart. A map that holds only charId still adds a chart, with
      // data "{}".
      if(chartMap != null && !chartMap.isEmpty()) {
         JSONObject json = new JSONObject();
         String chartId;
         if(chartMap.containsKey("charId")) {
            chartId = chartMap.get("charId");
            chartMap.remove("charId");
         } else {
            chartId = "";
         }

         Iterator<Map.Entry<String, String>> iterator = chartMap.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            // The JSONException is caught per entry, so a bad entry is skipped and the other
            // entries still go in.
            try {
               json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         // For example, {charId: "x", k: "v"} gives chart id "x" with data {"k":"v"}, and the
         // caller's map is left as {k: "v"}.
         this.addChartData(diagnosisData.getCharts(), chartId, json.toString());
      }
   }

   protected void assembleErrorString(DiagnosisData diagnosisData, Map<String, Integer> errorMap) {
      if(errorMap != null && !errorMap.isEmpty()) {
         Iterator<Map.Entry<String, Integer>> iterator = errorMap.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            // Each entry becomes one ErrorData. A null count throws NullPointerException at
            // intValue.
            this.addErrorData(diagnosisData.getErrors(), entry.getKey(), entry.getValue().intValue());
         }

      }
   }

   public void detect(DiagnosisData diagnosisData) {
   }

   /**
    * The result and version are set before errors and the chart are added. Because
    * assembleCharString removes charId from chartMap, passing the same map a second time produces
    * a chart with an empty id.
    */
   protected void onAssembleResult(DiagnosisData diagnosisData, Map<String, Integer> errorMap, Map<String, String> chartMap, String result) {
      diagnosisData.setDiagnosisResult(result);
      diagnosisData.setDiagnosisVersion("V1.1");
      this.assembleErrorString(diagnosisData, errorMap);
      this.assembleCharString(diagnosisData, chartMap);
   }

   public void setDiagnosisItemConf(DiagnosisItemConf conf) {
   }
}
