/*
 * Declares an empty constants holder with no fields or methods.
 */
package com.oplus.postmanservice.thirdparty;

public class ThirdPartyConstants {
}
