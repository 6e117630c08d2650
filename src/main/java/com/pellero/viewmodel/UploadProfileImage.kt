/*
 * Reads the image behind a content Uri and posts it as a multipart form to an image-upload
 * endpoint. It then saves the returned secure_url on the user's row and reports the result as text
 * in _uploadStatus.
 */
package com.pellero.viewmodel

import android.content.Context
import android.net.Uri
import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun AuthViewModel.uploadProfileImage(context: Context, uri: Uri, cloud: String, preset: String, uid: String) {
    try {
        // If the resolver gives a null stream, the call ends quietly and does not change the
        // status.
        val stream = context.contentResolver.openInputStream(uri) ?: return
        val bytes = stream.use { it.readBytes() }
        // Upload to Cloudinary first, then store the returned URL on the user row
        val req = Request.Builder()
            .url("${SupabaseClient.baseUrl}/v1_1/$cloud/image/upload")
            .post(
                MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("upload_preset", preset)
                    .addFormDataPart("file", "img.jpg", bytes.toRequestBody("image/jpeg".toMediaTypeOrNull()))
                    .build()
            ).build()
        val res = client.newCall(req).execute()
        // A missing body becomes an empty string. Parsing it as JSON then throws, and the outer
        // catch handles that.
        val resBody = res.body?.string() ?: ""
        if (res.isSuccessful) {
            val url = JSONObject(resBody).getString("secure_url")
            val json = JSONObject().apply {
                put("profileImageUrl", url)
            }
            val success = SupabaseClient.update("users", "uid", uid, json)
            withContext(Dispatchers.Main) {
                _uploadStatus.value = if (success) "Uploaded!" else "Supabase Update Error"
            }
        } else {
            // If the error body is not JSON with error.message, the code shown is used instead,
            // e.g. "Upload Failed: 400".
            val err = try { JSONObject(resBody).getJSONObject("error").getString("message") }
            catch (_: Exception) { "Upload Failed: ${res.code}" }
            _uploadStatus.value = "Error: $err"
        }
    } catch (e: Exception) {
        // Any other failure ends here as "Error: " plus the exception message. That includes
        // stream reads, network errors and a success body without secure_url.
        _uploadStatus.value = "Error: ${e.message}"
    }
}
