// Replacement for the maker's common request parameters: the network service's public parameters plus "anm", the app's name (its network segment).
package common.kit.base.net;

import java.util.HashMap;
import java.util.Map;

import app.core.ServiceLocator;
import app.network.NetworkReporterService;

public final class CommonParams {

    private CommonParams() {
    }

    /** A new map of the parameters; "anm" is absent before the network service is configured. */
    public static Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        NetworkReporterService service = ServiceLocator.get(NetworkReporterService.class);
        if (service != null) {
            params.putAll(service.getPublicParams());
            if (service.getConfig() != null) {
                params.put("anm", service.getConfig().getSegment());
            }
        }
        return params;
    }
}
