/*
 * Adapter that plugs date parsing into the JsonParser interface by forwarding the reader to
 * JsonParsers.readDate.
 */
package app.json.adapters;

import android.util.JsonReader;

public final class DateAdapter implements JsonParsers.JsonParser {

    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final DateAdapter INSTANCE = new DateAdapter();

    public static JsonParsers.JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public Object read(JsonReader reader) {
        return JsonParsers.readDate(reader);
    }
}
