/*
 * Fetches one user's ticket rows, converts each JSON object to a SupportTicketModel, sorts them
 * and publishes them through two Compose states shared with the caller. isLoading is cleared after
 * every fetch attempt, whether or not it returned data.
 */
package com.pellero.ui.screens

import androidx.compose.runtime.MutableState
import com.pellero.model.SupportTicketModel
import com.pellero.model.toSupportTicketModel
import com.pellero.network.SupabaseClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Polls the user's support tickets every 5 seconds while the scope is active;
// open tickets come first, newest first within each group.
suspend fun CoroutineScope.ticketListLoader(
    uid: String,
    tickets: MutableState<List<SupportTicketModel>>,
    isLoading: MutableState<Boolean>
) {
    while (isActive) {
        val result = SupabaseClient.selectQuery("support_tickets", "uid=eq.$uid")
        // A null result leaves the previous ticket list shown.
        if (result != null) {
            val list = (0 until result.length()).map {
                result.getJSONObject(it).toSupportTicketModel()
            }
            val sortedList = list.sortedWith(
                compareBy<SupportTicketModel> { it.status == "Resolved" || it.status == "Closed" }
                    .thenByDescending { it.createdAt }
            )
            // State writes run on the main thread.
            withContext(Dispatchers.Main) { tickets.value = sortedList; isLoading.value = false }
        } else {
            withContext(Dispatchers.Main) { isLoading.value = false }
        }
        // Cancelling the scope ends the loop here or at the isActive check.
        delay(5000L)
    }
}
