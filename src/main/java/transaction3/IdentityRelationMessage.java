/*
 * Carries a root CommitResult and an array of ElementRelation as type-tagged blocks inside a
 * SerialObject. getBodySize writes a reserved count byte and then one length-prefixed block per
 * non-null field. getSizeHint reads that count back and dispatches each block on its integer tag,
 * so both methods must use the same two tag constants for a field to round-trip. getRelations
 * reads from the root node, not from the decoded array.
 */
package transaction3;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;

import java.nio.ByteBuffer;

/**
 * Holds a set of identity relations together with their root node.
 */
public class IdentityRelationMessage extends SerialObject {
	/**
	 * Our set of relations.
	 */
	private ElementRelation[] relations;

	/**
	 * The root node holding the relations.
	 */
	private CommitResult rootNode;

	/**
	 * Our relations, taken from the root node.
	 * 
	 * @return Null if there is no root node.
	 */
	public ElementRelation[] getRelations() {
		return rootNode == null ? null : rootNode.getRelations();
	}

	public CommitResult getRootNode() {
		return rootNode;
	}

	@Override
	public short getType() {
		return 1302;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int identifiedMessage = super.getSizeHint(buffer);
		// readBlock is called after every block, known or unknown, with the position where the
		// block's content began and its declared length.
		for (byte count = buffer.get(); count > 0; count--) {
			// block format is len, type, block-content
			int len = BufferCodec.readSerialized(buffer);
			int type = buffer.getInt();
			int oldPos = buffer.position();
			switch (type) {
			case -1412808770:
				rootNode = (CommitResult) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
				break;
			case 1406359001:
				int relationCount = BufferCodec.readCompactInt(buffer);
				relations = new ElementRelation[relationCount];
				for (int i = 0; i < relationCount; i++) {
					ElementRelation relation = (ElementRelation) ObjectSerializer.INSTANCE
							.getSerializationManager().readFrom(buffer);
					relations[i] = relation;
				}
				break;
			default:
				// unknown blocks are retained
				addBlock(buffer, len, type, identifiedMessage);
			}
			readBlock(buffer, oldPos, len, type);
		}
		return identifiedMessage + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int ourSize = super.getBodySize(buffer);
		byte identifiedElements = 0;
		// The count byte is reserved first because the number of blocks is known only after the
		// optional fields are written. writeBlocks later receives both the count and this
		// position.
		int pos = reserveByte(buffer);

		if (rootNode != null) {
			identifiedElements++;
			// The length slot is reserved before the content and patched afterwards, because the
			// encoded size of rootNode is not known in advance.
			int lenPos = reserveLengthField(buffer,
					-1412808770);
			rootNode.toBytes(buffer);
			patchLength(buffer, lenPos);
		}

		if (relations != null) {
			identifiedElements++;
			int lenPos = reserveLengthField(buffer,
					1406359001);
			BufferCodec.putVarInt(relations.length, buffer);
			for (ElementRelation relation : relations) {
				relation.toBytes(buffer);
			}
			patchLength(buffer, lenPos);
		}
		writeBlocks(buffer, identifiedElements, pos,ourSize);
		// Adds one to the superclass size, in the same way getSizeHint returns identifiedMessage +
		// 1.
		return ourSize + 1;
	}
}
