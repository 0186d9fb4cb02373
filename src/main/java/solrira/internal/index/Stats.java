/*
 * Holds an index's counters and serializes them as a version byte followed by eight longs, 65
 * bytes in all, which PersistentIndex stores as its file header. Reading rejects any other version
 * with an IOException, which PersistentIndex treats as a reason to clear the index.
 */
package solrira.internal.index;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Stats {
    private static final byte VERSION = 1;

    public long creation;
    public long size;
    public long addEntries;
    public long replacedEntries;
    public long gets;
    public long puts;
    public long contains;
    public long removes;

    public Stats() {
        // Only fresh stats take the current time; stats read from a header keep the stored
        // creation time.
        creation = System.currentTimeMillis();
    }

    public double getFillRatio() {
        // 100 added and 25 replaced gives 0.75; with no entries added, 0/0.0 is NaN, and Math.max
        // returns NaN rather than 0.
        return Math.max(0, (addEntries - replacedEntries) / (double) addEntries);
    }

    public Stats(byte[] header) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(header));
        init(dis);
        dis.close();
    }

    public Stats(DataInputStream dis) throws IOException {
        init(dis);
    }

    private void init(DataInputStream dis) throws IOException {
        // Fields must be read in the same order write emits them.
        byte version = dis.readByte();
        if (version == VERSION) {
            creation = dis.readLong();
            size = dis.readLong();
            addEntries = dis.readLong();
            replacedEntries = dis.readLong();
            gets = dis.readLong();
            puts = dis.readLong();
            contains = dis.readLong();
            removes = dis.readLong();
        } else throw new IOException("Invalid version: " + version);
    }

    public void write(DataOutputStream dos) throws IOException {
        dos.writeByte(VERSION);
        dos.writeLong(creation);
        dos.writeLong(size);
        dos.writeLong(addEntries);
        dos.writeLong(replacedEntries);
        dos.writeLong(gets);
        dos.writeLong(puts);
        dos.writeLong(contains);
        dos.writeLong(removes);
    }

    @Override
    public String toString() {
        // Leaves out the creation time.
        String s = "";
        s += "Size: " + size + "\n";
        s += "addEntries: " + addEntries + "\n";
        s += "replacedEntries: " + replacedEntries + "\n";
        s += "gets: " + gets + "\n";
        s += "puts: " + puts + "\n";
        s += "contains: " + contains + "\n";
        s += "removes: " + removes + "\n";
        return s;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        write(dos);
        dos.close();
        return baos.toByteArray();
    }
}
