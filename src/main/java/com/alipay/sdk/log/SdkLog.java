/*
 * Static logging facade: every public method builds one text line and hands it to write, which
 * adds a fixed prefix and a timestamp and passes it to the shared LogWriter. When no writer is
 * set, nothing is written, and any Throwable raised while formatting or writing is swallowed so
 * logging never disturbs the caller.
 */
package com.alipay.sdk.log;

import com.alipay.sdk.config.LogConfig.LogWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SdkLog {
    /**
     * Shared sink read by write on every call; while it is null, every logging method does
     * nothing.
     */
    private static LogWriter logger;

    private static void write(String msg) {
        try {
            // Copying the field to a local makes the null check and the call use the same
            // reference even if the field changes in between.
            LogWriter writer = logger;
            if (writer != null) {
                // A new SimpleDateFormat is built per call because that class is not thread-safe,
                // so one shared instance could not serve concurrent callers without locking.
                writer.write(String.format("[AlipaySDK] %s %s", new SimpleDateFormat("", Locale.getDefault()).format(new Date()), msg));
            }
        } catch (Throwable ignore) {
        }

    }

    /**
     * The info, debug, warn and error methods all produce identical output, so the level is not
     * recorded.
     */
    public static void info(String flag, String msg) {
        write(formatMessage(flag, msg));
    }

    public static void infoWithThrowable(String flag, String msg, Throwable th) {
        write(formatMessage(flag, msg) + "" + getExceptionStackTraceContent(th));
    }

    /**
     * A null throwable returns early, before getExceptionStackTraceContent would call
     * printStackTrace on it.
     */
    public static void logThrowable(Throwable th) {
        if (th == null) {
            return;
        }
        try {
            write(SdkLog.getExceptionStackTraceContent(th));
        } catch (Throwable ex) {
        }
    }

    /**
     * Returns the whole trace, including any causes, as printStackTrace prints it; thr must be
     * non-null.
     */
    private static String getExceptionStackTraceContent(Throwable thr) {
        StringWriter buffer = new StringWriter();
        thr.printStackTrace(new PrintWriter(buffer));
        return buffer.toString();
    }

    public static void debug(String flag, String msg) {
        write(formatMessage(flag, msg));
    }

    public static void warn(String flag, String msg) {
        write(formatMessage(flag, msg));
    }

    public static void error(String flag, String msg) {
        write(formatMessage(flag, msg));
    }

    // Null tag or message are logged as empty text
    private static String formatMessage(String flag, String msg) {
        final String format = "";
        final Object[] args = new Object[2];
        args[0] = flag == null ? "" : flag;
        args[1] = msg == null ? "" : msg;
        return String.format(format, args);
    }
}
