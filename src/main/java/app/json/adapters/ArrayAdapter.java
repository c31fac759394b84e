/*
 * Adapter that plugs array parsing into the JsonParser interface by forwarding the reader to
 * JsonParsers.readArray.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class ArrayAdapter implements JsonParsers.JsonParser {

    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final ArrayAdapter INSTANCE = new ArrayAdapter();

    public static JsonParsers.JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonParsers.readArray(reader);
    }
}
