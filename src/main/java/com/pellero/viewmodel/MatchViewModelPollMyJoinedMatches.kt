/*
 * Repeatedly queries the matches table for rows with one status whose joined_players contains the
 * user. Each round publishes the parsed list on the main thread. The loop waits 45 seconds between
 * rounds and stops once the scope is cancelled.
 */
package com.pellero.viewmodel

import com.pellero.model.MatchModel
import com.pellero.model.toMatchModel
import com.pellero.network.SupabaseClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
     * Polls Supabase every 45 seconds for matches with the given status where the
     * current user appears in the joined_players array.
     */
    internal suspend fun MatchViewModel.pollMyJoinedMatches(scope: CoroutineScope, status: String, uid: String) {
        while (scope.isActive) {
            // %22 is a URL-encoded double quote, so the contains filter matches the JSON array
            // ["uid"].
            val filter = "status=eq.$status&joined_players=cs.[%22$uid%22]"
            // Resulted and Completed matches come newest first, capped at 10; other statuses come
            // oldest first with no limit.
            val query = if (status == "Resulted" || status == "Completed") {
                "$filter&order=scheduled_time_millis.desc,created_at.desc&limit=10"
            } else {
                "$filter&order=scheduled_time_millis.asc,created_at.asc"
            }
            val array = SupabaseClient.selectQuery("matches", query)
            // Loading is cleared after every query, even one that returns null.
            withContext(Dispatchers.Main) { stopLoading() }

            // A null result keeps the previously published list.
            if (array != null) {
                val fetched = mutableListOf<MatchModel>()
                for (i in 0 until array.length()) {
                    fetched += array.getJSONObject(i).toMatchModel()
                }
                withContext(Dispatchers.Main) { publishMatches(fetched) }
            }

            delay(45_000)
        }
    }
