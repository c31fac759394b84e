// Replacement for the maker's Gson helper: a JSON array parsed into a list of one class.
package app.base.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class GsonUtils {

    private GsonUtils() {
    }

    public static <T> List<T> parseJsonList(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
