/*
 * Opens the drawer and suspends until it finishes, so it must run in a coroutine.
 */
package com.pellero.ui.screens

suspend fun openDrawer(drawerState: androidx.compose.material3.DrawerState) {
    drawerState.open()
}
