/*
 * Sends a driver-side event to SdkLogger at a level chosen by an int code, after packing order and
 * call details into a LogRecord. The eight-argument overload forwards to the full one with no
 * Throwable. Any exception raised while building or writing the record is caught and printed, so a
 * logging call never throws to its caller.
 */
package com.amap.sctx.driver;

import android.text.TextUtils;

import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;

public class DriverEventLog {

    public static void writeLog(int level,
                                boolean isForeground,
                                boolean isInit,
                                String tag,
                                String orderNo,
                                int eventCode,
                                String type,
                                String desc) {
        writeLog(level, isForeground, isInit, tag, orderNo, eventCode, type, desc, null);
    }

    public static void writeLog(int level,
                                boolean isForeground,
                                boolean isInit,
                                String tag,
                                String orderNo,
                                int eventCode,
                                String type,
                                String desc,
                                Throwable throwable) {
        try {
            // A null or empty orderNo gives no order info, and eventCode is then not recorded
            // through OrderLogInfo.
            OrderLogInfo orderInfo = !TextUtils.isEmpty(orderNo) ? new OrderLogInfo(orderNo, eventCode) : null;
            CallLog apiInfo = new CallLog(isInit, tag, type);
            LogRecord record = LogRecord.create(orderInfo, apiInfo);
            // 0: debug, 2: warn, 3: error, 其余按 info 处理
            switch (level) {
                case 0: {
                    SdkLogger.logDebug(isForeground, desc, record);
                    break;
                }
                case 2: {
                    SdkLogger.logWarn(isForeground, desc, record);
                    break;
                }
                case 3: {
                    // Only the error level passes the Throwable on; the debug, warn and info paths
                    // drop it.
                    SdkLogger.logError(isForeground, desc, record, throwable);
                    break;
                }
                // Level 1 and any unlisted value, such as 7 or -1, are logged as info.
                default: {
                    SdkLogger.logInfo(isForeground, desc, record);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
