package com.lanladex.data.routing.internal.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The message classes a handler layer of {@link app.dispatch.HandlerRegistry} parses.
 */
public class MessageRegistry
{
	private final List classes = new ArrayList();

	public synchronized void register(Class messageClass)
	{
		if (!classes.contains(messageClass)) {
			classes.add(messageClass);
		}
	}
}
