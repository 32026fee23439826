/*
 * Ignores its argument and always returns null, whatever value it receives.
 */
package com.selritor.pocket.ui

private class AgentStepNullKey() : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
