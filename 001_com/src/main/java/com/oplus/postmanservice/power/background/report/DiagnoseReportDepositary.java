/*
 * Declares an empty public class with no fields or methods.
 */
package com.oplus.postmanservice.power.background.report;

public class DiagnoseReportDepositary {
}
