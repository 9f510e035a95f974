/*
 * Static logging facade with level methods v, d, i, w, e and wtf that take a tag and message, plus
 * logException, which prints an exception's stack trace and forwards its message to e. The LOG_*
 * flags are compile-time constants, and isEnabled reports LOG_ENABLED. Private helpers build a
 * timestamped line and append it to a dated text file in a folder on external storage, either one
 * file per day or one per tag per day depending on LOG_MULTIPLE_FILES.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {

    public static final boolean LOG_ENABLED = true;
    public static final boolean LOG_TO_FILE_ENABLED = false;
    public static final boolean LOG_MULTIPLE_FILES = false;
    private static final String LOG_TYPE_E = "E";
    private static final String LOG_TYPE_D = "D";
    private static final String LOG_TYPE_W = "W";
    private static final String LOG_TYPE_V = "V";
    private static final String LOG_TYPE_I = "I";
    private static final String LOG_TYPE_WTF = "WTF";
    private static final String LOG_FOLDER_NAME = "VPNULogs";
    private static File logFolder;

    public static void v(String TAG, String msg) {
    }

    public static void d(String TAG, String msg) {
    }

    public static void i(String TAG, String msg) {
    }

    public static void w(String TAG, String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void wtf(String TAG, String msg) {
    }

    public static void logException(String TAG, Exception ex) {
        ex.printStackTrace();
        // The message is forwarded only when non-null and non-empty, so an exception without a
        // message yields just the stack trace.
        if (ex.getMessage() != null && !ex.getMessage().isEmpty())
            e(TAG, ex.getMessage());
    }

    public static boolean isEnabled() {
        return LOG_ENABLED;
    }

    /**
     * Rebuilds the folder path on each call and creates it if missing. The line is the MM.dd
     * HH:mm:ss.SSS time, then the type in brackets, a slash, the tag, a colon and the message, and
     * it goes to log_dd_MM_yyyy.txt, so each day starts a new file.
     */
    private static void saveLogFile(String TAG, String msg, String type) {
        File sdCard = Environment.getExternalStorageDirectory();
        logFolder = new File(sdCard, LOG_FOLDER_NAME + "/");
        if (!logFolder.exists()) {
            logFolder.mkdir();
        }
        Date date = new Date();
        DateFormat dateFormatSimple = new SimpleDateFormat("MM.dd HH:mm:ss.SSS");
        DateFormat dateFormatDDMMYYYY = new SimpleDateFormat("dd_MM_yyyy");
        String dateStringSimple = dateFormatSimple.format(date);
        String dateStringDDMMYYYY = dateFormatDDMMYYYY.format(date);
        String logText = dateStringSimple + " [" + type + "]/" + TAG + ": " + msg;

        if (LOG_MULTIPLE_FILES) {
            writeToSeparatedFiles(TAG, logText, dateStringDDMMYYYY);
        } else {
            writeToOneFile(logText, dateStringDDMMYYYY);
        }
    }

    /**
     * Puts each tag in its own subfolder under logFolder, so saveLogFile must have set logFolder
     * first.
     */
    private static void writeToSeparatedFiles(String logTag, String logText, String dateStringDDMMYYYY) {
        File logLevelFolder = new File(logFolder, logTag + "/");
        if (!logLevelFolder.exists()) {
            logLevelFolder.mkdir();
        }
        File logFile = new File(logLevelFolder, "log_" + dateStringDDMMYYYY + ".txt");
        writeToFile(logFile, logText);
    }

    private static void writeToOneFile(String logText, String dateStringDDMMYYYY) {
        File logFile = new File(logFolder, "log_" + dateStringDDMMYYYY + ".txt");
        writeToFile(logFile, logText);
    }

    /**
     * Opens the file in append mode so each call adds one line at the end; if creating the file
     * fails, the append still runs and its own failure is printed.
     */
    private static void writeToFile(File logFile, String logText) {
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {

            FileOutputStream fOut = new FileOutputStream(logFile, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            BufferedWriter bufW = new BufferedWriter(myOutWriter);
            bufW.write(logText);
            bufW.newLine();
            bufW.close();
            myOutWriter.close();
            fOut.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
