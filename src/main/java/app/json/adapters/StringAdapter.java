/*
 * Adapter that plugs string parsing into the JsonParser interface by forwarding the reader to
 * JsonParsers.readString.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class StringAdapter implements JsonParsers.JsonParser {

    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final StringAdapter INSTANCE = new StringAdapter();

    public static JsonParsers.JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonParsers.readString(reader);
    }
}
