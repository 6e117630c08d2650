/*
 * Renders the leaderboard and earn screens under Robolectric from the seeded backend. It checks
 * where rows land, which rows are hidden, what the share button starts and how referral codes are
 * redeemed. Each test signs a uid into BackendRule, builds a fresh AuthViewModel and feeds its
 * state flow into the screen. It then blocks in waitFor until an expected text appears, because
 * the data arrives asynchronously. Layout is judged from unclipped bounds in the root, not from
 * node order, and the toast texts gathered in toasts drive the redeem checks.
 */
package com.pellero.ui.screens

import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.pellero.BackendRule
import com.pellero.network.SupabaseClient
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Winners and Refer tabs, called as DashboardTabContent calls them, against the seeded backend. */
@RunWith(RobolectricTestRunner::class)
// 320dp wide: Robolectric lays a wrap-content dialog window out at the screen width after measuring it at the
// platform's preferred dialog width (320dp); with a text field inside, the two never settle on a wider screen.
@Config(qualifiers = "w320dp-h1200dp")
class WinnersReferTest {
    /**
     * Order 0 makes BackendRule the outer rule: it is set up before the compose rule and torn down
     * after it, so the backend is up for the whole composition.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    /**
     * Every message the earn screen passes to its toast callback, in order; it is never cleared
     * within a test, so a wait for a message also passes on one shown earlier.
     */
    private val toasts = mutableListOf<String>()

    /**
     * Polls for up to 10 s until at least one node carries this text; on timeout waitUntil throws
     * and the test fails.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onNodeWithText needs exactly one match, so any text passed here must appear only once on
     * screen, or the call fails.
     */
    private fun bounds(text: String) = compose.onNodeWithText(text).getUnclippedBoundsInRoot()

    @Test
    fun winnersShowPodiumByWinningsWithoutBannedAndOwnRank() {
        // The own rank is the Firebase user's: give arjun's row the signed-in account's uid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("winners@pellero.example", "secret1")
        // Drains the main looper so that work queued by the sign-up has run before currentUser is
        // read; the !! throws if no user is set by then.
        shadowOf(Looper.getMainLooper()).idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The row is changed in place in the backend's users table, so the leaderboard later
        // matches the signed-in uid to arjun's row.
        backend.row("users", "uid", "uid_arjun").put("uid", uid)
        backend.signIn(uid)
        val vm = AuthViewModel()
        compose.setContent {
            val data by vm.leaderboardData.collectAsState()
            // Keyed on Unit, the fetch starts once on first composition and not again on
            // recomposition.
            LaunchedEffect(Unit) { vm.fetchLeaderboardData(forceRefresh = false) }
            LeaderboardScreenContent(leaderboardData = data, isThemeEnabled = false, onNavigateBack = {})
        }
        // SnehaSnipes is the last row of the list, so once it shows, all the rows compared below
        // are laid out.
        waitFor("SnehaSnipes")
        // Podium 2-1-3 (neha 320, priya 900, arjun 150), then the list from #4: rahul 40, sneha 0.
        assertTrue(bounds("NehaNinja").left < bounds("PriyaQueen").left && bounds("PriyaQueen").left < bounds("ArjunFF").left)
        assertTrue(bounds("ArjunFF").top < bounds("RahulX").top && bounds("RahulX").top < bounds("SnehaSnipes").top)
        // Equal tops for the rank label and the name mean RahulX carries #4, the first rank below
        // the podium.
        assertEquals(bounds("#4").top, bounds("RahulX").top)
        // Per the test name, VikHack is the banned player and must have no row at all.
        compose.onNodeWithText("VikHack").assertDoesNotExist()
        compose.onNodeWithText("You").assertExists()
        // The own-rank row sits level with #3, arjun's place with 150; "#3" must appear only once
        // on screen for bounds to resolve it.
        assertEquals(bounds("#3").top, bounds("You").top)
    }

    /**
     * Shows the earn screen as arjun and waits for ARJUN10, his own referral code, which appears
     * once his user data has loaded.
     */
    private fun showEarn() {
        backend.signIn("uid_arjun")
        val vm = AuthViewModel()
        compose.setContent {
            val user by vm.userData.collectAsState()
            EarnScreenContent(user, vm, AppConfig(), { toasts += it }, false)
        }
        waitFor("ARJUN10")
    }

    @Test
    fun referShowsOwnCodeAndFriendsAndShares() {
        showEarn()
        // The friend list may show after the code, so it gets its own wait before the names and
        // the count are checked.
        waitFor("Rahul Verma")
        compose.onNodeWithText("Sneha Iyer").assertExists()
        compose.onNodeWithText("Friends joined: 2").assertExists()

        compose.onNodeWithText("Share").performClick()
        // nextStartedActivity takes the next started intent Robolectric recorded; it is null if
        // the click started nothing, and the test then fails at .action.
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The one-argument getParcelableExtra is deprecated from API 33 on; the suppression keeps
        // that warning out.
        @Suppress("DEPRECATION")
        val send = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("ARJUN10"))
    }

    @Test
    fun redeemRefusesOwnAndUnknownCodesAndSavesAnothersCode() {
        showEarn()
        compose.onNodeWithText("Have a referral code? Redeem").performClick()
        // Sets the only editable field to code, taps Save and waits until answer is among the
        // toasts, idling the main looper on each poll so posted work runs; onNode fails if the
        // screen holds more than one text field.
        fun claim(code: String, answer: String) {
            compose.onNode(hasSetTextAction()).performTextReplacement(code)
            compose.onNodeWithText("Save").performClick()
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); answer in toasts }
        }
        claim("", "Please enter a referral code")
        claim("ARJUN10", "You cannot use your own referral code!")
        claim("NOPE99", "Invalid referral code")
        // optString gives "" for a missing column too, so this holds whether referred_by was never
        // set or was set empty by the refused claims.
        assertEquals("", backend.row("users", "uid", "uid_arjun").optString("referred_by"))
        claim("PRIYA22", "Referral code applied")
        // Priya's friends list (referred_by=eq.PRIYA22) now holds Arjun, and she got the referral bonus.
        assertEquals("uid_arjun", SupabaseClient.selectQuery("user_referrals_view", "referred_by=eq.PRIYA22")!!.getJSONObject(0).getString("uid"))
        // On a user's first non-empty referred_by, the backend adds the settings row's
        // referralBonusAmount to the code owner's bonus_balance; 20 is priya's balance after that
        // one credit.
        assertEquals(20, backend.row("users", "uid", "uid_priya").getInt("bonus_balance"))
        // The redeem dialog closes after a successful claim, so its Save button is gone.
        compose.onNodeWithText("Save").assertDoesNotExist()
    }
}
