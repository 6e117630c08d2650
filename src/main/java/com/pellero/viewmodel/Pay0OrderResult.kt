/*
 * Payment URL paired with its order ID; autoCheckUrl is optional.
 */
package com.pellero.viewmodel

data class Pay0OrderResult(
    val paymentUrl: String,
    val orderId: String,
    val autoCheckUrl: String = "",
)
