/*
 * Declares an empty class with no fields and no methods of its own.
 */
package com.oplus.postmanservice.diagnosisengine.bean;

public class ThermalInfo {
}
