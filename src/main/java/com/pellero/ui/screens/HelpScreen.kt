/*
 * Runs the Help tab as two views in one composable: the ticket list filled by ticketListLoader,
 * and the chat for the ticket whose id is in openTicketId. Ticket state is remembered here and
 * reloaded whenever uid or reload changes. The chat fetches its messages again each time the
 * loaded ticket's lastMessageAt moves. The helpers at the end read and write whole support_tickets
 * rows through SupabaseClient, keeping a ticket's messages as a JSON array on its row.
 */
package com.pellero.ui.screens

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.view.WindowCompat
import com.pellero.model.SupportTicketModel
import com.pellero.model.TicketMessage
import com.pellero.model.UserModel
import com.pellero.network.SupabaseClient
import com.pellero.viewmodel.AppState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The Help tab: the player's support tickets, a conversation per ticket, and raising a new one.
 * While a conversation is open the tab reports true through onTabVisibilityChanged.
 */
@Composable
fun HelpScreenContent(
    userData: UserModel?,
    isThemeEnabled: Boolean,
    onNavigateBack: () -> Unit,
    onTabVisibilityChanged: (Boolean) -> Unit
) {
    val context = LocalContext.current
    val appConfig = LocalAppConfig.current
    // With no user, uid is empty: the loader never runs, isLoading stays true, and the list shows
    // the spinner.
    val uid = userData?.uid ?: ""
    val textColor = Color(0xFF222222)
    // These state holders are handed to ticketListLoader, which writes the list and the loading
    // flag into them.
    val tickets = remember { mutableStateOf(emptyList<SupportTicketModel>()) }
    val isLoading = remember { mutableStateOf(true) }
    // Bumped to restart the polling loop at once, e.g. after raising a ticket.
    var reload by remember { mutableIntStateOf(0) }
    var openTicketId by remember { mutableStateOf<String?>(null) }
    var showRaiseDialog by remember { mutableStateOf(false) }
    // An empty string means no image preview is open.
    val previewImage = remember { mutableStateOf("") }
    val snackbar = remember { mutableStateOf<Pair<String, SnackbarType>?>(null) }
    val scope = rememberCoroutineScope()
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy", Locale.getDefault()) }
    // Per ticket, the lastMessageAt the player has seen.
    val seenPrefs = context.getSharedPreferences("SupportTickets", Context.MODE_PRIVATE)

    // A change of uid or reload cancels the running loader and starts a fresh one on the IO
    // dispatcher.
    LaunchedEffect(uid, reload) {
        if (uid.isNotEmpty()) withContext(Dispatchers.IO) { ticketListLoader(uid, tickets, isLoading) }
    }

    // The chat is looked up by id in the current list. If a reload drops that ticket, the list
    // view comes back even though openTicketId is not cleared.
    val openTicket = tickets.value.firstOrNull { it.id == openTicketId }
    val chatOpen = openTicket != null
    // Runs on every open or close. The global flag and the callback follow chatOpen, and leaving
    // the screen resets both to false.
    DisposableEffect(chatOpen) {
        AppState.isSupportChatOpen = chatOpen
        onTabVisibilityChanged(chatOpen)
        onDispose { AppState.isSupportChatOpen = false; onTabVisibilityChanged(false) }
    }
    // System back closes the chat first. While the list is showing, this handler is disabled and
    // back goes to whatever handles it below.
    BackHandler(enabled = chatOpen) { openTicketId = null }

    // The gradient is drawn only when the glass theme is off, so the themed background shows
    // through when it is on.
    Box(modifier = Modifier.fillMaxSize().then(if (isThemeEnabled) Modifier else Modifier.background(Brush.verticalGradient(listOf(Color(0xFF90CAF9), Color.White), startY = 0f, endY = 800f)))) {
        if (openTicket != null) {
            // Any status other than Resolved or Closed counts as open, so an unknown status still
            // allows replies.
            val isOpen = openTicket.status != "Resolved" && openTicket.status != "Closed"
            // Stores the current lastMessageAt as seen. Because the effect is keyed on that value,
            // a reply that arrives while the chat is open is also marked seen, and no NEW REPLY
            // shows after going back.
            LaunchedEffect(openTicket.id, openTicket.lastMessageAt) { seenPrefs.edit().putLong(openTicket.id, openTicket.lastMessageAt).apply() }
            // Errors from the chat appear as the red snackbar.
            SupportTicketChat(openTicket, uid, isOpen, previewImage, { openTicketId = null }) { snackbar.value = it to SnackbarType.ERROR }
        } else {
            Column(modifier = Modifier.fillMaxSize()) {
                Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textColor) }
                    Text("Help & Support", color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Button(onClick = { showRaiseDialog = true }, modifier = Modifier.padding(end = 8.dp)) { Text("Raise Ticket") }
                }
                when {
                    // Loading is checked first, so an empty list shows the spinner until the
                    // loader clears isLoading.
                    isLoading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CustomLoadingAnimation() }
                    tickets.value.isEmpty() -> Text("No tickets yet", color = Color.Gray, modifier = Modifier.align(Alignment.CenterHorizontally).padding(32.dp))
                    else -> LazyColumn(contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 100.dp)) {
                        // Rows are keyed by ticket id so they keep their identity when the list
                        // changes. Unread example: createdAt 100, lastMessageAt 250 and a stored
                        // seen value of 200 give NEW REPLY; opening the ticket stores 250 and
                        // clears it. A ticket raised here starts with both timestamps equal, so it
                        // is not unread.
                        items(tickets.value, key = { it.id }) { t ->
                            val isOpen = t.status != "Resolved" && t.status != "Closed"
                            // A reply is unread when the ticket moved on since it was raised and since it was last viewed.
                            val hasUnread = t.lastMessageAt > t.createdAt && t.lastMessageAt > seenPrefs.getLong(t.id, 0L)
                            // The clip comes before clickable, so the ripple stays inside the
                            // rounded card.
                            Box(modifier = Modifier.padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp)).clickable { openTicketId = t.id }) {
                                TicketCardContent(isThemeEnabled, Color.White, appConfig, t, textColor, dateFormat, isOpen, hasUnread, false)
                            }
                        }
                    }
                }
            }
        }

        // progress is remembered per snackbar value, so each new message starts a full bar. The
        // effect waits for runSnackbarProgress over 3000 ms and then clears the snackbar. A newer
        // message restarts the effect, and the old one is cancelled before it can clear the new
        // message.
        snackbar.value?.let { (message, type) ->
            val progress = remember(snackbar.value) { Animatable(1f) }
            LaunchedEffect(snackbar.value) { runSnackbarProgress(progress, 3000L); snackbar.value = null }
            val color = when (type) { SnackbarType.SUCCESS -> Color(0xFF16A34A); SnackbarType.ERROR -> Color(0xFFDC2626); SnackbarType.WARNING -> Color(0xFFF59E0B) }
            // The two padding calls add up to 16dp on the sides and 96dp at the bottom.
            Surface(color = color, shape = RoundedCornerShape(8.dp), modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).padding(bottom = 80.dp)) {
                Column {
                    Text(message, color = Color.White, fontSize = 13.sp, modifier = Modifier.padding(12.dp))
                    LinearProgressIndicator(progress = { progress.value }, color = Color.White, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }

    if (showRaiseDialog) {
        // concern lives inside the if block, so closing the dialog forgets it and each opening
        // starts empty.
        var concern by remember { mutableStateOf("") }
        Dialog(onDismissRequest = { showRaiseDialog = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), shape = RoundedCornerShape(12.dp), color = Color.White) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text("Raise a Ticket", color = textColor, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                    OutlinedTextField(value = concern, onValueChange = { concern = it }, placeholder = { Text("Your concern") }, singleLine = true, modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        TextButton(onClick = { showRaiseDialog = false }) { Text("Cancel") }
                        // Submit is disabled for blank text. The dialog closes before the request
                        // is sent, and only a successful insert bumps reload to refresh the list.
                        Button(enabled = concern.isNotBlank(), onClick = {
                            showRaiseDialog = false
                            scope.launch {
                                // The concern is sent trimmed of surrounding whitespace.
                                val raised = withContext(Dispatchers.IO) { raiseSupportTicket(uid, concern.trim()) }
                                snackbar.value = if (raised) "Ticket raised" to SnackbarType.SUCCESS else "Could not raise the ticket" to SnackbarType.ERROR
                                if (raised) reload++
                            }
                        }) { Text("Submit") }
                    }
                }
            }
        }
    }

    // Chat bubbles open the preview by setting previewImage. Dismissing the dialog or tapping the
    // image sets it back to empty, which closes it.
    if (previewImage.value.isNotEmpty()) {
        Dialog(onDismissRequest = { previewImage.value = "" }) {
            SkeletonAsyncImage(model = previewImage.value, contentDescription = "Preview", modifier = Modifier.fillMaxWidth().clickable { previewImage.value = "" })
        }
    }
}

/** One ticket's conversation, reloaded whenever the polled ticket reports a newer message. */
@Composable
private fun SupportTicketChat(ticket: SupportTicketModel, uid: String, isOpen: Boolean, previewImage: MutableState<String>, onBack: () -> Unit, onError: (String) -> Unit) {
    // Keyed on ticket.id, so switching tickets starts with no messages and an empty draft instead
    // of showing the previous chat.
    var messages by remember(ticket.id) { mutableStateOf(emptyList<TicketMessage>()) }
    var draft by remember(ticket.id) { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val sdf = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }
    val view = LocalView.current
    // Sets dark status-bar and navigation-bar icons while the chat is shown; the effect's disposal
    // is the result of LightBarsDisposable(controller).
    DisposableEffect(Unit) {
        val controller = WindowCompat.getInsetsController((view.context as Activity).window, view)
        controller.isAppearanceLightStatusBars = true
        controller.isAppearanceLightNavigationBars = true
        LightBarsDisposable(controller)
    }
    // A failed fetch returns null, which leaves the current messages in place.
    LaunchedEffect(ticket.id, ticket.lastMessageAt) {
        withContext(Dispatchers.IO) { loadTicketMessages(ticket.id) }?.let { messages = it }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color(0xFF222222)) }
            // maxLines = 1 keeps a long concern from wrapping the header.
            Text(ticket.concern, color = Color(0xFF222222), fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(12.dp)) {
            items(messages) { msg ->
                AnimatedVisibility(visible = true) {
                    SupportChatMessageBubble(msg.senderId == uid, Color(0xFFBFDBFE), msg, sdf, previewImage, Color.White)
                }
            }
        }
        if (isOpen) {
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(value = draft, onValueChange = { draft = it }, placeholder = { Text("Type a message") }, modifier = Modifier.weight(1f))
                // The draft is cleared before the send completes, and a failed send does not
                // restore it. A successful send replaces the list with the conversation the helper
                // returns, so the new message appears only after the round trip. imageUrl is sent
                // as an empty string.
                IconButton(enabled = draft.isNotBlank(), onClick = {
                    val msg = TicketMessage(uid, draft.trim(), "", System.currentTimeMillis())
                    draft = ""
                    scope.launch {
                        val updated = withContext(Dispatchers.IO) { sendTicketMessage(ticket.id, msg) }
                        if (updated != null) messages = updated else onError("Message not sent")
                    }
                }) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = Color(0xFF3B82F6)) }
            }
        } else {
            // Shown instead of the input row whenever isOpen is false.
            Text("This ticket is closed", color = Color.Gray, modifier = Modifier.align(Alignment.CenterHorizontally).padding(16.dp))
        }
    }
}

/** The perforation between a ticket card's body and its stub. */
fun DrawScope.ticketCanvasDraw() {
    // Draws one vertical dashed line down the centre with 10px dashes and 8px gaps. Its stroke
    // width equals the canvas width, so the dashes span the whole canvas.
    drawLine(Color.LightGray, Offset(size.width / 2, 0f), Offset(size.width / 2, size.height), strokeWidth = size.width, pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f)))
}

/**
 * An unread reply takes priority over status, so a closed ticket with a new reply still shows NEW
 * REPLY.
 */
@Composable
fun ticketStatusLabel(hasUnread: Boolean, isOpen: Boolean, textColor: Color) {
    Text(
        text = when { hasUnread -> "NEW REPLY"; isOpen -> "OPEN"; else -> "CLOSED" },
        color = textColor, fontSize = 9.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
    )
}

/**
 * optString and optLong turn missing fields into "" and 0, so an incomplete entry becomes a
 * message rather than an error. getJSONObject still throws if an entry is not an object.
 */
private fun JSONArray.toTicketMessages(): List<TicketMessage> = (0 until length()).map {
    val m = getJSONObject(it)
    TicketMessage(m.optString("senderId"), m.optString("message"), m.optString("imageUrl"), m.optLong("timestamp"))
}

/** The messages stored on the ticket row, or null when the server can't be asked. */
internal fun loadTicketMessages(ticketId: String): List<TicketMessage>? =
    SupabaseClient.selectSingle("support_tickets", "id", ticketId)?.let { (it.optJSONArray("messages") ?: JSONArray()).toTicketMessages() }

/** Appends the message to the ticket row; answers the whole conversation, or null on failure. */
internal fun sendTicketMessage(ticketId: String, msg: TicketMessage): List<TicketMessage>? {
    // Reads the stored array, appends the new message, and writes the whole list back. Returns
    // null when the row cannot be read.
    val row = SupabaseClient.selectSingle("support_tickets", "id", ticketId) ?: return null
    val messages = (row.optJSONArray("messages") ?: JSONArray()).put(
        JSONObject().put("senderId", msg.senderId).put("message", msg.message).put("imageUrl", msg.imageUrl).put("timestamp", msg.timestamp)
    )
    // lastMessageAt takes the message's own timestamp. That is the value the list's unread check
    // and the chat's reload key compare.
    val saved = SupabaseClient.update("support_tickets", "id", ticketId, JSONObject().put("messages", messages).put("lastMessageAt", msg.timestamp))
    // On a failed update this returns null, even though the local array already holds the new
    // message.
    return if (saved) messages.toTicketMessages() else null
}

/**
 * Builds a new row with status Open, no messages, and createdAt equal to lastMessageAt. The first
 * value of insert's result is returned as success.
 */
internal fun raiseSupportTicket(uid: String, concern: String): Boolean {
    val now = System.currentTimeMillis()
    val row = JSONObject().put("uid", uid).put("concern", concern).put("status", "Open")
        .put("createdAt", now).put("lastMessageAt", now).put("messages", JSONArray())
    return SupabaseClient.insert("support_tickets", row).first
}
