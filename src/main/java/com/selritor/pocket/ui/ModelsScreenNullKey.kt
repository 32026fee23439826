/*
 * Ignores its item argument and always returns null, whatever it is given.
 */
package com.selritor.pocket.ui

object ModelsScreenNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
