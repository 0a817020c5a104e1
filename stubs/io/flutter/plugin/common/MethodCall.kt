// Stand-in for the Flutter engine's embedding, which no registry serves here: a call's method
// name and its arguments, either one value or a map of named ones.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<String, Any?>?)?.get(key) as T?
}
