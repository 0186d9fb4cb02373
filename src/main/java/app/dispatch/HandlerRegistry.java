package app.dispatch;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.tools.Pair;
import com.lanladex.data.routing.internal.messages.MessageRegistry;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class HandlerRegistry {

    public final static Object LOCK = new Object();
    private static HandlerRegistry INSTANCE = new HandlerRegistry();
    private Handler2[] handlers = new Handler2[0];
    private LinkedList pendingBindings;
    private int outboundParses = 0;
    private int inboundParses = 0;

    private HandlerRegistry() {
    }

    public static synchronized void setHandler(Handler2 handler, int src) {
        assert src >= 0;
        if (INSTANCE.handlers.length <= src) {

            Handler2[] hh = new Handler2[src + 1];
            System.arraycopy(INSTANCE.handlers, 0, hh, 0, INSTANCE.handlers.length);
            hh[src] = handler;
            INSTANCE.handlers = hh;

        } else {
            INSTANCE.handlers[src] = handler;
        }
        if (INSTANCE.pendingBindings != null) {
            for (Iterator i = INSTANCE.pendingBindings.iterator(); i.hasNext(); ) {
                Pair p = (Pair) i.next();
                if (tryBind((Class) p.first, (Integer) p.second)) {
                    i.remove();
                }
            }
            if (INSTANCE.pendingBindings.isEmpty()) {
                INSTANCE.pendingBindings = null;
            }
        }
    }

    public static synchronized void bind(Class cls, int src) {
        if (!tryBind(cls, src)) {
            if (INSTANCE.pendingBindings == null) {
                INSTANCE.pendingBindings = new LinkedList();
            }
            INSTANCE.pendingBindings.add(new Pair(cls, src));
        }
    }

    private static boolean tryBind(Class cls, Integer src) {
        if (INSTANCE.handlers.length > src && INSTANCE.handlers[src] != null) {
            INSTANCE.handlers[src].register(cls);
            return true;
        } else {
            return false;
        }
    }

    private ParseResult parse(SimpleAddress local, SimpleAddress remote, ByteBuffer mb, int length) {
        byte[] he = new byte[handlers.length];

        int len = mb.remaining();
        mb.mark();
        ByteBuffer b = mb;
        int c = 0;
        while (c < handlers.length && b != null && handlers[c] != null) {
            he[c] = handlers[c].peekType(b);
            b = handlers[c].skip(b);
            if (c == 0 && b != null) {
                b.position(length);
            }
            c++;
        }
        mb.reset();
        c--;
        return new ParseResult(local, remote, len, c, he);

    }

    public static MessageRegistry getMessagesFor(int src) {
        if (INSTANCE.handlers.length > src && INSTANCE.handlers[src] != null)
            return INSTANCE.handlers[src].getMessages();
        else
            return null;
    }

    public static ParseResult parseInbound(SimpleAddress local, SimpleAddress remote, ByteBuffer mb, int length) {
        INSTANCE.inboundParses++;
        return INSTANCE.parse(local, remote, mb, length);
    }

    public static ParseResult parseOutbound(SimpleAddress local, SimpleAddress remote, ByteBuffer mb, int length) {
        INSTANCE.outboundParses++;
        return INSTANCE.parse(local, remote, mb, length);
    }

}
