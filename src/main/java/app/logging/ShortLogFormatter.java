/*
 * Formats a record as one line: date, level, the class name without its package and the method,
 * padded to a shared column, then the message.
 */
package app.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ShortLogFormatter extends Formatter {

    private int maxWidth;
    private int unchangedCount;
    private SimpleDateFormat dateFormat;

    public ShortLogFormatter() {
        this.maxWidth = 0;
        this.unchangedCount = 0;
        this.dateFormat = new SimpleDateFormat ("yy-MM-dd HH:mm:ss");
    }

    @Override
    public String format (final LogRecord record) {
        final String className = record.getSourceClassName();
        String entry = this.dateFormat.format (new Date (record.getMillis()));
        entry = entry + " " + record.getLevel();
        // lastIndexOf returns -1 when there is no dot, so the +1 keeps the whole name; com.x.Foo
        // gives Foo.
        entry = entry + " " + className.substring (Math.max (0, className.lastIndexOf ('.') + 1));
        entry = this.padToColumn (entry + "." + record.getSourceMethodName());
        entry = entry + " | " + record.getMessage() + "\n";
        return entry;
    }

    /**
     * Pads to the widest text seen so far. After more than 100 shorter texts in a row, the width
     * resets to 0 and the next call sets it from its own length. Example: one 80-character text
     * followed by 101 texts of 40 brings the column back to 40.
     */
    private String padToColumn (String text) {
        final int length = text.length();
        this.maxWidth = Math.max (this.maxWidth, length);
        if (this.maxWidth == length) {
            this.unchangedCount = 0;
        } else {
            ++this.unchangedCount;
        }
        for (int toAdd = this.maxWidth - text.length(), i = 0; i < toAdd; ++i) {
            text += " ";
        }
        if (this.unchangedCount > 100) {
            this.maxWidth = 0;
        }
        return text;
    }

}
