/*
 * Looks up a referral code in referrals_view and reports through onResult, on the main thread,
 * whether the code is invalid, valid, or owned by this same device.
 */
package com.pellero.viewmodel

import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

internal suspend fun AuthViewModel.verifyReferralCodeRemote(
    code: String,
    deviceId: String,
    onResult: (ReferralResult) -> Unit
) {
    // Encoding stops characters such as & or spaces from breaking the eq. filter in the query
    // string.
    val encodedCode = URLEncoder.encode(code, "UTF-8")
    val data = SupabaseClient.selectQuery("referrals_view", "my_referral_code=eq.$encodedCode")
    withContext(Dispatchers.Main) {
        if (data != null && data.length() > 0) {
            val row = data.getJSONObject(0)
            val referrerDeviceId = row.optString("device_id", "")
            // A blank deviceId never matches, so an empty local id cannot flag a referrer whose
            // device_id is also empty.
            if (deviceId.isNotBlank() && referrerDeviceId == deviceId) {
                onResult(ReferralResult.SameDevice)
            } else {
                onResult(ReferralResult.Valid)
            }
        } else {
            onResult(ReferralResult.Invalid)
        }
    }
}
