package app.dispatch;

import com.lanladex.data.net.internal.addressing.mediation.MediationDispatcher;
import com.lanladex.data.routing.internal.messages.MessageRegistry;

import java.nio.ByteBuffer;

public class DefaultHandler implements Handler2 {

    protected MessageRegistry messages;


    public DefaultHandler() {
        messages = new MessageRegistry();

    }

    public void register(Class cls) {
        messages.register(cls);
    }

    public byte peekType(ByteBuffer mb) {
        return MediationDispatcher.getMessageType(mb);
    }

    public ByteBuffer skip(ByteBuffer mb) {
        byte t = MediationDispatcher.getMessageType(mb);
        return t == 0 ? mb : null;
    }

    public MessageRegistry getMessages() {
        return messages;
    }
}
