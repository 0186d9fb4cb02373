package app.logging;

import java.util.logging.Level;

/**
 * Lets a level through when it is at or above the minimum.
 */
public class LevelFilter {

    private int minLevel;

    public LevelFilter (final int minLevel) {
        this.minLevel = minLevel;
    }

    // Only the level decides; the source name is not used.
    public boolean isLoggable (final String str, final Level level) {
        return level.intValue() >= this.minLevel;
    }

}
