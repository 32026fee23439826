/*
 * Looks up the item at an index and returns its key.
 */
package com.selritor.pocket.ui

private class AgentStepItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
