package com.oplus.postmanservice.detect.result;

/**
 * Declares no fields or methods and has no behavior.
 */
public class DiagnosisDataUtils {
}
