/*
 * Builds a Gson TypeAdapter from a read lambda and a write lambda set in a TypeAdapterConfig
 * receiver block. The block runs in the constructor, which throws IllegalArgumentException if
 * either lambda is still unset, so the adapter can call both.
 */
package gson.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class TypeAdapterBuilder<T : Any, R: T>(init: TypeAdapterConfig<T, R>.() -> Unit): TypeAdapterConfig<T, R> {
    private var writer: ((JsonWriter, T) -> Unit)? = null
    private var reader: ((JsonReader) -> R)? = null

    init {
        init()
        if (reader == null || writer == null) {
            throw IllegalArgumentException("You must define both a read and a write function")
        }
    }

    override fun setWriter(function: (JsonWriter, T) -> Unit) {
        this.writer = function
    }

    override fun setReader(function: (JsonReader) -> R) {
        this.reader = function
    }

    /**
     * Each call returns a new adapter, and its reads return R values, which are also T.
     */
    fun createTypeAdapter() = object: TypeAdapter<T>() {
        override fun read(reader: JsonReader): R = this@TypeAdapterBuilder.reader!!(reader)
        override fun write(writer: JsonWriter, value: T) = this@TypeAdapterBuilder.writer!!(writer, value)
    }
}
