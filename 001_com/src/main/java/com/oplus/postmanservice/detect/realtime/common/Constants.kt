/*
 * Empty holder object; it declares no constants itself.
 */
package com.oplus.postmanservice.detect.realtime.common

object Constants
