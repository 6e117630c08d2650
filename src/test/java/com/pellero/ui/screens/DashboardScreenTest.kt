/*
 * Renders DashboardScreen in a plain ComponentActivity with view models taken from that activity,
 * signed in as uid_arjun, and checks the home tab, the bottom bar, the drawer, back handling, the
 * rules dialog and deep links. The screen's navigation lambdas only append a label to calls, so
 * tests assert which ones fired and in what order. start must run first in each test: it resets
 * the tab, signs in, sets content and waits for the ₹370 balance before any check.
 */
package com.pellero.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import com.pellero.BackendRule
import com.pellero.MainActivity
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel
import com.pellero.viewmodel.MatchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

/** The dashboard as the app's router shows it, signed in as Arjun against the seeded backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class DashboardScreenTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    private val calls = mutableListOf<String>()

    private fun start() {
        // globalDashboardTab is package-level; resetting it keeps a tab left by an earlier test
        // from being the starting one.
        globalDashboardTab = "Home"
        backend.signIn("uid_arjun")
        // Taken from the activity's provider, so they live as long as compose.activity.
        val provider = ViewModelProvider(compose.activity)
        val auth = provider[AuthViewModel::class.java]
        val config = provider[ConfigViewModel::class.java]
        val match = provider[MatchViewModel::class.java]
        compose.setContent {
            val user by auth.userData.collectAsState()
            // Each callback records a label in calls; the two-argument one records nothing.
            DashboardScreen(user, auth, config, match, { calls += "game $it" }, { calls += "mine $it" }, { _, _ -> },
                { calls += "wallet" }, { calls += "logout" }, { calls += "toast $it" })
        }
        waitFor(hasText("₹370"))
    }

    private fun waitFor(m: SemanticsMatcher) = compose.waitUntil(10_000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isEmpty()
    private fun tap(m: SemanticsMatcher) = compose.onNode(m).performClick()
    /**
     * The back press is dispatched on the UI thread, as a real one would be.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    /**
     * Used as the sign that Home is showing again.
     */
    private val onHome = hasText("Top Players")

    @Test
    fun homeShowsBalanceNotificationsGamesMyMatchesAndTopThree() {
        start()
        // The top three are Priya Sharma, Neha Gupta and rank #3 with their amounts; Rahul Verma
        // is expected outside it.
        for (text in listOf("Welcome to Pellero", "Room details out", "Priya Sharma", "Neha Gupta", "₹900", "₹320", "₹150", "#3")) waitFor(hasText(text))
        assertTrue(gone(hasText("Rahul Verma")))
        // Both matchers must hold on one node, so each count is tied to its own game card.
        waitFor(hasText("Free Fire") and hasText("2 open matches"))
        waitFor(hasText("BGMI") and hasText("1 open matches"))
        waitFor(hasText("Upcoming") and hasText("0"))
        waitFor(hasText("Live") and hasText("1"))
        waitFor(hasText("Completed") and hasText("1"))

        // hasClickAction picks the tappable card over other nodes with the same text.
        tap(hasText("Free Fire") and hasClickAction())
        tap(hasText("₹370"))
        tap(hasText("Live") and hasClickAction())
        // calls keeps tap order: the game name, then the wallet, then the My Matches tab.
        assertEquals(listOf("game Free Fire", "wallet", "mine Live"), calls)

        // A pull fetches the player again.
        backend.row("users", "uid", "uid_arjun").put("deposit_balance", 500)
        // Deposit moves from 200 to 500 on the server; the swipe down on the scrollable refetches,
        // and the total becomes 500 + 150 + 20 = 670.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitFor(hasText("₹670"))
    }

    @Test
    fun bottomBarAndDrawerOpenTheirTabsAndBackLeadsHomeThenToExit() {
        start()
        val screens = listOf("UPCOMING MATCHES", "Your Referral Code", "WINNINGS", "Raise Ticket")
        // Pairs each bottom-bar label with the heading its tab shows.
        val bar = listOf("Matches", "Refer", "Winners", "Help").zip(screens)
        // screens + "Star Leaderboard" gives five headings for the five drawer items, so My
        // Profile pairs with Star Leaderboard.
        val drawer = listOf("My Matches", "Refer & Earn", "Leaderboard", "Help & Support", "My Profile").zip(screens + "Star Leaderboard")
        for ((item, screen) in bar + drawer) {
            // The pair check picks out drawer entries, whose items are reached only after Menu
            // opens the drawer; bar labels are tapped directly.
            if (item to screen in drawer) tap(hasContentDescription("Menu"))
            tap(hasText(item) and hasClickAction())
            waitFor(hasText(screen))
            back()
            waitFor(onHome)
        }
        tap(hasContentDescription("Menu"))
        tap(hasText("Logout"))
        assertEquals(listOf("logout"), calls)

        // Back on Home asks before exiting; Cancel must close the dialog and leave the activity
        // running before the second try.
        back()
        waitFor(hasText("Do you want to exit?"))
        tap(hasText("Cancel"))
        compose.waitUntil(10_000) { gone(hasText("Do you want to exit?")) }
        back()
        waitFor(hasText("Do you want to exit?"))
        tap(hasText("Exit"))
        // Exit finishes the activity.
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun rulesButtonOpensTheConfiguredRules() {
        start()
        tap(hasContentDescription("Rules"))
        waitFor(hasText("Play fair. One account per player.", substring = true))
    }

    @Test
    fun deepLinksSelectTheirTab() {
        start()
        for ((link, screen) in listOf("matches" to "UPCOMING MATCHES", "refer" to "Your Referral Code", "support" to "Raise Ticket", "profile" to "Star Leaderboard", "home" to "Top Players")) {
            // Setting pendingDeepLink alone must switch the tab; profile leads to the same Star
            // Leaderboard screen as the My Profile drawer item.
            MainActivity.pendingDeepLink.value = link
            waitFor(hasText(screen))
        }
    }
}
