/*
 * Queries user_referrals_view with the filter referred_by=eq.<code> and maps each JSON row to a
 * UserModel. It then replaces the list state in a single assignment.
 */
package com.pellero.ui.screens

import androidx.compose.runtime.MutableState
import com.pellero.model.UserModel
import com.pellero.model.toUserModel
import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the users referred with the given referral code and publishes them on the main thread.
 */
suspend fun loadReferrals(
    referralCode: String,
    referralsList: MutableState<List<UserModel>>
) {
    val rows = SupabaseClient.selectQuery(
        "user_referrals_view",
        "referred_by=eq.$referralCode"
    )

    // A null result leaves the current list untouched, while an empty array replaces it with an
    // empty list.
    if (rows != null) {
        val users = ArrayList<UserModel>()

        for (i in 0 until rows.length()) {
            val obj = rows.getJSONObject(i)
            users.add(obj.toUserModel())
        }

        // Switching to Dispatchers.Main keeps the Compose state write on the main thread,
        // whichever dispatcher the caller runs on.
        withContext(Dispatchers.Main) {
            referralsList.value = users
        }
    }
}
