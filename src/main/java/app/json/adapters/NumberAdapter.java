/*
 * Adapter that plugs number parsing into the JsonParser interface by forwarding the reader to
 * JsonParsers.readNumber.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class NumberAdapter implements JsonParsers.JsonParser {

    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final NumberAdapter INSTANCE = new NumberAdapter();

    public static JsonParsers.JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonParsers.readNumber(reader);
    }
}
