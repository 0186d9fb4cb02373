/*
 * Base class for a change to stored elements that runs in stages. tryRun builds a transaction
 * context once and reports whether it can commit. execute runs on the monitor thread: it checks
 * write access, calls the subclass's perform against a cache, and records the outcome as a stored
 * data set. dispatch sends that data set with its clearance to the server, and onCommitted applies
 * the reply and tells peers. The fields execution, failure and committed carry state between
 * stages, and setFailure and onCommit wake threads blocked in awaitCompletion or awaitCommit.
 */
package transaction3;

import app.element.Element;
import app.element.FolderElement2;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.IdentityService;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.InvalidRelationUpdateException;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.InvalidTransactionContextException;
import com.lanladex.domain.meta.exception.MultipleElementException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.helper.FallbackElementFinder;
import com.lanladex.domain.meta.transactions.targetfinder.SimpleTargetFinder;
import com.lanladex.domain.meta.transactions.targetfinder.VisitedKeyFinder;
import com.lanladex.domain.notifications.data.Action;
import com.lanladex.domain.notifications.data.ElementAction;

import app.messages2.BaseMessage;
import app.messages2.KeyRelationsMessage;
import app.messages2.NotificationBatchMessage;
import app.cache3.CacheContents;
import app.cache3.TransactionCache;
import element.cache.TransactionalElementCache;
import app.protocol.SignedMessage;
import app.protocol.messages3.PeerInfoMessage;
import app.protocol.messages3.UploadsMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.relation.UserCreationTransaction;
import app.scheduling.Scheduler;
import app.logging.ErrorReporter;
import app.message2.StampsMessage;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionContext;
import app.transaction3.TransactionData;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import files.ShareRequest;
import transaction2.TransactionListener;
import transactions.LocalFileTask;
import messaging.UserMessageService;
import services.ServiceLocator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractTransaction
  extends SerialObject
  implements action.ElementAction
{
  /**
   * Record built by execute (or read back from a buffer); replay, dispatch, failWith and
   * onCommitted all read it, so it must be set before any of them runs.
   */
  private StoredTransaction dataSet;
  private ElementKey elementKey;
  private ElementKey rootKey;
  private NotificationBatchMessage notifier;
  private VisitedKeyFinder targetFinder;
  /**
   * Own-element count taken from the cache in execute, stored in the data set and reused by
   * replay.
   */
  private int accessLevel;
  /**
   * Non-null while the transaction is still running; applyUpdate sets it to null, which is one of
   * the two ways isFinished becomes true.
   */
  private TransactionContext execution;
  private CacheContents result;
  /**
   * Set only inside onCommit under this object's lock; awaitCommit waits on it.
   */
  private boolean committed = false;
  private AbstractSignedMessage signature;
  private TransactionListener listener;
  /**
   * Final failure; once set, tryRun reports true and execute, awaitCompletion and awaitCommit
   * throw it.
   */
  private TransactionExecutionException failure = null;
  /**
   * Pending abort requested by retryOn; it is thrown at the next tryRun and reported by accept
   * instead of dispatching.
   */
  private TransactionExecutionException abortCause = null;
  private VersionedKey completionHandler;
  /**
   * Zero means not yet taken; getActionTime fills it on first use.
   */
  private long actionTime;
  
  /**
   * The root key is the logged-in session's subscriber, while targetKey becomes the element key
   * the transaction works on.
   */
  public AbstractTransaction(ElementKey targetKey, ElementKey... reads)
  {
    this.rootKey = ServiceLocator.getMetaService().getSessionContext().getSubscriber();
    this.elementKey = targetKey;
    // The context is built here, so isTransactional is called on a subclass before that subclass's
    // own fields are initialised.
    this.execution = new TransactionContext(this, targetKey, reads, isTransactional());
  }
  
  /**
   * reads must hold at least one element: the first one's subscriber becomes the target key, and
   * all of their keys become the read keys.
   */
  public AbstractTransaction(MetaElement... reads)
  {
    this(reads[0].getSubscriber(), collectKeys(reads, new ElementKey[0]));
  }
  
  /**
   * For user creation only: no session context is consulted, and both the element key and the root
   * key are the newly created user.
   */
  public AbstractTransaction(ElementKey createdUser)
  {
    assert ((this instanceof UserCreationTransaction));
    assert (createdUser != null);
    this.execution = new TransactionContext(this, createdUser, new ElementKey[0], isTransactional());
    this.elementKey = createdUser;
    this.rootKey = createdUser;
  }
  
  public void setListener(TransactionListener listener)
  {
    this.listener = listener;
  }
  
  protected NodeName getOwner2() {
    return ServiceLocator.getMetaService().getSessionContext().getOwner().getName();
  }
  
  /**
   * The name of the user the change is recorded for.
   */
  protected NodeName getActor() {
    return getOwner2();
  }
  
  /**
   * The time the change is recorded with; taken once, so every use in one run agrees.
   */
  protected long getActionTime() {
    // Lazy, so every call within one run returns the same timestamp; a clock value of exactly 0
    // would be fetched again.
    if (this.actionTime == 0L) {
      this.actionTime = ClockSync.getTimeMillis();
    }
    return this.actionTime;
  }
  
  /**
   * The key the transaction's elements are owned by, the same as getKey2.
   */
  protected ElementKey getOwnerKey() {
    return this.elementKey;
  }
  
  /**
   * Keys of targets come first, followed by reads. For example, two targets and one read give a
   * 3-slot array with the target keys at 0 and 1 and the read at 2.
   */
  protected static ElementKey[] collectKeys(MetaElement[] targets, ElementKey... reads) {
    ElementKey[] targetKeys = new ElementKey[targets.length + reads.length];
    for (int i = 0; i < targets.length; i++) {
      targetKeys[i] = targets[i].getKey();
    }
    
    System.arraycopy(reads, 0, targetKeys, targets.length, reads.length);
    return targetKeys;
  }
  
  /**
   * Returns rootKey (the session subscriber or the created user), not the targetKey passed to the
   * first constructor.
   */
  public ElementKey getTargetKey() { return this.rootKey; }
  
  /**
   * Returns the key given to the constructor; getOwnerKey returns the same value.
   */
  public ElementKey getKey2()
  {
    return this.elementKey; }
  public ElementKey[] getExtraKeys() { return null; }
  
  /**
   * Passed into the TransactionContext at construction.
   */
  protected boolean isTransactional() {
    return true;
  }
  
  /**
   * targetFinder is assigned only here, and notifyTargets and notifyRelations depend on it.
   */
  protected void addTargetFinders(ArrayList finders) {
    finders.add(new SimpleTargetFinder());
    this.targetFinder = new VisitedKeyFinder();
    finders.add(this.targetFinder);
  }
  
  /**
   * Releases the cache context before recording the failure, the same order abort uses.
   */
  public void abortOnLogout() {
    TransactionExecutionException exc = new TransactionExecutionException("logout");
    notifyFailure(exc, null);
    setFailure(exc);
  }
  
  /**
   * Returns true when the transaction is ready to commit or has failed, and false while the
   * context still cannot commit.
   */
  protected boolean tryRun()
  {
    if (this.failure != null) {
      return true;
    }
    try {
      // A retry requested through retryOn turns into a failure here, via the catch below.
      if (this.abortCause != null) {
        throw this.abortCause;
      }
      // The context is executed only once; later calls just ask whether it can commit.
      if (!this.execution.isStarted()) {
        ArrayList finders = new ArrayList();
        addTargetFinders(finders);
        
        // The context is registered with the element cache before execution; notifyFailure
        // releases it later.
        ServiceLocator.getMetaService().getElementCache().registerContext(this);
        try {
          this.execution.execute(finders);
        } catch (InvalidTransactionContextException e) {
          throw toExecutionException(e);
        }
      }
      return this.execution.canCommit();
    } catch (RuntimeException exc) {
      fail(exc, false);
    } catch (AssertionError exc) {
      fail(exc, false);
    } catch (TransactionExecutionException exc) {
      fail(exc, false);
    }
    // Reached only after a failure was recorded by fail.
    return true;
  }
  
  /**
   * Acts only if no abort is pending and either nothing was recorded yet or the recorded data set
   * touches src.elem.
   */
  public void retryOn(TransactionExecutionException e, KeyKey src)
  {
    if ((this.abortCause == null) && ((this.dataSet == null) || (this.dataSet.containsElement(src.elem)))) {
      try {
        // never taken; keeps the ElementException handler valid for the compiler
        if (false) {
          throw (ElementException) null;
        }
        // The default abortPrevious always throws, so abortCause becomes that exception; only an
        // override that returns normally gives the silent "Retrying" abort.
        abortPrevious(e);
        this.abortCause = new TransactionSilentAbortException("Retrying");
      } catch (TransactionExecutionException te) {
        this.abortCause = te;
      } catch (ElementException te) {
        this.abortCause = new TransactionExecutionException(te);
      }
    }
  }
  
  /**
   * Subclasses may override this to return normally, which makes retryOn store a silent abort
   * instead.
   */
  protected void abortPrevious(TransactionExecutionException e) throws TransactionExecutionException
  {
    throw new TransactionExecutionException("Transaction failed because of a previously failed transaction on the same items.", false);
  }
  
  /**
   * Must run on the monitor thread. Access is checked and invariants are verified before perform,
   * invariants are verified again after it, and then the result is recorded and applied.
   */
  final void execute() throws TransactionExecutionException
  {
    try {
      assert (TransactionMonitor.isMonitorThread());
      // A failure recorded earlier, for example by abortOnLogout, is thrown before any work is
      // done.
      if (hasFailed()) {
        throw this.failure;
      }
      TransactionCache cache = this.execution.createResult();
      try {
        // Captured before perform so the stored record carries the own count the transaction
        // started with.
        this.accessLevel = cache.getOwnCount();
        checkWriteAccess(cache.getOwnElements());
        checkWriteAccess(cache.getSharedElements());
        // The argument is true before perform and false after it, so the cache checks two
        // different stages.
        cache.checkInvariants(true);
        cache.clean();
        
        perform(cache);
        if (getCacheHook() != null) {
          getCacheHook().onEvent(new FallbackElementFinder(cache, ServiceLocator.getMetaService().getElementCache()));
        }
        cache.checkInvariants(false);
        cache.prepare();
        this.dataSet = cache.createRecord(getType(), this);
        this.dataSet.setOwnCount(this.accessLevel);
        // Clears execution, so from here on isFinished is true and the handlers below no longer
        // call fail.
        applyUpdate(cache);
      } catch (AssertionError e) {
        // A null execution means applyUpdate already ran, so the error is passed on as is rather
        // than recorded as a failure.
        if (this.execution == null) {
          throw e;
        }
        fail(e, false);
        throw this.failure;
      } catch (Exception e) {
        if (this.execution == null) {
          throw new ApplicationRuntimeException(e);
        }
        fail(e, false);
        throw this.failure;
      }
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }
  
  /**
   * The recoverable flag is not used; once finished (committed locally or already failed), calls
   * are ignored.
   */
  public void fail(Throwable e, boolean recoverable)
  {
    if (!isFinished()) {
      abort(e, null);
    }
  }
  
  /**
   * The cache context is released with the failure before the failure is recorded, so waiters
   * woken by setFailure see the context already released.
   */
  private void abort(Throwable e, Set<ElementKey> failed)
  {
    TransactionExecutionException exc = toExecutionException(e);
    notifyFailure(exc, failed);
    setFailure(exc);
  }
  
  protected abstract void perform(TransactionElements paramTransactionElements) throws ElementNeverExistedException, ElementUndecryptableException, MultipleElementException, NotLoggedInException, NullKeyElementException, TransactionExecutionException;
  
  /**
   * Events are dispatched before waiters in awaitCompletion are woken.
   */
  private void applyUpdate(TransactionCache result)
  {
    this.result = result;
    this.execution = null;
    dispatchEvents(result);
    synchronized (this) {
      notifyAll();
    }
  }
  
  /**
   * Shared elements go into the changedElements slot of publishEvents, so they get CRYPTO_CLEAN
   * events rather than change events.
   */
  protected void dispatchEvents(TransactionCache transactionCache) {
    publishEvents(transactionCache.getOwnElements(), transactionCache
      .getAddedElements(), transactionCache
      .getSharedElements(), transactionCache
      .getDeletedKeys());
  }
  
  /**
   * A null array passes. Each element's scope must allow every access type required by the whole
   * array, not only its own.
   */
  protected void checkWriteAccess(MetaElement[] value) throws TransactionExecutionException {
    try {
      // lets the ElementException catch below compile; it is thrown without being declared
      if (false) {
          throw (ElementException) null;
      }
      if (value != null) {
        MetaElement[] arrayOfMetaElement;
        int i = (arrayOfMetaElement = value).length; for (int j = 0; j < i; j++) { MetaElement updated = arrayOfMetaElement[j];
          if (!updated.getWriteAccessScope().can(getRequiredAccessTypes(value))) {
            throw new TransactionExecutionException(new StringBuilder("No write access to ").append(value[0]).toString());
          }
        }
      }
    } catch (ElementException e) {
      throw new TransactionExecutionException(e);
    }
  }
  
  /**
   * msg is not read here. The global listener runs while the lock is held; the per-transaction
   * listener runs after it is released.
   */
  protected void onCommit(CacheContents result, IdentityRelationMessage msg)
  {
    synchronized (this) {
      this.committed = true;
      TransactionListener globalTransactionListener = ServiceLocator.getMetaService().getKeyRing();
      if (globalTransactionListener != null) {
        globalTransactionListener.onCommit(this);
      }
      notifyAll();
    }
    if (this.listener != null) {
      this.listener.onCommit(this);
    }
  }
  
  /**
   * True once execution has been cleared or a failure is set. A failed transaction still counts as
   * finished even while execution is set.
   */
  public boolean isFinished()
  {
    return (this.execution != null) && (!hasFailed()) ? false : true;
  }
  
  public boolean hasFailed() { return this.failure != null; }
  
  /**
   * Forbidden on the monitor thread, because that thread runs execute, which finishes the
   * transaction and wakes this wait.
   */
  public synchronized void awaitCompletion() throws TransactionExecutionException, InterruptedException
  {
    assert (!TransactionMonitor.isMonitorThread());
    // The loop re-checks after every wake, so spurious wakeups and notifications for other state
    // changes are harmless.
    while (!isFinished()) {
      wait();
    }
    if (hasFailed()) {
      throw this.failure;
    }
  }
  
  public boolean isCommitted() { return this.committed; }
  
  /**
   * Woken by onCommit or setFailure. The failure is checked on every pass, so a failure ends the
   * wait even though committed stays false.
   */
  public synchronized void awaitCommit() throws TransactionExecutionException, InterruptedException
  {
    while (!this.committed) {
      if (this.failure != null) {
        throw this.failure;
      }
      wait();
    }
  }
  
  /**
   * Re-applies the stored data set to the given cache with the saved access level, then publishes
   * the same kinds of events as the first run.
   */
  protected void replay(TransactionalElementCache cache) throws TransactionExecutionException {
    try {
      cache.registerContext(this);
      this.result = this.dataSet.execute(this, cache, this.accessLevel);
      
      publishEvents(this.result.getOwnElements(), 
        this.result.getAddedElements(), 
        this.result.getSharedElements(), 
        this.result.getDeletedKeys());
    } catch (TransactionExecutionException e) {
      // On failure the context is released, the failure recorded, and the exception rethrown to
      // the caller.
      notifyFailure(e, null);
      setFailure(e);
      throw e;
    }
  }
  
  /**
   * Also used on success with a null exception (see onCommitted) to release the transaction's
   * context from the element cache.
   */
  public void notifyFailure(TransactionExecutionException exc, Set<ElementKey> failed)
  {
    ServiceLocator.getMetaService().getElementCache().releaseContext(this, exc, failed);
  }
  
  /**
   * Collects distinct access types in first-seen order. For example, keys requiring A, B, A give
   * [A, B]; an empty input gives an empty array.
   */
  protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] changedElements) {
    ArrayList<EWriteAccessType> requiredAccessType = new ArrayList();
    MetaElement[] arrayOfMetaElement;
    int i = (arrayOfMetaElement = changedElements).length; for (int j = 0; j < i; j++) { MetaElement changedElement = arrayOfMetaElement[j];
      if (!requiredAccessType.contains(changedElement.getKey().getRequiredAccessType())) {
        requiredAccessType.add(changedElement.getKey().getRequiredAccessType());
      }
    }
    return requiredAccessType.toArray(new EWriteAccessType[requiredAccessType.size()]);
  }
  
  protected SignedMessage verifyAccess(MetaElement[] ownElements, MetaElement[] createdElements) throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException, TransactionExecutionException {
    // Only the first own element is consulted, so ownElements must not be empty. The boolean flag
    // on the exception below is true, unlike in abortPrevious.
    SignedMessage clearance = ownElements[0].getKeyFromOwner();
    if (!clearance.getSignature().getKeyAccessor().writeAccessScope(ownElements[0].getSubscriber())
      .can(getRequiredAccessTypes(ownElements))) {
      throw new TransactionExecutionException(new StringBuilder("Not in possession of necessary access level ").append(Arrays.toString(getRequiredAccessTypes(ownElements))).toString(), true);
    }
    return clearance;
  }
  
  protected BaseMessage getCacheHook()
  {
    return null;
  }
  
  protected ShareRequest getEventHook() {
    return null;
  }
  
  /**
   * A pending abort is reported to the holder instead of sending anything; dispatch failures are
   * reported the same way rather than thrown.
   */
  public final void accept(ServerCommandApi serverCommand, ActionListHolder holder) throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException {
    if (this.abortCause == null) {
      try {
        assert (this.failure == null);
        dispatch(serverCommand, holder);
      } catch (TransactionExecutionException exc) {
        holder.reportFailure(exc);
      }
    } else {
      holder.reportFailure(this.abortCause);
    }
  }
  
  protected void dispatch(ServerCommandApi serverCommand, LinkCallback callback) throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException, TransactionExecutionException {
    try {
      StoredTransaction dataSet = getDataSet();
      TransactionData request = new TransactionData(dataSet);
      SignedMessage clearance = verifyAccess(dataSet.getOwnElements(), dataSet.getCreatedElements());
      
      // The signature is kept on the transaction before the request is sent.
      this.signature = clearance.getSignature();
      serverCommand.sendLinkRequest(callback, request, new PendingChangesMessage(this), clearance, this.signature);
    }
    catch (QuotaExceededException e)
    {
      throw new TransactionExecutionException(e);
    }
  }
  
  /**
   * Recipients are the keys the visited-key finder saw, excluding the root key.
   */
  public void notifyTargets(Element element, TransactionElements elements) {
    notifyPeers(element, this.targetFinder.excludeKey(getTargetKey()), elements);
  }
  
  /**
   * An empty recipient collection adds nothing; otherwise one ElementAction is appended to a batch
   * created on first use.
   */
  public void notifyPeers(Element element, Collection<ElementKey> collection, TransactionElements elements) {
    if (!collection.isEmpty()) {
      if (this.notifier == null) {
        this.notifier = new NotificationBatchMessage(true);
      }
      this.notifier.addNotification(new ElementAction(getType(), 
      
        getTargetKey(), 
        new FallbackElementFinder(elements, element
        .getCryptoContext()), element, collection));
    }
  }
  
  public void notifyRelations(FolderElement2 folder, OwnedPayloadRecord payloadRecord, TransactionElements elements)
  {
    notifyRelationSet(folder, payloadRecord, this.targetFinder
      .excludeKey(getTargetKey()), elements);
  }
  
  /**
   * Same as notifyPeers, but the action carries the folder and its payload record.
   */
  public void notifyRelationSet(FolderElement2 folder, OwnedPayloadRecord payloadRecord, HashSet<ElementKey> recipients, TransactionElements elements)
  {
    if (!recipients.isEmpty()) {
      if (this.notifier == null) {
        this.notifier = new NotificationBatchMessage(true);
      }
      this.notifier.addNotification(new ElementAction(getType(), 
      
        getTargetKey(), 
        new FallbackElementFinder(elements, folder
        .getCryptoContext()), folder, payloadRecord, recipients));
    }
  }
  
  protected NotificationBatchMessage getNotifications()
  {
    return this.notifier;
  }
  
  protected KeyRelationsMessage getCommitHook() {
    return null;
  }
  
  /**
   * Null when no notification was added.
   */
  protected Action getNotificationData() {
    return this.notifier == null ? null : this.notifier.getFirstNotification();
  }
  
  /**
   * Marks every key of the data set as failed, so dataSet must already exist and the transaction
   * must not be committed.
   */
  protected synchronized void failWith(Throwable e) {
    assert (!this.committed);
    abort(e, this.dataSet.getAllKeys());
  }
  
  private TransactionExecutionException toExecutionException(Throwable e) {
    // A stale relation is not a real failure: a relation refresh is scheduled and a silent abort
    // is returned. Other throwables are wrapped unless they already are execution exceptions.
    if ((e instanceof InvalidRelationUpdateException)) {
      scheduleRelationUpdate(new ElementRelation[] { ((InvalidRelationUpdateException)e).getRelation() });
      return new TransactionSilentAbortException(e);
    }
    return (e instanceof TransactionExecutionException) ? (TransactionExecutionException)e : new TransactionExecutionException(e);
  }
  
  public ArrayList<PendingChangesMessage> getPending()
  {
    return null;
  }
  
  /**
   * Waiters are always woken, and the per-transaction listener is always told, outside the lock.
   */
  protected void setFailure(TransactionExecutionException failure)
  {
    synchronized (this) {
      this.failure = failure;
      // The global listener hears only about failures that are neither silent aborts nor
      // retryable.
      if (!(this.failure instanceof TransactionSilentAbortException) && !isRetryable()) {
        TransactionListener globalTransactionListener = ServiceLocator.getMetaService().getKeyRing();
        if (globalTransactionListener != null) {
          globalTransactionListener.onFailure(this, this.failure);
        }
      }
      notifyAll();
    }
    if (this.listener != null) {
      this.listener.onFailure(this, failure);
    }
  }
  
  protected boolean isRetryable() {
    return false;
  }
  
  /**
   * response must not be null. The order is: commit the data set, release the context, mark
   * committed and wake waiters, publish events, then apply the server's result and tell peers.
   */
  protected void onCommitted(IdentityRelationMessage response)
  {
    this.dataSet.commit();
    notifyFailure(null, null);
    onCommit(this.result, response);
    publishEvents(this.result.getOwnElements(), 
      this.result.getAddedElements(), 
      this.result.getSharedElements(), 
      this.result.getDeletedKeys());
    try {
      // lets the ElementException catch below compile; it is thrown without being declared
      if (false) {
          throw (ElementException) null;
      }
      applyResult(response.getRootNode());
      propagate(response);
      // A root node that asks for a sync pauses session polling.
      if ((response.getRootNode() != null) && (response.getRootNode().requiresSync()))
      {
        ServiceLocator.getIdentityService().getSession().pausePolling();
      }
    } catch (ElementException e) {
      // Errors while notifying peers are reported and not thrown, so the commit stands.
      ErrorReporter.reportErrorWithComment(
        new StringBuilder("Could not notify peers, ").append(e.getMessage()).toString(), e);
    }
  }
  
  /**
   * Does nothing for a null result. The secondary state is applied to the session before the
   * primary state.
   */
  private void applyResult(CommitResult response)
  {
    if (response != null) {
      scheduleRelationUpdate(response.getRelations());
      applyUploads(response.getUploads());
      ServiceLocator.getIdentityService().getSession()
        .applyChanges(response.getSecondaryState());
      ServiceLocator.getIdentityService().getSession()
        .applyChanges(response.getPrimaryState());
    }
  }
  
  private void applyUploads(UploadsMessage uploadsMessage) {
    if (uploadsMessage != null) {
      try {
        // lets the NotLoggedInException catch below compile; it is thrown without being declared
        if (false) {
            throw (NotLoggedInException) null;
        }
        // The batch is submitted first, then each pending upload becomes a local file task; a
        // NotLoggedInException ends the step without further action.
        ServiceLocator.getStorageService().getUploadManager().submitBatch(uploadsMessage);
        ArrayList<PeerInfoMessage> pendingUploads = uploadsMessage.getPendingUploads();
        for (PeerInfoMessage upload : pendingUploads) {
          new LocalFileTask(upload).enlist();
        }
      } catch (NotLoggedInException e) {}
    }
  }
  
  /**
   * Null or empty input schedules nothing; otherwise one task runs on the UI helper scheduler with
   * no delay.
   */
  private void scheduleRelationUpdate(ElementRelation... rels)
  {
    if ((rels != null) && (rels.length > 0)) {
      Scheduler.scheduleUiHelper(0L, new RelationUpdateTask(this, rels));
    }
  }
  
  /**
   * Merges the keys of every element into one set, so duplicates collapse; deleted elements add
   * nothing.
   */
  protected Collection<ElementKey> collectTargets(MetaElement[] copy) {
    HashSet<ElementKey> targetKeys = new HashSet();
    MetaElement[] arrayOfMetaElement;
    int j = (arrayOfMetaElement = copy).length; for (int i = 0; i < j; i++) { MetaElement meta = arrayOfMetaElement[i];
      try {
        // lets the ElementDeletedException catch below compile; it is thrown without being declared
        if (false) {
            throw (ElementDeletedException) null;
        }
        meta.collectKeysInto(targetKeys);
      }
      catch (ElementDeletedException ee) {}
    }
    
    return targetKeys;
  }
  
  private void propagate(IdentityRelationMessage response) {
    MetaElement[] ownElements = this.dataSet.getOwnElements();
    IdentityService identityService = ServiceLocator.getIdentityService();
    // The set is narrowed to keys the identity service reports as visible; a null result skips the
    // stamp messages.
    Set<ElementKey> targets = ServiceLocator.getIdentityService().filterVisibleKeys(
      collectTargets(ownElements));
    UserMessageService userMessageService = identityService.getEventBus();
    if (targets != null) {
      ElementKey elementKey = getKey2();
      for (ElementKey target : targets) {
        MetaElement[] ownElementslist = this.dataSet.getOwnElements();
        // Builds a (key, version) stamp for each own element; the list is the same for every
        // target.
        ElementStampTupel[] newstamps = new ElementStampTupel[ownElementslist.length];
        for (int i = 0; i < ownElementslist.length; i++) {
          newstamps[i] = new ElementStampTupel(ownElementslist[i].getKey(), 
            ownElementslist[i].getVersion2());
        }
        
        // Stamps may be split across several messages; each batch is queued separately.
        StampBatchIterator iterator = new StampBatchIterator(target, elementKey, newstamps, null);
        while (iterator.hasNext()) {
          userMessageService.enqueue(iterator.nextBatch(getTargetKey()));
        }
      }
    }
    if (response.getRelations() != null) {
      ElementRelation[] arrayOfElementRelation;
      int j = (arrayOfElementRelation = response.getRelations()).length; for (int i = 0; i < j; i++) { ElementRelation r = arrayOfElementRelation[i];
        ElementKey[] arrayOfElementKey1;
        int m = (arrayOfElementKey1 = r.getKeys()).length; for (int k = 0; k < m; k++) { ElementKey key = arrayOfElementKey1[k];
          // Each user key in a returned relation, other than this transaction's own key, gets an
          // empty stamps message.
          if ((key.isUserType()) && (!key.equals(getKey2()))) {
            userMessageService.enqueue(new StampsMessage(getTargetKey(), 
              key, key, new ElementStampTupel[0], null));
          }
        }
      }
    }
  }
  
  /**
   * Does nothing when no event bus is available. Null entries in the arrays are skipped, and each
   * deleted key is posted paired with getKey2.
   */
  private void publishEvents(MetaElement[] ownSharedElmements, MetaElement[] secondaryOwnElements, MetaElement[] changedElements, ElementKey[] deletedElements) {
    EventManager queue = ServiceLocator.getMetaService().getEventBus();
    if (queue != null) {
      publishTo(ownSharedElmements, secondaryOwnElements, queue);
      if (changedElements != null) {
        MetaElement[] arrayOfMetaElement;
        int j = (arrayOfMetaElement = changedElements).length; for (int i = 0; i < j; i++) { MetaElement changedElement = arrayOfMetaElement[i];
          if (changedElement != null) {
            queue.enqueue(new MetaEvent(changedElement, null, EEventType.CRYPTO_CLEAN));
          }
        }
      }
      if (deletedElements != null) {
        ElementKey[] arrayOfElementKey1;
        int j = (arrayOfElementKey1 = deletedElements).length; for (int i = 0; i < j; i++) { ElementKey deleted = arrayOfElementKey1[i];
          queue.postEventByKey(new KeyKey(getKey2(), deleted), null, EEventType.DELETED);
        }
      }
    }
  }
  
  /**
   * Both arrays must be non-null; only their entries are checked for null.
   */
  protected void publishTo(MetaElement[] ownSharedElmements, MetaElement[] secondaryOwnElements, EventManager queue) {
    MetaElement[] arrayOfMetaElement;
    int j = (arrayOfMetaElement = ownSharedElmements).length; for (int i = 0; i < j; i++) { MetaElement meta = arrayOfMetaElement[i];
      if (meta != null) {
        queue.enqueue(meta.getChangeEvent());
      }
    }
    
    j = (arrayOfMetaElement = secondaryOwnElements).length; for (int i = 0; i < j; i++) { MetaElement meta = arrayOfMetaElement[i];
      if (meta != null) {
        queue.enqueue(meta.getChangeEvent());
      }
    }
  }
  
  protected StoredTransaction getDataSet() {
    return this.dataSet;
  }
  
  /**
   * Blocks the caller until the transaction finishes, so the awaitCompletion rule against the
   * monitor thread applies.
   */
  public void enqueueAndWait() throws TransactionExecutionException, InterruptedException {
    ServiceLocator.getMetaService().getSynchronizer().enqueue(this);
    awaitCompletion();
  }
  
  /**
   * Queues the transaction without waiting and returns it for chaining.
   */
  public AbstractTransaction enlist() {
    ServiceLocator.getMetaService().getSynchronizer().enqueue(this);
    return this;
  }
  
  public void setCallback(VersionedKey key) {
    this.completionHandler = key;
  }
  
  public VersionedKey getCallback() {
    return this.completionHandler;
  }
  
  /**
   * Looks up a resource keyed by the type. For example, type 12 gives the key "Transaction.12".
   */
  public String getName()
  {
    return com.lanladex.application.resources.Messages.getString(
      new StringBuilder("Transaction.").append(getType()).toString());
  }
  
  /**
   * Only the same instance is equal; the override is final, so subclasses keep identity semantics.
   */
  @Override
public final boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    return false;
  }
  
  /**
   * For example: "Transaction 12 - " followed by the looked-up name, or just "Transaction 12" when
   * the name is null.
   */
  @Override
public String toString()
  {
    return new StringBuilder("Transaction ").append(getType()).append(getName() != null ? new StringBuilder(" - ").append(getName()).toString() : "").toString();
  }
  
  /**
   * Leaves every field at its default; getSizeHint fills the serialized ones.
   */
  public AbstractTransaction() {}
  
  /**
   * Despite its name, this reads the fields back: a count byte, then per block a length and an int
   * tag. Known tags set a field, and unknown ones go to addBlock.
   */
  @Override
public int getSizeHint(ByteBuffer buffer)
  {
    int size = super.getSizeHint(buffer);
    
    // A byte count; getBodySize writes at most five blocks.
    byte blocks = buffer.get();
    for (int i = 0; i < blocks; i++) {
      int length = BufferCodec.readSerialized(buffer);
      int type = buffer.getInt();
      int pos = buffer.position();
      switch (type) {
      case -1161803523: 
        this.notifier = ((NotificationBatchMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
        break;
      case -2110569986: 
        this.accessLevel = BufferCodec.readIntValue(buffer);
        break;
      case -2099256414: 
        this.elementKey = ElementKey.createFromData(buffer);
        break;
      case -636732673: 
        this.dataSet = StoredTransaction.fromBuffer(buffer);
        break;
      case 887005661: 
        this.rootKey = ElementKey.createFromData(buffer);
        
        break;
      default: 
        addBlock(buffer, length, type, size);
      }
      
      // Called for every block, known or not, with the block's start position and length.
      readBlock(buffer, pos, length, type); }
    // The extra 1 is the block-count byte.
    return size + 1;
  }
  
  /**
   * The count byte is reserved first and filled in by writeBlocks. Each non-null field is written
   * as a tagged block whose length is patched after writing. The reader dispatches by tag, so
   * block order does not matter.
   */
  @Override
public int getBodySize(ByteBuffer buffer) {
    int size = super.getBodySize(buffer);
    byte blocks = 0;
    int pos = reserveByte(buffer);
    
    if (this.notifier != null) {
      blocks = (byte)(blocks + 1);
      int lenPos = reserveLengthField(buffer, -1161803523);
      this.notifier.toBytes(buffer);
      patchLength(buffer, lenPos);
    }
    
    if (this.rootKey != null) {
      blocks = (byte)(blocks + 1);
      int lenPos = reserveLengthField(buffer, 887005661);
      this.rootKey.toBytes(buffer);
      patchLength(buffer, lenPos);
    }
    
    if (this.dataSet != null) {
      blocks = (byte)(blocks + 1);
      int lenPos = reserveLengthField(buffer, -636732673);
      this.dataSet.toBytes(buffer);
      patchLength(buffer, lenPos);
    }
    
    // The access level is always written, even when zero.
    blocks = (byte)(blocks + 1);
    int lenPos = reserveLengthField(buffer, -2110569986);
    BufferCodec.putInt(this.accessLevel, buffer);
    patchLength(buffer, lenPos);
    
    if (this.elementKey != null) {
      blocks = (byte)(blocks + 1);
      lenPos = reserveLengthField(buffer, -2099256414);
      this.elementKey.toBytes(buffer);
      patchLength(buffer, lenPos);
    }
    
    writeBlocks(buffer, blocks, pos, size);
    return size + 1;
  }
  
  // lets execute() pass on checked failures it does not declare
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The type parameter is inferred as RuntimeException at the call site, so the cast is
    // unchecked and the original throwable propagates unchanged.
    throw (T) thrown;
  }
}
