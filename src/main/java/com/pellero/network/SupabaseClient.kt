package com.pellero.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * PostgREST-style access to the backend's tables, views, rpc functions and storage. Every call
 * blocks, so callers run it on Dispatchers.IO; a failed call answers null (or false).
 */
object SupabaseClient {
    /**
     * The one setting that points the app at its backend: REST, rpc, storage, the edge functions
     * (BACKEND), the image host and the payment gateway all live under it.
     */
    @Volatile
    var baseUrl: String = System.getProperty("pellero.server") ?: "http://127.0.0.1:54321"

    private val http = OkHttpClient()
    private val JSON = "application/json".toMediaType()

    private fun execute(request: Request): String? = try {
        http.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() ?: "" else null }
    } catch (e: Exception) {
        null
    }

    private fun rest(path: String) = Request.Builder().url("$baseUrl/rest/v1/$path")

    private fun eq(column: String, value: String) = "$column=eq." + URLEncoder.encode(value, "UTF-8")

    /** GET table?query; a "rpc/name" table is an rpc called with GET. */
    fun selectQuery(table: String, query: String): JSONArray? =
        execute(rest("$table?$query").get().build())?.let { JSONArray(it) }

    fun select(table: String, column: String, value: String): JSONArray? = selectQuery(table, eq(column, value))

    fun selectSingle(table: String, column: String, value: String): JSONObject? =
        selectQuery(table, eq(column, value) + "&limit=1")?.optJSONObject(0)

    fun selectUserByUid(uid: String): JSONObject? = selectSingle("users", "uid", uid)

    /** Null when the server could not be asked. */
    fun checkUserExists(uid: String): Boolean? = selectQuery("users", eq("uid", uid) + "&select=uid")?.let { it.length() > 0 }

    fun insert(table: String, row: JSONObject): Pair<Boolean, String?> = try {
        val request = rest(table).post(row.toString().toRequestBody(JSON)).header("Prefer", "return=representation").build()
        http.newCall(request).execute().use { if (it.isSuccessful) true to null else false to it.body?.string() }
    } catch (e: Exception) {
        false to e.message
    }

    fun update(table: String, column: String, value: String, changes: JSONObject): Boolean =
        execute(rest("$table?${eq(column, value)}").patch(changes.toString().toRequestBody(JSON)).build()) != null

    fun rpc(name: String, params: JSONObject): String? = execute(rest("rpc/$name").post(params.toString().toRequestBody(JSON)).build())

    /** Stores the bytes in the uploads bucket and answers their public URL. */
    fun uploadFile(bytes: ByteArray, fileName: String): String? {
        val body: RequestBody = bytes.toRequestBody("image/jpeg".toMediaType())
        val stored = execute(Request.Builder().url("$baseUrl/storage/v1/object/uploads/$fileName").post(body).build())
        return stored?.let { "$baseUrl/storage/v1/object/public/uploads/$fileName" }
    }
}
