/*
 * Stores the given withdrawal entries in withdrawDocs, then calls mergeAndEmit.
 */
package com.pellero.viewmodel

fun WalletViewModel.applyWithdrawDocs(list: List<TransactionModel>) {
    withdrawDocs = list
    mergeAndEmit()
}
