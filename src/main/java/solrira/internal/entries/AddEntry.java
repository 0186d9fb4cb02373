/*
 * Entry of type 1 whose value is stored as a four-byte length followed by the raw bytes, after the
 * base entry fields. Built from a value in memory, it can write itself out. Built from a file, it
 * checks the length and remembers where the value starts, then reads the bytes lazily.
 */
package solrira.internal.entries;

import java.io.IOException;
import java.io.RandomAccessFile;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.InvalidDataDatabaseException;
import solrira.internal.index.Stats;

/**
 * Standard putEntry append code.
 */
public class AddEntry extends Entry {
    private int length;
    
    private byte[] value;
    
    private RandomAccessFile raf;
    
    private long offset;
    
    public AddEntry(final byte[] key, final byte[] value, final long prevPos) {
        super(key, prevPos);
        this.value = value;
        this.length = value.length;
    }
    
    public AddEntry(final RandomAccessFile raf) throws IOException, InvalidDataDatabaseException {
        super(raf);

        length = raf.readInt();
        
        // Rejects a negative length or one larger than the whole file.
        if ((length < 0) | (length>raf.length())) {
            throw new InvalidDataDatabaseException("Invalid AddEntry length: " + length + ", " + raf.getFilePointer() + ", " + raf.length());
        }
        
        this.raf = raf;
        // offset is where the value bytes begin, right after the length int; value stays null
        // until loaded.
        offset = raf.getFilePointer();
    }
    
    @Override
    public boolean isComplete() {
        return true;
    }
    
    @Override
    public void write(RandomAccessFile raf) throws IOException {
        super.write(raf);
        raf.writeInt(value.length);
        raf.write(value);
    }
    
    @Override
    public byte getType() {
        return 1;
    }
    
    @Override
    public byte[] get(int start, int length) throws BasicFileOperationDatabaseException {
        try {
            // A full-length request loads and caches the whole value. Other ranges either copy
            // from the cached array or read from the file at offset+start and put the pointer
            // back. Example: start 4, length 8 reads file bytes offset+4 through offset+11.
            if (start == 0 && length == getValueLength()) {
                if (value == null) {
                    loadValue();
                }
                return value;
            }
            if (value == null) {
                byte data[] = new byte[length];
                long prevPos = raf.getFilePointer();
                raf.seek(offset + start);
                raf.readFully(data);
                raf.seek(prevPos);
                return data;
            }
            byte data[] = new byte[length];
            System.arraycopy(value, start, data, 0, length);
            return data;
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e);
        }
    }

    @Override
    public byte[] getValue() throws BasicFileOperationDatabaseException {
        return get(0, length);
    }

    @Override
    public void doStats(Stats stats) {
        stats.addEntries++;
        stats.puts++;
        if (getPrevPos() != -1L) {
            stats.replacedEntries++;
        }
    }
    
    @Override
    public int getSize() {
        // Base size, plus the value bytes, plus 4 for the length int written before them.
        return super.getSize() + length + 4;
    }

    @Override
    public int getValueLength() {
        return length;
    }

    @Override
    public void loadValue() throws IOException {
        try {
            value = new byte[length];
            raf.readFully(value);
        } catch (OutOfMemoryError e) {
            // Rethrown with the pointer, file length and value length so the failing allocation
            // can be traced to its entry.
            throw new OutOfMemoryError(raf.getFilePointer() + ", " + raf.length() + ", " + length);
        }
    }
}
