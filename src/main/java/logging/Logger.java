/*
 * Sends every log call to android.util.Log and, after init has opened a day file, also appends a
 * timestamped line to that file. The level methods and their short aliases all end in write. write
 * takes the call's tag from a CharSequence first argument, or else uses the global tag. It then
 * joins the remaining pieces with spaces and expands any Throwable into its stack trace. The
 * static writer is shared state: init, flush and the file part of write each lock Logger.class
 * before touching it, and file lines stay buffered until flush or a later init.
 */
package logging;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: each call goes to android.util.Log under the caller's tag and, once init has run,
 * into a file of the log folder. The arguments of a call are joined with spaces; a Throwable adds
 * its stack trace. debug and verbose lines are kept only while debug is set.
 */
public final class Logger {

    /**
     * It is volatile so that a change made on any thread is seen by later verbose and debug calls;
     * info, warn and error ignore it.
     */
    public static volatile boolean debug = false;
    /**
     * Used as the logcat tag when the first argument is not a CharSequence, and written on every
     * file line ahead of the call's own tag.
     */
    public static volatile String tag = "NCG";

    /**
     * Stays null until init succeeds, and then file output is skipped.
     */
    private static BufferedWriter writer;

    private Logger() {
    }

    /**
     * Opens the day's file prefix_yyyyMMdd.log in logDir for appending. cacheDir is made too.
     */
    public static synchronized void init(String cacheDir, String logDir, String prefix) {
        new File(cacheDir).mkdirs();
        File dir = new File(logDir);
        dir.mkdirs();
        // The day is fixed when init runs, so a process that keeps running past midnight goes on
        // writing to that day's file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            // A repeated init closes the previous file, which also flushes its buffered lines,
            // before opening the new one.
            closeWriter();
            // The true flag opens the file for appending, so a second init on the same day
            // continues the file instead of truncating it.
            writer = new BufferedWriter(new FileWriter(new File(dir, prefix + "_" + day + ".log"), true));
        } catch (IOException e) {
            // When opening fails, the writer stays null and later calls reach only logcat.
            Log.e(tag, "log file not opened", e);
        }
    }

    public static synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                Log.e(tag, "log flush failed", e);
            }
        }
    }

    /**
     * Callers must hold the Logger.class lock; its only caller, init, is synchronized.
     */
    private static void closeWriter() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    public static void verbose(Object tag, Object... args) {
        // The flag is checked before write, so no message is built while debug is off.
        if (debug) {
            write(Log.VERBOSE, tag, args);
        }
    }

    public static void debug(Object tag, Object... args) {
        if (debug) {
            write(Log.DEBUG, tag, args);
        }
    }

    public static void info(Object tag, Object... args) {
        write(Log.INFO, tag, args);
    }

    public static void warn(Object tag, Object... args) {
        write(Log.WARN, tag, args);
    }

    public static void error(Object tag, Object... args) {
        write(Log.ERROR, tag, args);
    }

    public static void v(Object tag, Object... args) {
        verbose(tag, args);
    }

    public static void d(Object tag, Object... args) {
        debug(tag, args);
    }

    public static void i(Object tag, Object... args) {
        info(tag, args);
    }

    public static void log(Object tag, Object... args) {
        info(tag, args);
    }

    public static void w(Object tag, Object... args) {
        warn(tag, args);
    }

    public static void e(Object tag, Object... args) {
        error(tag, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        // Only this variant formats lazily; the others call String.format on every call, and a bad
        // format throws to the caller.
        if (debug) {
            write(Log.DEBUG, tag, String.format(format, args));
        }
    }

    public static void infoFormat(String tag, String format, Object... args) {
        write(Log.INFO, tag, String.format(format, args));
    }

    public static void warnFormat(String tag, String format, Object... args) {
        write(Log.WARN, tag, String.format(format, args));
    }

    public static void errorFormat(String tag, String format, Object... args) {
        write(Log.ERROR, tag, String.format(format, args));
    }

    /**
     * A first argument that is no String is part of the message, under the global tag.
     */
    private static void write(int priority, Object first, Object... args) {
        // A String tag counts as a CharSequence. For example, info(this, "x") logs "x" prefixed by
        // this.toString() under the global tag.
        String callTag = first instanceof CharSequence ? first.toString() : tag;
        StringBuilder msg = new StringBuilder();
        if (!(first instanceof CharSequence)) {
            append(msg, first);
        }
        // args is null only when a caller passes a null array, such as info("T", (Object[]) null),
        // which gives an empty message.
        if (args != null) {
            for (Object arg : args) {
                append(msg, arg);
            }
        }
        Log.println(priority, callTag, msg.toString());
        synchronized (Logger.class) {
            if (writer != null) {
                try {
                    // priority minus VERBOSE maps 2..6 to 0..4, which picks V, D, I, W or E. For
                    // example, WARN (5) gives 3, which is W. The clamp sends ASSERT (7) to E.
                    writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + " " + "VDIWE".charAt(Math.max(0, Math.min(4, priority - Log.VERBOSE)))
                            + " " + tag + " " + callTag + ": " + msg + "\n");
                } catch (IOException e) {
                    // A failed write is reported only to logcat, and the writer is left as it was.
                    Log.e(tag, "log write failed", e);
                }
            }
        }
    }

    private static void append(StringBuilder msg, Object arg) {
        // A space goes only between pieces, so info("T", "a", 1) gives "a 1".
        if (msg.length() > 0) {
            msg.append(' ');
        }
        // String.valueOf turns a null argument into "null".
        msg.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
    }
}
