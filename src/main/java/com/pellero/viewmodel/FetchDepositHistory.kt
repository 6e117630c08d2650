/*
 * Loads up to 20 of the user's deposits, newest timestamp first, and turns each row into a Deposit
 * TransactionModel. Missing fields get defaults. It then replaces depositDocs on the main thread
 * and calls mergeAndEmit. If the query returns null, depositDocs stays unchanged.
 */
package com.pellero.viewmodel

import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WalletViewModel.fetchDepositHistory(uid: String) {
    val dRes = SupabaseClient.selectQuery("deposits", "uid=eq.$uid&order=timestamp.desc&limit=20")
    if (dRes != null) {
        val mapped = mutableListOf<TransactionModel>()
        for (i in 0 until dRes.length()) {
            val doc = dRes.getJSONObject(i)
            // Falls back to the row's id when orderId is missing or empty.
            var oId = doc.optString("orderId").ifEmpty { doc.optString("id") }
            // For BZX_ ids keep only the part after the last underscore
            if (oId.startsWith("BZX_")) {
                // For example, "BZX_ab_12" becomes "12".
                oId = oId.substringAfterLast("_")
            }
            // The amount is truncated, so 99.9 becomes 99. The timestamp falls back to createdAt,
            // and the bonus falls back to bonus_amount.
            mapped.add(
                TransactionModel(
                    id = oId,
                    amount = doc.optDouble("amount", 0.0).toInt(),
                    status = doc.optString("status", "Pending"),
                    type = "Deposit",
                    timestamp = doc.optLong("timestamp", doc.optLong("createdAt", 0L)),
                    bonusAmount = doc.optInt("bonusAmount", doc.optInt("bonus_amount", 0))
                )
            )
        }
        withContext(Dispatchers.Main) {
            depositDocs = mapped
            mergeAndEmit()
        }
    }
}
