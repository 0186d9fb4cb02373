/*
 * Submits each log record at or above SEVERE as a report, made of the environment details and the
 * formatted record, and skips records that ErrorReporter has already sent.
 */
package app.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import logging.LogEntry;

public class ReportingLogHandler extends Handler {

    public ReportingLogHandler() {
        this.setFormatter (new SimpleFormatter());
        this.setLevel (Level.SEVERE);
    }

    @Override
    public void publish (final LogRecord record) {
        // Messages that start with the [SENT] marker were already reported by sendThreadReport; a
        // record with a null message is still submitted.
        if (this.getLevel().intValue() <= record.getLevel().intValue() && (record.getMessage() == null || !record.getMessage().startsWith ("[SENT]\n"))) {
            ErrorReporter.submitReport (new LogEntry (record.getMessage(), ErrorReporter.buildEnvironmentInfo() + this.getFormatter().format (record)), 5000);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
