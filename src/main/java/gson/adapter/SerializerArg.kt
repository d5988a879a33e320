package gson.adapter

import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Context delegates every JsonSerializationContext call to gsonContext.
 */
data class SerializerArg<T>(val src: T, val type: Type, val context: SerializerContext) {
    class SerializerContext(val gsonContext: JsonSerializationContext): JsonSerializationContext by gsonContext {
        inline fun <reified T : Any> serializeTyped(src: T): JsonElement {
            // The anonymous TypeToken subclass keeps T's generic arguments, which erasure would
            // drop.
            val type = object: TypeToken<T>() {}.type
            // Serialize with the raw type when it can be used directly, otherwise with the resolved one
            return gsonContext.serialize(src, (type as? ParameterizedType)?.takeIf { it.isRawTypeUsable }?.rawType ?: resolveRawType(type))
        }
    }
}
