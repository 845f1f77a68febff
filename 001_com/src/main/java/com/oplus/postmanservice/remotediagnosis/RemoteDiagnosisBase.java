/*
 * Declares an abstract class that has no members, so it carries no state.
 */
package com.oplus.postmanservice.remotediagnosis;

public abstract class RemoteDiagnosisBase {}
