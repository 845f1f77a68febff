/*
 * Declares SensorConstants, an empty class with no fields or methods.
 */
package com.oplus.postmanservice.sensor.utils;

public class SensorConstants {}
