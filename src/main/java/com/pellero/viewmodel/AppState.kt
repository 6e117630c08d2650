/*
 * Holds process-wide mutable state: whether support chat is open.
 */
package com.pellero.viewmodel

object AppState {
    var isSupportChatOpen = false
}
