/*
 * An empty class with no fields, methods or constructors declared.
 */
package com.oplus.postmanservice.multimedia.commonbean;

public class DiagnosisItemConf {
}
