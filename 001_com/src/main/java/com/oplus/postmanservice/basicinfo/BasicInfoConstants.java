/*
 * An empty class that declares no constants, fields or methods.
 */
package com.oplus.postmanservice.basicinfo;

public class BasicInfoConstants {

}
