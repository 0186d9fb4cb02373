/*
 * Tracks a user's storage quota: a granted amount plus an earned amount held in EarnedByNode,
 * against the bytes used by files, along with several occupation figures. Free space is granted
 * plus earned minus used, and getCurrentPermission turns it into a flag byte. The binary form
 * starts with a version byte; the reader accepts versions 2 to 6 and fills fields that older
 * versions lack with zero or an empty EarnedByNode, while toBytes always writes version 6, so a
 * read followed by a write upgrades old data.
 */
package com.lanladex.domain.identity.users;

import com.lanladex.common.tools.FormatUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class UserQuota implements Serializable {

    private static final long serialVersionUID = 1;

    private static final byte OLD_VERSION = 2;
    private static final byte VERSION3 = 3;
    private static final byte VERSION4 = 4;
    private static final byte VERSION5 = 5;
    private static final byte VERSION = 6;

    /**
     * 1024^3 = 1,073,741,824 bytes.
     */
    public static final long INITIAL_CAPACITY = 1L * 1024L * 1024L * 1024L;

    private long fileSizes;
    private long givenQuota;
    private EarnedByNode earned;

    /**
     * Only serialized, printed and, for the node-side value, updated by setStorageView.
     */
    private long nodeOccupationUserOpinion;
    private long nodeOccupationNodeOpintion;
    private long smallFileOccupationServerOpinion;
    private long smallFileOccupationUserOpinion;
    private long fragmentBackupOccupationServerOpinion;
    private long fragmentBackupOccupationUserOpinion;

    public UserQuota(final boolean initialAllocation) {
        super();
        this.givenQuota = initialAllocation ? INITIAL_CAPACITY : 0;
        this.earned = new EarnedByNode();
    }

    public UserQuota(final Quota quota) {
        super();
        // Granted part is total minus earned, e.g. total 1,500 and earned 500 give 1,000; the
        // occupation figures stay 0.
        this.givenQuota = quota.getTotalCapacity() - quota.getEarnedCapacity();
        this.earned = quota.getEarned();
        this.fileSizes = quota.getUsedSpace();
    }

    public UserQuota(final ByteBuffer bb) {
        final byte version = bb.get();

        // The range check is an assert and runs only with assertions enabled.
        assert version >= OLD_VERSION && version <= VERSION;

        // Version 2 has these four longs after the version byte, 33 bytes in all; versions 3 and 4
        // add two longs each, reaching 49 and 65 bytes.
        this.fileSizes = bb.getLong();
        this.givenQuota = bb.getLong();
        this.nodeOccupationUserOpinion = bb.getLong();
        this.nodeOccupationNodeOpintion = bb.getLong();
        if (version >= VERSION3) {
            this.smallFileOccupationServerOpinion = bb.getLong();
            this.smallFileOccupationUserOpinion = bb.getLong();
        }

        if (version >= VERSION4) {
            this.fragmentBackupOccupationServerOpinion = bb.getLong();
            this.fragmentBackupOccupationUserOpinion = bb.getLong();
        }

        // Version 5 stores earned as one long, with 0 meaning empty; version 6 lets EarnedByNode
        // read its own form; older versions start empty.
        if (version == VERSION5) {
            final long l = bb.getLong();
            this.earned = l == 0L ? new EarnedByNode() : new EarnedByNode(l);
        } else if (version >= VERSION) {
            this.earned = new EarnedByNode(bb);
        } else {
            this.earned = new EarnedByNode();
        }
    }

    public boolean setStorageView(final long nodeOccupationNodeOpintion) {
        // Returns true only when the new value differs from the old one.
        final boolean changed = this.nodeOccupationNodeOpintion != nodeOccupationNodeOpintion;
        this.nodeOccupationNodeOpintion = nodeOccupationNodeOpintion;

        return changed;
    }

    public void setGivenQuota(final long quota) {
        this.givenQuota = quota;
    }

    public long getEarnedCapacity() {
        return this.earned.getTotal();
    }

    public long getGivenQuota() {
        return givenQuota;
    }

    /**
     * Returns the capacity the user has certainly at maximum in this time.
     */
    public long getQuota() {
        return this.givenQuota + getEarnedCapacity();
    }

    public long getFreeSpace() {
        // E.g. given 1,073,741,824, earned 0 and 1,073,741,824 used gives 0; the result goes
        // negative once used exceeds the quota.
        return getQuota() - this.fileSizes;
    }

    /**
     * @param earnedCapacity
     * @return <code>false</code> if there is no change, else <code>true</code>
     */
    public boolean setEarnedCapacity(final EarnedByNode earnedCapacity) {
        // Relies on EarnedByNode.equals; an equal value leaves the current object in place.
        if (this.earned.equals(earnedCapacity)) {
            return false;
        }
        this.earned = earnedCapacity;
        return true;
    }

    /**
     * @return A byte containing a flag indicating whether this user can create
     *         more files
     */
    public byte getCurrentPermission() {
        final long currentQuota = getFreeSpace();

        // Zero and negative free space both yield 2; anything positive yields 1.
        if (currentQuota <= 0) {
            return (byte) 2;
        }
        return (byte) 1;
    }

    public long getUsedSpace() {
        return fileSizes;
    }

    public void notifyUsed(final long size) {
        // Adds size with no bounds check, so a negative size lowers the total and used space can
        // exceed the quota.
        this.fileSizes += size;
    }

    public void toBytes(final ByteBuffer bb) {
        // Always writes the newest layout: version byte, all eight longs, then earned.
        bb.put(VERSION);
        bb.putLong(fileSizes);
        bb.putLong(this.givenQuota);
        bb.putLong(nodeOccupationUserOpinion);
        bb.putLong(nodeOccupationNodeOpintion);
        bb.putLong(smallFileOccupationServerOpinion);
        bb.putLong(smallFileOccupationUserOpinion);
        bb.putLong(fragmentBackupOccupationServerOpinion);
        bb.putLong(fragmentBackupOccupationUserOpinion);

        this.earned.toBytes(bb);
    }

    public static UserQuota createFromData(final ByteBuffer bb) {
        return new UserQuota(bb);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("Quota: ").append(FormatUtils.formatBytes(getQuota())).append("\n");
        sb.append("File Sizes: ").append(FormatUtils.formatBytes(fileSizes));
        sb.append("\n");
        sb.append("Node Occ. User view: ").append(FormatUtils.formatBytes(nodeOccupationUserOpinion));
        sb.append("\n");
        sb.append("Node Occ. Node View: ").append(FormatUtils.formatBytes(nodeOccupationNodeOpintion));
        sb.append("\n");
        sb.append("Frag Occ. User View: ").append(FormatUtils.formatBytes(fragmentBackupOccupationUserOpinion));
        sb.append("\n");
        sb.append("Frag Occ. Serv View: ").append(FormatUtils.formatBytes(fragmentBackupOccupationServerOpinion));
        sb.append("\n");
        sb.append("Cont Occ. User View: ").append(FormatUtils.formatBytes(smallFileOccupationUserOpinion));
        sb.append("\n");
        sb.append("Cont Occ. Serv View: ").append(FormatUtils.formatBytes(smallFileOccupationServerOpinion));
        sb.append("\n");
        sb.append("Earned: ").append(this.earned);

        return sb.toString();
    }

    public byte[] toBytes() {
        // 1 version byte plus 8 longs of 8 bytes is 65 = 64 + 1, plus what getByteLength reports
        // for earned.
        final ByteBuffer bb = ByteBuffer.allocate(64 + this.earned.getByteLength() + 1);
        toBytes(bb);
        return bb.array();
    }

    public EarnedByNode getEarned() {
        return earned;
    }
}
