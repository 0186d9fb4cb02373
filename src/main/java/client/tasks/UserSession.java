/*
 * Wraps an IdentityService session. It handles login, logout and account creation, and it receives
 * session events as a registered listener. The login flags and last username are static, so they
 * are shared by every instance. Login and logout events both forward to ClientApplication and then
 * release the session's held resources.
 */
package client.tasks;

import app.element.GroupElement;
import app.messages.ObjectPathMessage;
import app.recent.RecentDownloadStore;
import app.settings2.Settings;
import app.view.SettingsHolder;

import application.ClientApplication;

import bus.Sampler;
import services.ServiceLocator;
import cache3.CacheStore;
import crypto2.KeyPairHolder;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.domain.identity.AlreadyLoggedInException;
import com.lanladex.domain.identity.ExtendedLoginListener;
import com.lanladex.domain.identity.IdentityService;
import com.lanladex.domain.identity.RelationListener;
import com.lanladex.domain.identity.internal.server.exceptions.UsernameHasBeenTakenException;
import com.lanladex.domain.identity.users.LocalCredentials;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.identity.users.UserProfile;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.service.model.NotLoggedInModelException;

import java.io.IOException;
import java.util.LinkedList;

public class UserSession implements ExtendedLoginListener{

	private IdentityService identity;
	private CacheStore cache;
	private SettingsHolder store;
	private RecentDownloadStore listener;
	private static LinkedList pending=null;
	public static boolean loggedIn=false;
	public static boolean remembered=false;
	public static String lastUsername=null;
	private volatile boolean ready=false;
    public UserSession(IdentityService identity){
        this.identity=identity;
        // Registering in the constructor means events can arrive as soon as the instance exists.
        identity.getSession().getEventDispatcher().register(this);
    }

	public void login(String username,String password,boolean keepLogin,boolean rememberMe)throws FeedbackException
	{
		try {
			// The relation listener is null when the application has no event listener.
			RelationListener l=(ClientApplication.getEventListener()==null?null:ClientApplication.getEventListener().getIdentity());
            identity.createCommandFactory().login(l,username,password);
            // The password is stored only when keepLogin is set, and remember is stored as true
            // only when both keepLogin and rememberMe are true.
            LocalCredentials.save(new LocalCredentials(username,keepLogin?password:null,rememberMe&keepLogin));
			// Credentials are saved and the login sampled only after the login command returns
			// without an exception.
			notifyLoggedIn();
		} catch (AlreadyLoggedInException ignored) {
		}
	}

	private void notifyLoggedIn()
	{
        try {
            long id=identity.getUser().getKeyKey().getUser().toLong();
            String username=identity.getUser().getName();			
			Sampler.sample(new ObjectPathMessage(id,username));
		} catch (NotLoggedInException e) {}
	}

    public void logout()throws InterruptedException, NotLoggedInException
    {
    	// Clears the remember flag in any saved credentials before logging out, so the next start
    	// does not log in again automatically.
    	LocalCredentials c=LocalCredentials.loadDefault();
    	if(c!=null) {
	    	c.setRemember(false);
	    	LocalCredentials.save(c);
    	}
		loggedIn=false;
		lastUsername=null;
        identity.createCommandFactory().logout();
    }

    /**
     * Synchronized because login and logout events can both reach it. Settings are saved before
     * the reference is dropped.
     */
    private synchronized void releaseResources() {
        if (listener != null) {
            listener.dispose();
            listener = null;
        }
        if(store!=null){
            store.save();
			store=null;
		}
        if(cache!=null){
            cache=null;
		}
    }

    public void onReady() {
        // Volatile, so isReady reads the flag correctly from other threads.
        ready=true;
    }

    /**
     * True once the identity session has reported that it is ready.
     */
    public boolean isReady() {
        return ready;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void onLogin(UserAccount user,GroupElement home)
    {
        loggedIn=true;
        ClientApplication.getInstance().onLogin(user);
        // Resources are released after the application has handled the login.
        releaseResources();
    }

    public void onLogout(UserAccount user)
    {
        ClientApplication.getInstance().onLogout(user);
        releaseResources();
    }

    public boolean isOnline()
    {
        return identity.getSession().isOnline();
    }

	public UserAccount getCurrentUser()throws NotLoggedInModelException{
		try {
			return identity.getUser();
		} catch (NotLoggedInException e) {
			// Converts the identity-layer exception into the model-layer one that callers expect.
			throw new NotLoggedInModelException(e);
		}
	}
	
	public ElementKey createUser(ElementKey parent, UserProfile userProfile, UserName username, String password, String retypePassword, String title)throws FeedbackException, InterruptedException
	{
		try {
			KeyPairHolder keyPair=new KeyPairHolder();
			
			// Password mismatch is checked before the account is created.
			UserProfile.checkPasswords(password, retypePassword);
			
			ElementKey userKey=ServiceLocator.getIdentity().createSimpleCommandFactory().createAccount(keyPair, userProfile, username, parent, password, retypePassword, title);
			return userKey;
		} catch (IOException e) {
			throw new FeedbackException(Messages.getString("Error.UserServices.4"),e);
		} catch (UsernameHasBeenTakenException e) {
			throw new FeedbackException(Messages.getString("Error.UserServices.5"),e);
		}
	}

	public void onUserChanged(UserAccount user) {
        ClientApplication.getInstance().onUserUpdate(user);
    }
}
