package app.transaction4;

import app.element.AccessRecord;
import app.element.FileElement;
import app.scheduling.Scheduler;
import services.ServiceLocator;
import app.transfer.Content;

import com.lanladex.domain.meta.exception.NotLoggedInException;

import java.io.IOException;

class RetryRunnable
implements Runnable {
    final ReloadTransaction owner;
    private final FileElement file;
    private final AccessRecord accessRecord;
    private final Content fileContent;

    RetryRunnable(ReloadTransaction transaction,
                  FileElement element,
                  AccessRecord record,
                  Content content) {
      owner = transaction;
      file = element;
      accessRecord = record;
      fileContent = content;
    }

    /**
     * On IOException it reschedules itself after 30000 ms (30 s), with no limit on the number of
     * retries. NotLoggedInException ends the retries quietly.
     */
    public void run() {
      try {
        // lets the InterruptedException catch below compile; it is thrown without being declared
        if (false) {
            throw (InterruptedException) null;
        }
        // lets the NotLoggedInException catch below compile; it is thrown without being declared
        if (false) {
            throw (NotLoggedInException) null;
        }
        try {
          // lets the IOException catch below compile; it is thrown without being declared
          if (false) {
              throw (IOException) null;
          }
          ServiceLocator.getSession().getTransactionHelper().analyzeElementWith(file,
              accessRecord, fileContent,
              true);
        }
        catch (IOException ex) {
          // retry after 30 seconds
          Scheduler.schedulePatient(30000L, this);
        }
      }
      catch (NotLoggedInException ex) {
      }
      catch (InterruptedException iex) {
        // Restores the interrupt flag so code further up the thread can still see it.
        Thread.currentThread().interrupt();
      }
    }

  }
