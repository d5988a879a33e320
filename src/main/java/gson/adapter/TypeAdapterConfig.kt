/*
 * Lets a configuration block set an adapter's write and read lambdas.
 */
package gson.adapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

interface TypeAdapterConfig<T, R: T> {
    fun setWriter(writer: (JsonWriter, T) -> Unit)
    fun setReader(reader: (JsonReader) -> R)
}
