/*
 * Adapter that plugs null-value parsing into the JsonParser interface by forwarding the reader to
 * JsonParsers.readNull.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class NullAdapter implements JsonParsers.JsonParser {

    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final NullAdapter INSTANCE = new NullAdapter();

    public static JsonParsers.JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonParsers.readNull(reader);
    }
}
