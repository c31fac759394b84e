/*
 * Reads one JSON value at a time from an android.util.JsonReader into plain Java objects.
 * readArray and readObject recurse through readValue, which peeks at the next token and picks the
 * matching reader. Nested input therefore becomes Lists, LinkedHashMaps, Longs or Doubles,
 * Booleans, Strings and nulls. IOExceptions from the reader are rethrown as UncheckedIOException,
 * so callers need not handle checked exceptions.
 */
package app.json.adapters;

import android.util.JsonReader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON values from an android.util.JsonReader; the adapters hand their kind of value to it.
 */
public final class JsonParsers {

    public interface JsonParser {
        Object read(JsonReader reader);
    }

    private JsonParsers() {
    }

    public static String readString(JsonReader reader) {
        try {
            return reader.nextString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A whole number gives a Long, any other number a Double.
     */
    public static Number readNumber(JsonReader reader) {
        // nextString also accepts a number token and returns its text, so the number is parsed
        // from that text here.
        String text = readString(reader);
        // "42" gives Long 42, "1.5" and "1e3" give Doubles, and "99999999999999999999" overflows
        // Long.valueOf and falls through to Double.
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException ignored) {
                // too large for a long
            }
        }
        return Double.valueOf(text);
    }

    public static Boolean readBoolean(JsonReader reader) {
        try {
            return reader.nextBoolean();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object readNull(JsonReader reader) {
        try {
            reader.nextNull();
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A date is written as milliseconds since the epoch.
     */
    public static Date readDate(JsonReader reader) {
        try {
            // The number token is read with nextLong; 1500 gives a Date 1.5 seconds after the
            // epoch.
            return new Date(reader.nextLong());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<Object> readArray(JsonReader reader) {
        try {
            List<Object> list = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readValue(reader));
            }
            reader.endArray();
            return list;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Map<String, Object> readObject(JsonReader reader) {
        try {
            // LinkedHashMap keeps names in input order; a repeated name keeps its first position
            // but takes the later value.
            Map<String, Object> map = new LinkedHashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                map.put(reader.nextName(), readValue(reader));
            }
            reader.endObject();
            return map;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object readValue(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                return readArray(reader);
            case BEGIN_OBJECT:
                return readObject(reader);
            case NUMBER:
                return readNumber(reader);
            case BOOLEAN:
                return readBoolean(reader);
            case NULL:
                return readNull(reader);
            // STRING tokens, and any token not listed above, go to readString.
            default:
                return readString(reader);
        }
    }
}
