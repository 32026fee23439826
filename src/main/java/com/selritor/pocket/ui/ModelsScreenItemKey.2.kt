/*
 * Looks up the item at an index and returns the non-null key that the key function gives for it.
 */
package com.selritor.pocket.ui

class ModelsScreenItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
