package gson.adapter

import com.github.salomonbrys.kotson.isWildcard
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Turns the type a TypeToken captured into the one Gson should use: a type whose arguments are
 * all wildcards of their own bounds is used raw, other wildcards give way to their upper bounds
 * (kotson's typeToken rules).
 */
object TypeUtils {

    /** True when the type's arguments are wildcards of their bounds, so its raw type serves. */
    @JvmStatic
    fun isWildcard(type: ParameterizedType): Boolean = type.isWildcard()

    /** Same as [isWildcard]. */
    @JvmStatic
    fun isParameterized(type: ParameterizedType): Boolean = isWildcard(type)

    /** The type with each wildcard argument replaced by its upper bound. */
    @JvmStatic
    fun removeTypeWildcards(type: Type): Type = com.github.salomonbrys.kotson.removeTypeWildcards(type)

    /** Same as [removeTypeWildcards]. */
    @JvmStatic
    fun removeWildcards(type: Type): Type = removeTypeWildcards(type)

    /** Same as [removeTypeWildcards]. */
    @JvmStatic
    fun toRawType(type: Type): Type = removeTypeWildcards(type)
}

/** See [TypeUtils.isWildcard]. */
val ParameterizedType.isRawTypeUsable: Boolean get() = TypeUtils.isWildcard(this)

/** See [TypeUtils.removeTypeWildcards]. */
fun resolveRawType(type: Type): Type = TypeUtils.removeTypeWildcards(type)
