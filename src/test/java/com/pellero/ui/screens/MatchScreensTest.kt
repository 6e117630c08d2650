/*
 * Exercises the category, match list and match details screens with MatchViewModel, AuthViewModel
 * and ConfigViewModel built directly and composed through createComposeRule, reading the seeded
 * backend data. until idles the main looper on every poll, because the view models' results arrive
 * through it; waitFor and top build on it to find rows and compare their heights on screen. Tests
 * change server rows before or during a screen's life to show that a refresh reads the new values.
 */
package com.pellero.ui.screens

import android.content.ClipboardManager
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.pellero.BackendRule
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel
import com.pellero.viewmodel.MatchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The match screens against the seeded backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MatchScreensTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    /**
     * Idling the main looper inside the condition lets posted results reach the state before each
     * check; without it the wait could time out.
     */
    private fun until(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The y of the node's top in root coordinates; a smaller value means higher on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    private fun showList(gameName: String, category: String?, tab: String): MatchViewModel {
        // Both are package-level; clearing them keeps a tab an earlier test left from replacing
        // the tab passed here.
        globalGameMatchTabs.clear()
        globalMatchListTab = ""
        // Fresh view models on each call; vm is returned so the test can start fetches and read
        // isLoading directly.
        val (vm, auth, config) = Triple(MatchViewModel(), AuthViewModel(), ConfigViewModel())
        compose.setContent { MatchListScreen(vm, auth, config, AppConfig(), gameName, category, tab, null, { _, _ -> }, {}, {}) }
        return vm
    }

    @Test
    fun categoryScreenListsTheGamesCategoriesAndPicksOne() {
        val config = ConfigViewModel()
        var picked: String? = null
        compose.setContent { CategoryScreen(config.appConfig.collectAsState().value, "Free Fire", { picked = it }, {}) }
        waitFor("BR Solo")
        compose.onNodeWithText("Clash Squad").assertExists()
        // TDM is expected not to be among Free Fire's categories.
        compose.onNodeWithText("TDM").assertDoesNotExist()
        compose.onNodeWithText("BR Solo").performClick()
        assertEquals("BR Solo", picked)
    }

    @Test
    fun matchListShowsACategoryPerTabSortedAndRefreshed() {
        // The host match is moved into BR Solo on the server, and the Upcoming list is still
        // expected to leave out "Priya's Custom Room".
        backend.row("matches", "id", "m_ff_cs_host_1").put("game_name", "BR Solo")
        val vm = showList("Free Fire", "BR Solo", "Upcoming")
        waitFor("BR Solo #101")
        waitFor("BR Solo #102")
        compose.onNodeWithText("Priya's Custom Room").assertDoesNotExist()
        // The default order puts #102 above #101.
        assertTrue(top("BR Solo #102") < top("BR Solo #101"))
        // Newest is the current sort's label; choosing Highest Entry Fee from it must reverse the
        // two rows.
        compose.onNodeWithText("Newest").performClick()
        compose.onNodeWithText("Highest Entry Fee").performClick()
        compose.waitForIdle()
        assertTrue(top("BR Solo #101") < top("BR Solo #102"))

        backend.row("matches", "id", "m_ff_solo_101").put("title", "BR Solo #101 Finals")
        // A slow 1500 px drag down from the list's top edge is the pull gesture that fetches again
        // and brings the renamed title.
        compose.onNode(hasScrollAction()).performTouchInput { swipe(topCenter, topCenter + Offset(0f, 1500f), 1000) }
        waitFor("BR Solo #101 Finals")

        // The RESULTED tab shows #99 and no longer the upcoming #102.
        compose.onNodeWithText("RESULTED").performClick()
        waitFor("BR Solo #99")
        compose.onNodeWithText("BR Solo #102").assertDoesNotExist()

        // Leaving the list before a load answers ends the loading too, or the server popup would open.
        vm.fetchMatches("BR Solo", "Upcoming")
        MatchListDisposable(vm).create().dispose()
        assertFalse(vm.isLoading.value)
    }

    @Test
    fun myMatchesListOnlyThePlayersMatchesPerTab() {
        backend.signIn("uid_arjun")
        // "MyMatches" as the game name makes the list show only uid_arjun's joined matches.
        showList("MyMatches", null, "Upcoming")
        // Upcoming is expected empty for him; #100 is live and #99 completed.
        waitFor("NO UPCOMING MATCHES")
        compose.onNodeWithText("LIVE").performClick()
        waitFor("BR Solo #100")
        compose.onNodeWithText("COMPLETED").performClick()
        waitFor("BR Solo #99")
        // TDM Warehouse #6 is not among his completed matches.
        compose.onNodeWithText("TDM Warehouse #6").assertDoesNotExist()
    }

    @Test
    fun matchDetailsShowRulesAndCopyTheRoomOfAJoinedLiveMatch() {
        backend.signIn("uid_arjun")
        val (vm, auth) = MatchViewModel() to AuthViewModel()
        // The view model gets uid_arjun's Ongoing matches before the screen opens for
        // m_ff_solo_100, one of them, as the LIVE list above shows.
        vm.fetchMyJoinedMatches("Ongoing")
        compose.setContent { MatchDetailsScreen("m_ff_solo_100", vm, auth, {}, {}) }
        waitFor("BR SOLO #100")
        // The copy button lies below the fold; scrolling the single scrollable brings it into
        // reach before the click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("COPY ROOM DETAILS"))
        compose.onNodeWithText("ff2099").assertExists()
        compose.onNodeWithText("COPY ROOM DETAILS").performClick()
        val clipboard = ApplicationProvider.getApplicationContext<android.content.Context>().getSystemService(ClipboardManager::class.java)
        // The clipboard holds the two room values on separate lines, the second being the ff2099
        // shown on screen.
        assertEquals("7788123\nff2099", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Details Copied!", ShadowToast.getTextOfLatestToast())
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Rules and Regulations"))
        compose.onNodeWithText("Rules and Regulations").assertIsDisplayed()
        // A match already joined shows no JOIN MATCH button.
        compose.onNodeWithText("JOIN MATCH").assertDoesNotExist()
    }

    @Test
    fun joiningPaysTheFeeAndLeadsToMyMatchesAndAFullMatchShowsTheServersMessage() {
        backend.signIn("uid_arjun")
        val (vm, auth) = MatchViewModel() to AuthViewModel()
        // Loads the BR Solo Upcoming list, which holds both matches the screen is shown with.
        vm.fetchMatches("BR Solo", "Upcoming")
        // Held in Compose state, so assigning it below recomposes the same screen for another
        // match without a new setContent.
        var matchId by mutableStateOf("m_ff_solo_102")
        var toMyMatches = false
        compose.setContent { MatchDetailsScreen(matchId, vm, auth, {}, { toMyMatches = true }) }
        waitFor("JOIN MATCH")
        compose.onNodeWithText("JOIN MATCH").performClick()
        compose.onNodeWithText("In-Game Name").performTextInput("ArjunFF")
        compose.onNodeWithText("Game Level").performTextInput("62")
        compose.onNodeWithText("NEXT").performClick()
        compose.onNodeWithText("JOIN").performClick()
        // The join for m_ff_solo_102 is refused, and the toast carries the server's message.
        until { ShadowToast.getTextOfLatestToast() == "Match is full" }
        compose.onNodeWithText("CANCEL").performClick()

        matchId = "m_ff_solo_101"
        waitFor("BR SOLO #101")
        compose.onNodeWithText("JOIN MATCH").performClick()
        // The in-game name and level are not typed again before NEXT.
        compose.onNodeWithText("NEXT").performClick()
        // The confirm step shows his ₹370 balance.
        waitFor("₹370")
        compose.onNodeWithText("JOIN").performClick()
        waitFor("GO TO MY MATCHES")
        assertTrue(backend.row("matches", "id", "m_ff_solo_101").getJSONArray("joined_players").toString().contains("uid_arjun"))
        // His bonus of 20 is expected to fall to 0 once the join is paid.
        until { auth.userData.value?.bonusBalance == 0 }
        compose.onNodeWithText("GO TO MY MATCHES").performClick()
        assertTrue(toMyMatches)
    }
}
