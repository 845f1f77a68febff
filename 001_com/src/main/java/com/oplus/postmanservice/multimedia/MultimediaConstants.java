/*
 * Declares no constants or members; only the implicit constructor exists.
 */
package com.oplus.postmanservice.multimedia;

public class MultimediaConstants {
}
