/*
 * Draws one support-ticket card as a fixed-height row of three parts: a left stub with a banner
 * above the concern and creation date, a thin separator strip painted by ticketCanvasDraw, and a
 * gradient right stub with a status badge and a short ID. The caller passes in the colors, the
 * date formatter and the isOpen/hasUnread flags, and the function keeps no state of its own. The
 * badge colors depend on the two flags, and isPurpleTheme only changes the text of an open ticket
 * with no unread messages.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pellero.model.SupportTicketModel
import com.pellero.viewmodel.AppConfig

import java.text.SimpleDateFormat
import java.util.Date

@Composable
fun TicketCardContent(
    hasWallpaper: Boolean,
    cardBg: Color,
    appConfig: AppConfig?,
    ticket: SupportTicketModel,
    textColor: Color,
    dateFormat: SimpleDateFormat,
    isOpen: Boolean,
    hasUnread: Boolean,
    isPurpleTheme: Boolean
) {
    // The 140dp height is shared by all three parts, so the stub, separator and right column
    // always line up vertically.
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(140.dp)) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(if (hasWallpaper) cardBg.copy(alpha = 0.9f) else cardBg)
        ) {
            // The banner and the info row split the column height left after the divider in a 1.3
            // : 1 ratio, which gives the banner about 57% of it.
            Box(modifier = Modifier.fillMaxWidth().weight(1.3f)) {
                // A null or empty banner URL falls back to a plain gray box of the same size, so
                // the layout does not shift.
                if (appConfig?.supportTicketBannerUrl != null && appConfig.supportTicketBannerUrl.isNotEmpty()) {
                    SkeletonAsyncImage(
                        model = appConfig.supportTicketBannerUrl,
                        contentDescription = "Ticket Banner",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(modifier = Modifier.fillMaxSize().background(Color.LightGray))
                }
            }

            HorizontalDivider(color = Color.LightGray.copy(alpha = 0.5f))

            Row(
                modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weighting the concern column lets the date column keep its natural width, and a
                // long concern is cut to one line with an ellipsis.
                Column(modifier = Modifier.weight(1f)) {
                    Text("CONCERN", color = Color.Gray, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = ticket.concern, color = textColor, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(Modifier.width(8.dp))
                Column(horizontalAlignment = Alignment.End) {
                    Text("DATE", color = Color.Gray, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    Spacer(Modifier.height(2.dp))
                    // createdAt goes straight into Date(long), so it is read as epoch
                    // milliseconds.
                    Text(dateFormat.format(Date(ticket.createdAt)), color = textColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // The separator uses the fully opaque cardBg, so with a wallpaper it is slightly more
        // solid than the stub beside it.
        Box(
            modifier = Modifier
                .width(2.dp)
                .fillMaxHeight()
                .background(cardBg)
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) { ticketCanvasDraw() }
        }

        Column(
            modifier = Modifier
                .width(100.dp)
                .fillMaxHeight()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFF60A5FA),
                            Color(0xFF3B82F6)
                        )
                    )
                )
                .padding(horizontal = 4.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("TICKET", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)

            // Closed with unread gives a green badge and white text. Open with unread gives an
            // amber badge and black text. Open with nothing unread gives a white badge with blue
            // or purple text. Closed with nothing unread gives a 20% white badge with white text.
            val statusBadgeBg = when {
                !isOpen && hasUnread -> Color(0xFF4CAF50)
                isOpen && hasUnread -> Color(0xFFFFC107)
                isOpen -> Color.White
                else -> Color.White.copy(alpha = 0.2f)
            }

            val statusTextColor = when {
                !isOpen && hasUnread -> Color.White
                isOpen && hasUnread -> Color.Black
                isOpen -> if (isPurpleTheme) Color(0xFF6A00FF) else Color(0xFF3B82F6)
                else -> Color.White
            }

            Surface(shape = RoundedCornerShape(4.dp), color = statusBadgeBg) {
                // The label receives the same flags as the color choice, so its text and colors
                // stay in step.
                ticketStatusLabel(hasUnread, isOpen, statusTextColor)
            }

            // Only the last eight characters of the ID are shown, in upper case. An ID shorter
            // than that is shown in full.
            Text("ID: ${ticket.id.takeLast(8).uppercase()}", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Medium)
        }
    }
}
