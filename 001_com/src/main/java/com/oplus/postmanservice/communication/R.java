package com.oplus.postmanservice.communication;

/**
 * Helper class used to fill-in resource values from the correct package.
 */
public final class R {

}
