/*
 * Drives AuthViewModel directly against the backend rule, with no activity, and checks its
 * sign-up, sign-in, session, referral, spin and dark-mode rules through authState and backend
 * rows. await polls a condition on wall-clock time and idles the main looper between checks, so
 * Firebase listeners and Main-dispatched updates run.
 */
package com.pellero

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.pellero.network.SessionManager
import com.pellero.viewmodel.AuthState
import com.pellero.viewmodel.AuthViewModel
import com.pellero.viewmodel.ReferralResult
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AuthViewModel's rules against the seeded backend, without a screen. */
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    @get:Rule val backend = BackendRule()

    /**
     * Fails with "timed out waiting for …" after 10 seconds; the 20 ms sleep gives background
     * requests time to finish.
     */
    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Error is a data class, so an expected error matches by its message; Idle, Loading and
     * Success compare as singletons.
     */
    private fun AuthViewModel.awaitState(expected: AuthState) = await("$expected") { authState.value == expected }

    @Test
    fun signUpRefusedForFourthAccountOnOneDevice() {
        // Three existing rows share the device, so the device check returns three rows and signup
        // stops at the >= 3 limit before any Firebase account is made.
        backend.server.table("users").take(3).forEach { it.put("device_id", "device-shared") }
        val vm = AuthViewModel()
        vm.signUpWithEmail("fourth@pellero.example", "secret1", "Fourth", "9876500088", "", "device-shared")
        vm.awaitState(AuthState.Error("Maximum 3 accounts allowed per device. Cannot create more accounts."))
    }

    @Test
    fun signInByPhoneResolvesEmailAndRefusesWrongPasswordOrUnknownPhone() {
        // Creates the Firebase account that the phone lookups are expected to resolve to, then
        // signs out so no user is current.
        FirebaseAuth.getInstance().run { createUserWithEmailAndPassword("neha@pellero.example", "secret1"); signOut() }
        val vm = AuthViewModel()
        vm.signInWithEmail("+91 98765 00099", "secret1")
        vm.awaitState(AuthState.Error("Mobile number not registered"))
        vm.signInWithEmail("+91 98765 00006", "wrong99")
        vm.awaitState(AuthState.Error("The password is invalid or the user does not have a password."))
        // The plain ten-digit form is expected to reach the same account as the +91 form above.
        vm.signInWithEmail("9876500006", "secret1")
        vm.awaitState(AuthState.Success)
        assertEquals(FirebaseAuth.getInstance().currentUser?.uid, SessionManager.uid)
    }

    @Test
    fun sessionRestoredFromStoredUid() {
        // The uid is stored before the view model exists, so it starts in Success without waiting
        // on any request.
        backend.signIn("uid_rahul")
        val vm = AuthViewModel()
        assertEquals(AuthState.Success, vm.authState.value)
        await("user data") { vm.userData.value?.uid == "uid_rahul" }
    }

    @Test
    fun referralCheckTellsValidInvalidAndSameDevice() {
        val vm = AuthViewModel()
        val results = mutableListOf<ReferralResult>()
        // Each check is awaited before the next, so results arrive in call order.
        vm.verifyReferralCode("PRIYA22", "device-arjun") { results += it }
        await("valid") { results.size == 1 }
        vm.verifyReferralCode("NOPE00", "device-arjun") { results += it }
        await("invalid") { results.size == 2 }
        vm.verifyReferralCode("PRIYA22", "device-priya") { results += it }
        await("same device") { results.size == 3 }
        assertEquals(listOf(ReferralResult.Valid, ReferralResult.Invalid, ReferralResult.SameDevice), results)
    }

    @Test
    fun dailySpinCreditsBonus() {
        backend.signIn("uid_arjun")
        val vm = AuthViewModel()
        vm.claimDailySpin(25)
        await("spin status") { vm.uploadStatus.value == "You won ₹25 Bonus!" }
        // A total of 45 after a win of 25 means the seeded bonus balance is 20.
        assertEquals(45, backend.row("users", "uid", "uid_arjun").getInt("bonus_balance"))
    }

    @Test
    fun darkModeStoredOnThePlayer() {
        backend.signIn("uid_arjun")
        AuthViewModel().toggleDarkMode(true)
        await("isDarkMode") { backend.row("users", "uid", "uid_arjun").optBoolean("isDarkMode") }
    }
}
