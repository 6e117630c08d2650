// Stand-in for the app's hosted backend, run on 127.0.0.1 for tests and local runs. It replaces:
//  - the Supabase project: REST tables (/rest/v1/<table>), the views over users, the RPCs
//    (/rest/v1/rpc/...) and file storage (/storage/v1/object/...); a new users row gets the settings
//    row's welcomeBonusAmount, and a player's first referred_by credits the code's owner referralBonusAmount;
//  - the project's edge functions (/functions/v1/api/...): spin bonus, phone→email look-up, match
//    join and slot change, notifications, wallet orders, withdrawals, in-app transfer;
//  - the Cloudinary image upload (/v1_1/<cloud>/image/upload), served back under /images/;
//  - the payment gateway (/pay/...). Billing: orders stay PENDING. Nothing here marks an order paid;
//    only test code may, by setting status "SUCCESS" on the order's pending_orders row. A status check
//    that then finds the order paid credits the deposit once.
// Data lives in memory, seeded from seed.json ({"tables": {"<name>": [rows...]}}).
package com.pellero.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

/** A refused request: answered as {"status": false, "message": ...} with the given HTTP code. */
private class Refusal(val code: Int, message: String) : Exception(message)

private fun refuse(message: String, code: Int = 400): Nothing = throw Refusal(code, message)

private fun json(code: Int, value: Any) = Reply(code, value.toString().toByteArray())

private fun ok(message: String, extra: JSONObject = JSONObject()) = json(200, extra.put("status", true).put("message", message))

/** A column as a string, "" when missing or JSON null. */
private fun str(o: JSONObject, key: String): String = valueText(o.opt(key)).orEmpty()

/** A column as a number, 0 when missing or not numeric. */
private fun num(o: JSONObject, key: String): Double = valueText(o.opt(key))?.toDoubleOrNull() ?: 0.0

/** Money as stored: whole amounts as integers, others rounded to paise. */
private fun money(d: Double): Any = if (d == Math.rint(d)) d.toLong() else Math.round(d * 100) / 100.0

private fun strings(o: JSONObject, key: String): MutableList<String> =
    o.optJSONArray(key)?.let { a -> (0 until a.length()).map { valueText(a.opt(it)).orEmpty() }.toMutableList() } ?: mutableListOf()

private fun normPhone(p: String) = p.replace(" ", "").removePrefix("+91")

private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

private fun nowIso(): String = OffsetDateTime.now(ZoneOffset.UTC).format(ISO)

private const val DAY_MS = 24 * 60 * 60 * 1000L

/** Wallet columns that pay a match entry fee, in the order they are drawn on. */
private val FEE_ORDER = listOf("bonus_balance", "deposit_balance", "winning_balance")

private val USER_VIEWS = setOf("leaderboard_view", "referrals_view", "user_referrals_view")

class BackendServer(seed: File = File("stubs/backend/seed.json")) {
    private val tables = HashMap<String, MutableList<JSONObject>>()
    private val files = HashMap<String, Pair<String, ByteArray>>() // path → (content type, bytes)
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** "http://127.0.0.1:PORT" once started. */
    var baseUrl = ""
        private set

    init {
        val seeded = JSONObject(seed.readText()).getJSONObject("tables")
        for (name in seeded.keys()) {
            val rows = seeded.getJSONArray(name)
            for (i in 0 until rows.length()) table(name) += withDefaults(rows.getJSONObject(i))
        }
    }

    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    /** The live rows of a table (created empty when unknown). */
    fun table(name: String): MutableList<JSONObject> =
        synchronized(tables) { tables.getOrPut(name) { Collections.synchronizedList(ArrayList()) } }

    private fun rows(name: String): List<JSONObject> = table(name).toList()

    private fun withDefaults(row: JSONObject): JSONObject {
        if (!row.has("id")) row.put("id", UUID.randomUUID().toString())
        if (!row.has("created_at")) row.put("created_at", nowIso())
        return row
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readBytes()
            val params = parseParams(ex.requestURI.rawQuery)
            val contentType = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            synchronized(tables) { route(ex.requestMethod, ex.requestURI.path, params, body, contentType) }
        } catch (e: Refusal) {
            json(e.code, JSONObject().put("status", false).put("message", e.message))
        } catch (e: JSONException) {
            json(400, JSONObject().put("message", "Invalid JSON: ${e.message}"))
        } catch (e: IllegalArgumentException) {
            json(400, JSONObject().put("message", e.message ?: e.toString()))
        } catch (e: Exception) {
            json(500, JSONObject().put("message", e.toString()))
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(method: String, path: String, q: List<Pair<String, String>>, body: ByteArray, contentType: String): Reply {
        fun after(prefix: String) = path.removePrefix(prefix)
        return when {
            path.startsWith("/rest/v1/rpc/") -> rpc(after("/rest/v1/rpc/"), args(method, q, body))
            path.startsWith("/rest/v1/") -> rest(method, after("/rest/v1/"), q, body)
            path.startsWith("/functions/v1/api/") -> edge(after("/functions/v1/api/"), args(method, q, body))
            // Serves any stored object under the public path, whatever bucket it was written to,
            // whereas Supabase serves public URLs only for buckets marked public.
            path.startsWith("/storage/v1/object/public/") && method == "GET" -> file(after("/storage/v1/object/public/"))
            path.startsWith("/storage/v1/object/") && method in setOf("POST", "PUT") -> {
                // Any POST or PUT overwrites the object and no token is checked, whereas Supabase
                // Storage refuses an upload to an existing path unless upsert is requested.
                val key = after("/storage/v1/object/")
                files[key] = contentType.ifEmpty { "application/octet-stream" } to body
                json(200, JSONObject().put("Key", key))
            }
            path.startsWith("/v1_1/") && path.endsWith("/image/upload") && method == "POST" -> imageUpload(body, contentType)
            path.startsWith("/images/") && method == "GET" -> file(after("/"))
            path.startsWith("/pay/auto-check-") -> paymentStatus(after("/pay/auto-check-"))
            path.startsWith("/pay/") && method == "GET" -> payPage(after("/pay/"))
            else -> json(404, JSONObject().put("message", "Not found: $method $path"))
        }
    }

    /** Arguments of an RPC or edge function: the query string for GET, else the JSON body. */
    private fun args(method: String, q: List<Pair<String, String>>, body: ByteArray): JSONObject =
        if (method == "GET" || body.isEmpty()) JSONObject().apply { q.forEach { (k, v) -> put(k, v) } }
        else JSONObject(String(body))

    private fun file(key: String): Reply =
        files[key]?.let { (type, bytes) -> Reply(200, bytes, type) } ?: json(404, JSONObject().put("message", "Object not found"))

    // ── REST tables and views ─────────────────────────────────────────────

    private fun rest(method: String, name: String, q: List<Pair<String, String>>, body: ByteArray): Reply {
        // No apikey or Authorization header is read here, whereas the Supabase API gateway rejects
        // a request that lacks an apikey.
        val query = RestQuery(q)
        // A GET on a table that was never seeded or written gives an empty array, whereas
        // PostgREST answers 404 for an unknown relation; DELETE, which PostgREST supports, gets
        // 405 here.
        return when (method) {
            "GET" -> json(200, query.apply(if (name in USER_VIEWS) userView() else rows(name)))
            "POST" -> insert(name, String(body).trim())
            "PATCH" -> {
                val patch = JSONObject(String(body))
                val hit = rows(name).filter(query::matches)
                for (row in hit) {
                    val referredBefore = str(row, "referred_by")
                    for (k in patch.keys()) row.put(k, patch.get(k))
                    if (name == "users" && referredBefore.isEmpty()) creditReferrer(row)
                }
                // Every PATCH answers 200 with the changed rows, whereas PostgREST without a
                // Prefer: return=representation header answers 204 with no body.
                json(200, JSONArray(hit))
            }
            else -> json(405, JSONObject().put("message", "Method not allowed"))
        }
    }

    private fun insert(name: String, text: String): Reply {
        val items = if (text.startsWith("[")) JSONArray(text).let { a -> (0 until a.length()).map { a.getJSONObject(it) } } else listOf(JSONObject(text))
        if (name == "users") for (u in items) {
            val uid = str(u, "uid")
            if (uid.isNotEmpty() && rows("users").any { str(it, "uid") == uid }) refuse("duplicate key value violates unique constraint", 409)
        }
        for (row in items) table(name) += withDefaults(row)
        if (name == "users") for (u in items) {
            add(u, "bonus_balance", setting("welcomeBonusAmount"))
            creditReferrer(u)
        }
        // Likewise, the inserted rows come back with 201 whatever the Prefer header, whereas
        // PostgREST returns no body by default.
        return json(201, JSONArray(items))
    }

    /** A number from the settings row (id AppConfig), 0 when missing. */
    private fun setting(key: String): Double = rows("settings").firstOrNull { str(it, "id") == "AppConfig" }?.let { num(it, key) } ?: 0.0

    /** Credits the referral bonus to the other player who owns the player's referred_by code, if any. */
    private fun creditReferrer(player: JSONObject) {
        val code = str(player, "referred_by")
        rows("users").firstOrNull { code.isNotEmpty() && it !== player && str(it, "my_referral_code") == code }
            ?.let { add(it, "bonus_balance", setting("referralBonusAmount")) }
    }

    /** Rows of the views over users: copies with balance defaults. */
    private fun userView(): List<JSONObject> = rows("users").map { u ->
        JSONObject(u.toString()).apply {
            for (k in FEE_ORDER) if (isNull(k)) put(k, 0)
            if (isNull("is_banned")) put("is_banned", false)
        }
    }

    // ── RPC ────────────────────────────────────────────────────────────────

    private fun rpc(fn: String, a: JSONObject): Reply = when (fn) {
        "check_device_exists" -> json(200, JSONArray(rows("users").filter { str(a, "p_device").let { d -> d.isNotEmpty() && str(it, "device_id") == d } }))
        "check_phone_exists" -> json(200, JSONArray(rows("users").filter { normPhone(str(a, "p_phone")).let { p -> p.isNotEmpty() && normPhone(str(it, "phone")) == p } }))
        "create_withdrawal_request" -> {
            val row = withdraw(str(a, "p_user_id"), num(a, "p_amount"), JSONObject()
                .put("usdt_amount", a.opt("p_usdt_amount") ?: JSONObject.NULL)
                .put("upi_id", a.opt("p_upi_id") ?: JSONObject.NULL)
                .put("wallet_address", a.opt("p_wallet_address") ?: JSONObject.NULL)
                .put("qr_url", a.opt("p_qr_url") ?: JSONObject.NULL)
                .put("withdraw_id", a.opt("p_withdraw_id") ?: JSONObject.NULL))
            Reply(200, JSONObject.quote(str(row, "id")).toByteArray())
        }
        else -> refuse("Could not find the function $fn", 404)
    }

    // ── Edge functions ─────────────────────────────────────────────────────

    private fun edge(fn: String, a: JSONObject): Reply = when (fn) {
        "claim-spin" -> claimSpin(a)
        "get-user-email" -> {
            val phone = normPhone(str(a, "phone"))
            if (phone.isEmpty()) refuse("Mobile number is required")
            val user = rows("users").firstOrNull { normPhone(str(it, "phone")) == phone } ?: refuse("Mobile number not registered", 404)
            if (str(user, "email").isEmpty()) refuse("No email on this account", 404)
            ok("Found", JSONObject().put("email", str(user, "email")))
        }
        "join-match" -> joinMatch(a)
        "change-slot" -> changeSlot(a)
        "send-notification" -> sendNotification(a)
        "create-order" -> createOrder(a)
        "check-payment", "webhook" -> paymentStatus(str(a, "order_id"))
        "request-withdrawal" -> {
            val row = withdraw(str(a, "uid"), num(a, "amount"), JSONObject()
                .put("upi_id", str(a, "upiId")).put("qr_url", a.opt("qrUrl") ?: JSONObject.NULL))
            ok("Withdrawal request submitted", JSONObject().put("id", str(row, "id")))
        }
        "in-app-transfer" -> {
            val user = user(str(a, "uid"))
            val amount = num(a, "amount")
            if (amount <= 0) refuse("Invalid amount")
            if (amount > num(user, "winning_balance")) refuse("Insufficient winning balance")
            add(user, "winning_balance", -amount)
            add(user, "deposit_balance", amount)
            ok("Transferred ₹${money(amount)} to deposit balance")
        }
        "zapupi-webhook" -> ok("Notification received") // payment notifications are accepted and ignored
        else -> refuse("Unknown function $fn", 404)
    }

    private fun user(uid: String): JSONObject =
        rows("users").firstOrNull { uid.isNotEmpty() && str(it, "uid") == uid } ?: refuse("User not found", 404)

    private fun match(id: String): JSONObject =
        rows("matches").firstOrNull { id.isNotEmpty() && (str(it, "id") == id || str(it, "match_id") == id) } ?: refuse("Match not found", 404)

    private fun add(user: JSONObject, col: String, delta: Double) {
        user.put(col, money(num(user, col) + delta))
    }

    private fun claimSpin(a: JSONObject): Reply {
        val user = user(str(a, "uid"))
        val amount = num(a, "bonusAmount")
        if (amount <= 0) refuse("Invalid bonus amount")
        val now = System.currentTimeMillis()
        val wait = num(user, "last_spin_time").toLong() + DAY_MS - now
        if (wait > 0) refuse("Spin already claimed. Try again in ${(wait + 3_599_999) / 3_600_000} h")
        add(user, "bonus_balance", amount)
        user.put("last_spin_time", now)
        return ok("Bonus credited", JSONObject().put("bonus_balance", user.get("bonus_balance")))
    }

    /** Slots are positions in joined_players / joined_igns; "" (or past the end) is a free slot. */
    private fun joinMatch(a: JSONObject): Reply {
        val uid = str(a, "uid")
        val match = match(str(a, "matchId"))
        if (str(match, "status") != "Upcoming") refuse("Match is not open for joining")
        val total = if (match.has("total_spots")) num(match, "total_spots").toInt() else 48
        val joined = num(match, "joined_spots").toInt()
        if (joined >= total) refuse("Match is full")
        val players = strings(match, "joined_players")
        val igns = strings(match, "joined_igns")
        if (uid in players) refuse("Already joined")
        val user = user(uid)
        val fee = num(match, "entry_fee")
        if (FEE_ORDER.sumOf { num(user, it) } < fee) refuse("Insufficient balance")
        var due = fee
        for (col in FEE_ORDER) {
            val take = minOf(due, num(user, col).coerceAtLeast(0.0))
            add(user, col, -take)
            due -= take
        }
        val wanted = if (a.has("slotIndex")) a.optInt("slotIndex", -1) else -1
        val slot = if (wanted in 0 until total && (wanted >= players.size || players[wanted].isEmpty())) wanted
        else players.indexOfFirst { it.isEmpty() }.takeIf { it >= 0 } ?: players.size
        place(players, slot, uid)
        place(igns, slot, str(a, "ign"))
        match.put("joined_players", JSONArray(players)).put("joined_igns", JSONArray(igns)).put("joined_spots", joined + 1)
        val matchId = str(match, "match_id").ifEmpty { str(match, "id") }
        table("match_joins") += withDefaults(JSONObject().put("user_id", uid).put("match_id", matchId)
            .put("entry_fee", money(fee)).put("status", "JOINED"))
        table("transactions") += withDefaults(JSONObject().put("user_id", uid).put("type", "MATCH_JOIN")
            .put("amount", money(fee)).put("title", "Joined ${str(match, "title")}").put("status", "Success")
            .put("timestamp", System.currentTimeMillis()))
        return ok("Joined", JSONObject().put("slotIndex", slot))
    }

    private fun place(list: MutableList<String>, index: Int, value: String) {
        while (list.size <= index) list += ""
        list[index] = value
    }

    private fun changeSlot(a: JSONObject): Reply {
        val uid = str(a, "uid")
        val match = match(str(a, "matchId"))
        val total = if (match.has("total_spots")) num(match, "total_spots").toInt() else 48
        val players = strings(match, "joined_players")
        val igns = strings(match, "joined_igns")
        val from = players.indexOf(uid)
        if (uid.isEmpty() || from < 0) refuse("You have not joined this match")
        val target = a.optInt("targetSlotIndex", -1)
        if (target !in 0 until total) refuse("Invalid slot")
        if (target < players.size && players[target].isNotEmpty()) refuse("Slot already taken")
        val ign = igns.getOrElse(from) { "" }
        place(players, from, "")
        place(igns, from, "")
        place(players, target, uid)
        place(igns, target, ign)
        match.put("joined_players", JSONArray(players)).put("joined_igns", JSONArray(igns))
        return ok("Slot changed")
    }

    private fun sendNotification(a: JSONObject): Reply {
        val title = str(a, "title")
        val message = str(a, "message")
        if (title.isEmpty() && message.isEmpty()) refuse("Title and message are required")
        val uids = strings(a, "uids").filter { it.isNotEmpty() }
        val targets: List<Any> = uids.ifEmpty { listOf(JSONObject.NULL) } // user_id null: for everyone
        for (target in targets) table("notifications") += withDefaults(JSONObject().put("user_id", target)
            .put("title", title).put("message", message).put("timestamp", System.currentTimeMillis()).put("isRead", false))
        return ok("Notification sent", JSONObject().put("count", targets.size))
    }

    // ── Wallet: gateway orders and withdrawals ─────────────────────────────

    private fun createOrder(a: JSONObject): Reply {
        // Two callers: {uid, amount, gateway, ...} and {udf1: uid or {"uid": ...}, amount: "100", route, ...}
        val udf1 = str(a, "udf1")
        val uid = str(a, "uid").ifEmpty { if (udf1.startsWith("{")) str(JSONObject(udf1), "uid") else udf1 }
        user(uid)
        val amount = num(a, "amount")
        if (amount <= 0) refuse("Invalid amount")
        val orderId = "BZX_${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(6)}"
        val gateway = str(a, "gateway").ifEmpty { str(a, "route") }.ifEmpty { "zapupi" }
        table("pending_orders") += withDefaults(JSONObject().put("order_id", orderId).put("user_id", uid)
            .put("amount", money(amount)).put("status", "PENDING"))
        table("wallet_deposits") += withDefaults(JSONObject().put("order_id", orderId).put("user_id", uid)
            .put("amount", money(amount)).put("status", "PENDING").put("gateway_type", gateway))
        return ok("Order created", JSONObject().put("order_id", orderId).put("amount", money(amount))
            .put("payment_url", "$baseUrl/pay/$orderId").put("auto_check_url", "$baseUrl/pay/auto-check-$orderId"))
    }

    private fun order(orderId: String): JSONObject? = rows("pending_orders").firstOrNull { orderId.isNotEmpty() && str(it, "order_id") == orderId }

    /** {status: "PENDING" | "SUCCESS" | ..., order_id, amount, message}. A paid order is credited once. */
    private fun paymentStatus(orderId: String): Reply {
        val order = order(orderId) ?: return json(404, JSONObject().put("status", "FAILED").put("message", "Order not found"))
        val status = str(order, "status").ifEmpty { "PENDING" }
        if (status == "SUCCESS" && !order.optBoolean("credited")) {
            val uid = str(order, "user_id")
            val amount = num(order, "amount")
            add(user(uid), "deposit_balance", amount)
            rows("wallet_deposits").filter { str(it, "order_id") == orderId }.forEach { it.put("status", "SUCCESS") }
            table("deposits") += withDefaults(JSONObject().put("uid", uid).put("orderId", orderId).put("amount", money(amount))
                .put("status", "SUCCESS").put("timestamp", System.currentTimeMillis()))
            order.put("credited", true)
        }
        val message = if (status == "SUCCESS") "Payment received" else "Payment $status".lowercase().replaceFirstChar { it.uppercase() }
        return json(200, JSONObject().put("status", status).put("order_id", orderId).put("amount", order.opt("amount")).put("message", message))
    }

    private fun payPage(orderId: String): Reply {
        val order = order(orderId) ?: return Reply(404, "<html><body>Order not found</body></html>".toByteArray(), "text/html; charset=utf-8")
        val html = "<html><body><h3>Order $orderId</h3><p>Amount: ₹${valueText(order.opt("amount"))}</p>" +
            "<p>Status: ${str(order, "status")}</p><p>Waiting for payment.</p></body></html>"
        return Reply(200, html.toByteArray(), "text/html; charset=utf-8")
    }

    /** Deducts the winning balance and records a PENDING withdrawal; returns the new row. */
    private fun withdraw(uid: String, amount: Double, row: JSONObject): JSONObject {
        val user = user(uid)
        if (amount < 50) refuse("Minimum withdrawal is ₹50")
        if (amount > num(user, "winning_balance")) refuse("Insufficient winning balance")
        add(user, "winning_balance", -amount)
        row.put("uid", uid).put("user_id", uid).put("amount", money(amount)).put("status", "PENDING")
            .put("timestamp", System.currentTimeMillis())
        table("withdrawals") += withDefaults(row)
        return row
    }

    // ── Image host (Cloudinary upload form) ────────────────────────────────

    private fun imageUpload(body: ByteArray, contentType: String): Reply {
        val parts = multipart(body, contentType)
        fun missing(field: String) = json(400, JSONObject().put("error", JSONObject().put("message", "Missing required parameter - $field")))
        // Only the presence of upload_preset is checked, whereas Cloudinary refuses an unsigned
        // upload whose preset is not defined for the cloud.
        if ("upload_preset" !in parts) return missing("upload_preset")
        val bytes = parts["file"]?.takeIf { it.isNotEmpty() } ?: return missing("file")
        val id = UUID.randomUUID().toString().replace("-", "").take(20)
        files["images/$id.jpg"] = "image/jpeg" to bytes
        val url = "$baseUrl/images/$id.jpg"
        // The image is always stored and reported as jpg, with no check of its type, whereas
        // Cloudinary reports the format it detects in the file.
        return json(200, JSONObject().put("public_id", id).put("secure_url", url).put("url", url).put("bytes", bytes.size).put("format", "jpg"))
    }
}

/** Fields of a multipart/form-data body by name (file parts and plain fields alike), as bytes. */
private fun multipart(body: ByteArray, contentType: String): Map<String, ByteArray> {
    val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim().removeSurrounding("\"")
    if (boundary.isEmpty()) return emptyMap()
    val text = String(body, Charsets.ISO_8859_1) // one char per byte, so parts map back to the same bytes
    val nameRe = Regex("\\bname=\"([^\"]*)\"")
    return text.split("--$boundary").mapNotNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        val name = nameRe.find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }.toMap()
}
