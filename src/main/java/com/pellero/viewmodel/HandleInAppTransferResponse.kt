/*
 * Turns a finished in-app transfer HTTP call into a _requestStatus string, either
 * "Transfer_Success" or an "Error: " message.
 */
package com.pellero.viewmodel

import okhttp3.Response
import org.json.JSONObject

internal fun WalletViewModel.handleInAppTransferResponse(response: Response, responseBody: String) {
                        if (response.isSuccessful && JSONObject(responseBody).optBoolean("status")) {
                            _requestStatus.value = "Transfer_Success"
                        } else {
                            var errorMsg = "Failed"
                            // A missing message key or a non-JSON body leaves "Failed", which
                            // gives "Error: Failed".
                            try { errorMsg = JSONObject(responseBody).getString("message") } catch (e: Exception) {}
                            _requestStatus.value = "Error: $errorMsg"
                        }
}
