/*
 * Identity-verification state read from JSON keys prefixed kyc_; the status is a numeric code with
 * its own label, while timestamps and the reject reason stay raw strings, empty by default.
 */
package com.beltavex.app.data.model

import com.google.gson.annotations.SerializedName

data class KYCData(
    @SerializedName("kyc_status") val kycStatus: Int = 0,
    @SerializedName("kyc_status_label") val kycStatusLabel: String = "",
    @SerializedName("kyc_full_name") val kycFullName: String = "",
    @SerializedName("kyc_id_type") val kycIdType: String = "",
    @SerializedName("kyc_submitted_at") val kycSubmittedAt: String = "",
    @SerializedName("kyc_reviewed_at") val kycReviewedAt: String = "",
    @SerializedName("kyc_reject_reason") val kycRejectReason: String = ""
)
