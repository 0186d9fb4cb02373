package com.lanladex.data.net.internal.addressing.mediation;

/**
 * Thrown by LivingNodeFinder when none of the asked addresses replied.
 */
public class NoLivingNodeException extends Exception {

	private static final long serialVersionUID = 1L;

}
