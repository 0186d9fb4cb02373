/*
 * Adds a record NodeId after the PeerRef that PeerRefMessage carries. On the wire the superclass
 * fields come first and the record id follows; toBytes writes them in that order and the buffer
 * constructor reads them back the same way.
 */
package net.peer;

import com.lanladex.common.data.NodeId;
import transfer2.PeerRef;

import java.nio.ByteBuffer;

public class RecordMessage extends PeerRefMessage {

    private NodeId recordId;

    public RecordMessage(NodeId recordId, PeerRef peerRef) {
        super(peerRef);
        this.recordId = recordId;

        assert recordId != null;
    }

    public NodeId getRecordId() {
        return recordId;
    }

    @Override
    public byte getType() {
        return -42;
    }

    /**
      * Konstruktor fuer das einlesen aus einem ByteBuffer
      *
      * @param buffer Buffer mit den Daten
      */
    public RecordMessage(ByteBuffer buffer) {

        super(buffer);
        assert buffer != null;
        // This must run after super(buffer) has consumed the PeerRef, or the id would be read from
        // the wrong bytes.
        this.recordId = NodeId.createFromData(buffer);
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);

        assert buffer != null;

        assert recordId != null;
        recordId.toBytes(buffer);
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\trecId: " + recordId + "\n";
        return result;
    }
}
