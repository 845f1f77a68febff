/*
 * Declares an abstract class with no fields, methods or constructors of its own.
 */
package com.oplus.postmanservice.remotediagnosis;

public abstract class RemoteDiagnosisAbstract {}
