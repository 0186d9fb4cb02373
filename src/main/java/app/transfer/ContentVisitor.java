/*
 * Callback receiving a chunk and its online-or-cached flag.
 */
package app.transfer;

import chunk.Chunk;

public interface ContentVisitor {
	public void visitContent(Chunk key, boolean onlineOrCached);
}
