/*
 * Gson type helpers that read a subclass's generic argument and parse a JSON array into a typed
 * list.
 */
package app.net;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class TypeUtils {

    /**
     * Only the first argument of the direct superclass counts: for class Foo extends
     * HttpCallback<List<Bar>> it returns List<Bar>. A raw superclass throws.
     */
    public static Type getSuperTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }
    public static <T> List<T> parseList(String result, Class<T> clazz) {
        Type listType = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, clazz);
        Gson gson = new Gson();
        return gson.fromJson(result, listType);
    }
}
