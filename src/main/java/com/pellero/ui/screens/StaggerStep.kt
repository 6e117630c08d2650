/*
 * Maps every index to the same 50, whatever the index is.
 */
package com.pellero.ui.screens

private object StaggerStep : (Int) -> Int {
    override fun invoke(index: Int): Int {
        return 50
    }
}
