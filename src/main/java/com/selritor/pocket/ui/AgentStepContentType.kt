/*
 * Returns the content type, possibly null, of the item at an index.
 */
package com.selritor.pocket.ui

private class AgentStepContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
