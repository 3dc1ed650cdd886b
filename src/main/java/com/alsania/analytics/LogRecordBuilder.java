/*
 * Starts one fresh LogEvent per builder; withMessage also marks it simple, so ErrorLogger formats
 * it as just tag and message.
 */
package com.alsania.analytics;

public class LogRecordBuilder {
    private LogEvent record;

    public static LogRecordBuilder create() {
        LogRecordBuilder builder = new LogRecordBuilder();
        builder.record = new LogEvent();
        return builder;
    }

    public LogRecordBuilder withMessage(String message) {
        record.setSimple(true);
        record.setMessage(message);
        return this;
    }

    public LogEvent getRecord() {
        return record;
    }


}
