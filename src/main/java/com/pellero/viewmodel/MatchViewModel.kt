/*
 * Keeps a match list and the signed-in user's match counts as StateFlows, filled by two polling
 * coroutines on the IO dispatcher. A global loop queries Upcoming and Ongoing matches right away
 * and then every two minutes, derives open-match counts per game plus the user's ongoing, upcoming
 * and completed figures, and publishes them on Main. A second job loads the list for one game or
 * for the user's joined matches; it is replaced whenever that query changes, and the query is
 * remembered so setAppForeground can resume it. Join and slot-change calls do local checks, then
 * run their requests on IO and answer through a callback.
 */
package com.pellero.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pellero.model.MatchModel
import com.pellero.model.toMatchModel
import com.pellero.network.SessionManager
import com.pellero.network.SupabaseClient
import com.google.firebase.auth.FirebaseAuth
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient

class MatchViewModel : ViewModel() {

    /**
     * Internal rather than private, so code elsewhere in the module can reach the HTTP client and
     * the base URL.
     */
    internal val client = OkHttpClient()
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    internal val BACKEND = "${SupabaseClient.baseUrl}/functions/v1/api"

    internal val _matches = MutableStateFlow<List<MatchModel>>(emptyList())
    val matches: StateFlow<List<MatchModel>> = _matches
    internal val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val _isFromCache = MutableStateFlow(false)
    val isFromCache: StateFlow<Boolean> = _isFromCache

    internal val _categoryPlayerCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val categoryPlayerCounts: StateFlow<Map<String, Int>> = _categoryPlayerCounts

    /**
     * Ongoing and completed counts start at -1 and upcoming at 0, so before the first publish the
     * first two differ from a real count of zero.
     */
    internal val _myOngoingCount = MutableStateFlow(-1)
    val myOngoingCount: StateFlow<Int> = _myOngoingCount
    internal val _myUpcomingCount = MutableStateFlow(0)
    val myUpcomingCount: StateFlow<Int> = _myUpcomingCount
    internal val _nextMatchTimeMillis = MutableStateFlow<Long?>(null)
    val nextMatchTimeMillis: StateFlow<Long?> = _nextMatchTimeMillis
    internal val _myCompletedCount = MutableStateFlow(-1)
    val myCompletedCount: StateFlow<Int> = _myCompletedCount
    internal val _myOngoingAlerts = MutableStateFlow<List<MatchModel>>(emptyList())
    val myOngoingAlerts: StateFlow<List<MatchModel>> = _myOngoingAlerts

    /**
     * matchListPollingJob is reset to null only by stopPolling; a cancelled job stays non-null but
     * inactive, which setAppForeground checks for.
     */
    private var matchListPollingJob: Job? = null
    private var globalPollingJob: Job? = null

    /**
     * The last list query serves two purposes: fetch calls skip duplicate requests with it, and
     * setAppForeground re-issues it.
     */
    private var currentQueryGameName: String? = null
    private var currentQueryStatus: String? = null
    private var currentQueryIsMyMatches: Boolean = false

    private var authListener: FirebaseAuth.AuthStateListener? = null
    private var isAppInForeground = false

    /**
     * The auth listener restarts the global loop on sign-in changes, so the personal counts are
     * worked out for whichever uid SessionManager reports next.
     */
    init {
        authListener = FirebaseAuth.AuthStateListener {
            startGlobalListener()
        }
        auth.addAuthStateListener(authListener!!)
        startGlobalListener()
        isAppInForeground = true
    }

    /**
     * The listener is removed so FirebaseAuth no longer holds on to a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        matchListPollingJob?.cancel()
        globalPollingJob?.cancel()
        authListener?.let { auth.removeAuthStateListener(it) }
    }

    fun setAppForeground(isForeground: Boolean) {
        isAppInForeground = isForeground
        if (isForeground) {
            // A job is restarted only if it is missing or no longer active.
            if (globalPollingJob == null || !globalPollingJob!!.isActive) {
                startGlobalListener()
            }
            if (matchListPollingJob == null || !matchListPollingJob!!.isActive) {
                // After stopPolling the status is null, so nothing resumes. A game list needs a
                // game name as well, while the joined-matches list needs only the status.
                // forceRefresh skips the duplicate check and keeps the current list on screen.
                if (currentQueryStatus != null) {
                    if (currentQueryIsMyMatches) {
                        fetchMyJoinedMatches(currentQueryStatus!!, forceRefresh = true)
                    } else if (currentQueryGameName != null) {
                        fetchMatches(currentQueryGameName!!, currentQueryStatus!!, forceRefresh = true)
                    }
                }
            }
        } else {
            matchListPollingJob?.cancel()
            globalPollingJob?.cancel()
        }
    }

    private fun startGlobalListener() {
        // Cancelling first keeps a single global loop running, however many times it is restarted.
        globalPollingJob?.cancel()
        globalPollingJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                val query = "status=in.(Upcoming,Ongoing)"
                val res = SupabaseClient.selectQuery("matches", query)
                val uid = SessionManager.getUid()

                // When the query returns null, nothing is published, so earlier values stay until
                // the next pass.
                if (res != null) {
                    val allMatches = mutableListOf<MatchModel>()
                    for (i in 0 until res.length()) allMatches.add(res.getJSONObject(i).toMatchModel())

                    // A game is counted only for non-hosted, Upcoming matches with a free spot
                    // that the user has not joined. For example, one game with 5/10 and 10/10
                    // matches counts 1.
                    val nonHostedMatches = allMatches.filter { !it.isPlayerHosted }
                    val catCounts = mutableMapOf<String, Int>()

                    nonHostedMatches.forEach { m ->
                        if (m.status == "Upcoming" && m.joinedSpots < m.totalSpots) {
                            if (uid == null || !m.joinedPlayers.contains(uid)) {
                                catCounts[m.gameName] = (catCounts[m.gameName] ?: 0) + 1
                            }
                        }
                    }

                    var myOngoing = 0
                    var myUpcoming = 0
                    var earliestTime: Long? = null
                    val myOngoingAlertList = mutableListOf<MatchModel>()

                    // When signed out, the personal counts are still published as 0 and null, and
                    // the completed count is left as it was.
                    if (uid != null) {
                        for (m in allMatches) {
                            if (m.joinedPlayers.contains(uid)) {
                                if (m.status == "Ongoing") {
                                    myOngoing++
                                    if (m.roomId.isNotEmpty() && m.roomPassword.isNotEmpty()) {
                                        myOngoingAlertList.add(m)
                                    }
                                } else if (m.status == "Upcoming") {
                                    myUpcoming++
                                    val timeMs = m.scheduledTimeMillis
                                    // This keeps the smallest scheduled time among the user's
                                    // upcoming matches. For example, 5000 then 3000 leaves 3000.
                                    if (earliestTime == null || timeMs < earliestTime) {
                                        earliestTime = timeMs
                                    }
                                }
                            }
                        }

                        // Fetch completed matches count
                        val completedQuery = "status=eq.Resulted&select=match_id,joined_players"
                        // Only match_id and joined_players are selected, since only membership
                        // matters here.
                        val completedRes = SupabaseClient.selectQuery("matches", completedQuery)
                        if (completedRes != null) {
                            var completedCount = 0
                            for (i in 0 until completedRes.length()) {
                                val m = completedRes.getJSONObject(i).toMatchModel()
                                if (m.joinedPlayers.contains(uid)) completedCount++
                            }
                            // Flows are updated on Main. The completed count is published ahead of
                            // the other figures.
                            withContext(Dispatchers.Main) {
                                updateCompletedCount(completedCount)
                            }
                        }
                    }

                    withContext(Dispatchers.Main) {
                        publishGlobalListenerState(
                            catCounts, myOngoing, myUpcoming,
                            myOngoingAlertList, earliestTime
                        )
                    }
                }
                // The delay sits at the end of the loop, so the first pass runs at once, and a
                // failed pass waits the full interval before trying again.
                delay(120_000L)  // 2 min проверка
            }
        }
    }

    // Call this to force restart listener
    fun refreshGlobalCounts() {
        startGlobalListener()
    }

    fun clearMatches() { _matches.value = emptyList() }

    fun fetchMatches(gameName: String, status: String, forceRefresh: Boolean = false) {
        // A non-forced call with the same game and status, while a list job exists, is ignored.
        if (!forceRefresh && currentQueryGameName == gameName && currentQueryStatus == status && !currentQueryIsMyMatches && matchListPollingJob != null) return
        currentQueryGameName = gameName
        currentQueryStatus = status
        currentQueryIsMyMatches = false

        matchListPollingJob?.cancel()
        // A non-forced call clears the list and shows loading. A forced call keeps the old list
        // visible while it reloads.
        if (!forceRefresh) {
            _matches.value = emptyList()
            _isLoading.value = true
        }

        matchListPollingJob = viewModelScope.launch(Dispatchers.IO) {
            // The job passes its own coroutine scope to loadMatches.
            loadMatches(this, gameName, status)
        }
    }

    fun fetchMyJoinedMatches(status: String, forceRefresh: Boolean = false) {
        // Without a uid the call returns silently and the stored query is left unchanged.
        val uid = SessionManager.getUid() ?: return
        if (!forceRefresh && currentQueryStatus == status && currentQueryIsMyMatches && matchListPollingJob != null) return
        // Clearing the game name makes setAppForeground take the joined-matches branch.
        currentQueryGameName = null
        currentQueryStatus = status
        currentQueryIsMyMatches = true

        matchListPollingJob?.cancel()
        if (!forceRefresh) {
            _matches.value = emptyList()
            _isLoading.value = true
        }

        matchListPollingJob = viewModelScope.launch(Dispatchers.IO) {
            pollMyJoinedMatches(this, status, uid)
        }
    }

    /**
     * Clearing the status stops setAppForeground from resuming the list. A load cut off here
     * never clears the loading flag itself, so it is cleared here.
     */
    fun stopPolling() {
        _isLoading.value = false
        matchListPollingJob?.cancel()
        // With the job set to null, the next fetch for the same query is not skipped as a
        // duplicate.
        matchListPollingJob = null
        currentQueryGameName = null
        currentQueryStatus = null
    }

    internal fun sendOneSignalPush(title: String, message: String, targetUid: String = "") {
        // The push is sent without waiting and reports nothing back to the caller.
        viewModelScope.launch(Dispatchers.IO) { sendOneSignalPushNotification(title, message, targetUid) }
    }

    fun joinMatch(match: MatchModel, ign: String, slotIndex: Int? = null, onResult: (Boolean, String) -> Unit) {
        val uid = SessionManager.getUid()
        // These early rejections call onResult synchronously on the caller's thread.
        if (uid == null) { onResult(false, "Login first!"); return }
        if (match.matchId.isEmpty() && match.documentId.isEmpty()) { onResult(false, "Invalid Match ID!"); return }

        // Each format is tried in order and the first successful parse wins; when parse returns
        // null, the next format is tried. Lowercase " pm" and " am" are uppercased first, so a
        // time like "7:30 pm" becomes "7:30 PM".
        val formats = listOf("dd/MM/yyyy hh:mm a", "dd/MM/yyyy h:mm a", "d/M/yyyy h:mm a", "dd MMM yyyy, hh:mm a", "dd MMM yyyy, h:mm a", "dd-MM-yyyy hh:mm a", "dd-MM-yyyy h:mm a", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "dd/MM/yyyy 'at' hh:mm a")
        var matchDate = 0L
        val normalizedTime = match.time.replace(" pm", " PM").replace(" am", " AM")
        for (format in formats) {
            try { val sdf = java.text.SimpleDateFormat(format, Locale.getDefault()); matchDate = sdf.parse(normalizedTime)?.time ?: continue; break } catch (_: Exception) {}
        }

        // A matchDate of 0 means no format matched. The start-time check is then skipped and the
        // join still goes ahead.
        if (matchDate > 0 && System.currentTimeMillis() >= matchDate) { onResult(false, "This match is already live and cannot be joined!"); return }

        viewModelScope.launch(Dispatchers.IO) { joinMatchRequest(match, uid, ign, slotIndex, onResult) }
    }

    /**
     * Only sign-in is checked here; unlike joinMatch, there is no start-time check.
     */
    fun changeSlot(match: MatchModel, targetSlotIndex: Int, onResult: (Boolean, String) -> Unit) {
        val uid = SessionManager.getUid()
        if (uid == null) {
            onResult(false, "Please login first")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            changeSlotRequest(match, uid, targetSlotIndex, onResult)
        }
    }
}
