package app.core.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.common.log.LogLevel;
import app.common.log.LogSink;

/**
 * Replacement for the maker's logger: a file config appends lines to dir/fileName (or hands them to its
 * fallback sink when it has no file), a print config hands lines to its printer; before init lines go to Log.
 */
public final class Logger {

    private static volatile PLogConfig fileConfig;
    private static volatile PLogConfig printConfig;

    private Logger() {
    }

    /** A config with a printer replaces the print config, any other the file config. */
    public static synchronized void init(PLogConfig config) {
        if (config.printer != null) {
            printConfig = config;
            return;
        }
        fileConfig = config;
        if (!config.append && config.dir != null && config.fileName != null) {
            new File(config.dir, config.fileName).delete();
        }
    }

    public static void log(String tag, String msg) {
        write(LogLevel.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable err) {
        write(LogLevel.INFO, tag, msg, err);
    }

    public static void d(String tag, String msg) {
        write(LogLevel.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        write(LogLevel.INFO, tag, msg, null);
    }

    public static void debug(String tag, String msg, Object... args) {
        write(LogLevel.DEBUG, tag, format(msg, args), null);
    }

    public static void info(String tag, String msg, Object... args) {
        write(LogLevel.INFO, tag, format(msg, args), null);
    }

    public static void warn(String tag, String msg) {
        write(LogLevel.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        write(LogLevel.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable err) {
        write(LogLevel.ERROR, tag, msg, err);
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 || msg == null ? msg : String.format(Locale.US, msg, args);
    }

    private static synchronized void write(LogLevel level, String tag, String msg, Throwable err) {
        PLogConfig file = fileConfig;
        PLogConfig print = printConfig;
        if (file == null && print == null) {
            Log.println(level.priority, String.valueOf(tag), msg + (err == null ? "" : "\n" + Log.getStackTraceString(err)));
            return;
        }
        if (print != null && level.compareTo(print.level) >= 0) {
            print.printer.print(level.priority, tag, msg, err);
        }
        if (file != null && level.compareTo(file.level) >= 0) {
            if (file.dir == null || file.fileName == null || !append(file, level, tag, msg, err)) {
                sink(file.fallbackLogger, level, tag, msg);
            }
        }
    }

    private static boolean append(PLogConfig file, LogLevel level, String tag, String msg, Throwable err) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(file.dir, file.fileName), true))) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            out.println(time + " " + level.name().charAt(0) + "/" + tag + ": " + msg);
            if (err != null) {
                err.printStackTrace(out);
            }
            return !out.checkError();
        } catch (IOException e) {
            return false;
        }
    }

    private static void sink(LogSink sink, LogLevel level, String tag, String msg) {
        if (sink == null) {
            return;
        }
        switch (level) {
            case VERBOSE: sink.verbose(tag, msg); break;
            case DEBUG: sink.debug(tag, msg); break;
            case INFO: sink.info(tag, msg); break;
            case WARN: sink.warn(tag, msg); break;
            case ERROR: sink.error(tag, msg); break;
            default: sink.fatal(tag, msg); break;
        }
    }
}
