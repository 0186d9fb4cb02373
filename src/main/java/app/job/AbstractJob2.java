package app.job;

import app.scheduling.Scheduler;
import app.transfer.model.JobRegistry;
import app.transfer.model.JobStateListener;
import services.ServiceLocator;
import chunk.SizedChunk;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.CopyOnWriteBag;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.meta.exception.ElementException;
import app.element.Element;

/**
 * Base class for a job that manages a set of element keys. Two jobs are equal, and hash alike,
 * exactly when their references have equal ids.
 */
public abstract class AbstractJob2 {

   /**
    * Lock guarding changes to the managed keys.
    */
   private static Object keysLock = new Object();

   /**
    * A reference to the full information about this Job
    */
   private SizedChunk reference;

   /**
    * Keys of these element are managed by this Job.
    */
   private KeyKey[] keys;

   private CopyOnWriteBag listeners;

   /**
    * Constructs a new Job.
    *
    * @param keys  Defines which element are managed by this Job
    *
    * @param reference A reference to the full information about this Job
    */
   public AbstractJob2(SizedChunk reference, KeyKey... keys)
   {
      // At least one key is required at construction. This is only checked when assertions are
      // enabled.
      assert keys.length > 0;
      this.keys = keys;
      this.reference=reference;
   }

   /**
    * Gets the full information about this Job.
    *
    * @return the reference given at construction
    */
   public SizedChunk getReference()
   {
      return reference;
   }

   /**
    * Initializes the Job by announcing its managed keys.
    */
   public void init()
   {
      // The announcement runs on the disk IO scheduler with no delay, not on the calling thread.
      onKeysAdded(keys);
   }

   protected final JobRegistry getJobRegistry()
   {
       return ServiceLocator.getContentService().getNodeIndex();
   }

   public void dispose()
   {
      // The status notification is scheduled before the listeners are cleared, so it still reaches
      // them. Later notifications are dropped unless addCallback creates a new bag.
      notifyStatusChanged();
      listeners = null;
      onKeysRemoved(keys);
   }

   /**
    * Called whenever some keys are added.
    *
    * @param keys
    */
   private void onKeysAdded(final KeyKey... keys)
   {
      Scheduler.scheduleDiskIo(0L, new AcquireKeysTask(this,keys));
   }

   /**
    * Called whenever some keys are removed.
    *
    * @param keys
    */
   private void onKeysRemoved(final KeyKey... keys)
   {
      Scheduler.scheduleDiskIo(0L, new ReleaseKeysTask(this,keys));
   }

   /**
    * Removes the keys of the given element from the list of managed keys.
    *
    * @param removedKey
    */
   public void removeKey(ElementKey removedKey)
   {
      KeyKey result = null;

      synchronized (keysLock)
      {
         // Every matching entry is removed. The index steps back so that the entry shifted into
         // slot i is checked as well.
         for (int i = 0; i < keys.length; i++)
         {
            if (keys[i].elem.equals(removedKey))
            {
               result = keys[i];
               keys = ArrayUtil.removeAt(keys, i, new KeyKey[keys.length - 1]);
               i--;
            }
         }
      }
      // If several entries matched, only the last one found is announced. This happens outside the
      // lock.
      if (result != null)
      {
         onKeysRemoved(result);
      }
   }

   /**
    * Adds a key to the list of managed keys.
    *
    * @param addedKey
    */
   public void addKey(KeyKey addedKey)
   {
      boolean fire;
      synchronized (keysLock)
      {
         int oldKeysLength = keys.length;
         // A length change means the key was appended. A duplicate leaves the length as it was, so
         // nothing is announced.
         keys = ArrayUtil.appendIfAbsent(keys, addedKey, new KeyKey[keys.length + 1]);
         fire = oldKeysLength != keys.length;
      }
      if (fire)
      {
         onKeysAdded(addedKey);
      }
   }

   /**
    * Gets a list of all keys this Job is currently managing.
    *
    * @return list of currently managed keys
    */
   public KeyKey[] getKeys()
   {
      // Returns the live array without a lock or copy, so callers must not modify it.
      return this.keys;
   }

   /**
    * Gets the current progress of this Job in percent.
    *
    * @return the current progress
    */
   public abstract int getProgress();

   public abstract long getBytesDone();

   /**
    * Gets the current Progress as a String.
    *
    * @return The Progress ready to be displayed
    */
   public String getProgressText()
   {
      // For example, a progress of 42 gives "42%".
      return Integer.toString(getProgress()) + "%";
   }

   /**
    * Gets the current status of this Job.
    *
    * @return current status
    */
   public abstract JobStatus2 getStatus();

   /**
    * Stops this Job.
    *
    * @param reason
    */
   public abstract void stop(EReasonNotRunning reason);

   /**
    * Sets the current position to <code>progress</code> within this Job.
    *
    * @param progress
    */
   public abstract void setPosition(long progress);

   /**
    * Executes this Job, reporting its progress to the given listener.
    *
    * @param listener
    *
    * @throws FeedbackException
    * @throws InterruptedException
    */
   public abstract void execute(ProgressListener listener) throws FeedbackException, InterruptedException;

   /**
    * Checks if this Job could be started at the moment.
    *
    * @return <code>true</code> if this Job could be run, or <code>false</code> otherwise
    */
   public abstract boolean canStart();

   /**
    * Returns a name for the Job, taken from its first element if possible.
    *
    * @return name of the Job
    */
   public String getName()
   {
      // Falls back to the reference id when there are no keys, when the ServiceLocator is not
      // initialized, or when the lookup throws an ElementException.
      KeyKey[] keys = getKeys();
      if (keys.length > 0 && ServiceLocator.isInitialized())
      {
         try
         {
            return ((Element) (ServiceLocator.getElementCache().getExisting(keys[0]))).getName().getName();
         }
         catch (ElementException e)
         {
            // fall back
         }
      }
      return reference.getHashKey().toString();
   }

   public void onElementRemoved(ElementKey key)
   {
      removeKey(key);
      // Removing the last key stops the job with FILE_DELETED.
      if (getKeys().length == 0)
      {
         stop(EReasonNotRunning.FILE_DELETED);
      }
   }

   private int lastProgress = 0;

   /**
    * Subclasses may return true to notify even when the progress is unchanged.
    */
   protected boolean isForced()
   {
      return false;
   }

   public void notifyProgressChanged()
   {
      int progress = getProgress();
      // The old value is kept so the notifier gets both values, for example 40 and 45. The bag is
      // read once, so a concurrent dispose cannot null it midway.
      int lastProgress = this.lastProgress;
      if (progress != this.lastProgress || isForced())
      {
         CopyOnWriteBag copy = listeners;
         if (copy != null)
         {
            Scheduler.scheduleDiskIo(0L, new ProgressNotifier(this,copy, progress, lastProgress));
         }
         this.lastProgress = progress;
      }
   }

   protected void notifyStatusChanged()
   {
      CopyOnWriteBag copy = listeners;
      if (copy != null)
      {
         // State and error are read when the notification is scheduled, not when it runs.
         EJobState state = getStatus().getState();
         FeedbackException error = getStatus().getError();
         Scheduler.scheduleDiskIo(0L, new StateListenersNotifier(this,copy, state, error));
      }
   }

   /**
    * Registers a listener unless the Job has ended, then reports the current state to it.
    *
    * @param listener
    */
   public final void addCallback(JobStateListener listener)
   {
      assert listener != null;

      JobStatus2 status = getStatus();
      FeedbackException error = null;
      EJobState state;
      // Locking the status makes the ended check and the registration one step. An ended job
      // registers nothing but still reports its state and error once.
      synchronized (status)
      {
         state = status.getState();
         if (state.hasEnded())
         {
            error = status.getError();
         }
         else
         {
            CopyOnWriteBag copy = listeners;
            if (copy == null)
            {
               copy = new CopyOnWriteBag();
               listeners = copy;
            }
            copy.add(listener);
         }
      }
      // Called outside the lock. The error is null unless the job has ended.
      listener.onJobStateChanged(this, state, error);
   }

   public abstract String getType();

   @Override
   public boolean equals(Object other)
   {
      if (other instanceof AbstractJob2)
      {
         return ((AbstractJob2) other).reference.getHashKey().equals(reference.getHashKey());
      }
      else
      {
         return false;
      }
   }

   @Override
   public int hashCode()
   {
      return reference.getHashKey().hashCode();
   }
}
