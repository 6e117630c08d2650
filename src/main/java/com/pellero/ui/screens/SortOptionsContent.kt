/*
 * Draws the sort control as a compact icon-and-label row with a dropdown of the given options. The
 * caller owns both MutableStates. The label reads the selected option, the menu's visibility
 * follows showSortMenu, and choosing an item writes both states back.
 */
package com.pellero.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The sort button's label and its menu; picking an option stores it and closes the menu. */
@Composable
fun SortOptionsContent(
    selectedSortOption: MutableState<String>,
    showSortMenu: MutableState<Boolean>,
    sortOptions: List<String>
) {
    // The Box is the parent of the DropdownMenu, so the popup is placed relative to the label row.
    Box {
        // Nothing here sets showSortMenu to true. Opening the menu is left to the caller.
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Sort, contentDescription = "Sort", tint = Color(0xFF111827), modifier = Modifier.size(16.dp))
            Text(text = selectedSortOption.value, color = Color(0xFF111827), fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 4.dp))
        }
        // Dismissing the menu, for example by tapping outside it, only clears the flag and leaves
        // the selection unchanged.
        DropdownMenu(expanded = showSortMenu.value, onDismissRequest = { showSortMenu.value = false }) {
            // There is one item per option, in list order, and an empty list gives an empty menu.
            // The bold test compares strings, so duplicate option names would all show bold when
            // one is selected.
            sortOptions.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option, fontWeight = if (option == selectedSortOption.value) FontWeight.Bold else FontWeight.Normal) },
                    onClick = {
                        selectedSortOption.value = option
                        showSortMenu.value = false
                    }
                )
            }
        }
    }
}
