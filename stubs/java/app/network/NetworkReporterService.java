package app.network;

import java.util.Map;
import java.util.TreeMap;

import com.pay.feature.network.publish.config.AppNetConfig;
import com.pay.feature.network.publish.config.ParamProvider;

/** Replacement for the maker's network service: holds the AppNetConfig and builds the public request parameters. */
public class NetworkReporterService {

    private volatile AppNetConfig config;

    public void init(AppNetConfig config) {
        this.config = config;
    }

    public AppNetConfig getConfig() {
        return config;
    }

    /** A new sorted map of the provider's public and extra parameters; empty before init. */
    public Map<String, String> getPublicParams() {
        TreeMap<String, String> params = new TreeMap<>();
        ParamProvider provider = config == null ? null : config.getParamProvider();
        if (provider != null) {
            Map<String, String> all = provider.getAllPublicParams();
            if (all != null) {
                params.putAll(all);
            }
            Map<String, String> extra = provider.getExtraPublicParam();
            if (extra != null) {
                params.putAll(extra);
            }
        }
        return params;
    }
}
