/*
 * Builds a PostText when the JSON object has a text field. Otherwise it builds a PostImage from
 * filePath, uploadSuccess, domain and url.
 */
package com.ralrevel.toc.module.post

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class PostInputDeserializer : JsonDeserializer<IPostInput> {
    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): IPostInput {
        val asJsonObject = json.asJsonObject
        // An object that has both text and filePath becomes text.
        return if (asJsonObject.has("text")) {
            val text = asJsonObject.get("text").asString
            PostText(text)
        } else {
            val filePath = asJsonObject.get("filePath").asString
            PostImage(filePath).apply {
                // uploadSuccess must be present, while a missing domain or url just stays null.
                uploadSuccess = asJsonObject.get("uploadSuccess").asBoolean
                domain = asJsonObject.get("domain")?.asString
                url = asJsonObject.get("url")?.asString
            }
        }
    }

}
