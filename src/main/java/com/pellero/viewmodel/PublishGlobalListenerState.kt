package com.pellero.viewmodel

import com.pellero.model.MatchModel
import kotlin.jvm.internal.Ref

// ——————————————————————————————————————————
// GLOBAL LISTENER — user joined kisi bhi match mein hai or not
// ——————————————————————————————————————————
internal fun MatchViewModel.publishGlobalListenerState(
    totalCounts: Map<String, Int>,
    myOngoing: Ref.IntRef,
    myUpcoming: Ref.IntRef,
    myAlerts: List<MatchModel>,
    nextMatchTime: Ref.ObjectRef<Long>
) {
    // Each Ref is read at call time, so all counters must be fully accumulated before this runs.
    _categoryPlayerCounts.value = totalCounts
    _myOngoingCount.value = myOngoing.element
    _myUpcomingCount.value = myUpcoming.element
    _myOngoingAlerts.value = myAlerts
    _nextMatchTimeMillis.value = nextMatchTime.element
}
