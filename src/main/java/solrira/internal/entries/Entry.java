package solrira.internal.entries;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.InvalidDataDatabaseException;
import solrira.internal.index.Stats;

/**
 * One record of a data file. On disk it starts with the type byte, the position of the previous
 * entry with the same hash (-1 for none), the key length and the key; the subclass data follows.
 */
public abstract class Entry {
    /**
     * Type byte, prevPos and key length.
     */
    private static final int HEADER_SIZE = 1 + 8 + 4;

    private final byte[] key;

    private final long prevPos;

    public Entry(final byte[] key, final long prevPos) {
        this.key = key;
        this.prevPos = prevPos;
    }

    /**
     * Reads the part after the type byte, which the caller has already read.
     */
    public Entry(final RandomAccessFile raf) throws IOException, InvalidDataDatabaseException {
        prevPos = raf.readLong();
        int keyLength = raf.readInt();
        if (prevPos < -1 || keyLength < 0 || keyLength > raf.length() - raf.getFilePointer()) {
            throw new InvalidDataDatabaseException("Invalid entry header: prevPos " + prevPos + ", key length " + keyLength + " at " + raf.getFilePointer());
        }
        key = new byte[keyLength];
        raf.readFully(key);
    }

    /**
     * Reads the entry that starts at the file's current position.
     */
    public static Entry read(final RandomAccessFile raf) throws IOException, InvalidDataDatabaseException {
        byte type = raf.readByte();
        switch (type) {
        case 1:
            return new AddEntry(raf);
        case 2:
            return new RemoveEntry(raf);
        case 3:
            return new AddEntryChecksum(raf);
        default:
            throw new InvalidDataDatabaseException("Invalid entry type " + type + " at " + (raf.getFilePointer() - 1));
        }
    }

    public void write(final RandomAccessFile raf) throws IOException {
        raf.writeByte(getType());
        raf.writeLong(prevPos);
        raf.writeInt(key.length);
        raf.write(key);
    }

    public byte[] getKey() {
        return key;
    }

    public boolean hasKey(final byte[] other) {
        return Arrays.equals(key, other);
    }

    public long getPrevPos() {
        return prevPos;
    }

    /**
     * The number of bytes the entry takes in the file.
     */
    public int getSize() {
        return HEADER_SIZE + key.length;
    }

    public abstract byte getType();

    public abstract boolean isComplete();

    public abstract byte[] get(int start, int length) throws BasicFileOperationDatabaseException, InvalidDataDatabaseException;

    public abstract byte[] getValue() throws BasicFileOperationDatabaseException, InvalidDataDatabaseException;

    public abstract void loadValue() throws IOException, InvalidDataDatabaseException;

    public abstract int getValueLength();

    public abstract void doStats(Stats stats);
}
