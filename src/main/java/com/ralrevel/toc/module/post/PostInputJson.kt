/*
 * Defines the input type codes and parses a JSON string into InputContent, using
 * PostInputDeserializer to resolve each IPostInput.
 */
package com.ralrevel.toc.module.post

import com.google.gson.GsonBuilder

const val TYPE_TEXT = 1
const val TYPE_IMAGE = 3

fun String.formInputJson(): InputContent {
    val gson = GsonBuilder()
            .registerTypeAdapter(IPostInput::class.java, PostInputDeserializer())
            .create()
    return gson.fromJson(this, InputContent::class.java)
}
