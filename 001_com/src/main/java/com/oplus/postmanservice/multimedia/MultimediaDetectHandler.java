/*
 * Empty class with no fields or methods besides the default constructor.
 */
package com.oplus.postmanservice.multimedia;

public class MultimediaDetectHandler {
}
