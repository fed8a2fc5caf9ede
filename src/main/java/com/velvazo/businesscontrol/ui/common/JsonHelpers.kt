/*
 * Lenient readers for the loosely shaped JSON that the backend and the MCP tools return. Each
 * takes the first of several keys that holds a value of the wanted kind.
 */
package com.velvazo.businesscontrol.ui.common

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The value under [key] as text: a string, number or boolean; [default] when absent or null. */
fun JsonObject.str(key: String, default: String = ""): String = when (val v = this[key]) {
    null, JsonNull -> default
    is JsonPrimitive -> v.content
    else -> v.toString()
}

/** The objects of the first array found under [keys]; empty when none holds an array. */
fun JsonObject.arr(vararg keys: String): List<JsonObject> =
    keys.firstNotNullOfOrNull { this[it] as? JsonArray }?.filterIsInstance<JsonObject>().orEmpty()

/** The first object found under [keys], or null. */
fun JsonObject.obj(vararg keys: String): JsonObject? = keys.firstNotNullOfOrNull { this[it] as? JsonObject }

@JvmName("strOf")
fun str(o: JsonObject, key: String, default: String = ""): String = o.str(key, default)

@JvmName("arrOf")
fun arr(o: JsonObject, vararg keys: String): List<JsonObject> = o.arr(*keys)

@JvmName("objOf")
fun obj(o: JsonObject, vararg keys: String): JsonObject? = o.obj(*keys)
