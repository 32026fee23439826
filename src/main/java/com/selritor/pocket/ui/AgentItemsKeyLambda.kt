/*
 * Turns a per-item key function into one that takes an index into items.
 */
package com.selritor.pocket.ui

class AgentItemsKeyLambda<T>(
  private val key: Function1<T, Any>,
  private val items: List<T>,
) : Function1<Int, Any> {
  override operator fun invoke(index: Int): Any = key(items[index])
}
