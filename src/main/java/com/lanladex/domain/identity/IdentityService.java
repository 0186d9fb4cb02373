/*
 * Builds and holds the identity side of the app (RPC client, user session, local user store,
 * element cache and message service) and hands these objects out. The constructor wires the
 * message service with the transport, the cache and this object, and registers for shutdown. On
 * shutdown the logged-in user is persisted and the store is closed. Key lookups go from a key
 * parsed out of the file name, to the store's name bindings, to a remote request. Relation updates
 * go to the server, and the answer is merged into the session's relations.
 */
package com.lanladex.domain.identity;

import account.AccountCreator;
import account.Login;
import config.AppConfig;
import meta.core.MetaCore;
import app.element.ElementAccessPolicy;
import app.element.GroupElement;
import fetch.ElementResolver;
import services.ServiceLocator;
import app.message2.MessageFactory;
import app.identity.rpc.IdentityServiceApi;
import app.identity.rpc.IdentityServiceClient;
import app.scheduling.ShutdownListener;
import app.sync.ElementCache;
import app.sync.ElementSource;
import messaging.UserMessageService;
import userstore.UserStore;
import app.view.SettingsHolder;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.InvalidRelationUpdateException;
import com.lanladex.domain.identity.services.score.ScoreManager;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class IdentityService 
implements ShutdownListener {
    
    private MetaCore app;
    private UserStore fileStore;
    private UserMessageService eventBus;
    private ElementCache locks;
    private IdentityServiceApi transport;
    
    private UserSession session;
    
    public IdentityService(MetaCore app, AppConfig config, File basedir) {
        MessageFactory.init();
        this.app = app;
        
        this.transport = new IdentityServiceClient(true);
        // The session registers itself as the data-event listener of the core's event manager, so
        // user-element updates reach it from now on.
        this.session = new UserSession(app.getEventBus());
        
        fileStore = new UserStore(basedir);
        
        locks = new ElementCache();
        
        // Takes the transport and cache built above, plus this service, so it must come after
        // them; the two services then refer to each other.
        eventBus = new UserMessageService(config.getTransportConfig(),config.getNodeConfig(),transport,locks,this);
        
        ApplicationManager.getInstance().registerShutdownListener(this);
    }
    
    public UserMessageService getEventBus() {
        return eventBus;
    }
    
    public SettingsHolder getUserSettings() throws NotLoggedInException {
        return this.getUser().getView();
    }
    
    public ScoreManager getScoreService() {
        return this.getSession().getScoreService();
    }
    
    public UserStore getFileStore() {
        return fileStore;
    }
    
    public UserAccount getUser() throws NotLoggedInException {
        return session.getUser();
    }
    
    public Login createCommandFactory() {
        return new Login(transport, session,fileStore);
    }
    
    public AccountCreator createSimpleCommandFactory() {
        return new AccountCreator(transport, fileStore);
    }
    
    public UserSession getSession() {
        return session;
    }
    
    public IdentityServiceApi getTransport() {
        return transport;
    }
    
    /**
     * Expands group keys into element keys. WORLD adds every element of the user's owner, and the
     * user's own subscriber key adds just that key. Any other group adds its elements minus the
     * user element's field keys. Returns null for null or empty input, and an empty set when no
     * user is logged in. A group whose lookup throws ElementException is skipped, so the rest
     * still count. Example: {WORLD} with an owner holding a and b gives {a, b}.
     */
    public Set filterVisibleKeys(Collection ids) {
        if (ids == null || ids.isEmpty())
            return null;
        Set useful = new HashSet();
        try {
            GroupElement me = getUserElement();
            Set fields = me.getFieldKeys();
            ElementResolver state = ServiceLocator.getCore().getElementCache();
            for (KeyKey group:(Collection<KeyKey>) ids) {
                try {
                    if (group.equals(KeyKey.WORLD))
                        useful.addAll(me.getOwner().getElements());
                    else if (group.equals(new KeyKey(me.getSubscriber()))) {
                            useful.add(me.getSubscriber());
                    }
                    else
                        for (ElementKey k:(Collection<ElementKey>) ((ElementSource) state.findElement(group)).getElements())
                            if (!fields.contains(k))
                                useful.add(k);
                } catch (ElementException e) {
                }
            }
            return useful;
        } catch (NotLoggedInException e) {
            return useful;
        }
    }
    
    public GroupElement getUserElement() throws NotLoggedInException {
        return session.getUserElement();
    }
    
    /**
     * Removes the key from the local store. If the key is the logged-in account itself, it then
     * throws ApplicationRuntimeException to stop the app. When nobody is logged in, getUser throws
     * first and nothing is removed.
     */
    public void onElementDeleted(ElementKey ref) {
        try {            
            UserAccount acc = getUser();
            fileStore.removeByKey(ref);
            if (acc.getAccountKey().equals(ref))
                throw new ApplicationRuntimeException(acc.getName() + " has been deleted. Shutting down...");
        }
        catch (NotLoggedInException e) {           
        }
    }
    
    /**
     * A remote hit is bound in the store, so the next call for that name stays local. Null means
     * the parse, the binding and the remote lookup all failed.
     */
    public KeyKey resolveKey(FileName file) {
        KeyKey k = KeyKey.createFromIdentifierString(file.getName());
        if (k != null)
            return k;
        ElementKey name = fileStore.getKey(file.getName());
        if (name == null) {
            name = lookupKey(file);
            if (name != null)
                fileStore.bindName(file.getName(),name);
        }
        return name == null ? null : new KeyKey(name);
    }
    
    /**
     * Sends the request with a fresh adapter and returns the key that the transport sets through
     * its onRemoved callback, read with get(); the result can be null.
     */
    public ElementKey lookupKey(FileName file) {
        KeyListenerAdapter listener = new KeyListenerAdapter(this);
        getTransport().requestWithRecord(listener,file);
        return (ElementKey) listener.get();
    }
    
    /**
     * Merges the server's answer into the session's relations. A rejection carrying
     * InvalidRelationUpdateException merges the relation held by that exception instead. Any other
     * RemoteException becomes an IOException with it as cause. Throws NotLoggedInException when
     * the session has no relation manager.
     */
    public void updateRelation(ElementAccessPolicy sign, ElementRelation relation) throws ElementUndecryptableException, NullKeyElementException, NotLoggedInException, IOException {
        try {
            RelationListenerAdapter listener = new RelationListenerAdapter(this);
            getTransport().requestRelation(listener, relation, sign.getSignature());
            ElementRelation response = (ElementRelation) listener.waitFor(0);
            this.session.getRelations().addRelations(response);
        }
        catch (RemoteException e) {
            if (e.getCause() instanceof InvalidRelationUpdateException) {
                InvalidRelationUpdateException f = (InvalidRelationUpdateException)e.getCause();
                this.session.getRelations().addRelations(f.getRelation());
            }
            else
                throw (IOException) new IOException().initCause(e);
        }
    }
    /**
     * Returns ANONYMOUS_USER instead of throwing when logged out.
     */
    public ElementKey getUserKey() {
        return this.getSession().getUserKey();
    }
    
    /**
     * Persists the user only when logged in, but always closes the store; the exception argument
     * is not read.
     */
    public void shutdown(ApplicationRuntimeException e) {
        try {            
            session.getUser().persist();
        }
        catch (NotLoggedInException f)  {
        }
        fileStore.close();
    }
}
