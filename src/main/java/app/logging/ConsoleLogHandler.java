/*
 * Writes formatted log records to standard output if they pass a minimum level, prints any
 * attached throwable's stack trace to standard error, and flushes after every accepted record.
 */
package app.logging;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class ConsoleLogHandler extends StreamHandler {

    private LevelFilter levelFilter;

    public ConsoleLogHandler (final Formatter formatter, final Level level) {
        super (System.out, formatter);
        this.setLevel (level);
        this.levelFilter = new LevelFilter (level.intValue());
    }

    @Override
    public void publish (final LogRecord record) {
        // The filter holds the same level given to the constructor, so records below it are
        // dropped before formatting.
        if (this.levelFilter.isLoggable (record.getSourceClassName(), record.getLevel())) {
            super.publish (record);
            final Throwable throwable = record.getThrown();
            if (throwable != null) {throwable.printStackTrace();}
            this.flush();
        }
    }

    @Override
    public void close() {
        // Only flushes, so System.out stays open; StreamHandler.close would flush and close it.
        this.flush();
    }

}
