package app.session2;

import app.net.address.Address;
import app.net.address.SimpleAddress;
import protocol.codec.Message;

import java.nio.ByteBuffer;

public class NewAddressMessage extends Message {
    private SimpleAddress address;

    public NewAddressMessage(Address newaddr) {
        address = newaddr.copy();
    }


    public byte getType() {
        return 81;
    }

    public NewAddressMessage(ByteBuffer in) {
        super(in);
        assert in != null;

        address = SimpleAddress.readPlain(in);

    }

    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        assert address != null;
        address.toBytes(out);

    }

    public String toString() {
        return super.toString() + "\t\tnewAddress: " + address + "\n";
    }
}
