/*
 * Declares no fields or methods; the class body is empty.
 */
package com.oplus.postmanservice.diagnosisengine.constants;

public class ChartConstants {
}
