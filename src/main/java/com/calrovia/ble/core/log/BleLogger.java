/*
 * Builds log records and sends each one to exactly one sink. Records carrying a LogMessageType go
 * to the LogRecorder event log. The rest become plain logcat lines through DeviceLogger, tagged
 * with the calling instance. Every alias method forwards unchanged to createRecord, createLog or
 * printLog, so any change in behaviour belongs in those three.
 */
package com.calrovia.ble.core.log;

import com.calrovia.ble.core.log.model.LogMessageType;

/**
 * Base of the SDK's loggers. A record is built by createRecord (device address, text, type, extra,
 * result) or createLog (text, level) and handed to printLog, which writes it to logcat and, when it
 * has a type, to the LogRecorder. The other builder and sink names are the same two members under
 * the names the subclasses call them by.
 */
public abstract class BleLogger {

    /** One log entry; type is null for a plain debug line. */
    public static final class Record {
        /**
         * Fields are package-private and final, so a Record is fixed once built and printLog reads
         * them directly.
         */
        final String mac;
        final String message;
        final LogMessageType type;
        final String extra;
        final boolean success;
        /**
         * Level on DeviceLogger's scale; createRecord sets 2 on success and 3 on failure.
         */
        final int level;

        /**
         * The package-private constructor means outside code gets records only through the builder
         * methods.
         */
        Record(String mac, String message, LogMessageType type, String extra, boolean success, int level) {
            this.mac = mac;
            this.message = message;
            this.type = type;
            this.extra = extra;
            this.success = success;
            this.level = level;
        }

        @Override
        public String toString() {
            // A typed record prints as "[mac] type: message", with " extra" appended only when
            // extra is non-null; an untyped one prints just its message.
            return type == null ? message : "[" + mac + "] " + type + ": " + message + (extra != null ? " " + extra : "");
        }
    }

    /**
     * Static shortcut for code without a BleLogger instance; owner picks the logcat tag the same
     * way as in DeviceLogger.log.
     */
    public static void log(Object owner, String msg, int level) {
        DeviceLogger.log(owner, msg, level);
    }

    public Record createRecord(String mac, String msg, LogMessageType type, String extra, boolean success) {
        // The level follows success, but printLog ignores it for typed records, because
        // LogRecorder derives its own level from success using the same 2 and 3.
        return new Record(mac, msg, type, extra, success, success ? 2 : 3);
    }

    public Record createLog(String msg, int level) {
        // With no mac and no type, printLog routes this record to logcat at the given level;
        // success is fixed to true and is not used on that path.
        return new Record(null, msg, null, null, true, level);
    }

    public void printLog(Record record) {
        // A null record is dropped without output, so callers need not check a builder's result.
        if (record == null) {
            return;
        }
        // Typed records reach only LogRecorder, which adds its own "(failed)" marker and logs
        // under its own tag; untyped ones log under this instance's class name.
        if (record.type != null) {
            LogRecorder.getInstance().record(record.mac, record.type, record.success, record.message, record.extra);
        } else {
            // Passing this as owner makes the tag end in the concrete subclass's simple name.
            DeviceLogger.log(this, record.message, record.level);
        }
    }

    // createRecord under the names callers use
    public Record createLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    /**
     * Arguments pass through unchanged, so the alias name carries no level; buildErrorLog with
     * success true still yields level 2, and buildInfoLog with success false yields 3.
     */
    public Record createLogMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record formatLogMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record buildInfoLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record buildWarningLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record buildErrorLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record buildDeviceLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record buildMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record buildLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createError(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createInfo(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createNotice(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createActionLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record formatLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record infoLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record warnLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record debugLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record newLogEvent(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record newConnectEvent(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record obtainWarningMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record obtainCancelMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record obtainBluetoothErrorMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createCancelEvent(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createReconnectEvent(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createWarningEvent(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createErrorLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createUpgradeLogMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createWarning(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createWarningLog(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createEventMessage(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record createLogRecord(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record getAdvancedLogInfo(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }
    public Record getGeneralLogInfo(String mac, String msg, LogMessageType type, String extra, boolean success) { return createRecord(mac, msg, type, extra, success); }

    // createLog(String,int) under the names callers use
    public Record buildLog(String msg, int level) { return createLog(msg, level); }
    /**
     * The level goes straight to DeviceLogger's mapping: for example 0 or 1 logs as debug and 5
     * logs as error.
     */
    public Record logLine(String msg, int level) { return createLog(msg, level); }
    public Record formatLog(String msg, int level) { return createLog(msg, level); }
    public Record createPrintLog(String msg, int level) { return createLog(msg, level); }
    public Record newMessageEvent(String msg, int level) { return createLog(msg, level); }
    public Record createLogEntry(String msg, int level) { return createLog(msg, level); }

    // printLog under the names callers use
    public void log(Record record) { printLog(record); }
    /**
     * Whatever the name, null records are dropped and typed records reach LogRecorder, because
     * every one forwards to printLog.
     */
    public void printLogMessage(Record record) { printLog(record); }
    public void saveLog(Record record) { printLog(record); }
    public void logMessage(Record record) { printLog(record); }
    public void logEvent(Record record) { printLog(record); }
    public void postEvent(Record record) { printLog(record); }
    public void postMessage(Record record) { printLog(record); }
    public void addLog(Record record) { printLog(record); }
    /**
     * This is an overload keyed on Record; a handleMessage with another parameter type in a
     * subclass is a separate method and does not change this routing.
     */
    public void handleMessage(Record record) { printLog(record); }
}
