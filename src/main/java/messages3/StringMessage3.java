/*
 * Protocol message carrying one optional string and handing it to a NameListener. The ByteBuffer
 * constructor reads a presence byte, where zero means null, and then a UTF-16 string through
 * BufferCodec. That is exactly what toBytes writes after the superclass part.
 */
package messages3;

import com.lanladex.common.tools.BufferCodec;
import app.identity.rpc.NameListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class StringMessage3 extends ProtocolMessage {

    /*
     * The actual data is below.
     */

    private String text;

    public StringMessage3(String text) {
        super();
        this.text = text;            
    }
    
    /**
     * Casts to NameListener; a null text reaches onName as null.
     */
    @Override
    public void dispatch(Object service) {
        ((NameListener)service).onName(text);
    }
    
    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 57;
    }

    public StringMessage3(ByteBuffer data) {
        super(data);

        assert data != null;

        byte textPresent = data.get();
        if (textPresent == (byte) 0) {
            this.text = null;
        } else {
            this.text = BufferCodec.readUtf16String(data);
        }
    }

    @Override
    public void toBytes(ByteBuffer data) {
        super.toBytes(data);

        assert data != null;

        // A null text costs one zero byte. An empty string is still written with flag 1, so null
        // and empty stay distinct after decoding.
        if (this.text == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            BufferCodec.writeUtf16String(this.text, data);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tstring0: " + this.text + "\n";
        return result;
    }

}
