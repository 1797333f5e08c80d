package com.kk.dict.stat;

import android.content.Context;

import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception's stack trace to a file in the crash folder, reports it, then hands
 * the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    /** The context is the app's; the folder comes from AppConfig.dataDir. */
    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        try {
            File dir = new File(AppConfig.dataDir + Constants.CRASH_DIR);
            dir.mkdirs();
            PrintStream out = new PrintStream(new FileOutputStream(new File(dir, "crash_"
                    + System.currentTimeMillis() + ".txt")), false, "UTF-8");
            out.print(trace);
            out.close();
        } catch (IOException e) {
            // The report below still goes out.
        }
        Analytics.reportError("crash " + AppConfig.versionName, trace.toString());
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
