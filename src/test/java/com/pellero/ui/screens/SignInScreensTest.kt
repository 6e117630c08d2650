/*
 * Drives LoginScreen and SignUpScreen with one AuthViewModel, whose authState each screen
 * collects, against FirebaseAuth and the seeded users table. account creates a Firebase email
 * account with password secret1 and signs out, so tests start signed out with a known login. Waits
 * go through await, which idles the main looper on each poll, and results are read from
 * vm.authState, toasts and backend rows.
 */
package com.pellero.ui.screens

import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.pellero.BackendRule
import com.pellero.viewmodel.AuthState
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ConfigViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The sign-in and sign-up routes with the real view models against the seeded backend. */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    /**
     * Lazy, so it is first built inside a test, after the backend rule's before has run; login,
     * signUp and the assertions share this one instance.
     */
    private val vm by lazy { AuthViewModel() }

    private fun login(onGoogle: () -> Unit = {}) {
        val config = ConfigViewModel()
        // The last navigation lambda does nothing here.
        compose.setContent { val state by vm.authState.collectAsState(); LoginScreen(state, vm, config, onGoogle) {} }
    }

    private fun signUp() {
        val config = ConfigViewModel()
        compose.setContent { val state by vm.authState.collectAsState(); SignUpScreen(state, vm, config) {} }
    }

    /**
     * The password matches what the sign-in test types; signOut keeps the account but ends its
     * session.
     */
    private fun account(email: String) = FirebaseAuth.getInstance().run { createUserWithEmailAndPassword(email, "secret1"); signOut() }
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    // Firebase's listeners and the view models' Main work wait on the main looper: idle it while waiting.
    private fun await(cond: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    /**
     * A substring match, so a longer service message containing the text also counts.
     */
    private fun awaitText(text: String) = await { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signInWithEmailShowsServiceErrorThenSucceeds() {
        account("arjun@pellero.example")
        login()
        click("SIGN IN WITH EMAIL / MOBILE")
        compose.onNodeWithText("Email or Mobile Number").performTextInput("arjun@pellero.example")
        compose.onNodeWithText("Password").performTextInput("wrong99")
        // wrong99 brings the service's invalid-password message; the second try with secret1 must
        // reach Success.
        click("SIGN IN")
        awaitText("The password is invalid")
        type("Password", "secret1")
        click("SIGN IN")
        await { vm.authState.value == AuthState.Success }
    }

    @Test
    fun googleButtonStartsGoogleSignIn() {
        var started = false
        login { started = true }
        click("Continue with Google")
        assertTrue(started)
    }

    @Test
    fun forgotPasswordAnswersForUnknownAndKnownEmail() {
        account("priya@pellero.example")
        login()
        click("SIGN IN WITH EMAIL / MOBILE")
        click("Forgot Password?")
        type("Email Address", "nobody@pellero.example")
        click("SEND LINK")
        // The unknown email is refused with a toast; the known one gets a sent notice, and the
        // dialog closes once SEND LINK is gone.
        await { ShadowToast.getTextOfLatestToast()?.startsWith("There is no user record") == true }
        type("Email Address", "priya@pellero.example")
        click("SEND LINK")
        await { ShadowToast.getTextOfLatestToast()?.startsWith("Password reset email sent") == true }
        await { compose.onAllNodesWithText("SEND LINK").fetchSemanticsNodes().isEmpty() }
    }

    @Test @Config(qualifiers = "h800dp") // the whole sign-up form on screen
    fun signUpWithAppliedReferralCreatesThePlayer() {
        signUp()
        click("SIGN UP")
        // An empty form is refused before any request.
        awaitText("Please fill all required fields")
        type("Full Name", "Kiran Rao")
        type("Mobile Number", "9876500001")
        type("Email Address", "kiran@pellero.example")
        type("Password", "secret1")
        type("Referral Code (Optional)", "arjun10")
        // APPLY checks the code before sign-up, and ✓ marks it accepted; the lowercase arjun10 is
        // stored as ARJUN10.
        click("APPLY")
        awaitText("✓")
        click("SIGN UP")
        // 9876500001 is expected to belong to a seeded user, so a second number is typed.
        awaitText("Mobile Number is already registered.")
        type("Mobile Number", "9876500077")
        click("SIGN UP")
        await { vm.authState.value == AuthState.Success }
        val row = backend.row("users", "email", "kiran@pellero.example")
        assertEquals("ARJUN10", row.getString("referred_by"))
        // The welcome bonus is 10; the referrer goes from 20 to 30, so the referral bonus is 10.
        assertEquals(10, row.getInt("bonus_balance")) // the welcome bonus
        assertEquals(30, backend.row("users", "uid", "uid_arjun").getInt("bonus_balance")) // 20 and the referral bonus
        // The code is expected to start with KIRA, the first four letters of Kiran in upper case,
        // then four more letters or digits.
        assertTrue(row.getString("my_referral_code").matches(Regex("KIRA[A-Z0-9]{4}")))
        // The new uid is stored as the session.
        assertEquals(row.getString("uid"), com.pellero.network.SessionManager.uid)
    }

    @Test @Config(qualifiers = "h800dp") // the whole sign-up form on screen
    fun referralCodeRefusedWhenUnknownOrDeviceHasThreeAccounts() {
        // The first three users share device-shared, and the device's ANDROID_ID is set to match,
        // so this device already has three accounts.
        backend.server.table("users").take(3).forEach { it.put("device_id", "device-shared") }
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver, Settings.Secure.ANDROID_ID, "device-shared")
        signUp()
        type("Referral Code (Optional)", "NOPE00")
        click("APPLY")
        // NOPE00 is refused as unknown; PRIYA22 passes that check but fails on the device limit,
        // and no ✓ appears.
        awaitText("Invalid referral code")
        type("Referral Code (Optional)", "PRIYA22")
        click("APPLY")
        awaitText("Maximum 3 accounts allowed per device")
        assertTrue(compose.onAllNodesWithText("✓").fetchSemanticsNodes().isEmpty())
    }
}
