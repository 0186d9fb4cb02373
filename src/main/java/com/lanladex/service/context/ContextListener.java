/*
 * Receives each context that notifies, after loaded results or stored errors.
 */
package com.lanladex.service.context;

public interface ContextListener {
	void contextChanged(BaseContext context);
}
