/*
 * Keeps one shared table of server infos, indexed by server type ordinal, and refreshes it from
 * the management service. refreshOrQueue creates a ProxyRefreshRequest and calls startRefresh, and
 * the reply arrives through the ServerUpdateListener methods. On success the infos are stored,
 * queued callbacks run and finishRefresh ends the refresh; on failure the error is recorded and a
 * retry is scheduled. A non-null refreshTask marks a refresh in flight, and blocking callers wait
 * on this object's monitor until it is cleared.
 */
package com.lanladex.common.addresses;

import app.logging.ErrorReporter;
import app.scheduling.Scheduler;
import app.servers.ManagementClient;
import app.servers.ServerUpdateListener;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.MonotonicClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ServerInfoManager implements ServerUpdateListener
{
	private static final ServerInfoManager instance = new ServerInfoManager( 60000);

	private ServerInfo[] serverInfos;
	private long lastRefreshTime;
	private int refreshIntervalMs;
	private String message;
	private boolean autoRefresh;
	private IOException lastError;
	private ArrayList listeners;
	ManagementClient refreshTask;

	private ServerInfoManager ( final int refreshIntervalMs)
	{
		this.refreshIntervalMs = refreshIntervalMs;
		this.serverInfos = createDefaultServerInfos();
		// Backdates the last refresh by one interval so the first request starts at once.
		this.lastRefreshTime = MonotonicClock.elapsedMillis() - refreshIntervalMs;
		this.listeners = new ArrayList();
	}

	public static ServerInfo[] createDefaultServerInfos ()
	{
		final ServerInfo[] defaults = new ServerInfo[EServerType.values().length];

		for ( final EServerType type : EServerType.values())
			if ( type.isPublic())
				defaults[ type.ordinal()] = type.getDefaultServerInfo();

		return defaults;
	}

	public ServerInfo getServerInfo ( final EServerType type)
	{
		final ServerInfo serverInfo = this.serverInfos[ type.ordinal()];
		return serverInfo == null ? type.getDefaultServerInfo() : serverInfo;
	}

	public ServerInfo getServerInfoOrRefresh ( final EServerType type)
	{
		ServerInfo info = getServerInfo( type);

		// An empty result can still come back if the refresh yields no addresses for this type.
		if ( info.getAddressCount() == 0)
		{
			assert type != EServerType.MANAGEMENT;

			refreshAndWait();
			info = getServerInfo( type);
		}

		return info;
	}

	public synchronized void setServerInfos ( final ServerInfo[] infos)
	{
		// A null array keeps the old table and leaves queued callbacks waiting; otherwise each
		// callback runs once, under this lock, and is then removed.
		if ( infos != null)
		{
			this.serverInfos = indexByServerType( infos);

			for ( final Iterator it = this.listeners.iterator(); it.hasNext();)
			{
				final RefreshCallback callback = (RefreshCallback)it.next();
				callback.onRefreshed();
			}

			this.listeners.clear();
		}
	}

	private ServerInfo[] indexByServerType ( final ServerInfo[] infos)
	{
		final ServerInfo[] byType = new ServerInfo[EServerType.values().length];

		// A later info with the same type overwrites an earlier one, and types that are absent
		// stay null so getServerInfo returns their defaults.
		for ( final ServerInfo info : infos)
			byType[ info.getServerType().ordinal()] = info;

		return byType;
	}

	public void update ( final String message)
	{
		this.message = message;
		if ( this.message != null)
		{
			if ( this.message.endsWith( "\n"))
				this.message = this.message.substring( 0, this.message.length() - 1);

			// A non-null message schedules another refresh 600000 ms later.
			Scheduler.schedulePatient( 600000L, new RefreshTask( this));
		}
	}

	public synchronized void refreshAndWait ()
	{
		try
		{
			assert !Scheduler.isPatient();
			this.refreshOrQueue( null, true);

			// wait releases the monitor so the listener methods can store results; a recorded I/O
			// error ends the wait by being thrown, while the refresh itself stays in flight.
			while ( this.refreshTask != null)
				if ( this.lastError != null)
					throw this.lastError;
				else
					this.wait();
		}
		catch ( final Throwable e)
		{
			// IOException and InterruptedException pass through undeclared
			throw ServerInfoManager.<RuntimeException>sneakyThrow( e);
		}
	}

	public synchronized void awaitRefresh ( boolean usingProxy) throws InterruptedException
	{
		assert !Scheduler.isPatient();
		this.refreshOrQueue( null, usingProxy);

		while (this.refreshTask != null)
			this.wait();
	}

	public void refresh ( final RefreshCallback callback)
	{
		this.refreshOrQueue( callback, true);
	}

	public synchronized void refreshOrQueue ( final RefreshCallback callback, boolean usingProxy)
	{
		// While a refresh runs, the callback only joins the queue; if none runs and the last start
		// is under one interval old, the callback is neither queued nor called.
		if ( this.refreshTask != null)
			this.addListener( callback);
		else
			if ( MonotonicClock.elapsedMillis() - this.lastRefreshTime >= this.refreshIntervalMs)
			{
				this.addListener( callback);
				this.refreshTask = new ProxyRefreshRequest( this, true, usingProxy);
				this.startRefresh();
			}
	}

	private void addListener ( final RefreshCallback callback)
	{
		if ( callback != null)
			this.listeners.add( callback);
	}

	void startRefresh ()
	{
		// Not synchronized itself; the retry tasks call it to resend the same request, which also
		// resets the interval clock.
		this.lastRefreshTime = MonotonicClock.elapsedMillis();
		this.refreshTask.requestServers( this, EServerType.values().length);
	}

	private synchronized void finishRefresh ()
	{
		this.refreshTask.dispose();

		if ( this.autoRefresh)
			Scheduler.schedulePatient( 10 * this.refreshIntervalMs, new ScheduledRefreshTask( this));

		// Clearing refreshTask and lastError, then calling notifyAll, releases every waiter in
		// refreshAndWait and awaitRefresh.
		this.refreshTask = null;
		this.lastError = null;
		this.notifyAll();
	}

	private synchronized void setLastError ( final IOException e)
	{
		this.lastError = e;
		this.notifyAll();
	}

	@Override
	public String toString ()
	{
		String result = "ServerInfos:";

		for ( final ServerInfo info : this.serverInfos)
			if ( info != null)
				result += "\n" + info.toString();

		return result;
	}

	public static ServerInfoManager getInstance ()
	{
		return instance;
	}

	/////////////////////////////////////////
	// ServerUpdateListener methods

	public void onServerUpdate ( final ServerInfo[] infos, final String message)
	{
		this.setServerInfos( infos);
		this.update( message);
		this.finishRefresh();
	}

	public void onIOException ( final IOException e)
	{
		this.setLastError( e);
		Scheduler.schedulePatient( 30000L, new StartRefreshTask( this));
	}

	public void onRemoteException ( final RemoteException e)
	{
		ErrorReporter.reportError( e);
		// Wraps the remote failure so waiters see it as an IOException, and retries after 150000
		// ms rather than 30000.
		this.setLastError( (IOException) new IOException().initCause( e));
		Scheduler.schedulePatient( 150000L, new RetryRefreshTask( this));
	}

	/**
	 * The cast is unchecked after erasure, so a checked exception leaves without a throws clause;
	 * the return type lets callers write throw.
	 */
	@SuppressWarnings( "unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow ( final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
