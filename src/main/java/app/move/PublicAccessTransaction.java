/*
 * Tracks, during a move, whether the moved children change between public and non-public folders.
 * The source visit records the source's public state and takes an access time from it when public,
 * then points the walk at the target. At a target in the same public state it prepares the access
 * time and a change set. At a target in a different state it picks a handler and returns the
 * children, so each file below them is handed to that handler. After the walk, applyAccessTime
 * writes the time to each moved child and getCacheHook exposes the handler or change set.
 */
package app.move;

import app.element.Element;
import app.element.FileElement;
import app.element.FolderElement2;
import app.logging.ErrorReporter;
import app.messages2.BaseMessage;
import app.messages2.NotificationHandler;
import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;

import files.ChangeSet;
import files.ElementIndex;
import files.KeyCollector;

import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class PublicAccessTransaction extends DependencyResolver {

	/**
	 * Zero means no time. It is non-zero only when the source was public, or when both folders are
	 * public and the clock was read.
	 */
	private long accessTime;
	private boolean wasPublic;
	private ElementKey sourceKey;
	private ElementKey targetKey;
	private ElementKey[] childKeys;
	private ChangeSet keyUpdate;
	private NotificationHandler accessHandler;

	public PublicAccessTransaction(ElementKey sourceKey, ElementKey targetKey, ElementKey[] childKeys) {
		this.sourceKey = sourceKey;
		this.targetKey = targetKey;
		this.childKeys = childKeys;
	}
	@Override
	public Collection collectDependencies(MetaElement elem, boolean fromParent) {
		try {
			// lets the ElementException catch below compile; it is thrown without being declared
			if (false) {
			    throw (ElementException) null;
			}
			// The source is matched whether or not the visit comes from its parent, unlike the
			// checks that follow.
			if (elem.getKey().equals(sourceKey))  {
				FolderElement2 source = (FolderElement2) elem;
				wasPublic = source.isPublic();
				// A public source's getSizeFor value serves as the access time.
				accessTime = wasPublic ? source.getSizeFor(source.getCryptoContext()) : 0;
				ArrayList keys = new ArrayList();
				keys.add(targetKey);
				return keys;
			}
			if (fromParent) {
				return null;
			}
			if (elem.getKey().equals(targetKey)) {
				FolderElement2 target = (FolderElement2) elem;
				boolean isPublic = target.isPublic();
				// When both folders are private, nothing is recorded and the walk stops here.
				if (wasPublic == isPublic) {//same public state
					if (isPublic) {//was public
						// A zero from the source is replaced by the current clock time.
						if (accessTime == 0)//source was private
							accessTime = ClockSync.getTimeMillis();
						// With no children no change set is made, and getCacheHook may then return
						// null.
						if (childKeys.length > 0) {
							keyUpdate = new ChangeSet(target, childKeys);
						}
					}
					return null;//access time will be published in apply phase
				}
				else {
					// ElementIndex is chosen for a now-public target and KeyCollector otherwise.
					// It is set before the children are returned because file visits below call
					// it.
					accessHandler = isPublic ? new ElementIndex(true) : 
							new KeyCollector(true);
					ArrayList keys = new ArrayList(childKeys.length);
					for (int i = 0; i < childKeys.length; i++) {
						keys.add(childKeys[i]);
					}
					return keys;
				}
			}			
			// Each file reached under the moved children is handed to the handler and ends its
			// branch.
			if (elem instanceof FileElement) {
				accessHandler.handle((FileElement) elem, true);
				return null;
			}
			if (elem instanceof FolderElement2) {
				FolderElement2 f = (FolderElement2) elem;
				// Container folders end the branch; other folders continue through their
				// typeGroupD keys.
				if (f.isContainer())
					return null;
				return f.getAccessList().getKeysOfTypes(ElementTypeGroups.typeGroupD);
			}
		} catch (ElementException ce) {
			// An element failure is reported and the visit yields nothing instead of failing the
			// walk.
			ErrorReporter.reportError(ce);
		}
		return null;
	}
	@Override
	public void propagateError(ElementException ce) throws ElementException {
		throw ce;
	}
	@Override
	public boolean shouldSkip(MetaElement elem) {
		return false;
	}
	/**
	 * Does nothing while accessTime is zero. Otherwise each child under destinationKey gets
	 * initSize with that time.
	 */
	public void applyAccessTime(ElementKey destinationKey, TransactionElements elements) {
		if (accessTime != 0) {
			for (int i = 0; i < childKeys.length; i++) {
				ElementKey k = childKeys[i];
				MetaElement child = elements.findElement(new KeyKey(destinationKey, k));
				((Element)child).initSize(accessTime);
			}
		}
	}
	
	public BaseMessage getCacheHook() {
		// keyUpdate and accessHandler are set in different branches of the target visit, so one
		// walk leaves at most one of them non-null.
		return accessHandler == null ? keyUpdate : accessHandler;
	}

		
	@Override
	public short getType() {
		return 1420;
	}
	public PublicAccessTransaction() {
		// from buffer
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		// Reads the same field framing that getBodySize writes. Fields are matched by id, so their
		// order does not matter, and unknown ids go to readUnknownField.
		int version = super.getSizeHint(buffer);
		byte fields = buffer.get();
		for (int i = 0; i < fields; ++i) {
			final int size = BufferCodec.readSerialized(buffer);
			final int type = buffer.getInt();
			final int readerStart = buffer.position();
			switch (type) {
			case -1019121752:
				keyUpdate = (ChangeSet) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
				break;
			case -1420601579:
				accessHandler = (NotificationHandler) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
				break;
			default:
				readUnknownField(buffer, size, type, version);
			}
			skipToFieldEnd(buffer, readerStart, size, type);
		}
		return version + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		// Only non-null members are written, accessHandler before keyUpdate. `fields` counts them
		// for endFields.
		int version = super.getBodySize(buffer);
		byte fields = 0;
		final int offsetOfSize = beginFields(buffer);
		int fieldOffset;
		if (accessHandler != null) {
			++fields;
			fieldOffset = beginField(buffer, -1420601579);
			accessHandler.toBytes(buffer);
			endField(buffer, fieldOffset);
		}
		if (keyUpdate != null) {
			++fields;
			fieldOffset = beginField(buffer, -1019121752);
			keyUpdate.toBytes(buffer);
			endField(buffer, fieldOffset);
		}
		endFields(buffer, fields, offsetOfSize, version);
		return version + 1;
	}

}
