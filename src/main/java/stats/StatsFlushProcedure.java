/*
 * Trove callback that drains each cached ElementStats and adds any score to the target UserScores.
 */
package stats;

import com.lanladex.domain.identity.services.score.ElementScore;
import com.lanladex.domain.identity.services.score.UserScores;

import gnu.trove.TObjectProcedure;

class StatsFlushProcedure implements TObjectProcedure {

    final StatsCache cache;
    private final UserScores sink;

    StatsFlushProcedure(StatsCache cache, UserScores sink) {
        this.cache = cache;
        this.sink = sink;
    }

	public boolean flushEntry(ElementStats value) {
		ElementScore drainedScore = value.drainScore();
		if (drainedScore != null) {
			sink.addScore(drainedScore);
		}
		// Returning true tells forEachValue to continue, so all entries are visited.
		return true;
	}

	public boolean execute(Object value) {
		return flushEntry((ElementStats) value);
	}
}
