package app.core;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/** Replacement for the maker's service lookup: first META-INF/services implementation, one instance per type. */
public final class ServiceLocator {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    /** Returns the one instance of the first registered implementation of type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            synchronized (INSTANCES) {
                instance = INSTANCES.get(type);
                if (instance == null) {
                    Iterator<T> it = ServiceLoader.load(type, type.getClassLoader()).iterator();
                    if (!it.hasNext()) {
                        return null;
                    }
                    instance = it.next();
                    INSTANCES.put(type, instance);
                }
            }
        }
        return (T) instance;
    }
}
