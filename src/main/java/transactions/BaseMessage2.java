package transactions;

import chunk.Chunk;

import com.lanladex.common.domain.ElementKey;

/**
 * Collects, while targets are visited, the chunks of files and the access chunks of folder
 * children, each under the key of the element that holds it.
 */
interface BaseMessage2 {

	public void registerChunk(ElementKey elementKey, Chunk chunk);

	public void registerAccess(ElementKey elementKey, Chunk access);
}
