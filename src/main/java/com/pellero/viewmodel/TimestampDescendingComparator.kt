/*
 * Compares TransactionModel values by timestamp alone, so equal timestamps compare as zero.
 */
package com.pellero.viewmodel

// Orders transactions newest first
class TimestampDescendingComparator : Comparator<TransactionModel> {
    override fun compare(a: TransactionModel, b: TransactionModel) = compareValues(b.timestamp, a.timestamp)
}
