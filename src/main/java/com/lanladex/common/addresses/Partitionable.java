/*
 * Declares a partitioning capability check and a byte-buffer write for implementers.
 */
package com.lanladex.common.addresses;

import java.nio.ByteBuffer;

public interface Partitionable
{
	boolean supportsPartitioning ();
	void toBytesAsByte ( final ByteBuffer buffer);
}
