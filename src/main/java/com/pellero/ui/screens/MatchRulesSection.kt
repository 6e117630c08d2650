/*
 * Shows a match's rules panel: a centred bold heading, a divider, then one body text. The body is
 * the match's custom prize details, when present, followed by a fixed recording and anti-cheat
 * policy. It is rebuilt from currentMatch on each recomposition, so no state is kept.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.model.MatchModel

@Composable
fun MatchRulesSection(
    currentMatch: MatchModel
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // In a Start-aligned column, fillMaxWidth is what lets TextAlign.Center visibly centre the
        // heading; without it the text only wraps its own width.
        Text(
            text = "Rules and Regulations",
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), color = Color.LightGray)
        
        // trimIndent strips the shared leading indentation, so the literal can stay indented with
        // the code while its blank lines remain paragraph breaks.
        val defaultRules = """
            🚨 IMPORTANT (RECORDING COMPULSORY) 🚨
            You must record your gameplay. Without POV video proof, no claims or disputes will be accepted.
            
            ⚠️ STRICT ANTI-CHEAT POLICY ⚠️
            1. NO HACKS / MODS: Using any hack, script, modded APK, config, or third-party tool is strictly ILLEGAL.
            2. INSTANT BAN: If caught cheating, your account will be PERMANENTLY BANNED immediately and all wallet balance will be confiscated. No excuses will be entertained.
            3. NO TEAMING: Teaming up in Solo matches is strictly prohibited. Both players will be instantly banned without refund.
            4. NO EMULATORS: PC/Emulator players are not allowed (Mobile only).
            5. MATCH ID/PASS: Do not share Room ID/Password with anyone. Only registered players are allowed.
            6. FAIR PLAY: Play fair, win fair. Our staff monitors all matches closely.
        """.trimIndent()

        // isNotBlank drops details made only of whitespace. Otherwise they lead, followed by one
        // blank line and then the default rules, so "Winner gets 50" becomes "Winner gets 50\n\n"
        // plus the policy text.
        val finalRulesText = if (currentMatch.customPrizeDetails.isNotBlank()) {
            "${currentMatch.customPrizeDetails}\n\n$defaultRules"
        } else {
            defaultRules
        }

        Text(
            text = finalRulesText,
            color = Color.Black,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}
