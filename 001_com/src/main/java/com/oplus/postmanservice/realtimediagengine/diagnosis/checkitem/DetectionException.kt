/*
 * Data class holding an exception as a plain string, not a Throwable.
 */
package com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem

 data class DetectionException(val exception: String) {

}
