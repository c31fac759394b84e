/*
 * Tests DoubleCheck's caching provider and InstanceFactory's fixed-instance provider.
 */
package d.b;

import static org.junit.Assert.*;

import javax.inject.Provider;
import org.junit.Test;

public class ProvidersTest {

    @Test
    public void cachingProviderCallsDelegateOnceAndCachesNull() {
        int[] calls = {0};
        // The delegate runs once even though it returns null. Wrapping an already-wrapped provider
        // hands back that same object.
        Provider<Object> cached = DoubleCheck.provider((Provider<Object>) () -> { calls[0]++; return null; });
        assertNull(cached.get());
        assertNull(cached.get());
        assertEquals(1, calls[0]);
        assertSame(cached, DoubleCheck.provider(cached));
    }

    @Test
    public void recursiveCallWithDifferentValueThrows() {
        // The delegate calls its own wrapper once during the first get(). The inner call returns
        // one new Object and the outer call returns another, and that mismatch must throw
        // IllegalStateException.
        Provider<Object>[] self = new Provider[1];
        int[] depth = {0};
        self[0] = DoubleCheck.provider((Provider<Object>) () -> {
            if (depth[0]++ == 0) {
                self[0].get();
            }
            return new Object();
        });
        assertThrows(IllegalStateException.class, () -> self[0].get());
    }

    @Test
    public void instanceFactoryHandsBackInstanceAndRejectsNull() {
        Object instance = new Object();
        assertSame(instance, InstanceFactory.create(instance).get());
        // A null instance is refused with NullPointerException at create() time, before any get().
        assertThrows(NullPointerException.class, () -> InstanceFactory.create(null));
    }
}
