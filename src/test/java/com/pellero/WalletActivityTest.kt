/*
 * Drives WalletActivity, launched through ActivityScenario after uid_arjun is stored as the
 * session, and checks what it shows and what it writes to the seeded backend tables. The backend
 * rule wraps each test and the compose rule drives the screen through its semantics. Every test
 * calls open before touching the UI, so close always has a scenario to close. Setup changes are
 * made on server rows before open, and results are read back from the same tables, filtered to
 * uid_arjun.
 */
package com.pellero

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.pellero.network.SupabaseClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The wallet screen with the real view models, signed in as Arjun against the seeded backend replacement. */
@RunWith(RobolectricTestRunner::class)
class WalletActivityTest {
    /**
     * Order 0 makes this the outer rule: the backend is up and the player signed out before the
     * compose rule starts, and the backend is stopped only after the compose rule ends.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<WalletActivity>

    private fun open() {
        backend.signIn("uid_arjun")
        scenario = ActivityScenario.launch(WalletActivity::class.java)
    }

    @After fun close() = scenario.close()

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        // Work the activity posts to the main looper only runs when the looper is idled, so each
        // poll runs it before looking for the text.
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Only rows whose user_id is uid_arjun count, so seeded rows of other players don't change the
     * sizes checked below.
     */
    private fun arjuns(table: String) = backend.server.table(table).filter { it.optString("user_id") == "uid_arjun" }

    private fun openWithdrawForm() {
        compose.onNodeWithText("Withdraw").performClick()
        compose.onNodeWithText("UPI ID").performTextInput("arjun@upi")
    }

    private fun submitWithdrawal(amount: String) {
        compose.onNodeWithText("Amount (₹)").performTextReplacement(amount)
        compose.onNodeWithText("Submit Request").performScrollTo().performClick()
    }

    @Test
    fun balanceAndMergedHistoryNewestFirst() {
        open()
        // 370 is the sum of the three parts checked next: 200 + 150 + 20.
        waitFor("Balance ₹370")
        waitFor("Deposit ₹200 · Winnings ₹150 · Bonus ₹20")
        val newestFirst = listOf("m_ff_solo_100", "m_ff_solo_99", "#WIT-A1B2C3", "BZX_1736028800000_a1b2c3")
        newestFirst.forEach { waitFor(it) }
        // Each row's top y in root coordinates; the list equals its sorted copy only if the rows
        // appear top to bottom in newestFirst order: two matches, then a withdrawal, then a
        // deposit.
        val tops = newestFirst.map { compose.onNodeWithText(it, substring = true).fetchSemanticsNode().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
    }

    @Test
    fun addMoneyRefusesBelowTenThenOpensPaymentPageOfAPendingOrder() {
        open()
        compose.onNodeWithText("Deposit amount (₹)").performTextInput("5")
        compose.onNodeWithText("Add Money").performClick()
        waitFor("Min deposit is ₹10")
        // Only the seeded order exists, so the ₹5 attempt created none.
        assertEquals(1, arjuns("pending_orders").size)

        compose.onNodeWithText("Deposit amount (₹)").performTextReplacement("100")
        compose.onNodeWithText("Add Money").performClick()
        var opened: Intent? = null
        // peekNextStartedActivity is read inside onActivity on each poll until the screen has
        // started something.
        compose.waitUntil(10_000) { scenario.onActivity { opened = shadowOf(it).peekNextStartedActivity() }; opened != null }
        val order = arjuns("pending_orders").last()
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("${SupabaseClient.baseUrl}/pay/${order.getString("order_id")}", opened!!.dataString)
        assertEquals(100, order.getInt("amount"))
        assertEquals("PENDING", order.getString("status"))
        // Opening the payment page leaves deposit_balance at the seeded 200; the new order stays
        // PENDING.
        assertEquals(200, backend.row("users", "uid", "uid_arjun").getInt("deposit_balance"))
    }

    @Test
    fun withdrawRefusesBelowFiftyThenRecordsAValidRequest() {
        // Set before open so the screen loads 110; with 200 deposit and 20 bonus the balance reads
        // ₹330.
        backend.row("users", "uid", "uid_arjun").put("winning_balance", 110)
        open()
        openWithdrawForm()
        submitWithdrawal("20")
        // Read right after the click with no wait, so the ₹20 refusal is expected to show at once.
        assertEquals("Minimum withdrawal is ₹50", ShadowToast.getTextOfLatestToast())

        // The whole winning balance may be withdrawn.
        submitWithdrawal("110")
        waitFor("Withdrawal request submitted")
        val row = arjuns("withdrawals").last()
        assertEquals(110, row.getInt("amount"))
        assertEquals("arjun@upi", row.getString("upi_id"))
        // 330 − 110 = 220.
        waitFor("Balance ₹220")
    }

    @Test
    fun withdrawalOverTheWinningBalanceOrWithoutAServerIsReportedAsFailed() {
        open()
        openWithdrawForm()
        submitWithdrawal("500")
        waitFor("Withdrawal request failed")
        // 500 is over the winning balance, so only the seeded withdrawal row remains.
        assertEquals(1, arjuns("withdrawals").size)

        // With no server set, nothing is sent and the request is not reported as submitted. The
        // setting is restored at once, as the other tests' view models still poll through it.
        val server = SupabaseClient.baseUrl
        compose.onNodeWithText("Withdraw").performClick()
        try {
            SupabaseClient.baseUrl = ""
            submitWithdrawal("60")
            waitFor("Not connected to the server")
        } finally { SupabaseClient.baseUrl = server }
    }
}
