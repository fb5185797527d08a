/*
 * Routes the library's log messages to named SLF4J loggers, one per log category, and holds some
 * messages back unless a detailed-logging flag stored in shared preferences is on. Callers pick a
 * destination either through the LoggerFileType enum, which pairs a numeric code with one of the
 * static loggers, or through that numeric code alone via writeLogsData. A message marked
 * detailed-only is written only while the stored flag is true, and every other message is written
 * regardless of the flag. addLog and addLogError build a message from the tag, caller and payload
 * and always write to the api_log logger.
 */
package com.obbetia.connect.resourcelibrary.hmlogs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HMLogger {

    /**
     * Each static logger is looked up by name once, when the class loads, and LoggerFileType hands
     * out these same instances.
     */
    public static final Logger logError = LoggerFactory.getLogger(HMLogger.class);
    public static final Logger log = LoggerFactory.getLogger("api_log");
    public static final Logger log_scale_detailed_logging = LoggerFactory.getLogger("scale_log");
    public static final Logger log_water = LoggerFactory.getLogger("water_log");
    public static final Logger log_ecg = LoggerFactory.getLogger("ecg_log");
    public static final Logger log_googleFit = LoggerFactory.getLogger("google_fit");

    /**
     * Reads is_detailed_logging_on from the private Prefs_detailed_log preferences, defaulting to
     * false; any exception, including one from a null context, is logged and treated as off.
     */
    private static boolean isDetailLoggingOn(Context context) {
        boolean isDetailedLoggingOn = false;
        try {
            isDetailedLoggingOn = context.getSharedPreferences("Prefs_detailed_log", Context.MODE_PRIVATE).getBoolean("is_detailed_logging_on", false);
        } catch (Exception e) {
            log.error(" isDetailLoggingOn Error: ", e);
        }
        return isDetailedLoggingOn;
    }

    public static void writeDetailLogs(Context context, String apiNameAndMethodName, String message, int logFileType, boolean isOnlyInDetailedLog) {
        // Both branches write the same text, so the message is dropped only when it is
        // detailed-only and the flag is off.
        if (isDetailLoggingOn(context))
            writeLogsData(apiNameAndMethodName + " : " + message, logFileType);
        else if (!isOnlyInDetailedLog)
            writeLogsData(apiNameAndMethodName + " : " + message, logFileType);
    }

    public static void writeDetailLogs(Context context, LoggerFileType loggerFileType, String apiName, String methodName, String message, boolean isOnlyInDetailedLog) {
        writeDetailLogs(context, loggerFileType, apiName + " " + methodName, message, isOnlyInDetailedLog);
    }

    public static void writeDetailLogs(Context context, LoggerFileType loggerFileType, String apiNameAndMethodName, String message, boolean isOnlyInDetailedLog) {
        // Detailed-only messages get a " DetailLogs:: " prefix; a null or empty message leaves
        // just the name, e.g. name "Api get" with message "" logs "Api get" with no trailing
        // colon.
        if (isOnlyInDetailedLog && isDetailLoggingOn(context))
            loggerFileType.logger.debug(" DetailLogs:: " + apiNameAndMethodName + (!TextUtils.isEmpty(message) ? " : " + message : ""));
        else if (!isOnlyInDetailedLog)
            loggerFileType.logger.debug(apiNameAndMethodName + (!TextUtils.isEmpty(message) ? " : " + message : ""));
    }

    public static void writeErrorLogs(Context context, LoggerFileType loggerFileType, String message, Throwable throwable, boolean isOnlyInDetailedLog) {
        if (isOnlyInDetailedLog && isDetailLoggingOn(context)) {
            // Gating is the same as in writeDetailLogs; the throwable is optional and, when
            // present, is passed to the logger alongside the message.
            if (throwable != null)
                loggerFileType.logger.error(" DetailLogs:: " + message, throwable);
            else
                loggerFileType.logger.error(" DetailLogs:: " + message);
        } else if (!isOnlyInDetailedLog) {
            if (throwable != null)
                loggerFileType.logger.error(message, throwable);
            else
                loggerFileType.logger.error(message);
        }
    }

    public static void addLogError(Context context, String tag, String caller, String function, Exception e, boolean canAddLog, boolean isOnlyInDetailedLog) {
        if (canAddLog)
            writeErrorLogs(context, LoggerFileType.ApiLog, tag + "_" + caller + " " + function + (e != null ? " Error: " + Log.getStackTraceString(e) : ""), e, isOnlyInDetailedLog);
    }

    public static void addLog(Context context, String tag, String caller, String description, byte[] result, boolean canAddLog, boolean isOnlyInDetailedLog) {
        // A non-null result is appended twice, in decimal and in hex, e.g. {10, -1} adds " bytes:
        // [10, -1], hex: 0A, FF, ".
        if (canAddLog)
            writeDetailLogs(context.getApplicationContext(), LoggerFileType.ApiLog, tag, caller, description + (result != null ? " bytes: " + Arrays.toString(result) + ", hex: " + byteArrayToString(result) : ""), isOnlyInDetailedLog);
    }

    public static void writeLogsData(String message, int logType) {
        // Only code 0 (ScaleLog) and code 1 (ApiLog) are written; any other code is ignored
        // without a trace.
        if (logType == LoggerFileType.ScaleLog.logFileType)
            log_scale_detailed_logging.debug(message);
        else if (logType == LoggerFileType.ApiLog.logFileType)
            log.debug(message);
    }

    public static String byteArrayToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        StringBuilder sb = new StringBuilder(bytes.length);
        // Each byte becomes two uppercase hex digits followed by ", ", with negative bytes shown
        // unsigned, so the result always ends with a separator.
        for (byte aByte : bytes)
            sb.append(String.format("%02X, ", aByte));
        return sb.toString();
    }

    public enum LoggerFileType {
        ApiLog(1, log),
        ScaleLog(0, log_scale_detailed_logging),
        WaterLog(2, log_water),
        ECGLog(3, log_ecg),
        Error(4, logError),
        GoogleFit(5, log_googleFit);

        public Logger logger;
        /**
         * Numeric code compared by writeLogsData and by the int overload of writeDetailLogs.
         */
        int logFileType;

        LoggerFileType(int logFileType, Logger logType) {
            this.logFileType = logFileType;
            logger = logType;
        }
    }

}
