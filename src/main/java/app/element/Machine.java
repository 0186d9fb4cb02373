/*
 * Backup entry for one machine, stored as a FolderElement2 of type 26 under a backup folder. The
 * constructor builds its content info from the backup client's cipher, the folder's power and
 * secondary keys and the element's own key. It records the machine id, host name, root path, a
 * daily schedule and a certificate over the element's own key bytes, then grants the key to the
 * owner. updateLocation refreshes the machine-specific values when the backup is taken over from
 * another place. Machine id and certificate are serialized in the header block; path, schedule and
 * host name in the content block.
 */
package app.element;

import app.backup.BackupCertificate;
import app.backup.BackupManager;
import app.transaction3.TransactionElements;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.elements.structure.fields.EBackupInterval;
import com.lanladex.domain.meta.elements.structure.fields.ScheduledBackup;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import keylinks.KeyLinksEntry;
import fetch.ElementResolver;

import java.io.File;
import java.nio.ByteBuffer;

public class Machine extends FolderElement2 {
	private MachineId machineId;
	private String displayName2;
	private String path;
	private ScheduledBackup fields;
	private BackupCertificate rootKey;
	/**
	 * A null root leaves the path null, which isPathMissing then reports.
	 */
	public Machine(UserElement owner, FolderElement2 backupFolder, BackupManager manager, File root, NodeName name, TransactionElements ts) {
		super(keyFromByte((byte) 26), backupFolder, ts, name,ClockSync.getTimeMillis(),false,null,true);
		KeyLinksEntry ne=new KeyLinksEntry(manager.getBackupClient().getCipher(), backupFolder.getContentInfo().getPowerKey(), getOwnKey(),backupFolder.getContentInfo().getSecondaryKey());
		this.setContentInfo(ne);
		this.path=root==null?null:root.getAbsolutePath();
		machineId=manager.getMachineId();
		// A null machine id from the manager is caught here only when assertions are enabled.
		assert machineId!=null;
		// The certificate is built from this element's own key bytes through getKeyMaterial.
		rootKey=manager.createCertificate(getKeyMaterial());
		displayName2=manager.getLocalHostName();
		// New machines start with a daily backup interval.
		fields=new ScheduledBackup(EBackupInterval.DAY);
		this.setFlag((byte) -128, true);
			owner.addGrantedKey(getKey());

	}
	/**
	 * Machine id, host name, certificate and path are replaced. The content info's access key is
	 * switched to the current backup client's cipher.
	 */
	public void updateLocation(BackupManager manager, String absPath) {
		machineId=manager.getMachineId();
		displayName2=manager.getLocalHostName();
		rootKey=manager.createCertificate(getKeyMaterial());
		path=absPath;
		getContentInfo().setAccessKey(manager.getBackupClient().getCipher());
	}
	/**
	 * The bytes of this element's own key, which the backup certificate ties to the machine.
	 */
	private byte[] getKeyMaterial() {
		return getOwnKey().getKey();
	}
	public MachineId getMachineId() {
		return machineId;
	}
	public ScheduledBackup getFields() {
		return fields;
	}

	public boolean isPathMissing() {
		if (path==null)return true;
		return false;
	}
	public String getPath() {
		return path;
	}
	@Override
	public KeyLinksEntry getContentInfo() {
		return (KeyLinksEntry)super.getContentInfo();
	}
	@Override
	public void unlockFrom(ElementResolver resolver)
			throws ElementUndecryptableException {
		super.unlockFrom(resolver);				
	}

	@Override
	public void notifyWhenAvailable(ElementEventListener eventListener) {
		MachineEventForwarder mef = new MachineEventForwarder(this, eventListener);
		super.notifyWhenAvailable(mef);
	}
	@Override
	public Machine clone() {
		Machine c=(Machine) super.clone();
		c.fields=this.getFields().clone();
		return c;
	}
	@Override
	public short getType() {
		return 26;
	}
	public Machine(){}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int cl = super.getSizeHint(buffer);		
		byte mco = buffer.get();
		for (int i = 0; i < mco; i++) {
			int sz = BufferCodec.readSerialized(buffer);
			int co = buffer.getInt();
			int pos = buffer.position();
			// Fields are matched by code, so their order in the buffer does not matter. Codes must
			// match those written in getExtraSize.
			switch (co) {
			case -1311782875:
				machineId=MachineId.createFromData(buffer);
				break;
			case -218318990:
				displayName2=BufferCodec.readUtf16String(buffer);
				break;
			case -828174925:
				path=BufferCodec.readUtf16String(buffer);
				break;
			case -70023844:
				fields=(ScheduledBackup) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
				break;
			case 1952399767:
				rootKey=BackupCertificate.fromBuffer(buffer);
				break;
			default:
				skipUnknownField(buffer, sz, co, cl);
			}
			checkFieldEnd(buffer, pos, sz, co);
		}
		return cl + 1;
	}


	@Override
	public int getExtraSize(ByteBuffer headerBuffer, ByteBuffer contentBuffer) {
		int count = super.getExtraSize(headerBuffer, contentBuffer);		

		byte recordQuantity1 = 0;
		byte recordQuantity2 = 0;
		int totalSize = beginHeader(headerBuffer);
		int cSize = beginContent(contentBuffer);



		// Each field is written only when non-null, and the per-block counters must match the
		// number of fields actually written.
		if (machineId != null) {
			recordQuantity1++;
			int pos = beginField(headerBuffer, -1311782875);
			machineId.toBytes(headerBuffer);
			endField(headerBuffer,pos);
		}


		if (rootKey != null) {
			recordQuantity1++;
			int pos = beginField(headerBuffer, 1952399767);
			rootKey.toBytes(headerBuffer);
			endField(headerBuffer,pos);
		}


		if (path != null) {
			recordQuantity2++;
			int pos = beginField(contentBuffer, -828174925);
			BufferCodec.writeUtf16String(path, contentBuffer);
			endField(contentBuffer,pos);
		}

		if (fields != null) {
			recordQuantity2++;
			int pos = beginField(contentBuffer, -70023844);
			fields.toBytes(contentBuffer);
			endField(contentBuffer,pos);
		}

		if (displayName2 != null) {
			recordQuantity2++;
			int pos = beginField(contentBuffer, -218318990);
			BufferCodec.writeUtf16String(displayName2, contentBuffer);
			endField(contentBuffer,pos);
		}

		endHeader(headerBuffer, recordQuantity1, totalSize, count);
		endContent(contentBuffer, recordQuantity2, cSize, count);
		return count + 1;
	}

}
