/*
 * Keeps an in-memory text log of timestamped events and errors behind a lazily created singleton,
 * and can append that log to a file in the app's cache directory. log and logEvent add lines under
 * the object's lock, getContent returns the current text, and saveLog or saveToFile write it out
 * in append mode. Saving never clears the buffer, so each save writes everything still held, and
 * I/O failures are swallowed.
 */
package app.wifi;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiagnosticLog {

    private static DiagnosticLog instance;
    /**
     * Once it passes 50,000 characters the whole buffer is replaced with an empty one, not
     * trimmed.
     */
    private StringBuilder buffer = new StringBuilder();
    /**
     * Created on first use by getDateFormat. SimpleDateFormat is not thread-safe, and here it is
     * only reached from the synchronized log.
     */
    SimpleDateFormat dateFormat;

    public static DiagnosticLog getInstance() {
        if (instance == null)
            instance = new DiagnosticLog();

        return instance;
    }

    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
        }
        return dateFormat;
    }

    public synchronized void log(String msg, Throwable err, boolean success) {
        try {

            if (buffer.length() > 50000) {
                buffer = new StringBuilder();
            }

            String stack = "";

            if (err != null) {
                stack = stackTraceToString(err);
            }

            // Each entry is one line of four ';'-separated fields: the time as MM-dd HH:mm:ss, '+'
            // for success or '-' otherwise, the message, and the stack trace, which is empty when
            // err is null. A trace brings its own line breaks.
            buffer.append(getDateFormat().format(new Date())).append(";").
                    append(success ? "+" : "-").append(";").
                    append(msg).append(";").append(stack).append("\n");
        }
        catch (Exception | Error ignored) {
            ignored.printStackTrace();
        }

    }

    public synchronized void logEvent(String loc, boolean ok) {
        log(loc, null, ok);
    }

    public String stackTraceToString(Throwable e) {
        try {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            return errors.toString();
        }
        catch (Exception ex) {
            return "?" + ex.getMessage();
        }
    }


    public synchronized String getContent(Context context) {
        buffer.trimToSize();
        return buffer.toString();
    }

    public void saveLog(Context context) {
        saveToFile(context, "hotsp-diagnostics.log");
    }

    public void saveToFile(Context context, String filename) {

        try {
            File hlog = context.getCacheDir();

            if (!hlog.exists()) hlog.mkdirs();

            String filepath = hlog + "/" + filename;

            File f = new File(filepath);
            if (!f.exists()) f.createNewFile();

            try (FileWriter writer = new FileWriter(f, true)) {
                writer.write(getContent(context));
            }

        }
        catch (Exception ignored) {

        }
    }


}
