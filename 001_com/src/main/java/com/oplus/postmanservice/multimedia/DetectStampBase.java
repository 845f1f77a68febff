/*
 * Abstract class with no members; subclasses inherit nothing beyond Object.
 */
package com.oplus.postmanservice.multimedia;

public abstract class DetectStampBase {
}
