/*
 * Renders one chat message as a bubble, choosing between two mirrored layouts by whether the
 * current user sent it. The caller supplies the message, both bubble colors, a shared date
 * formatter and a mutable preview slot. Tapping an attached image writes that image's URL into the
 * slot, so whatever observes it can show a larger view. Each bubble stacks an optional image,
 * optional text and a small timestamp, and the function keeps no state of its own.
 */
package com.pellero.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellero.R
import com.pellero.model.TicketMessage
import java.text.SimpleDateFormat
import java.util.Date

/**
 * isMe picks the side and the color: bubbleUser is used only on the right-hand branch and
 * bubbleAdmin only on the left-hand one. sdf formats every bubble's timestamp, so its pattern and
 * time zone decide how all times read.
 */
@Composable
fun AnimatedVisibilityScope.SupportChatMessageBubble(
    isMe: Boolean,
    bubbleUser: Color,
    msg: TicketMessage,
    sdf: SimpleDateFormat,
    previewImage: MutableState<String>,
    bubbleAdmin: Color,
) {

        // Sent messages sit on the right with no avatar, and every other message is drawn as
        // coming from support, with the avatar on the left.
        if (isMe) {
            // fillMaxWidth gives the row the whole line, and Arrangement.End then pushes the
            // bubble against the right edge. The bottom padding spaces consecutive bubbles 8.dp
            // apart.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Bottom
            ) {

                // The 2.dp bottomEnd corner forms a tail on the sender's side. The width cap
                // leaves room for the image: 220.dp plus 10.dp padding on each side is 240.dp,
                // which fits inside the 250.dp limit.
                Box(
                    modifier = Modifier
                        .widthIn(max = 250.dp)
                        .background(
                            bubbleUser,
                            RoundedCornerShape(
                                topStart = 8.dp,
                                topEnd = 8.dp,
                                bottomEnd = 2.dp,
                                bottomStart = 8.dp
                            )
                        )
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // An empty imageUrl means a text-only message. If imageUrl and message are
                        // both empty, the bubble holds only the timestamp.
                        if (msg.imageUrl.isNotEmpty()) {
                            // remember(msg) keeps the same click lambda across recompositions
                            // until a different message is passed in. A tap sets previewImage to
                            // this message's URL for the caller to act on.
                            SkeletonAsyncImage(
                                model = msg.imageUrl,
                                contentDescription = "Proof",
                                modifier = Modifier
                                    .width(220.dp)
                                    .height(260.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable(onClick = remember(msg) {
                                        { previewImage.value = msg.imageUrl }
                                    }),
                                contentScale = ContentScale.Crop
                            )
                            // The 4.dp gap is added only when text follows an image, so image-only
                            // bubbles get no extra space.
                            if (msg.message.isNotEmpty()) {
                                Spacer(modifier = Modifier.height(4.dp))
                            }
                        }
                        if (msg.message.isNotEmpty()) {
                            Text(
                                text = msg.message,
                                color = Color.Black,
                                fontSize = 13.sp,
                                lineHeight = 17.sp
                            )
                        }

                        // Date(msg.timestamp) reads the timestamp as milliseconds since the epoch.
                        // End alignment puts the time in the bubble's bottom-right corner, next to
                        // the tail.
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = sdf.format(Date(msg.timestamp)),
                            color = Color.DarkGray,
                            fontSize = 9.sp,
                            modifier = Modifier.align(Alignment.End)
                        )
                    }
                }
            }
        } else {

            // Arrangement.Start keeps the avatar and bubble on the left. Alignment.Bottom lines
            // the 22.dp avatar up with the bubble's lower edge, beside its squared bottomStart
            // corner.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {

                // Support avatar
                Image(
                    painter = painterResource(R.drawable.support_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )

                // With this gap, support bubbles start 28.dp in from the row's left edge: 22.dp of
                // avatar plus 6.dp of space.
                Spacer(modifier = Modifier.width(6.dp))

                // Mirrors the sent bubble: the tail corner moves to bottomStart and the fill uses
                // bubbleAdmin.
                Box(
                    modifier = Modifier
                        .widthIn(max = 250.dp)
                        .background(
                            bubbleAdmin,
                            RoundedCornerShape(
                                topStart = 8.dp,
                                topEnd = 8.dp,
                                bottomStart = 2.dp,
                                bottomEnd = 8.dp
                            )
                        )
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // Handles images the same way as the sent branch, except that the corner
                        // radius is 6.dp and the description reads "Image".
                        if (msg.imageUrl.isNotEmpty()) {
                            SkeletonAsyncImage(
                                model = msg.imageUrl,
                                contentDescription = "Image",
                                modifier = Modifier
                                    .width(220.dp)
                                    .height(260.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .clickable(onClick = remember(msg) {
                                        { previewImage.value = msg.imageUrl }
                                    }),
                                contentScale = ContentScale.Crop
                            )
                            if (msg.message.isNotEmpty()) {
                                Spacer(modifier = Modifier.height(4.dp))
                            }
                        }
                        if (msg.message.isNotEmpty()) {
                            Text(
                                text = msg.message,
                                color = Color.Black,
                                fontSize = 13.sp,
                                lineHeight = 17.sp
                            )
                        }

                        Spacer(modifier = Modifier.height(2.dp))
                        // Start alignment puts the time at the bubble's bottom-left, on the same
                        // side as the tail.
                        Text(
                            text = sdf.format(Date(msg.timestamp)),
                            color = Color.DarkGray,
                            fontSize = 9.sp,
                            modifier = Modifier.align(Alignment.Start)
                        )
                    }
                }
            }

        }
}
