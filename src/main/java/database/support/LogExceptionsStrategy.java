/*
 * Overrides only the log hook of IgnoreExceptionsStrategy, sending each logged database exception
 * to ErrorReporter.
 */
package database.support;

import app.logging.ErrorReporter;

import solrira.exception.DatabaseException;
import solrira.exception.IgnoreExceptionsStrategy;
import solrira.exception.InvalidDataDatabaseException;
import solrira.internal.files.DataFileAbandonedException;

public class LogExceptionsStrategy extends IgnoreExceptionsStrategy {
	@Override
	protected void log(DatabaseException e) {
		// Abandoned data files and invalid data are reported sampled, with a fixed label and 100
		// as the sampling argument. Every other type is reported in full.
		if (e instanceof DataFileAbandonedException) {
			ErrorReporter.reportSampled(e, "Data file abandoned", 100);
		} else if (e instanceof InvalidDataDatabaseException) {
			ErrorReporter.reportSampled(e, "Database corrupted", 100);
		} else {
			ErrorReporter.reportError(e);
		}
	}
}
