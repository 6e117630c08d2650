package com.pellero.viewmodel

import com.pellero.model.MatchModel

// ——————————————————————————————————————————
// GLOBAL LISTENER — user joined kisi bhi match mein hai or not
// ——————————————————————————————————————————
internal fun MatchViewModel.publishGlobalListenerState(
    totalCounts: Map<String, Int>,
    myOngoing: Int,
    myUpcoming: Int,
    myAlerts: List<MatchModel>,
    nextMatchTime: Long?
) {
    // The counters are passed by value, so they must be fully accumulated before this runs.
    _categoryPlayerCounts.value = totalCounts
    _myOngoingCount.value = myOngoing
    _myUpcomingCount.value = myUpcoming
    _myOngoingAlerts.value = myAlerts
    _nextMatchTimeMillis.value = nextMatchTime
}
