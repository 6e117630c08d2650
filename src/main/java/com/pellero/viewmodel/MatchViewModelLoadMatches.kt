/*
 * Keeps the match list for one game and status fresh by querying the matches table, then waiting
 * 45 seconds, for as long as the given scope is active. Each pass builds a filter string, fetches
 * rows through SupabaseClient and clears the loading flag. When rows come back, it publishes the
 * matches that are not player-hosted, but only if they differ from the current list.
 */
package com.pellero.viewmodel

import com.pellero.model.MatchModel
import com.pellero.model.toMatchModel
import com.pellero.network.SupabaseClient
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// ─────────────────────────────────────────────────────────────────
//  MATCH LISTENER
//  Polls every 45s.
// ─────────────────────────────────────────────────────────────────
suspend fun MatchViewModel.loadMatches(scope: CoroutineScope, gameName: String, status: String) {
    // Poll every 45s
    while (scope.isActive) {
        // URLEncoder turns spaces into plus signs, so "Big Game" becomes Big+Game; the replace
        // makes it Big%20Game.
        val safeGameName = URLEncoder.encode(gameName, "UTF-8").replace("+", "%20")
        var queryStr = "game_name=eq.$safeGameName&status=eq.$status"
        if (status == "Resulted") {
            // Resulted matches are listed newest first and capped at 10; other statuses are listed
            // oldest scheduled first with no cap.
            queryStr += "&order=scheduled_time_millis.desc,created_at.desc&limit=10"
        } else {
            queryStr += "&order=scheduled_time_millis.asc,created_at.asc"
        }
        val res = SupabaseClient.selectQuery("matches", queryStr)

        // The loading flag is cleared after every fetch, even when the query returned null.
        withContext(Dispatchers.Main) { _isLoading.value = false }
        if (res != null) {
            val fetched = mutableListOf<MatchModel>()
            for (i in 0 until res.length()) {
                fetched.add(res.getJSONObject(i).toMatchModel())
            }
            withContext(Dispatchers.Main) {
                val newMatches = fetched.filter { !it.isPlayerHosted }
                // Equal lists are not reassigned, so an unchanged poll leaves the current value as
                // it is.
                if (_matches.value != newMatches) {
                    _matches.value = newMatches
                }
            }
        }
        // The loop re-checks scope.isActive only after this wait.
        delay(45_000)
    }
}
