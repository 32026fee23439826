/*
 * Takes the spec at the given index and applies key to it. An index outside items throws
 * IndexOutOfBoundsException.
 */
package com.selritor.pocket.ui

import com.selritor.pocket.model.LemniscModelSpec

// Maps a lazy list index to the key of the item at that position.
private class ModelsScreenItemKey(
    private val key: Function1<LemniscModelSpec, Any?>,
    private val items: List<LemniscModelSpec>,
) : Function1<Int, Any?> {
    override operator fun invoke(it: Int): Any? {
        return key(items[it])
    }
}
