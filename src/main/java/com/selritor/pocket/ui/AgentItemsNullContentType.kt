/*
 * Content-type function that returns null for every item it receives.
 */
package com.selritor.pocket.ui

object AgentItemsNullContentType : Function1<Any?, Any?> {
  override operator fun invoke(it: Any?) = null
}
