/*
 * Remote exception whose message names the client and the ping's class. The ping's own text is
 * added, with newlines replaced by commas, only when debug logging is on.
 */
package com.lanladex.common.rmi.exception;

import app.serializers.ByteSerializable;

import com.lanladex.common.rmi.client.RemoteClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostNotAllowedException extends RemoteException {

	private static final Log log = LogFactory.getLog(PostNotAllowedException.class.getSimpleName());
	
	private static final long serialVersionUID = 1L;
	
	public PostNotAllowedException (RemoteClient client, ByteSerializable ping) {
		super("Client=" + client+", pingType="+ping.getClass().getName()+(log.isDebugEnabled()?", ping=" + ping.toString().replaceAll("\n", ", "):""));
	}
		
}
