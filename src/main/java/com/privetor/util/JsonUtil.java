/*
 * Two groups of helpers live here. The Gson-based converters between JSON text and Java objects
 * build a new Gson on every call and mostly print the error and return null. The org.json lookups
 * parse a string once into a JSONObject held in a small LRU cache and then read one field.
 * getBoolean, getInt, getString, isNotEmpty and toJsonObject all go through getCachedObject, so
 * repeated reads of the same text reuse one parsed object.
 */
package com.privetor.util;

import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cache's capacity of 10 counts entries, because sizeOf is not overridden, so it holds ten
 * objects whatever their size.
 */
public class JsonUtil {
    /**
     * Holds the ten most recently parsed objects, keyed by the string's hashCode. The same
     * JSONObject instance is handed to every caller, so changing it changes what later lookups
     * see.
     */
    private static LruCache<String, JSONObject> jsonCache = new LruCache<String, JSONObject>(10);

    /**
     * Returns null on any parse error. Null input also gives null.
     */
    public static Object parseObject(String strJson, Class clazz) {
        // clazz is raw, so the caller must cast the result. A generic target such as List<Car>
        // cannot be given here and needs parseList or fromJson with a Type.
        Object object = null;
        try {
            Gson gson = new GsonBuilder().create();
            object = gson.fromJson(strJson, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * typeToken carries the full generic type, as in new TypeToken<List<Car>>(){}, so the elements
     * come back as Car rather than as maps.
     */
    public static List<?> parseList(String strJson, TypeToken typeToken) {
        List<?> list = null;
        try {
            Gson gson = new GsonBuilder().create();
            list = gson.fromJson(strJson, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Map<?, ?> parseMap(String strJson, TypeToken typeToken) {
        Map<?, ?> map = null;
        try {
            Gson gson = new GsonBuilder().create();
            map = gson.fromJson(strJson, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static boolean getBoolean(String jsonString, String name) {
        boolean boolResult = false;
        try {
            JSONObject jsonObject = getCachedObject(jsonString);
            // optBoolean gives false for a missing key and also accepts the string "true".
            // Unparsable JSON leaves the result false.
            boolResult = jsonObject.optBoolean(name);
        } catch (JSONException e) {

        }
        return boolResult;
    }

    public static int getInt(String jsonString, String name) {
        int intResult = 0;
        try {
            JSONObject jsonObject = getCachedObject(jsonString);
            // optInt gives 0 for a missing key and coerces values, so "12" yields 12 and 3.9
            // yields 3.
            intResult = jsonObject.optInt(name);
        } catch (JSONException e) {

        }
        return intResult;
    }

    private static JSONObject getCachedObject(String jsonString) throws JSONException {
        // jsonString must not be null. hashCode would throw a NullPointerException, which the
        // callers do not catch.
        String key = String.valueOf(jsonString.hashCode());
        // On a cache miss the text is parsed and stored. When parsing throws, nothing is stored,
        // so the same bad text is parsed again on every call.
        JSONObject jsonObject = jsonCache.get(key);
        if (jsonObject == null) {
            jsonObject = new JSONObject(jsonString);
            jsonCache.put(key, jsonObject);
        }

        return jsonObject;
    }

    public static String getString(String jsonString, String name) {
        String v = "";
        try {
            JSONObject jsonObject = getCachedObject(jsonString);
            // getString converts non-string values, so 5 comes back as "5". A missing key or bad
            // JSON yields "".
            v = jsonObject.getString(name);
        } catch (JSONException e) {
        }
        return v;
    }

    public static boolean isNotEmpty(String jsonString) {
        boolean isNotEmpty = false;
        try {
            JSONObject jsonObject = getCachedObject(jsonString);
            // True only for an object with at least one key. Both "{}" and invalid input give
            // false.
            isNotEmpty = jsonObject.length() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isNotEmpty;
    }

    public static boolean isValidJson(String jsonString) {
        if (!AppUtils.isNotEmpty(jsonString)) {
            return false;
        }
        try {
            // Any well-formed JSON counts, not only objects, including a bare array or a primitive
            // such as 123.
            JsonReader reader = new JsonReader(new StringReader(jsonString));
            // Reading one JsonElement consumes exactly one top-level value. The reader is strict
            // by default, so comments or unquoted strings throw and give false.
            new Gson().getAdapter(JsonElement.class).read(reader);
            // Text after the first value, as in "{}{}" or "1 2", makes peek throw or return
            // another token, so that input is rejected.
            return reader.peek() == JsonToken.END_DOCUMENT;
        } catch (JsonParseException | IOException | IllegalStateException e) {
            return false;
        }
    }

    /**
     * Unlike the other parsers, this one lets JsonSyntaxException reach the caller. Empty or null
     * input returns null.
     */
    public static <T> List<T> parseListOf(String jsonArray, Class<T> clazz) {
        // $Gson$Types builds the type List<clazz> from the Class value, so elements are read as
        // clazz instead of as maps.
        ParameterizedType parameterizedType = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, clazz);
        Gson gson = new Gson();
        return gson.fromJson(jsonArray, parameterizedType);
    }

    public static JSONObject toJsonObject(String ret) {
        JSONObject jObject = null;
        try {
            // Returns the shared cached instance, or null when the text is not a JSON object.
            jObject = getCachedObject(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    public static String toJson(Object obj) {
        String strJson = null;
        try {
            Gson gson = new GsonBuilder().create();
            // A null obj gives the text "null", not null. Fields holding null are left out because
            // this builder does not enable serializeNulls.
            strJson = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strJson;
    }

    /**
     * Same conversion as toJson: element types come from the objects at run time, and mapToJson
     * below works the same way.
     */
    public static String listToJson(List<?> listObj) {
        String strJson = null;
        try {
            Gson gson = new GsonBuilder().create();
            strJson = gson.toJson(listObj);
        } catch (Exception o) {
            o.printStackTrace();
        }
        return strJson;
    }

    public static String mapToJson(Map<?, ?> mapObj) {
        String strJson = null;
        try {
            Gson gson = new GsonBuilder().create();
            strJson = gson.toJson(mapObj);
        } catch (Exception o) {
            o.printStackTrace();
        }
        return strJson;
    }

    /** Returns null on any parse error. */
    public static <T> T fromJson(String strJson, Class<T> clazz) {
        try {
            // Same as parseObject, but the result is typed by clazz, so no cast is needed.
            return new GsonBuilder().create().fromJson(strJson, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns null on any parse error. */
    public static <T> T fromJson(String strJson, java.lang.reflect.Type type) {
        try {
            // For generic targets: pass a TypeToken's getType(), for example for Map<String,
            // Integer>.
            return new GsonBuilder().create().fromJson(strJson, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
