/*
 * An empty abstract class with no members, state or behavior.
 */
package com.oplus.postmanservice.common.cloud;

public abstract class CloudAnchor {


}
