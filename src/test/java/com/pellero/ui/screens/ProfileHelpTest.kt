/*
 * Renders ProfileScreenContent and HelpScreenContent on their own, with a live AuthViewModel or
 * with a UserModel made from uid_arjun's seeded row, and checks name edits, picture upload,
 * dialogs, stored switches, logout and support tickets. Callbacks record into toasts, loggedOut
 * and tabHidden, so tests can assert what the screens asked their host to do. Server rows are read
 * back through arjun and backend.row after each action.
 */
package com.pellero.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.core.app.ActivityOptionsCompat
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.pellero.BackendRule
import com.pellero.model.toUserModel
import com.pellero.network.SupabaseClient
import com.pellero.viewmodel.AppState
import com.pellero.viewmodel.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The Profile and Help tabs against the seeded backend, signed in as uid_arjun. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProfileHelpTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    /**
     * Toasts are captured through the showToast parameter, not through ShadowToast.
     */
    private val toasts = mutableListOf<String>()
    private var loggedOut = false
    private var tabHidden = false

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    /**
     * Read again on each call, so it reflects writes the screens made since.
     */
    private fun arjun() = backend.row("users", "uid", "uid_arjun")

    /** The profile tab; a picked image comes back as [picked] through the launcher's registry. */
    private fun showProfile(picked: Uri? = null) {
        backend.signIn("uid_arjun")
        val auth = AuthViewModel()
        // Every launch is answered at once with picked, so no picker runs; with the default null
        // the result is null, as when nothing is chosen.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked)
            }
        }
        compose.setContent {
            // The launcher finds its registry through this composition local, so providing it here
            // routes launches to the fake one.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            }) {
                ProfileScreenContent(auth.userData.collectAsState().value, authViewModel = auth, onNavigate = {}, onLogoutClick = { loggedOut = true }, showToast = { toasts += it })
            }
        }
        // The name appears once the view model has loaded the signed-in row.
        waitFor("Arjun Mehta")
    }

    private fun showHelp() {
        // The row becomes a UserModel once, at setContent; the last lambda records the flag the
        // screen passes when it hides or shows the tab bar.
        compose.setContent { HelpScreenContent(arjun().toUserModel(), false, {}) { tabHidden = it } }
        // Deposit not credited is the title of one of Arjun's seeded tickets.
        waitFor("Deposit not credited")
    }

    @Test
    fun editingTheInGameNameSavesIt() {
        showProfile()
        compose.onNodeWithText("Change Profile").performClick()
        // The edit dialog's only text field is found by its set-text action.
        compose.onNode(hasSetTextAction()).performTextReplacement("ArjunPro")
        compose.onNodeWithText("Save").performClick()
        // Polls the server row until the new name is stored; by then the dialog must be gone.
        compose.waitUntil(10_000) { arjun().optString("inGameName") == "ArjunPro" }
        compose.onNodeWithText("Update Game Name").assertDoesNotExist()
    }

    @Test
    fun choosingAPictureUploadsItAndStoresItsUrl() {
        // Three bytes give the upload some content; Uri.fromFile makes the file URI the fake
        // registry hands back.
        val file = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        showProfile(Uri.fromFile(file))
        compose.onNodeWithContentDescription("Profile View").performClick()
        // The status reaches the screen through the main looper, which waitForIdle runs.
        compose.waitUntil(10_000) { compose.waitForIdle(); "Uploaded!" in toasts }
        // The stored URL is expected under the backend's /images/ path.
        assertTrue(arjun().optString("profileImageUrl").startsWith(SupabaseClient.baseUrl + "/images/"))
    }

    @Test
    fun statsAndResponsibleGamingDialogsOpen() {
        showProfile()
        compose.onNodeWithText("My Stats").performClick()
        compose.onNodeWithText("MY STATS").assertExists()
        compose.onNodeWithText("41").assertExists() // kills
        compose.onNodeWithText("2").assertExists() // level after 12 matches
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("MY STATS").assertDoesNotExist()
        compose.onNodeWithText("Responsible Gaming").performClick()
        compose.onNodeWithText("Play Smart. Play Fair.", substring = true).assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Play Smart. Play Fair.", substring = true).assertDoesNotExist()
    }

    @Test
    fun touchEffectAndFloatingSupportSwitchesAreStored() {
        showProfile()
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        compose.onNodeWithText("Touch Effect").performClick()
        compose.onNodeWithText("Floating Support Icon").performClick()
        // The default of true can turn into false only if the switch wrote it; the check after the
        // second tap uses false for the same reason.
        assertFalse(prefs.getBoolean("touch_effect", true))
        assertFalse(prefs.getBoolean("show_floating_support", true))
        compose.onNodeWithText("Touch Effect").performClick()
        assertTrue(prefs.getBoolean("touch_effect", false))
    }

    @Test
    fun logoutAsksThenCallsOnLogoutClick() {
        showProfile()
        compose.onNodeWithText("Logout").performClick()
        compose.onNodeWithText("Are you sure you want to logout?").assertExists()
        assertFalse(loggedOut)
        // With the dialog open there are two Logout nodes; only the clickable one inside the
        // dialog confirms.
        compose.onNode(hasText("Logout") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        assertTrue(loggedOut)
    }

    @Test
    fun ticketsAreListedOpenOnesFirst() {
        // The closed ticket is made the newer one: status, not age, puts the open one first.
        backend.row("support_tickets", "id", "t_arjun_2").put("createdAt", 1736200000000)
        showHelp()
        waitFor("Change in-game name")
        // A smaller y means higher, so the open ticket must be listed first.
        assertTrue(top("Deposit not credited") < top("Change in-game name"))
    }

    @Test
    fun openingATicketShowsItsMessages() {
        showHelp()
        compose.onNodeWithText("Deposit not credited").performClick()
        // The support reply appears only after the ticket is opened and its messages load.
        waitFor("We are checking with the gateway. Please share the order id.")
        compose.onNodeWithText("I paid ₹100 but my wallet did not update.").assertExists()
        // Opening a ticket hides the tab bar through the callback and sets
        // AppState.isSupportChatOpen; Back must show the bar again.
        assertTrue(tabHidden && AppState.isSupportChatOpen)
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntil(5_000) { !tabHidden }
    }

    @Test
    fun writingAMessageAddsItToTheConversation() {
        showHelp()
        compose.onNodeWithText("Deposit not credited").performClick()
        waitFor("I paid ₹100 but my wallet did not update.")
        // The chat's only text field takes the message.
        compose.onNode(hasSetTextAction()).performTextInput("Order id ORD-77")
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor("Order id ORD-77")
        val messages = backend.row("support_tickets", "id", "t_arjun_1").getJSONArray("messages")
        // Two seeded messages plus the new one; index 2 is the last, sent by uid_arjun.
        assertEquals(3, messages.length())
        assertEquals("uid_arjun", messages.getJSONObject(2).getString("senderId"))
    }

    @Test
    fun raisingATicketAddsItToTheList() {
        showHelp()
        compose.onNodeWithText("Raise Ticket").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Bonus missing")
        compose.onNodeWithText("Submit").performClick()
        waitFor("Bonus missing")
        // The new row must carry the typed concern, the player's uid and status Open.
        assertTrue(backend.server.table("support_tickets").any { it.optString("concern") == "Bonus missing" && it.optString("uid") == "uid_arjun" && it.optString("status") == "Open" })
    }

    @Test
    fun ticketBadgesAndClosedTickets() {
        showHelp()
        // Support replied on both and neither was viewed yet; a viewed one turns back to its status.
        waitFor("Change in-game name")
        // Two badges, one for each seeded ticket.
        assertEquals(2, compose.onAllNodesWithText("NEW REPLY").fetchSemanticsNodes().size)
        compose.onNodeWithText("Change in-game name").performClick()
        waitFor("This ticket is closed")
        compose.onNodeWithContentDescription("Send").assertDoesNotExist()
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("CLOSED")
        // The other ticket, not yet viewed, keeps its NEW REPLY badge.
        compose.onNodeWithText("NEW REPLY").assertExists()
    }
}
