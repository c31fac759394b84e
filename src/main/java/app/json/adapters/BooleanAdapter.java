/*
 * Adapter that plugs boolean parsing into the JsonParser interface by forwarding the reader to
 * JsonParsers.readBoolean.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class BooleanAdapter implements JsonParsers.JsonParser {

    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final BooleanAdapter INSTANCE = new BooleanAdapter();

    public static JsonParsers.JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonParsers.readBoolean(reader);
    }
}
