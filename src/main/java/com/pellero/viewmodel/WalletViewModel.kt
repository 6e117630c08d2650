/*
 * Holds a wallet screen's state in flows and runs every network call on Dispatchers.IO inside
 * viewModelScope. Transaction history comes from three independent table reads; each writes its
 * own list and then calls mergeAndEmit, so one fetch can update the history flow up to three
 * times. A deposit runs createPay0Order and then showOrderResult, which publishes a
 * Pay0OrderResult with the status "WebView_Ready"; onPaymentSuccess and onPaymentFailure set the
 * final deposit status from outside. A withdrawal may upload a QR image first and then calls a
 * database procedure. requestStatus uses a small text protocol: empty, "Loading", "WebView_Ready",
 * "Deposit_Success", "Withdraw_Success", or a message starting with "Error: ".
 */
package com.pellero.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pellero.network.SessionManager
import com.pellero.network.SupabaseClient
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.time.OffsetDateTime
import java.util.UUID

class WalletViewModel : ViewModel() {

    private val auth  = FirebaseAuth.getInstance()
    /**
     * One client is shared by the order, webhook, polling and upload requests in this class and in
     * the extension below.
     */
    internal val http  = OkHttpClient()
    internal val BACKEND = "${SupabaseClient.baseUrl}/functions/v1/api"

    /**
     * Status strings are matched exactly elsewhere in this class, such as the "Loading" guard in
     * submitWithdrawRequest, so renaming a value here changes behaviour.
     */
    internal val _requestStatus = MutableStateFlow("")
    val requestStatus: StateFlow<String> = _requestStatus.asStateFlow()

    /**
     * Holds null until showOrderResult finds a payment URL, and resetStatus sets it back to null.
     */
    private val _pay0Order = MutableStateFlow<Pay0OrderResult?>(null)
    val pay0Order: StateFlow<Pay0OrderResult?> = _pay0Order.asStateFlow()

    private val _txError = MutableStateFlow("")
    val txError: StateFlow<String> = _txError.asStateFlow()

    private val _transactionHistory = MutableStateFlow<List<TransactionModel>>(emptyList())
    val transactionHistory: StateFlow<List<TransactionModel>> = _transactionHistory.asStateFlow()

    /**
     * Holds at most one polling coroutine, because each new start cancels the previous one first.
     */
    private var pollingJob: Job? = null

    // Per-source results, merged into a single history list
    internal var depositDocs: List<TransactionModel> = ArrayList()
    internal var withdrawDocs: List<TransactionModel> = ArrayList()
    internal var matchJoinDocs: List<TransactionModel> = ArrayList()

    // Synchronized, so the last of the three loads to emit sees the lists that the other two wrote.
    @Synchronized
    internal fun mergeAndEmit() {
        // The three lists are concatenated and then sorted newest first by epoch seconds. Rows
        // whose created_at failed to parse carry timestamp 0, so they sink to the end.
        _transactionHistory.value = (depositDocs + withdrawDocs + matchJoinDocs).sortedByDescending { it.timestamp }
    }

    // ── Transaction History ──────────────────────────────────────────────
    fun fetchTransactionHistory() {
        // Without a session uid nothing is loaded, and the previous history stays in the flow.
        val uid = SessionManager.getUid() ?: return

        // Deposits
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The list starts empty, so if the client is offline an empty list is still
                // assigned and merged, which clears any earlier deposits.
                val deposits = mutableListOf<TransactionModel>()
                if (SessionManager.isSupabaseConnected()) {
                    val result = SupabaseClient.select("wallet_deposits", "user_id", uid)
                    // Only a response whose text contains a bracket is parsed as an array.
                    // Anything else leaves the list empty rather than reaching JSONArray and
                    // throwing.
                    if (result != null && result.toString() != "null" && result.toString().contains("[")) {
                        val arr = JSONArray(result.toString())
                        for (i in 0 until arr.length()) {
                            val d = arr.getJSONObject(i)
                            // The amount is truncated, not rounded, so 99.9 becomes 99. utr is the
                            // first 12 characters of order_id.
                            deposits.add(TransactionModel(
                                id         = d.optString("order_id", ""),
                                amount     = d.optDouble("amount", 0.0).toInt(),
                                type       = "DEPOSIT",
                                status     = d.optString("status", "PENDING"),
                                utr        = d.optString("order_id", "").take(12),
                                upiId      = "",
                                timestamp  = runCatching { OffsetDateTime.parse(d.optString("created_at", "")).toEpochSecond() }.getOrDefault(0L),
                                gateway    = d.optString("gateway_type", "")
                            ))
                        }
                    }
                }
                // This is reached only if parsing succeeded. An exception skips the assignment and
                // keeps the previous deposit list.
                depositDocs = deposits
                mergeAndEmit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Withdrawals
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val withdrawals = mutableListOf<TransactionModel>()
                if (SessionManager.isSupabaseConnected()) {
                    val result = SupabaseClient.select("withdrawals", "user_id", uid)
                    if (result != null && result.toString() != "null" && result.toString().contains("[")) {
                        val arr = JSONArray(result.toString())
                        for (i in 0 until arr.length()) {
                            val d = arr.getJSONObject(i)
                            withdrawals.add(TransactionModel(
                                id        = d.optString("withdraw_id", ""),
                                amount    = d.optDouble("amount", 0.0).toInt(),
                                type      = "WITHDRAW",
                                status    = d.optString("status", ""),
                                utr       = "",
                                upiId     = d.optString("upi_id", ""),
                                timestamp = runCatching { OffsetDateTime.parse(d.optString("created_at", "")).toEpochSecond() }.getOrDefault(0L)
                            ))
                        }
                    }
                }
                withdrawDocs = withdrawals
                mergeAndEmit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Match joins
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val joins = mutableListOf<TransactionModel>()
                if (SessionManager.isSupabaseConnected()) {
                    val result = SupabaseClient.select("match_joins", "user_id", uid)
                    if (result != null && result.toString() != "null" && result.toString().contains("[")) {
                        val arr = JSONArray(result.toString())
                        for (i in 0 until arr.length()) {
                            val d = arr.getJSONObject(i)
                            joins.add(TransactionModel(
                                id        = d.optString("match_id", ""),
                                amount    = d.optDouble("entry_fee", 0.0).toInt(),
                                type      = "MATCH_JOIN",
                                status    = d.optString("status", ""),
                                utr       = "",
                                upiId     = "",
                                timestamp = runCatching { OffsetDateTime.parse(d.optString("created_at", "")).toEpochSecond() }.getOrDefault(0L)
                            ))
                        }
                    }
                }
                matchJoinDocs = joins
                mergeAndEmit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ── Create Pay0 Order ────────────────────────────────────────────────
    fun createPay0Order(amount: Int, gateway: String = "zapupi") {
        val uid = SessionManager.getUid() ?: return
        // The check runs before the status becomes "Loading", so an amount of 9 shows the error
        // without a network call.
        if (amount < 10) { _requestStatus.value = "Error: Min deposit is ₹10"; return }
        _requestStatus.value = "Loading"
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    // A fresh UUID per call gives each order attempt its own client transaction
                    // id.
                    put("client_txn_id", UUID.randomUUID().toString())
                    put("amount", amount.toString())
                    put("p_info", "BattleZone Wallet Recharge")
                    put("customer_name", "BattleZone Player")
                    put("customer_email", "player@wallet.example")
                    put("customer_mobile", "9999999999")
                    put("redirect_url", "ludo://payment_callback")
                    put("udf1", uid)
                    put("route", gateway)
                }

                val req = Request.Builder()
                    .url("$BACKEND/create-order")
                    .post(json.toString().toRequestBody("application/json".toMediaType()))
                    .build()

                // A non-2xx response shows the HTTP code and never reaches body parsing. A body
                // that is not JSON throws, and the catch below turns it into an "Error: " status.
                http.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) {
                        withContext(Dispatchers.Main) {
                            showOrderFailure(resp)
                        }
                        // This only leaves the use block. The connection is still closed on exit.
                        return@use
                    }
                    val body = resp.body?.string() ?: ""
                    val orderJson = JSONObject(body)
                    withContext(Dispatchers.Main) {
                        showOrderResult(orderJson)
                    }
                }

            } catch (e: Exception) {
                _requestStatus.value = "Error: ${e.message}"
            }
        }
    }

    internal fun showOrderFailure(resp: Response) {
        _requestStatus.value = "Error: Server returned ${resp.code}"
    }

    internal fun showOrderResult(orderJson: JSONObject) {
        // The call counts as failed only when both checks fail. For example, {"status":true} and
        // {"status":"SUCCESS"} both pass, while {"status":false,"message":"x"} shows "Error: x".
        if (!orderJson.optBoolean("status") && orderJson.optString("status") != "SUCCESS") {
            _requestStatus.value = "Error: " + orderJson.optString("message", "Gateway order failed")
        } else {
            // The literal text "null" is treated as missing, and then result.payment_url is tried
            // instead.
            var paymentUrl = orderJson.optString("payment_url", "")
            if (paymentUrl == "null" || paymentUrl.isEmpty()) {
                val result = orderJson.optJSONObject("result")
                paymentUrl = result?.optString("payment_url", "") ?: ""
            }

            if (paymentUrl.isNotEmpty() && paymentUrl != "null") {
                val orderId = orderJson.optString("order_id", "")

                // Use the given auto-check URL or derive it from the payment URL
                var autoCheckUrl = orderJson.optString("auto_check_url", "")
                if (autoCheckUrl.isEmpty() && paymentUrl.contains("/pay/")) {
                    autoCheckUrl = paymentUrl.replace("/pay/", "/pay/auto-check-")
                }

                // Store the auto-check URL on the pending order
                if (orderId.isNotEmpty() && autoCheckUrl.isNotEmpty()) {
                    // The save runs in the background and is not awaited. Its failure is only
                    // logged and does not stop the order from being published below.
                    viewModelScope.launch(Dispatchers.IO) {
                        try {
                            val updateJson = JSONObject().apply {
                                put("auto_check_url", autoCheckUrl)
                            }
                            SupabaseClient.update("pending_orders", "order_id", orderId, updateJson)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // The order is published even when orderId or autoCheckUrl is empty. The only
                // requirement is a usable payment URL.
                _pay0Order.value = Pay0OrderResult(
                    paymentUrl = paymentUrl,
                    orderId = orderId,
                    autoCheckUrl = autoCheckUrl
                )
                _requestStatus.value = "WebView_Ready"
            } else {
                _requestStatus.value = "Error: Payment URL not found in response"
            }
        }
    }

    fun onPaymentSuccess() {
        _requestStatus.value = "Deposit_Success"
    }

    fun onPaymentFailure(reason: String = "") {
        _requestStatus.value = "Error: Payment failed. $reason"
    }

    // ── Verify Payment Manually ──────────────────────────────────────────
    fun verifyPaymentManually(orderId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val req = Request.Builder()
                    .url("$BACKEND/webhook?order_id=$orderId")
                    .get()
                    .build()
                // The request is sent without waiting on its result. The response is closed and
                // ignored, and failures are only logged.
                http.newCall(req).execute().use { }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ── Background Polling ───────────────────────────────────────────────
    fun startBackgroundPaymentPolling(orderId: String, autoCheckUrl: String = "") {
        // Cancelling first means that calling this again for a new order stops polling for the old
        // one.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch(Dispatchers.IO) {
            // Hit the auto-check URL first
            if (autoCheckUrl.isNotEmpty()) {
                try {
                    // The auto-check request goes out once, before the first poll. Its response is
                    // discarded.
                    http.newCall(Request.Builder().url(autoCheckUrl).get().build()).execute().use {}
                } catch (e: Exception) { e.printStackTrace() }
            }
            // This makes at most 40 polls, each after a 3 s delay, so about 120 s plus request
            // time before the loop gives up.
            repeat(40) {
                delay(3000)
                try {
                    val req = Request.Builder()
                        .url("$BACKEND/check-payment?order_id=$orderId")
                        .get()
                        .build()

                    val resp = http.newCall(req).execute()
                    val bodyStr = resp.body?.string() ?: ""
                    // A body containing a bracket is skipped and polling continues. Any other body
                    // must parse as an object, or the catch logs it and the loop goes on.
                    if (!bodyStr.contains("[")) {
                        val txn = JSONObject(bodyStr)
                        val status = txn.optString("status")
                        if (status == "SUCCESS") {
                            // Polling ends early only on status "SUCCESS". No flow is updated
                            // here.
                            return@launch
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun stopBackgroundPaymentPolling() {
        pollingJob?.cancel()
    }

    // ── In-App Payment Transfer ──────────────────────────────────────────
    fun submitInAppTransferRequest(amount: Int) {
        val uid = SessionManager.getUid() ?: return
        // Any positive amount passes this check. The overload called below receives the session
        // uid.
        if (amount < 1) { _requestStatus.value = "Error: Invalid amount"; return }
        _requestStatus.value = "Loading"
        viewModelScope.launch(Dispatchers.IO) {
            submitInAppTransferRequest(uid, amount)
        }
    }

    // ── Withdraw ─────────────────────────────────────────────────────────
    fun submitWithdrawRequest(amount: Int, upiId: String, qrUri: Uri?, context: Context) {
        val uid = SessionManager.getUid() ?: return
        if (amount < 50) { _requestStatus.value = "Error: Min ₹50"; return }
        // This stops a second tap from starting another withdrawal while one is in progress.
        if (_requestStatus.value == "Loading") return
        _requestStatus.value = "Loading"

        if (qrUri != null) {
            // With a QR image, the withdrawal runs only after the upload returns a URL on the main
            // thread. A null URL ends the flow with an error status.
            uploadFile(context, qrUri) { url ->
                if (url != null) performWithdrawTransaction(uid, amount, upiId, url)
                else _requestStatus.value = "Error: QR Code upload failed"
            }
        } else {
            performWithdrawTransaction(uid, amount, upiId, null)
        }
    }

    private fun uploadFile(context: Context, uri: Uri, onComplete: (String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // If the resolver returns no stream, the caller receives null and the upload is
                // skipped.
                val inputStream = context.contentResolver.openInputStream(uri)
                    ?: run { withContext(Dispatchers.Main) { onComplete(null) }; return@launch }
                val bytes = inputStream.use { it.readBytes() }
                // A random name per upload keeps separate withdrawals from writing to the same
                // stored file.
                val fileName = "qr_${UUID.randomUUID()}.jpg"

                val url = SupabaseClient.uploadFile(bytes, fileName)
                withContext(Dispatchers.Main) { onComplete(url) }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onComplete(null) }
            }
        }
    }

    private fun performWithdrawTransaction(uid: String, amount: Int, upiId: String, qrUrl: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The amount is divided by 89.0, so 890 becomes 10.0.
                val convertedUsdt = amount / 89.0

                // Generate short withdraw ID
                val randomChars = CharArray(6) { (('A'..'Z') + ('0'..'9')).random() }.concatToString()
                // The suffix is 6 characters drawn from 36 symbols, giving 36^6 (about 2.18
                // billion) possible ids, for example #WIT- followed by six letters or digits.
                val shortId = "#WIT-$randomChars"

                // Offline, the code throws, so the status becomes "Error: Not connected to the
                // server" and no request is sent.
                if (SessionManager.isSupabaseConnected()) {
                    val params = JSONObject().apply {
                        put("p_user_id", uid)
                        put("p_amount", amount.toDouble())
                        put("p_usdt_amount", convertedUsdt)
                        put("p_upi_id", upiId)
                        put("p_wallet_address", JSONObject.NULL)
                        put("p_qr_url", qrUrl ?: JSONObject.NULL)
                        put("p_withdraw_id", shortId)
                    }
                    // A null result from the procedure call counts as failure and surfaces as
                    // "Error: Withdrawal request failed".
                    SupabaseClient.rpc("create_withdrawal_request", params) ?: throw Exception("Withdrawal request failed")
                } else throw Exception("Not connected to the server")

                withContext(Dispatchers.Main) {
                    _requestStatus.value = "Withdraw_Success"
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _requestStatus.value = "Error: ${e.message}"
                }
            }
        }
    }

    fun resetStatus() {
        // The order is also cleared, so a later "WebView_Ready" always pairs with a newly created
        // order.
        _requestStatus.value = ""
        _pay0Order.value = null
    }

    override fun onCleared() {
        // No extra cleanup is needed, because viewModelScope is cancelled when the ViewModel is
        // cleared, which also stops pollingJob.
        super.onCleared()
    }
}

// Uploads the image to Cloudinary and reports its secure URL (or null on failure) on the main thread.
// The class's own uploadFile (Supabase storage) shadows this one inside WalletViewModel.
fun WalletViewModel.uploadFile(context: Context, uri: Uri, onComplete: (String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // An unreadable uri throws here, and the catch reports null.
                val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw Exception("File read failed")

                // The image is sent as a multipart form with a fixed file name and an
                // upload_preset field.
                val reqBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", "qr_code.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
                    .addFormDataPart("upload_preset", "UPLOAD_PRESET")
                    .build()

                val request = Request.Builder()
                    .url("${SupabaseClient.baseUrl}/v1_1/CLOUD_NAME/image/upload")
                    .post(reqBody)
                    .build()

                // The body is parsed whatever the HTTP status. A non-JSON body throws, and the
                // catch reports null.
                http.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body?.string() ?: "{}")
                    // With a null default, a missing secure_url yields null, so the caller sees
                    // the same result as a failed upload.
                    val downloadUrl = json.optString("secure_url", null)
                    withContext(Dispatchers.Main) { onComplete(downloadUrl) }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onComplete(null) }
            }
        }
    }
