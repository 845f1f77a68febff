/*
 * An NFC check category whose check does nothing and holds no state.
 */
package com.oplus.postmanservice.wireless.nfc

import com.oplus.postmanservice.detect.realtime.checkcategory.CheckCategoryImpl

class CategoryNfcCheck : CheckCategoryImpl() {

    companion object {}

    override fun check() {
    }
}
