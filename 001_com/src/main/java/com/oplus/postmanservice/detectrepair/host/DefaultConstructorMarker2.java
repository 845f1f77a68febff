package com.oplus.postmanservice.detectrepair.host;

/**
 * The singleton passes a null of this type to reach DetectRepairManager's delegating constructor.
 */
public abstract class DefaultConstructorMarker2 {
}
