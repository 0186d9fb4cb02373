/*
 * Protocol message carrying an element key and a country code, both optional, which it delivers to
 * an ItemListener. One constructor builds it from values for sending; the ByteBuffer constructor
 * decodes what toBytes wrote after the superclass part. Both directions put country before
 * elementKey, which is the reverse of the constructor's parameter order. Each field sits behind a
 * presence byte where zero means null.
 */
package messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.CountryCode;
import app.identity.rpc.ItemListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class CountryElementMessage extends ProtocolMessage {

    /*
     * The actual data is below.
     */

    private ElementKey elementKey;

    private CountryCode country;

    public CountryElementMessage(ElementKey elementKey, CountryCode country) {
        super();
        this.elementKey = elementKey;
        this.country = country;            
    }
    
    /**
     * Casts the service to ItemListener, so any other service throws ClassCastException; null
     * fields are passed on as null.
     */
    @Override
    public void dispatch(Object service) {
        ((ItemListener)service).onItem(elementKey, country);
    }
    
    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 121;
    }

    public CountryElementMessage(ByteBuffer data) {
        super(data);

        assert data != null;

        // A zero flag means null; any other value lets CountryCode read its own bytes next.
        byte countryPresent = data.get();
        if (countryPresent == (byte) 0) {
            this.country = null;
        } else {
            this.country = CountryCode.fromBytes(data);
        }
        byte elementKeyPresent = data.get();
        if (elementKeyPresent == (byte) 0) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(data);
        }
    }

    @Override
    public void toBytes(ByteBuffer data) {
        super.toBytes(data);

        assert data != null;

        // Country goes first to match the read order in the ByteBuffer constructor. Reordering
        // only one side would make the reader parse key bytes as a country.
        if (this.country == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.country.toBytes(data);
        }
        if (this.elementKey == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.elementKey.toBytes(data);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tcountry1: " + this.country + "\n";
        result += "\t\telementkey0: " + this.elementKey + "\n";
        return result;
    }

}
