package com.ralrevel.basic_utils

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type

/**
 * @desc json工具类
 */
object JsonUtils {

  /**
   * Selects which Kotlin parse NumberTypeAdapter applies to the raw text of a value.
   */
  enum class NumberType {
    INT,
    LONG,
    FLOAT,
    DOUBLE,
  }

  /**
   * Reads numbers through readNumberValue, so quoted numbers like "12" are accepted. Empty,
   * unparsable or out-of-range text becomes null instead of an error.
   */
  class NumberTypeAdapter(
    var numberType: NumberType
  ) : TypeAdapter<Number>() {
    override fun read(jsonReader: JsonReader): Number? {
      return readNumberValue(jsonReader, numberType)
    }

    override fun write(out: JsonWriter, number: Number?) {
      out.value(number)
    }
  }

  /**
   * Gson matches adapters by exact type, so both the primitive and the boxed class are registered
   * for each number kind.
   */
  val gson by lazy {
    GsonBuilder()
      .registerTypeAdapter(Long::class.javaPrimitiveType, NumberTypeAdapter(NumberType.LONG))
      .registerTypeAdapter(Long::class.java, NumberTypeAdapter(NumberType.LONG))
      .registerTypeAdapter(Float::class.javaPrimitiveType, NumberTypeAdapter(NumberType.FLOAT))
      .registerTypeAdapter(Float::class.java, NumberTypeAdapter(NumberType.FLOAT))
      .registerTypeAdapter(Double::class.javaPrimitiveType, NumberTypeAdapter(NumberType.DOUBLE))
      .registerTypeAdapter(Double::class.java, NumberTypeAdapter(NumberType.DOUBLE))
      .registerTypeAdapter(Int::class.javaPrimitiveType, NumberTypeAdapter(NumberType.INT))
      .registerTypeAdapter(Int::class.java, NumberTypeAdapter(NumberType.INT))
      .create()
  }

  /**
   * 获取泛型的Type
   *
   * @param <T> 泛型类型
   */
  @JvmStatic
  inline fun <reified T> genericType(): Type {
    return object : TypeToken<T>() {}.type
  }

  /**
   * 判断字符串是否不是空:\"null\",null
   */
  fun isNotBlank(str: String?): Boolean {
    // Treats the literal "null" as blank. Trimming drops chars <= ' '. For example, "  " and
    // "null" give false, but " null " gives true because it is compared before trimming.
    return str != null && "null" != str && str.trim { it <= ' ' }.isNotEmpty()
  }

  /**
   * 获取一个JsonArray类型的值
   *
   * @param json json
   * @param key  key
   * @return JsonArray
   */
  @JvmStatic
  fun getJsonArray(json: String?, key: String?): JsonArray? {
    if (isNotBlank(json) && isNotBlank(key)) {
      try {
        val obj = parseObject(json)
        if (obj != null) {
          // A value that is not an array throws ClassCastException, which is caught and turned
          // into null. A missing key also gives null.
          return obj.getAsJsonArray(key)
        }
      } catch (ignored: Exception) {
      }
    }
    return null
  }

  /**
   * 获取一个gson的Array类型的值,构造方法参考 [genericType] 即[com.google.gson.reflect.TypeToken]
   *
   * @param json json
   * @param key  key
   * @param type type 集合类型 例如:[genericType]<List<T>> 代表当解析该key时,value是一个的数组,而且数组的元素为T <br></br>
   * 构造方法为 `object :TypeToken<List<T>>(){}`
   * @return 集合数据或者为空
   */
  @JvmStatic
  fun <T> getCollection(json: String?, key: String?, type: Type): Collection<T>? {
    if (isNotBlank(json) && isNotBlank(key)) {
      try {
        val obj = parseObject(json)
        if (obj != null) {
          val array = obj.getAsJsonArray(key)
          return if (array == null) null else gson.fromJson<Collection<T>>(array, type)
        }
      } catch (ignored: Exception) {
      }
    }
    return null
  }

  /**
   * nextString accepts both JSON numbers and quoted strings. "1.5" read as INT, or "3000000000"
   * read as INT, gives null. Any reader exception also gives null.
   */
  private fun readNumberValue(reader: JsonReader, numberType: NumberType): Number? {
    var jsonToken: JsonToken
    try {
      jsonToken = reader.peek()
      if (jsonToken === JsonToken.NULL) {
        // The null token must be consumed so the reader moves on to the next value.
        reader.nextNull()
        return null
      } else {
        val result = reader.nextString()
        if ("" != result) {
          when (numberType) {
            NumberType.LONG -> return result.toLongOrNull()
            NumberType.DOUBLE -> return result.toDoubleOrNull()
            NumberType.FLOAT -> return result.toFloatOrNull()
            else -> return result.toIntOrNull()
          }
        }
      }
    } catch (ignored: Exception) {
    }
    return null
  }

  /**
   * 判断json字符串是否包含某个key(非gjson)
   *
   * @param json json
   * @param key  key
   * @return 是否包含
   */
  @JvmStatic
  fun hasKey(json: String?, key: String?): Boolean {
    if (isNotBlank(json) && isNotBlank(key)) {
      val obj = parseObject(json)
      // Needs no try, because parseObject already catches. An explicit "key": null yields
      // JsonNull, which is non-null, so it counts as present.
      return obj?.get(key!!) != null
    }
    return false
  }

  /**
   * 把任意类转为json数据
   *
   * @param object Object
   * @return 转化后的json字符串
   */
  @JvmStatic
  fun toJson(`object`: Any?): String? {
    return gson.toJson(`object`)
  }

  /**
   * 把数据json的字符串解析成JsonObject便于调用者的某些操作，例如 判断是否包含某些key或者判断key的值是否为null 这种情况通过Gson.fromJson(string,Type)的形式
   * 判断比较复杂 简单的就是[JsonObject.get]==null就是没有这个key
   *
   * @param json json数据
   * @return [JsonObject]
   */
  @JvmStatic
  fun parseObject(json: String?): JsonObject? {
    if (isNotBlank(json)) {
      try {
        // asJsonObject throws for a top-level array or primitive. That is caught, so such input
        // returns null.
        return JsonParser().parse(json!!).asJsonObject
      } catch (ignored: Exception) {
      }
    }
    return null
  }

  /**
   * 把json解析成Collection
   *
   * @param json json
   * @param type 类型 通过[genericType]获取
   * @return 集合数据或者为空
   */
  @JvmStatic
  fun <T> parseCollection(json: String?, type: Type): Collection<T>? {
    if (isNotBlank(json)) {
      try {
        return gson.fromJson<Collection<T>>(json!!, type)
      } catch (ignored: Exception) {
      }
    }
    return null
  }

  /**
   * json转Map
   *
   * @param json json
   * @param type 类型 Map<String,String>(key，Value) 通过[genericType]获取
   * @param <K>  Map的key
   * @param <V>  Map的Value
   * @return 转化的Map或者为空
   */
  @JvmStatic
  fun <K, V> parseMap(json: String?, type: Type): Map<K, V>? {
    if (isNotBlank(json)) {
      try {
        return gson.fromJson<Map<K, V>>(json!!, type)
      } catch (ignored: Exception) {
      }
    }
    return null
  }

  /**
   * T::class.java erases type arguments. For List or Map targets, use parseCollection or parseMap
   * with genericType.
   */
  @JvmStatic
  inline fun <reified T> parseAny(json: String?): T? {
    if (isNotBlank(json)) {
      try {
        return gson.fromJson<T?>(
          json!!,
          T::class.java
        )
      } catch (ignored: Exception) {
      }
    }
    return null
  }

  /**
   * 获取一个json字符串中某个key的boolean数据
   *
   * @param json json
   * @param key  key
   * @return 获取一个json字符串中某个key的boolean数据
   */
  fun getBoolean(json: String?, key: String?): Boolean? {
    if (isNotBlank(json) && isNotBlank(key)) {
      try {
        val obj = parseObject(json)
        if (obj != null) {
          val boolElement = obj[key!!]
          if (boolElement != null) {
            // JsonNull or a non-boolean value throws here, which is caught and returned as null.
            return boolElement.asBoolean
          }
        }
      } catch (ignored: Exception) {
      }
    }
    return null
  }

  /**
   * 获取一个json字符串中某个key的double数据
   *
   * @param json json
   * @param key  key
   * @return double数据或为空
   */
  fun getDouble(json: String?, key: String?): Double? {
    if (isNotBlank(json) && isNotBlank(key)) {
      val obj = parseObject(json)
      if (obj != null) {
        // Unlike getInt, this has no outer try. A JsonNull, object or non-numeric value gives
        // null.
        val e = obj[key]
        if (e != null) {
          return try { e.asDouble } catch (ignored: Exception) { null }
        }
      }
    }
    return null
  }

  /**
   * 获取一个json字符串中某个key的int数据
   *
   * @param json json
   * @param key  key
   * @return int数据或者为空
   */
  fun getInt(json: String?, key: String?): Int? {
    if (isNotBlank(json) && isNotBlank(key)) {
      try {
        val obj = parseObject(json)
        if (obj != null) {
          val e = obj[key]
          if (e != null) {
            return e.asInt
          }
        }
      } catch (ignored: Exception) {
      }
    }
    return null
  }

  /**
   * 获取一个json字符串中某个key的字符串数据
   *
   * @param json json
   * @param key  key
   * @return String或者为空
   */
  fun getString(json: String?, key: String?): String? {
    if (isNotBlank(json) && isNotBlank(key)) {
      val obj = parseObject(json)
      if (obj != null) {
        // No outer try here either. JsonNull, an object or an array gives null.
        val e = obj[key]
        if (e != null) {
          return try { e.asString } catch (ignored: Exception) { null }
        }
      }
    }
    return null
  }
}
