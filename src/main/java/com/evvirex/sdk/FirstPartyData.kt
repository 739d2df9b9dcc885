/*
 * Thread-safe key/value store of first-party data. Setting a value (null removes the key) notifies
 * every registered listener with a snapshot of the new contents.
 */
package com.evvirex.sdk

class FirstPartyData {
    private val values = LinkedHashMap<String, String>()
    private val listeners = mutableListOf<(Map<String, String>) -> Unit>()

    fun set(key: String, value: String?) {
        val (snapshot, targets) = synchronized(this) {
            if (value == null) values.remove(key) else values[key] = value
            LinkedHashMap(values) to listeners.toList()
        }
        targets.forEach { it(snapshot) }
    }

    @Synchronized
    fun snapshot(): Map<String, String> = LinkedHashMap(values)

    @Synchronized
    fun addListener(l: (Map<String, String>) -> Unit) {
        listeners.add(l)
    }

    @Synchronized
    fun clearListeners() {
        listeners.clear()
    }
}
