// Replacement for the maker's common request parameters: a shared map of named values (e.g. "anm", the app's name code) that requests read.
package common.kit.base.net;

import java.util.HashMap;
import java.util.Map;

public final class CommonParams {

    private static final Map<String, Object> PARAMS = new HashMap<>();

    private CommonParams() {
    }

    public static synchronized void put(String key, Object value) {
        PARAMS.put(key, value);
    }

    /** A copy of the parameters. */
    public static synchronized Map<String, Object> getParams() {
        return new HashMap<>(PARAMS);
    }
}
