/*
 * Static logging facade that sends each message to whichever outputs are enabled: the Android log,
 * a text file opened for appending, or standard output. setLogOutput turns on one of the three,
 * though the public flags can be set in any combination. The file writer opens in the static block
 * only when file logging is already on at class load, otherwise lazily on the first file write;
 * stopLogger closes it so the next write reopens it.
 */
package com.samsung.android.drabefen.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AcsLog {

    /**
     * Read on every logging call; the static block checks it once at class load, and with its
     * default false no file is touched then.
     */
    public static boolean enableFileLog = false;

    public static boolean enableAndroidLog = true;

    public static boolean enableSystemLog = false;

    public static enum LOGOUTPUT {
        android, file, system
    };

    /**
     * A relative path, so it resolves against the process working directory.
     */
    public static File logFile = null;
    public static BufferedWriter buf = null;
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.S";

    static {
        // Runs once at class load; a failed file creation is only printed and createBuf still
        // tries to open the writer.
        if (enableFileLog) {
            logFile = new File("data/logfile.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            createBuf();
        }
    }

    public static void createBuf() {
        if (logFile == null) {
            logFile = new File("data/logfile.txt");
        }
        try {
            // Append mode keeps earlier lines; if opening fails buf stays null and Logger skips
            // the file write.
            buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always also echoes to the Android debug log under "ACSLOG"; each line is flushed at once so
     * it is on disk even if the writer is never closed.
     */
    public static void Logger(String msg) { // 기록할 메소드
        try {
            Log.d("ACSLOG", " message is" + msg);

            if (buf == null) {
                createBuf();
            }

            if (buf != null) {
                buf.append(msg);
                buf.newLine();
                buf.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stopLogger() {

        // buf is cleared even when close fails, so the next Logger call reopens the file.
        if (buf != null) {
            try {
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        buf = null;
    }

    /**
     * Same shape as e, d, w and i: the file gets "time tag=>msg" and standard output gets tag, a
     * tab, then msg.
     */
    public static void v(String tag, String msg) {
        if (enableAndroidLog) {
            Log.v(tag, msg);
        }

        if (enableFileLog) {
            Logger(now() + " " + tag + "=>" + msg);
        }

        if (enableSystemLog) {
            System.out.println(tag + "\t" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enableAndroidLog) {
            Log.e(tag, msg);
        }

        if (enableFileLog) {
            Logger(now() + " " + tag + "=>" + msg);
        }

        if (enableSystemLog) {
            System.out.println(tag + "\t" + msg);
        }
    }

    public static void d(String tag, String msg) {

        if (enableAndroidLog) {
            Log.d(tag, msg);
        }

        if (enableFileLog) {
            Logger(now() + " " + tag + "=>" + msg);
        }

        if (enableSystemLog) {
            System.out.println(tag + "\t" + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enableAndroidLog) {
            Log.w(tag, msg);
        }

        if (enableFileLog) {
            Logger(now() + " " + tag + "=>" + msg);
        }

        if (enableSystemLog) {
            System.out.println(tag + "\t" + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enableAndroidLog) {
            Log.i(tag, msg);
        }

        if (enableFileLog) {
            Logger(now() + " " + tag + "=>" + msg);
        }

        if (enableSystemLog) {
            System.out.println(tag + "\t" + msg);
        }
    }

    /**
     * A new formatter per call means no formatter state is shared between threads.
     */
    public static String now() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfNow = new SimpleDateFormat(DATE_FORMAT_NOW);
        String strNow = sdfNow.format(cal.getTime());
        return strNow;
    }

    public static void setLogOutput(LOGOUTPUT output) {
        // Each case enables one output and disables the others; the default branch matches the
        // android case.
        switch (output) {
        case android:
            enableAndroidLog = true;
            enableFileLog = false;
            enableSystemLog = false;
            break;
        case file:
            enableFileLog = true;
            enableAndroidLog = false;
            enableSystemLog = false;
            break;
        case system:
            enableSystemLog = true;
            enableAndroidLog = false;
            enableFileLog = false;
            break;
        default:
            enableAndroidLog = true;
            enableFileLog = false;
            enableSystemLog = false;
            break;
        }
    }

}
