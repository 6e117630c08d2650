/*
 * Loads the user's ten newest rows from the transactions table, drops deposit and withdrawal
 * entries, maps the rest to TransactionModel, and hands the list to mergeAndEmit on the main
 * thread.
 */
package com.pellero.viewmodel

suspend fun WalletViewModel.fetchTransactions(uid: String) {
    val tRes = com.pellero.network.SupabaseClient.selectQuery("transactions", "user_id=eq.$uid&order=timestamp.desc&limit=10") ?: return
    val list = mutableListOf<TransactionModel>()
    for (i in 0 until tRes.length()) {
        val doc = tRes.getJSONObject(i)
        // Deposits and withdrawals are skipped; withdrawals are read from their own table
        val rawType = doc.optString("type", "Match Join")
        if (rawType.equals("Deposit", ignoreCase = true)) continue
        if (rawType.contains("Withdraw", ignoreCase = true)) continue
        // Only the last eight characters of the id are kept, and the amount is truncated to Int,
        // so 99.9 becomes 99.
        list.add(TransactionModel(doc.optString("id").takeLast(8), doc.optDouble("amount", 0.0).toInt(), doc.optString("status", "Success"), rawType, doc.optLong("timestamp", 0), doc.optString("title", "")))
    }
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        matchJoinDocs = list
        mergeAndEmit()
    }
}
