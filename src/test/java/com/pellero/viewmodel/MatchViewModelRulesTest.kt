/*
 * Drives MatchViewModel's joinMatch and changeSlot against the BackendRule backend. Each test
 * checks both the (ok, message) pair a call reports and the matches row afterwards. Match models
 * are built from the backend's live rows by toMatchModel, so a row changed in a test is seen by
 * the next match() call. The call helper turns each callback API into a blocking result.
 */
package com.pellero.viewmodel

import android.os.Looper
import com.pellero.BackendRule
import com.pellero.model.toMatchModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The join and slot rules of MatchViewModel against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MatchViewModelRulesTest {
    @get:Rule val backend = BackendRule()

    private fun match(id: String) = backend.row("matches", "id", id).toMatchModel()

    /**
     * Passes a callback that stores the pair, then polls for up to 10 s, idling the main looper
     * between 20 ms sleeps so a callback posted there can run; if none arrives, result!! throws.
     */
    private fun call(request: ((Boolean, String) -> Unit) -> Unit): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        request { ok, msg -> result = ok to msg }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result!!
    }

    @Test
    fun joinIsRefusedForAFullMatchALowBalanceAndAMatchAlreadyLive() {
        backend.signIn("uid_arjun")
        val vm = MatchViewModel()
        assertEquals(false to "Match is full", call { vm.joinMatch(match("m_ff_solo_102"), "ArjunFF", null, it) })
        // put returns the same object, so the three calls chain; the wallet now totals 0 + 10 + 5
        // = 15, which must be below m_ff_solo_101's entry fee for the refusal to come.
        backend.row("users", "uid", "uid_arjun").put("deposit_balance", 0).put("winning_balance", 10).put("bonus_balance", 5)
        assertEquals(false to "Insufficient balance", call { vm.joinMatch(match("m_ff_solo_101"), "ArjunFF", null, it) })
        // A free open match the server would take: the past time alone stops it before any request.
        val started = match("m_ff_cs_21").copy(time = "01/01/2020 06:00 PM")
        assertEquals(false to "This match is already live and cannot be joined!", call { vm.joinMatch(started, "ArjunFF", null, it) })
        // An empty joined_players shows that no join reached the backend, whose join would have
        // written uid_arjun into a slot.
        assertEquals(0, backend.row("matches", "id", "m_ff_cs_21").getJSONArray("joined_players").length())
    }

    @Test
    fun changeSlotMovesToAFreeSlotAndIsRefusedForATakenOne() {
        backend.signIn("uid_arjun")
        val vm = MatchViewModel()
        val live = match("m_ff_solo_100")
        // Slot 1 holds uid_priya, as the final list shows, so the move there is refused.
        assertEquals(false to "Slot already taken", call { vm.changeSlot(live, 1, it) })
        assertEquals(true to "Slot changed successfully!", call { vm.changeSlot(live, 5, it) })
        val players = backend.row("matches", "id", "m_ff_solo_100").getJSONArray("joined_players")
        // The old slot is blanked, not removed, and the list is padded with "" up to index 5,
        // hence six entries.
        assertEquals(listOf("", "uid_priya", "", "", "", "uid_arjun"), List(players.length()) { players.getString(it) })
    }
}
