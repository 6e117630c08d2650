/*
 * Loads one app configuration record when created and polls a user's notifications, exposing both
 * with a loading flag as state flows for the UI. Network reads run on the IO dispatcher, and
 * results are written to the flows on Main. Each fetchNotifications call cancels the previous
 * polling job first, so at most one loop runs.
 */
package com.pellero.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pellero.network.SupabaseClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ConfigViewModel : ViewModel() {
    private val _appConfig = MutableStateFlow(AppConfig())
    val appConfig: StateFlow<AppConfig> = _appConfig

    private val _notifications = MutableStateFlow<List<NotificationModel>>(emptyList())
    val notifications: StateFlow<List<NotificationModel>> = _notifications

    /**
     * Starts true and is set false once the first fetchConfig finishes, whether or not a record
     * came back.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading

    private var isAppForeground = true
    private var notifPollingJob: Job? = null

    init {
        fetchConfig()
    }

    fun setAppForeground(isForeground: Boolean) {
        isAppForeground = isForeground
    }

    fun fetchConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            val res = SupabaseClient.selectSingle("settings", "id", "AppConfig")
            withContext(Dispatchers.Main) {
                if (res != null) {
                    _appConfig.value = res.toAppConfig()
                }
                // Cleared even on a null result, so the UI stops waiting and keeps the default
                // AppConfig.
                _isLoading.value = false
            }
        }
    }

    fun fetchNotifications(uid: String?) {
        notifPollingJob?.cancel()
        if (uid == null) {
            _notifications.value = emptyList()
            return
        }

        notifPollingJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                // Only poll if app is in the foreground
                if (isAppForeground) {
                    // Asks for the 20 newest notifications that belong to this user or have a null
                    // user_id, newest first.
                    val query = "or=(user_id.eq.$uid,user_id.is.null)&order=timestamp.desc&limit=20"
                    val res = SupabaseClient.selectQuery("notifications", query)
                    if (res != null) {
                        val notifs = mutableListOf<NotificationModel>()
                        for (i in 0 until res.length()) {
                            notifs.add(res.getJSONObject(i).toNotificationModel())
                        }

                        withContext(Dispatchers.Main) {
                            _notifications.value = notifs
                        }
                    }
                }
                // Runs even while the app is in the background, so a return to the foreground is
                // picked up at the next tick, up to five minutes later.
                delay(300_000) // 5-minute polling
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        notifPollingJob?.cancel()
    }
}
