/*
 * Turns a per-item content-type function into one that takes an index, looking the item up in
 * items.
 */
package com.selritor.pocket.ui

class AgentItemsContentTypeLambda<T>(
  private val contentType: Function1<T, Any?>,
  private val items: List<T>,
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
