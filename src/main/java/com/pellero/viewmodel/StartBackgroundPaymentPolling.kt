/*
 * Polls a payment status endpoint in a loop until it sees a terminal status or reaches the attempt
 * limit. With an autoCheckUrl it reads the JSON status every 2 s. Without one it only pings the
 * backend webhook for the order every 10 s.
 */
package com.pellero.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

private suspend fun WalletViewModel.startBackgroundPaymentPolling(autoCheckUrl: String, orderId: String) {
        val maxAttempts = if (autoCheckUrl.isNotEmpty()) 150 else 18 // 5 mins vs 3 mins
        var attempts = 0
        var shouldStop = false

        while (attempts < maxAttempts) {
            attempts++
            try {
                val targetUrl = if (autoCheckUrl.isNotEmpty()) autoCheckUrl else "$BACKEND/webhook?order_id=$orderId"
                val request = Request.Builder().url(targetUrl).get().build()

                http.newCall(request).execute().use { response ->
                    if (autoCheckUrl.isNotEmpty()) {
                        val responseBody = response.body?.string() ?: ""
                        // A body that does not parse becomes an empty object, so status falls back
                        // to PENDING and polling goes on.
                        val json = try { JSONObject(responseBody) } catch (e: Exception) { JSONObject() }
                        val status = json.optString("status", "PENDING")
                        
                        when (status) {
                            "SUCCESS" -> {
                                // Return to the main thread once the payment is confirmed
                                withContext(Dispatchers.Main) { }
                                shouldStop = true
                            }
                            "TIMEOUT", "FAILED" -> {
                                shouldStop = true
                            }
                        }
                    } else {
                        // Webhook endpoint is only pinged; its response is not read.
                    }
                }
            } catch (e: Exception) {}
            
            // This check comes before the delay, so a terminal status ends the loop without
            // another wait. A request that throws still uses up one attempt.
            if (shouldStop) break
            delay(if (autoCheckUrl.isNotEmpty()) 2000 else 10000)
        }
}
