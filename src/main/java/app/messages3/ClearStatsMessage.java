/*
 * Carries no body beyond the base class fields and has type code 73; dispatch casts its callback
 * to TimeoutCallback and calls onTimeout, and ItemStatisticsMessage creates one from its own
 * onTimeout.
 */
package app.messages3;

import app.rpc.command.TimeoutCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ClearStatsMessage extends ProtocolMessage {

    public ClearStatsMessage() {

    }

    @Override
    public void dispatch(Object callback) {
        ((TimeoutCallback) callback).onTimeout();
    }

    @Override
    public byte getType() {
        return 73;
    }


    public ClearStatsMessage( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);
    }


    public void toBytes( ByteBuffer buffer ) {
        super.toBytes( buffer );

        assert (buffer != null);
    }


    public String toString() {
        String result = super.toString();

        return result;
    }
}
