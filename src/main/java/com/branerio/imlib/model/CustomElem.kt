/*
 * Parses a custom message's JSON into typed fields and tolerates missing or mistyped members,
 * which become null. Only share payloads have their data turned into a ShareElem; any other data
 * stays a Gson JsonElement.
 */
package com.branerio.imlib.model

import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * The JSON payload of a custom IM message: its type, where it came from, its data (a ShareElem
 * for shares) and a short description of the type.
 */
class CustomElem(
    val type: CustomType?,
    val platform: Platform?,
    val data: Any?,
    val type_desc: String?
) {
    companion object {
        private val gson = Gson()

        /** Reads a payload; an unknown type leaves type null and data as it came. */
        @JvmStatic
        fun create(json: String): CustomElem {
            // Throws if the text is malformed or is not a JSON object (for example a bare array),
            // because asJsonObject needs an object.
            val obj = JsonParser.parseString(json).asJsonObject
            val typeName = obj.get("type")?.takeIf { it.isJsonPrimitive }?.asString
            // Matching is by exact, case-sensitive enum name: "share" matches, while "Share" or a
            // missing type gives null.
            val type = CustomType.values().firstOrNull { it.name == typeName }
            val rawData = obj.get("data")
            // For example, type share with an object as data gives a ShareElem; type share with a
            // string as data, or type revoke, keeps the raw element.
            val data: Any? = when {
                rawData == null || rawData.isJsonNull -> null
                type == CustomType.share && rawData.isJsonObject -> gson.fromJson(rawData, ShareElem::class.java)
                else -> rawData
            }
            return CustomElem(
                type,
                obj.get("platform")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, Platform::class.java) },
                data,
                obj.get("type_desc")?.takeIf { it.isJsonPrimitive }?.asString
            )
        }
    }
}
