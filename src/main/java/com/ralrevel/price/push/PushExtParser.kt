/*
 * Extracts a push's ext payload as a string, taking it from the first source whose LocationChecks
 * condition holds. The sources are the intent's ext extra, a reflected field of the Xiaomi push
 * message, the bundle's ext entry, or a JSON object built from every bundle key. When no branch
 * applies, or the chosen source has no ext, the result is an empty string. The other helpers are
 * null and blank checks used by callers.
 */
package com.ralrevel.price.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.privetor.util.log.LocationChecks
import org.json.JSONObject

object PushExtParser {


    fun getExtFromBundle(receivedBundle: Bundle, currentIntent: Intent): String {
        var extContent: String? = ""
        if (LocationChecks.hasIntentExt()) {
            extContent = currentIntent.getStringExtra("ext")
        } else if (LocationChecks.isXiaomi()) {
            val miMessageClass = Class.forName("com.xiaomi.mipush.sdk.MiPushMessage")
            val serializable = receivedBundle.getSerializable("key_message")
            val extraField = miMessageClass.getDeclaredField("extra")
            extraField.setAccessible(true)
            // Reflection reads the message's private extra map directly; a missing class or field
            // throws out of this method.
            val extraMap = extraField.get(serializable) as HashMap<String, String>
            extContent = extraMap.get("ext")
        } else if (LocationChecks.hasBundleExt()) {
            if (isNotNull(receivedBundle.get("ext"))) {
                extContent = receivedBundle.get("ext") as String
            } else {
                extContent = ""
            }
        } else if (LocationChecks.isBundleKeyBased()) {
            // Builds JSON by hand from every bundle key, e.g. a=1 gives {"a":"1"}. Keys and plain
            // values are escaped, their braces as \u007b/\u007d so the unquoting below leaves them.
            var extString = "{"
            val quote = { s: String -> JSONObject.quote(s).replace("{", "\\u007b").replace("}", "\\u007d") }
            for (k in receivedBundle.keySet()) {
                val v = "" + receivedBundle.get(k)
                // Values already shaped like a JSON object are only wrapped in quotes, so the two
                // replacements below strip those quotes and embed the object as-is.
                val value = if (v.startsWith("{\"") && v.endsWith("\"}")) "\"" + v + "\"" else quote(v)
                extString += quote(k) + ":" + value + ","
            }
            if (extString.endsWith(",")) {
                extString = extString.substring(0, extString.length - 1)
            }
            extString = extString.replace("\"{\"", "{\"")
            extString = extString.replace("\"}\"", "\"}")
            extString += "}"
            // Parsing and re-serialising normalises the text, and malformed input throws
            // JSONException.
            extContent = JSONObject(extString).toString()
        }
        Log.e("ChannelReflect", "extContent:" + (extContent ?: ""))
        return extContent ?: ""
    }

    fun isBlankString(text: String?): Boolean {
        // Treats the literal text "null" as blank, as well as null and whitespace-only strings.
        return text == null || text.isBlank() || "null" == text || "" == text
    }

    fun isNotBlankString(text: String?): Boolean {
        return !isBlankString(text)
    }

    fun isNotNull(any: Any?): Boolean {
        return any != null
    }
}
