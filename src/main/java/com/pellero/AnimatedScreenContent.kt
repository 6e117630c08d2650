/*
 * Picks one screen composable from a string route and wires each screen's callbacks to state
 * holders shared with the caller. Navigation happens only by writing a new route into
 * currentScreen. Callbacks first set the selection holders (match, game, tab, category, details
 * source, join-dialog flag), so the target screen reads the new values when it is next composed.
 * View models, the Google sign-in client and activity launches come from the passed-in activity. A
 * route not listed in the when composes nothing.
 */
package com.pellero

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.pellero.model.MatchModel
import com.pellero.model.UserModel
import com.pellero.ui.screens.CategoryScreen
import com.pellero.ui.screens.DashboardScreen
import com.pellero.ui.screens.LoginScreen
import com.pellero.ui.screens.MatchDetailsScreen
import com.pellero.ui.screens.MatchListScreen
import com.pellero.ui.screens.SignUpScreen
import com.pellero.viewmodel.AppConfig
import com.pellero.viewmodel.AuthState

/**
 * Keeps no state of its own: every holder comes from the caller, so a write made in a callback
 * here is seen wherever the caller reads the same holder.
 */
internal class AnimatedScreenContent(
    private val activity: MainActivity,
    private val googleSignInLauncher: ActivityResultLauncher<Intent>,
    private val showToast: (String) -> Unit,
    private val authState: State<AuthState>,
    private val currentScreen: MutableState<String>,
    private val userData: State<UserModel?>,
    private val selectedMatchDetails: MutableState<MatchModel?>,
    private val selectedGame: MutableState<String>,
    private val selectedTab: MutableState<String>,
    private val matchDetailsSource: MutableState<String>,
    private val autoOpenJoinDialog: MutableState<Boolean>,
    private val appConfig: State<AppConfig>,
    private val selectedCategory: MutableState<String?>
) {
    /** Content of the AnimatedContent: shows the screen named by the current route. */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, screen: String) {
        // Branches on the screen argument supplied by AnimatedContent rather than on
        // currentScreen.value, so while a transition runs the outgoing route keeps composing its
        // own branch.
        when (screen) {
            "SignUp" -> SignUpScreen(authState.value, activity.authViewModel, activity.configViewModel, { currentScreen.value = "Login" })
            "Splash" -> {
                // App Splash Screen
                androidx.compose.foundation.Image(
                    painter = androidx.compose.ui.res.painterResource(id = R.drawable.splash_bg),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            "MatchList" -> {
                // With enabled set to false this handler never takes the back press, so back goes
                // to any other enabled handler or to the activity.
                BackHandler(enabled = false) { currentScreen.value = "Category" }
                // Opening a match records "MatchList" as the details source, so leaving
                // MatchDetails comes back here.
                MatchListScreen(
                    activity.matchViewModel, activity.authViewModel, activity.configViewModel, appConfig.value, selectedGame.value, selectedCategory.value, selectedTab.value, userData.value,
                    { match, autoJoin -> matchDetailsSource.value = "MatchList"; selectedMatchDetails.value = match; autoOpenJoinDialog.value = autoJoin; currentScreen.value = "MatchDetails" }, { currentScreen.value = "Dashboard" }, showToast
                )
            }
            "MatchDetails" -> {
                // Back from details returns to whichever route last wrote matchDetailsSource.
                BackHandler(enabled = false) { currentScreen.value = matchDetailsSource.value }
                // With no selected match this branch draws nothing; the second callback jumps to
                // the user's upcoming matches.
                selectedMatchDetails.value?.let { match -> 
                MatchDetailsScreen(match.matchId, activity.matchViewModel, activity.authViewModel, { currentScreen.value = matchDetailsSource.value }, { selectedGame.value = "MyMatches"; selectedTab.value = "Upcoming"; currentScreen.value = "MatchList" }, autoOpenJoinDialog.value, { autoOpenJoinDialog.value = it })
                }
            }
            "Login" -> LoginScreen(
                authState.value, activity.authViewModel, activity.configViewModel,
                {
                    // Clears the referral code before the Google flow starts, so sign-in from this
                    // screen carries none; the result arrives through the launcher the activity
                    // registered.
                    activity.tempReferralCode = ""
                    googleSignInLauncher.launch(activity.googleSignInClient.signInIntent)
                },
                { currentScreen.value = "SignUp" }
            )
            
            "Category" -> { BackHandler(enabled = false) { currentScreen.value = "Dashboard" }
                // The chosen category is stored before routing, since MatchList reads both
                // selectedGame and selectedCategory.
                CategoryScreen(
                 appConfig.value, selectedGame.value, { categoryName -> selectedCategory.value = categoryName; currentScreen.value = "MatchList" }, { currentScreen.value = "Dashboard" }
            )}
              
            "Dashboard" -> DashboardScreen(
                userData.value, 
                activity.authViewModel,
                activity.configViewModel, 
                activity.matchViewModel, 
                { gameName -> 
                    if (gameName.startsWith("MatchDetails|")) {
                        // Dashboard encodes a match request as "MatchDetails|<id>";
                        // "MatchDetails|42" yields "42", the text after the first bar.
                        val mId = gameName.substringAfter("|")
                        // Searches only matches already loaded in the view model, without
                        // fetching.
                        val match = activity.matchViewModel.matches.value.find { it.matchId == mId }
                        if (match != null) {
                            // matchDetailsSource and autoOpenJoinDialog are left as they were, so
                            // back from details goes to the previously recorded source.
                            selectedMatchDetails.value = match
                            currentScreen.value = "MatchDetails"
                        } else {
                            // Uses a Toast directly instead of the showToast callback.
                            android.widget.Toast.makeText(activity, "Match not found locally", android.widget.Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Any other string is taken as a game name; the tab is reset to "Upcoming"
                        // so a new game never opens on an older tab.
                        selectedGame.value = gameName
                        selectedTab.value = "Upcoming" 
                        currentScreen.value = "Category"
                    }
                }, 
                { tabName -> 
                    selectedGame.value = "MyMatches"
                    // The dashboard tab name is used unchanged as the MatchList tab for the user's
                    // own matches.
                    selectedTab.value = tabName
                    currentScreen.value = "MatchList"
                }, 
                // Navigate directly to MatchDetails using selected match
                { match, ensureJoin -> matchDetailsSource.value = "Dashboard"; selectedMatchDetails.value = match; autoOpenJoinDialog.value = ensureJoin; currentScreen.value = "MatchDetails" },
                {  
                    // The wallet opens as a separate activity, so currentScreen keeps its route
                    // and this screen stays beneath it; sign-out below calls logout only after
                    // Google sign-out completes.
                    val intent = android.content.Intent(activity, WalletActivity::class.java)
                    activity.startActivity(intent)
                },
                { activity.googleSignInClient.signOut().addOnCompleteListener { activity.authViewModel.logout() } },
                showToast
            )
        }
    }
}
