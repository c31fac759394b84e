/*
 * Feeds JSON text through each adapter's read and checks the Java values built: every scalar
 * adapter, arrays and objects nested inside each other, and tokens of the wrong kind.
 */
package app.json.adapters;

import static org.junit.Assert.*;

import android.util.JsonReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {

    private static Object read(JsonParsers.JsonParser parser, String json) {
        JsonReader reader = new JsonReader(new StringReader(json));
        // Lenient mode lets a bare scalar such as 12 stand as the whole document.
        reader.setLenient(true);
        return parser.read(reader);
    }

    @Test
    public void adaptersReadTheirKindOfValue() {
        assertEquals("a", read(StringAdapter.getInstance(), "\"a\""));
        // Whole numbers come back as Long and fractions as Double, so 12 is 12L and 1.5 is 1.5.
        assertEquals(12L, read(NumberAdapter.getInstance(), "12"));
        assertEquals(1.5, read(NumberAdapter.getInstance(), "1.5"));
        assertEquals(true, read(BooleanAdapter.getInstance(), "true"));
        assertNull(read(NullAdapter.getInstance(), "null"));
        // The number is taken as epoch milliseconds, so 1000 is one second past the epoch.
        assertEquals(new Date(1000L), read(DateAdapter.getInstance(), "1000"));
    }

    @Test
    public void arraysAndObjectsNestToAnyDepth() {
        List<?> list = (List<?>) read(ArrayAdapter.getInstance(), "[1, \"x\", [true, null, {\"k\": [2.5]}], {}]");
        assertEquals(4, list.size());
        List<?> inner = (List<?>) list.get(2);
        assertEquals(Arrays.asList(true, null), inner.subList(0, 2));
        assertEquals(Arrays.asList(2.5), ((Map<?, ?>) inner.get(2)).get("k"));
        Map<?, ?> map = (Map<?, ?>) read(ObjectAdapter.getInstance(), "{\"a\": {\"b\": [1, {\"c\": \"d\"}]}, \"e\": false}");
        // Object keys keep document order, a before e.
        assertEquals(Arrays.asList("a", "e"), Arrays.asList(map.keySet().toArray()));
        List<?> b = (List<?>) ((Map<?, ?>) map.get("a")).get("b");
        assertEquals("d", ((Map<?, ?>) b.get(1)).get("c"));
    }

    @Test
    public void wrongTokenFailsAsJsonReaderFails() {
        // The adapters let JsonReader's own IllegalStateException through when the token is of
        // another kind, such as an array where a string is expected.
        assertThrows(IllegalStateException.class, () -> read(StringAdapter.getInstance(), "[1]"));
        assertThrows(IllegalStateException.class, () -> read(ArrayAdapter.getInstance(), "{}"));
        assertThrows(IllegalStateException.class, () -> read(BooleanAdapter.getInstance(), "1"));
    }
}
