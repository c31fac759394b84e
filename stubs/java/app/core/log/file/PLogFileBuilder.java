package app.core.log.file;

import android.content.Context;

import app.common.log.LogLevel;
import app.common.log.LogSink;
import app.core.log.PLogConfig;

/** Replacement for the maker's file log config builder: lines of level and above go to dir/fileName. */
public class PLogFileBuilder {

    private final PLogConfig config = new PLogConfig();

    public PLogFileBuilder(Context context) {
    }

    public PLogFileBuilder setLevel(LogLevel level) {
        config.level = level;
        return this;
    }

    public PLogFileBuilder setDir(String dir) {
        config.dir = dir;
        return this;
    }

    public PLogFileBuilder setFileName(String fileName) {
        config.fileName = fileName;
        return this;
    }

    public PLogFileBuilder setAppend() {
        config.append = true;
        return this;
    }

    public PLogFileBuilder setFallbackLogger(LogSink fallback) {
        config.fallbackLogger = fallback;
        return this;
    }

    public PLogFileBuilder setMaxFiles(int maxFiles) {
        config.maxFiles = maxFiles;
        return this;
    }

    public PLogConfig build() {
        return config;
    }
}
