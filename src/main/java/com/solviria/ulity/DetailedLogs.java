package com.solviria.ulity;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains methods to save logs to the log files.
 */

public class DetailedLogs {
    private static final Logger log_aw85_dataTransfer = LoggerFactory.getLogger("aw85_log");
    private static final Logger log_scale_detailed_logging = LoggerFactory.getLogger("scale_log");
    private static final Logger log_normal_detailed_logging = LoggerFactory.getLogger("api_log");

    /**
     * This method checks if the detailed logging is enabled or disabled.
     * If detailed logging is enabled then it writes all the application logs else writes based on the value of isDetailedLogs.
     * @param context Application's context.
     * @param TAG The SRC of the log.
     * @param Data The info need to save in the log file.
     * @param LogType Log type based on which different loggers are used. 0 - Scale API logs. 1 - All other logs. 2 - AW85 related logs
     * @param isDetailedLogs This value controls what kind of log needs to be saved when detailed log is disabled. False - it will log everything else excluding
     *                       detailed logs.
     */
    public static void writeDetailLogs(Context context, String TAG, String Data, int LogType, boolean isDetailedLogs) {
        // Mode 0 is MODE_PRIVATE. A missing key reads as false, so nothing flagged as detailed is
        // written until the flag is saved as true.
        SharedPreferences df
                = context.getSharedPreferences("Prefs_detailed_log",
                Context.MODE_PRIVATE);
        boolean isDetailedLoggingOn = df.getBoolean("is_detailed_logging_on", false);
        // With detailed logging on, every call is written. With it off, only calls passing
        // isDetailedLogs as false are written.
        if (isDetailedLoggingOn) {
            /**
             * If this is logged through settings once detailed logging is started, then begin saving the logs.
             */
            DetailedLogs.writeLogsData(TAG + Data, LogType);
        } else {
            if(!isDetailedLogs){
                DetailedLogs.writeLogsData(TAG + Data, LogType);
            }
        }
    }

    /**
     * This method writes the log to its relevant log file.
     * @param Data Log to be saved.
     * @param LogType Log file in which the logs needs to be saved.
     */
    public static void writeLogsData(String Data, int LogType) {
        // Any LogType other than 0, 1 or 2 is dropped without notice. All three write at debug
        // level, so the logger configuration decides whether anything reaches a file.
        if (LogType == 0) {
            log_scale_detailed_logging.debug(Data);
        } else if (LogType == 1) {
            log_normal_detailed_logging.debug(Data);
        } else if (LogType == 2) {
            log_aw85_dataTransfer.debug(Data);
        }
    }
}
