package app.common.log;

/** Replacement for the maker's log sink: receives a line per level. */
public interface LogSink {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);

    void fatal(String tag, String msg);
}
