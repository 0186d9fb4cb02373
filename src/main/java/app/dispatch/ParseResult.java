package app.dispatch;

import com.lanladex.common.data.SimpleAddress;

public class ParseResult {
    private SimpleAddress source;
    private SimpleAddress target;
    private byte[] payload;
    private int handled;
    private int len;

    public ParseResult(SimpleAddress source, SimpleAddress target, int len, int handled, byte[] payload) {
        this.source = source;
        this.target = target;
        this.payload = payload;
        this.handled = handled;
        this.len = len + 28;
    }

    public byte[] getPayload() {
        return payload;
    }
}
