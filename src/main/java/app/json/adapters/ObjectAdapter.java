/*
 * Adapter that plugs object parsing into the JsonParser interface by forwarding the reader to
 * JsonParsers.readObject.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class ObjectAdapter implements JsonParsers.JsonParser {

    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final ObjectAdapter INSTANCE = new ObjectAdapter();

    public static JsonParsers.JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonParsers.readObject(reader);
    }
}
