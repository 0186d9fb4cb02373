package com.lanladex.service.context;

import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;

import com.lanladex.service.model.container.ContextMarker;

/**
 * A context tells its listener when a load fails.
 */
public class BaseContextTest
{
	@Test
	public void anIOErrorIsPassedToTheListener()
	{
		BaseContext context = new BaseContext("files") {
			@Override
			protected ContextMarker getContainer()
			{
				return null;
			}
		};
		final BaseContext[] changed = new BaseContext[1];
		context.setListener(c -> changed[0] = c);

		context.onIOException(new IOException("offline"));

		assertSame(context, changed[0]);
	}
}
