/*
 * Looks up the item at an index and returns whatever the content-type function gives for it.
 */
package com.selritor.pocket.ui

class ModelsScreenItemContentTypeAlt(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
