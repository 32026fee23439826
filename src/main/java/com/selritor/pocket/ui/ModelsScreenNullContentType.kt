/*
 * One shared instance ignores its argument and always returns null.
 */
package com.selritor.pocket.ui

// Lazy list items carry no content type.
private object ModelsScreenNullContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(it: Any?): Nothing? {
        return null
    }
}
