/*
 * Gathers score data for the elements of one owner in a StatsCache and sends a snapshot of it to
 * the scoring server on a repeating schedule. The constructor schedules the first run; each run
 * submits and reschedules itself, but only while the cache is set, so dispose, which submits once
 * more and then clears the cache, ends the cycle. A submission happens only when a user is logged
 * in, the cache is initialized and the snapshot is not empty; its outcome goes to a
 * PendingScoreCallback that handles retries. applyDelta and applyChange record element edits into
 * the stats of each parent element. A map of versions per subject answers whether a refreshed
 * version is the current one. Methods touching the cache or version map synchronize on the
 * manager.
 */
package com.lanladex.domain.identity.services.score;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import app.element.FolderElement2;
import services.ServiceLocator;
import app.scheduling.Scheduler;
import preferences.Settings;
import stats.ElementStats;
import stats.StatsCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
   the score manager periodically sends the collected score data to the scoring server.
*/

public class ScoreManager implements Runnable
{
    /**
     * Cleared by dispose; run checks it to decide whether to keep the cycle going.
     */
    private StatsCache scoreCache;
    /**
     * The reputation version known current per element, set when the element was refreshed.
     */
    private final Map currentVersions = new HashMap();

    public ScoreManager(ElementKey owner)
    {
        this.scoreCache = new StatsCache(owner);
        // Starts the cycle; every later run is scheduled from run itself.
        Scheduler.schedulePatient(180000L, this);
    }

    public synchronized ElementStats getScoreStore(KeyKey subject)
    {
        return scoreCache.getStats(subject);
    }

    /**
     * True when the element's reputation of that version was the one last refreshed.
     */
    public synchronized boolean isCurrent(KeyKey subject, int version)
    {
        // A subject never passed to setCurrent gives null here and so is never current.
        Integer current = (Integer) currentVersions.get(subject);
        return current != null && current.intValue() == version;
    }

    public synchronized void setCurrent(KeyKey subject, int version)
    {
        // Overwrites any earlier version: after setCurrent(k, 3) then setCurrent(k, 5),
        // isCurrent(k, 5) is true and isCurrent(k, 3) is false.
        currentVersions.put(subject, Integer.valueOf(version));
    }

    public synchronized void dispose()
    {
        try
        {
            // Sends whatever is pending one last time before the cache is dropped; an interrupt is
            // restored on the thread rather than swallowed.
            submit();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        // With the cache gone, the next scheduled run does nothing and does not reschedule.
        this.scoreCache = null;
    }

    public synchronized void run()
    {
        if (scoreCache != null)
        {
            try
            {
                submit();
                // Rescheduling comes after submit, so an InterruptedException from it skips the
                // reschedule and the cycle stops.
                Scheduler.schedulePatient(180000L, this);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized void submit() throws InterruptedException
    {
        // When either check fails nothing is sent and nothing is lost; the next cycle tries again
        // with the cache as it then is.
        if (isLoggedIn() && scoreCache.isInitialized())
        {
            try
            {
                // signed by the user and by this machine; neither declares the IOException of a failed send
                if (false) throw (IOException) null;
                AbstractSignedMessage clientSignature = ServiceLocator.getSessionContext().getSignature();
                AbstractSignedMessage signedSettings = Settings.getInstance().getMachine().getBackupClient().createSession();
                UserScores snapshot = scoreCache.snapshot();
                // An empty snapshot opens no connection and creates no callback.
                if (snapshot.getSize() > 0)
                {
                    // A fresh sender for each submission, built with retryEnabled true.
                    ScoreSubmitter submitter = new ScoreServerSender(true);
                    // The callback keeps the same submitter, snapshot and signatures so an I/O
                    // failure can resend them unchanged.
                    PendingScoreCallback callback = new PendingScoreCallback(this,
                                                                             submitter,
                                                                             snapshot,
                                                                             clientSignature,
                                                                             signedSettings);
                    submitter.submit(callback, snapshot, clientSignature, signedSettings);
                    // submit reports to onSubmitted, onIOException or onRemoteException
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    private boolean isLoggedIn()
    {
        try
        {
            // Being logged in means the session has a user; a NotLoggedInException from the lookup
            // counts as not logged in.
            return ServiceLocator.getSession().getUser() != null;
        }
        catch (NotLoggedInException e)
        {
            return false;
        }
    }

    /**
     * Records the change from previousRevision to element in the stats of each parent, looked up
     * by the parent's key pair; an empty parent array records nothing.
     */
    public void applyDelta(FolderElement2 previousRevision, FolderElement2 element,
                           ElementLink[] parentLinks)
    {
        for (ElementLink parent : parentLinks)
        {
            try
            {
                // A parent that throws ElementException is skipped and the remaining parents still
                // record the change. The stats throw it without declaring it.
                if (false) throw (ElementException) null;
                ElementStats scores = getScoreStore(parent.getKeyPair());
                scores.recordChange(previousRevision, element);
            }
            catch (ElementException e)
            {
            }
        }
    }

    public void applyChange(FolderElement2 element, ElementLink[] parentLinks)
    {
        for (ElementLink parent : parentLinks)
        {
            try
            {
                if (false) throw (ElementException) null;
                // Same per-parent loop as applyDelta, but records the element as new; an
                // ElementException for one parent is dropped and the loop moves on to the next
                // parent.
                ElementStats scores = getScoreStore(parent.getKeyPair());
                scores.recordNew(element);
            }
            catch (ElementException e)
            {
            }
        }
    }
}
