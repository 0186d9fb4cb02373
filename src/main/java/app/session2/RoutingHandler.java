package app.session2;

import app.dispatch.DefaultHandler;
import com.lanladex.data.routing.internal.messages.RoutingMessage;

import java.nio.ByteBuffer;

public class RoutingHandler extends DefaultHandler {

    public RoutingHandler() {
        register(RoutingMessage.class);
    }

    public byte peekType(ByteBuffer mb) {
        byte real = mb.get(mb.position());
        if (real <= -1) return -1;
        return real;
    }

    public ByteBuffer skip(ByteBuffer mb) {
        byte real = peekType(mb);
        if (real <= -1) return mb;
        if (10 < real && real < 20) {
            mb.position(1 + 2 + mb.position());
            return mb;
        }
        return null;
    }
}
