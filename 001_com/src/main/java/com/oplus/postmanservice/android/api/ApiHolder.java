/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.oplus.postmanservice.android.api;

public abstract class ApiHolder {

}
