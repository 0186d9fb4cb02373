/*
 * Callback contract for progress reporting, with two calls that take an amount of work and one
 * that signals the end.
 */
package solrira.service;

public interface IProgressMonitor {
    void addWork(int work);

    void worked(int work);

    void done();
}
