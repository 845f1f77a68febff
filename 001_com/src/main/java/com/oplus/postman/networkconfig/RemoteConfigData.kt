/*
 * Gson model of the region configuration response, mapping each server key to a property, so a key
 * missing from the JSON leaves its property null.
 */
package com.oplus.postman.networkconfig

import com.google.gson.annotations.SerializedName

/**
 * Each property is a nullable String var, so readers must handle null for any URL or key the
 * server leaves out.
 */
data class RemoteConfigData(
    @SerializedName("dfx_remotediagnosis_server_url") var remoteDiagnosisServerUrl: String?,
    @SerializedName("dfx_remotediagnosis_server_url_version") var remoteDiagnosisServerUrlVersion: String?,
    @SerializedName("dfx_remotediagnosis_server_url_public_key") var remoteDiagnosisServerUrlPubKey: String?,
    @SerializedName("dfx_remotediagnosis_test_server_url") var remoteDiagnosisTestServerUrl: String?,
    @SerializedName("dfx_diag_ostorage_url") var diagOStorageUrl: String?,
    @SerializedName("dfx_diagnosis_special_service_page_url") var diagnosisSpecialServicePageUrl: String?,
    @SerializedName("dfx_diagnosis_test_special_service_page_url") var diagnosisTestSpecialServicePageUrl: String?,
    @SerializedName("dfx_diag_tts_url") var diagnosisTtsUrl: String?,
    @SerializedName("feature_after_sale_url_exp") var afterSaleUrl: String?,
)
