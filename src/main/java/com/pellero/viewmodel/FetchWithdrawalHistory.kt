/*
 * Reads up to twenty of the user's withdrawal rows, newest first, as TransactionModel entries
 * typed Withdraw, with status defaulting to Pending, then passes them to applyWithdrawDocs on the
 * main thread.
 */
package com.pellero.viewmodel

suspend fun WalletViewModel.fetchWithdrawalHistory(uid: String) {
    // A null result returns early, leaving withdrawDocs unchanged.
    val wRes = com.pellero.network.SupabaseClient.selectQuery("withdrawals", "uid=eq.$uid&order=timestamp.desc&limit=20") ?: return
    val list = mutableListOf<TransactionModel>()
    for (i in 0 until wRes.length()) {
        val doc = wRes.getJSONObject(i)
        list.add(TransactionModel(doc.optString("id").takeLast(8), doc.optDouble("amount", 0.0).toInt(), doc.optString("status", "Pending"), "Withdraw", doc.optLong("timestamp", 0)))
    }
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { applyWithdrawDocs(list) }
}
