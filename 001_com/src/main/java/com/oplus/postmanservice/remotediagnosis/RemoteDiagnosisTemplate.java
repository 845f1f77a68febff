/*
 * Declares an abstract class that has no members and defines no methods to override.
 */
package com.oplus.postmanservice.remotediagnosis;

public abstract class RemoteDiagnosisTemplate {}
