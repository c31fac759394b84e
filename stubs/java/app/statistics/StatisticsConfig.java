package app.statistics;

/** Replacement for the maker's statistics config: log host, log path and whether events are sent. */
public final class StatisticsConfig {

    private String logHost;
    private String logPath;
    private boolean enabled = true;

    public String getLogHost() {
        return logHost;
    }

    public String getLogPath() {
        return logPath;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Builder {
        private final StatisticsConfig config = new StatisticsConfig();

        public Builder setLogHost(String host) {
            config.logHost = host;
            return this;
        }

        public Builder setLogPath(String path) {
            config.logPath = path;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public StatisticsConfig build() {
            return config;
        }
    }
}
