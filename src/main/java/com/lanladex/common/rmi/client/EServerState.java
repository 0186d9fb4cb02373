/*
 * Connection states of a server, including being partly online.
 */
package com.lanladex.common.rmi.client;

public enum EServerState
{
	CONNECTING, ONLINE, PARTIALLY_ONLINE
}
