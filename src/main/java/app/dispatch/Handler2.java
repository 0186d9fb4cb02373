package app.dispatch;

import com.lanladex.data.routing.internal.messages.MessageRegistry;

import java.nio.ByteBuffer;

public interface Handler2 {

    byte peekType(ByteBuffer mb);

    ByteBuffer skip(ByteBuffer mb);

    MessageRegistry getMessages();

    void register(Class messageClass);

}
