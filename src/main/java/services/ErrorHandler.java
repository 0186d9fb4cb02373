package services;

import app.logging.ErrorReporter;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.QuotaExceededException;

/**
 * Tells of errors that lose the user's work: logged as warnings and reported.
 */
public class ErrorHandler {

	public void report(String message, Throwable cause) {
		ErrorReporter.getLogger().warning(message);
		ErrorReporter.reportErrorWithComment(message, cause);
	}

	/**
	 * Logs an error the user should know of; the caller reports it where it must be.
	 */
	public void logError(String message, Throwable cause) {
		ErrorReporter.getLogger().warning(message + ": " + cause);
	}

	/**
	 * The file could not be stored because the user's quota is used up.
	 */
	public void reportQuotaExceeded(KeyKey file, QuotaExceededException e) {
		ErrorReporter.getLogger().warning("Quota exceeded, " + file.toIdentifierString() + " could not be stored: " + e.getMessage());
	}

	/**
	 * The pending transactions could not be read and were dropped.
	 */
	public void reportDroppedTransactions() {
		String message = "Pending transactions could not be restored and were dropped. Some unsubmitted changes might have been lost.";
		ErrorReporter.getLogger().warning(message);
		ErrorReporter.reportMessage(message);
	}
}
