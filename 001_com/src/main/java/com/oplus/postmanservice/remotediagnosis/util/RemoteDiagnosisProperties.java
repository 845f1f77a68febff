/*
 * Three mutable static strings shared process-wide; each starts null until assigned.
 */
package com.oplus.postmanservice.remotediagnosis.util;

public class RemoteDiagnosisProperties {
    public static String remoteAddress;
    public static String remoteId;
    public static String remoteLastId;
}
