package com.pellero.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Uploads the image to Cloudinary and reports its secure URL (or null on failure) on the main thread.
// The class's own uploadFile (Supabase storage) shadows this one inside WalletViewModel.
fun WalletViewModel.uploadFile(context: Context, uri: Uri, onComplete: (String?) -> Unit) {
        // IO because execute() blocks.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The whole file is held in memory; a null stream counts as failure.
                val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw Exception("File read failed")

                val reqBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", "qr_code.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
                    .addFormDataPart("upload_preset", "UPLOAD_PRESET")
                    .build()

                val request = Request.Builder()
                    .url("${SupabaseClient.baseUrl}/v1_1/CLOUD_NAME/image/upload")
                    .post(reqBody)
                    .build()

                http.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body?.string() ?: "{}")
                    // A body without "secure_url", including the "{}" used for an empty body,
                    // yields null, so a failed upload reaches the callback as null.
                    val downloadUrl = json.optString("secure_url", null)
                    withContext(Dispatchers.Main) { onComplete(downloadUrl) }
                }
            } catch (e: Exception) {
                // Read, network and JSON errors all land here, so the callback still runs once,
                // with null.
                withContext(Dispatchers.Main) { onComplete(null) }
            }
        }
    }
