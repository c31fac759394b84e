package app.core.log;

import app.common.log.LogLevel;
import app.common.log.LogSink;

/** Replacement for the maker's log config: a file config (dir, fileName) or a print config (printer). */
public class PLogConfig {

    /** Receives each line of a print config. */
    public interface LogPrinter {
        void print(int level, String tag, String msg, Throwable err);
    }

    public LogLevel level = LogLevel.VERBOSE;
    public String dir;
    public String fileName;
    public boolean append;
    public LogSink fallbackLogger;
    public int maxFiles;
    public int mode;
    public LogPrinter printer;

    /** Builds a print config. */
    public static class Builder {
        protected final PLogConfig config = new PLogConfig();

        public Builder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        public Builder setPrinter(LogPrinter printer) {
            config.printer = printer;
            return this;
        }

        public Builder setLevel(LogLevel level) {
            config.level = level;
            return this;
        }

        public PLogConfig build() {
            return config;
        }
    }
}
