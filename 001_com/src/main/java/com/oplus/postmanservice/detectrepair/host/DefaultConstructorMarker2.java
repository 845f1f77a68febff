package com.oplus.postmanservice.detectrepair.host;

/**
 * A Java copy of kotlin.jvm.internal.DefaultConstructorMarker; DetectRepairManager's delegating
 * constructor takes the library's type.
 */
public abstract class DefaultConstructorMarker2 {
}
