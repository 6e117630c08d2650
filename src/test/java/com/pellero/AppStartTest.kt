/*
 * Robolectric tests that start MainActivity against the seeded backend rule and drive its Compose
 * screens end to end, from the splash and device checks through sign-in, deep links, navigation,
 * updates, support, touch effects and push setup. Each test launches its own activity through
 * ActivityScenario and closes it with use. It waits on visible text with waitFor, which idles the
 * main looper so callbacks posted there run. Backend rows are read and edited in place to set up
 * or check what the app saw.
 */
package com.pellero

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.onesignal.OneSignal
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import com.pellero.network.SessionManager
import com.pellero.network.SupabaseClient
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Order 0 makes the backend rule the outer one, so it is in place before the compose rule
     * starts and outlives it.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    /**
     * An empty rule, because each test launches MainActivity itself, sometimes with a deep-link
     * intent.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * With a uri the intent becomes an ACTION_VIEW deep link; without one it is a plain launch.
     */
    private fun launch(uri: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(app, MainActivity::class.java).apply { if (uri != null) { action = Intent.ACTION_VIEW; data = Uri.parse(uri) } }
    )

    /**
     * Matches substrings across every node, so shows("Update") is true while "Update Available" is
     * on screen.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Idles the main looper on each check so listeners and toasts posted there run; waitUntil
     * throws after 15 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); shows(text) }

    /**
     * Edits the settings row with id AppConfig in place and returns it; later calls add to the
     * same row, so earlier keys stay set.
     */
    private fun config(vararg pairs: Pair<String, Any>) = backend.row("settings", "id", "AppConfig").apply { pairs.forEach { put(it.first, it.second) } }

    @Test
    fun startsOnTheSplashThenLoginWithoutASession() {
        // With auto-advance off, the compose clock moves only through advanceTimeBy, so the test
        // controls how much time the splash has had.
        compose.mainClock.autoAdvance = false
        launch().use {
            // At 500 ms the login screen must not show yet; by 2 000 ms in total it must appear.
            compose.mainClock.advanceTimeBy(500)
            assertFalse(shows("Continue with Google"))
            compose.mainClock.advanceTimeBy(1_500)
            waitFor("Continue with Google")
        }
    }

    @Test
    fun aRootedOrEmulatorDeviceClosesTheApp() {
        // test-keys in Build.TAGS makes SecurityUtils.isDeviceRooted true, so the activity is
        // expected to finish at once and show the toast.
        ShadowBuild.setTags("test-keys")
        launch().use { assertTrue(it.state == androidx.lifecycle.Lifecycle.State.DESTROYED) }
        assertEquals("Security Violation Detected. App closing.", ShadowToast.getTextOfLatestToast())
        // Tags go back to release-keys so that the second launch is caught only by isEmulator,
        // through a fingerprint starting with generic.
        ShadowBuild.setTags("release-keys")
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:user/release-keys")
        launch().use { assertTrue(it.state == androidx.lifecycle.Lifecycle.State.DESTROYED) }
    }

    @Test
    fun googleSignInLaunchesPlayServicesAndItsTokenSignsInAndCreatesThePlayer() {
        launch().use { scenario ->
            waitFor("Continue with Google")
            compose.onNodeWithText("Continue with Google").performClick()
            // The click is expected to have started an activity for a result.
            scenario.onActivity { activity ->
                val started = shadowOf(activity).nextStartedActivityForResult
                // play-services' own sign-in intent (on a device without Play services, its NO_IMPL form)
                assertEquals(activity.googleSignInClient.signInIntent.action, started.intent.action)
                assertTrue(started.intent.action!!.startsWith("com.google.android.gms.auth."))
                // The activity result is skipped: the token goes straight to the view model, as a
                // completed sign-in would deliver it.
                activity.authViewModel.signInWithGoogleToken("google-token-1", "gia@example.com", "Gia", "", "device-gia")
            }
            // Done once Firebase has a current user and the users table holds a row with that uid.
            compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); FirebaseAuth.getInstance().currentUser != null && backend.server.table("users").any { it.optString("uid") == FirebaseAuth.getInstance().currentUser!!.uid } }
            val row = backend.row("users", "uid", FirebaseAuth.getInstance().currentUser!!.uid)
            assertEquals("gia@example.com", row.optString("email"))
            // The session must store the same uid as the created row.
            assertEquals(row.optString("uid"), SessionManager.getUid())
        }
    }

    @Test
    fun aBannedPlayerSeesOnlyTheBannedPopup() {
        backend.signIn("uid_vikram")
        launch().use { scenario ->
            waitFor("Account Banned")
            // The clock is moved on 2 seconds to show that the login screen still does not take
            // over from the ban popup.
            compose.mainClock.advanceTimeBy(2_000)
            assertFalse(shows("Continue with Google"))
            waitFor("Contact Support")
            compose.onNodeWithText("Contact Support").performClick()
            scenario.onActivity { assertEquals("https://t.me/support", shadowOf(it).nextStartedActivity.dataString) }
        }
    }

    @Test
    fun paymentRedirectsRefreshTheBalanceOrSayWhyTheyFailed() {
        backend.signIn("uid_arjun")
        // The reason query parameter is expected to come back as readable text in the failure
        // toast.
        launch("battlezonex://payment?status=failed&reason=insufficient_funds").use {
            assertEquals("Payment Pending/Failed: Insufficient funds", ShadowToast.getTextOfLatestToast())
        }
        // The stored row changes before the success launch, so the refresh that this redirect
        // triggers should read 700.
        backend.row("users", "uid", "uid_arjun").put("deposit_balance", 700)
        launch("battlezonex://payment?status=success").use { scenario ->
            assertEquals("Balance Updated Successfully!", ShadowToast.getTextOfLatestToast())
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); activity.authViewModel.userData.value?.depositBalance == 700 }
        }
    }

    @Test
    fun aStoredSessionStartsOnTheDashboardWhereAMatchCardsJoinOpensTheJoinDialogAndLogoutReturnsToLogin() {
        backend.signIn("uid_arjun")
        launch().use {
            // The seeded balance on the dashboard shows that the session was restored without a
            // login.
            waitFor("₹370")
            waitFor("Free Fire")
            // Adding hasClickAction picks the clickable entry among the nodes that show this text.
            compose.onNode(hasText("Free Fire") and hasClickAction()).performClick()
            waitFor("Clash Squad")
            compose.onNodeWithText("BR Solo").performClick()
            waitFor("BR Solo #101")
            // Tapping the card body opens match details, not the join dialog, as the next check
            // confirms.
            compose.onNodeWithText("BR Solo #101").performScrollTo().performClick()
            waitFor("MATCH DETAILS")
            assertFalse(shows("Game Details"))
            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("BR Solo #101")
            // The card's JOIN button opens the join dialog with its Game Details section instead.
            compose.onNodeWithText("JOIN").performScrollTo().performClick()
            waitFor("Game Details")
            compose.onNodeWithText("CANCEL").performClick()
            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("BR Solo #101")
            compose.onNodeWithContentDescription("Back").performClick()
            waitFor("₹370")
            // Setting the pending deep link to profile brings the Logout control into reach for
            // the next step.
            MainActivity.pendingDeepLink.value = "profile"
            compose.onNode(hasContentDescription("Logout") and hasClickAction()).performScrollTo().performClick()
            // The first click opens a confirmation; its Logout button is told apart from the
            // profile's own by lying inside a dialog.
            compose.onNode(hasText("Logout") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
            waitFor("Continue with Google")
            assertEquals(null, SessionManager.getUid())
        }
    }

    @Test
    fun aNewerVersionOffersTheUpdateWhoseDownloadShowsProgressAndCancels() {
        val release = CountDownLatch(1)
        // Port 0 lets the system pick a free port. The handler declares 4 096 bytes, sends 1 024
        // and then blocks on the latch, so progress holds at 1 024 / 4 096 = 25% until the latch
        // is released.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/app.apk") { ex ->
                ex.sendResponseHeaders(200, 4096)
                ex.responseBody.use { it.write(ByteArray(1024)); it.flush(); release.await(); it.write(ByteArray(3072)) }
            }
            start()
        }
        try {
            // The config's version and updateUrl point the app at this local server's file.
            config("version" to "2.0", "updateUrl" to "http://127.0.0.1:${slow.address.port}/app.apk")
            launch().use {
                waitFor("Update Available")
                compose.onNodeWithText("Update Now").performClick()
                waitFor("25%")
                // Cancelling the download goes back to the update prompt, with Update Now offered
                // again.
                compose.onNodeWithText("Cancel").performClick()
                waitFor("Update Now")
                compose.onNodeWithText("Later").performClick()
                compose.waitUntil(5_000) { !shows("Update Available") }
            }
        } finally {
            // Releasing the latch lets the blocked handler finish so the server can stop.
            release.countDown()
            slow.stop(0)
        }
        // forceUpdate is added to the same row, so version and updateUrl stay set.
        config("forceUpdate" to true)
        launch().use {
            waitFor("Update Available")
            assertFalse(shows("Later"))
            // A forced update offers no Later button, and back must not dismiss it.
            androidx.test.espresso.Espresso.pressBackUnconditionally()
            compose.waitForIdle()
            assertTrue(shows("Update Available"))
        }
    }

    @Test
    fun theFloatingSupportButtonOpensTheSupportLinkAndHidesForNow() {
        backend.signIn("uid_arjun")
        launch().use { scenario ->
            waitFor("Free Fire") // the settings row, with the support link, has arrived
            compose.onNodeWithContentDescription("Support").performClick()
            scenario.onActivity { assertEquals("https://t.me/support", shadowOf(it).nextStartedActivity.dataString) }
            // Hiding removes the button and confirms with a toast.
            compose.onNodeWithContentDescription("Hide support").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Support").fetchSemanticsNodes().isEmpty() }
            assertEquals("Support button hidden temporarily.", ShadowToast.getTextOfLatestToast())
        }
    }

    /**
     * NATIVE graphics mode makes drawing the decor view into a bitmap produce real pixels to
     * compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theTouchEffectDrawsRipplesWhileItsSwitchIsOn() {
        launch().use { scenario ->
            waitFor("Continue with Google")
            // Reads one pixel before a press and 100 ms into it, with the clock held so the ripple
            // is caught mid-animation. It then releases and lets 1 second pass so the next reading
            // starts from a settled screen. Returns true when the two pixels differ.
            fun touchChangesPixel(at: Offset): Boolean {
                lateinit var decor: android.view.View
                scenario.onActivity { decor = it.window.decorView }
                fun pixel(): Int {
                    compose.waitForIdle()
                    val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                    scenario.onActivity { decor.draw(Canvas(bitmap)) }
                    return bitmap.getPixel(at.x.toInt(), at.y.toInt())
                }
                val before = pixel()
                compose.mainClock.autoAdvance = false
                compose.onRoot().performTouchInput { down(at) }
                compose.mainClock.advanceTimeBy(100)
                val during = pixel()
                compose.onRoot().performTouchInput { up() }
                compose.mainClock.autoAdvance = true
                compose.mainClock.advanceTimeBy(1_000)
                return during != before
            }
            assertTrue(touchChangesPixel(Offset(20f, 20f)))
            // commit writes the preference synchronously, so the touch effect is off before the
            // second touch.
            app.getSharedPreferences("AppSettings", 0).edit().putBoolean("touch_effect", false).commit()
            assertFalse(touchChangesPixel(Offset(20f, 20f)))
        }
    }

    @Test
    fun pushIsInitialisedAndTheExtensionSetsTheLargeIcon() {
        // Push must already be set up once the application exists.
        assertTrue(OneSignal.isInitialized)
        var extender: NotificationCompat.Extender? = null
        // A dynamic proxy implements the notification interface, records the extender passed to
        // setExtender and returns null for every other call.
        val notification = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDisplayableMutableNotification::class.java)) { _, m, args ->
            if (m.name == "setExtender") extender = args[0] as NotificationCompat.Extender
            null
        } as IDisplayableMutableNotification
        NotificationServiceExtension().onNotificationReceived(object : INotificationReceivedEvent {
            override val context = app
            override val notification = notification
            override fun preventDefault() {}
            override fun preventDefault(discard: Boolean) {}
        })
        // The extension must have set an extender, and applying it to a builder must give the
        // notification a large icon.
        assertNotNull(extender!!.extend(NotificationCompat.Builder(app, "push")).build().getLargeIcon())
    }
}
