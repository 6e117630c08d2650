/*
 * Turns a key function of index and item into a lookup by index alone over a fixed list.
 */
package com.pellero.ui.screens

class ItemsIndexedKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
