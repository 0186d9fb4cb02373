/*
 * Database-backed map of elements keyed by KeyKey, with keys written by KeyKeySerializer. Every
 * lookup, including the inherited get, goes through getChecked. getChecked rejects an entry whose
 * element type differs from the key's, reports the conflict with the machine ids, and returns null
 * as if absent.
 */
package com.lanladex.domain.meta.storage.database.approved;

import com.lanladex.common.domain.KeyKey;

import java.io.IOException;

import meta.element.MetaElement;

import app.logging.ErrorReporter;

import preferences.Settings;

import services.ServiceLocator;

import database.support.AsymmetricKeySerializer;
import database.support.CachedDatabaseMap;

import solrira.MultiMapDatabase;

public class ElementMap
	extends CachedDatabaseMap
{
	public ElementMap (
		MultiMapDatabase database)
	{
		super (
			database, (byte) 5, new KeyKeySerializer(),
			new AsymmetricKeySerializer());
	}

	public MetaElement getChecked ( KeyKey key )
	{
		assert key != null;
		MetaElement element = (MetaElement) super.get(key);
		if ( element != null
			&& element.getKey().getElementType() != key.getElementType() )
		{
			// Ignore this mapping.
			int userId;
			try
			{
				// The lookup below may throw these without declaring them.
				if ( false )
				{
					throw (InterruptedException) null;
				}
				if ( false )
				{
					throw (IOException) null;
				}
				userId = Settings
					.getInstance().getLocalMachine().getId();
			}
			catch ( InterruptedException e )
			{
				Thread.currentThread().interrupt();
				userId = -1;
			}
			catch ( IOException e )
			{
				userId = -1;
			}
			int machineId =
				ServiceLocator.getInstance().getMachines()
					.getCurrent();
			ErrorReporter
				.reportMessage("Key conflict: " + element + ", "
					+ element.getSubscriber() + ", " + element.getKey() + ", "
					+ key + ", machine: " + userId + ", current: " + machineId);
			return null;
		}
		return element;
	}

	@Override
	public Object get(Object key)
	{
		return getChecked((KeyKey) key);
	}
}
