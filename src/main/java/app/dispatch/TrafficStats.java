package app.dispatch;

import com.lanladex.common.rmi.client.ByteCountListener;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.MonotonicClock;

public class TrafficStats implements ByteCountListener {

    private int messageCount;
    private long totalOut = 0;
    private long totalIn = 0;
    private long startTime = MonotonicClock.nanoTime();
    private long windowOut = 0;
    private long windowIn = 0;
    private long windowEnd = MonotonicClock.nanoTime() + 3000000000L;
    private int currentOutRate = 0;
    private int currentInRate = 0;

    public void onBytesSent(int bytes) {
        addIn(bytes);
    }

    public void onBytesReceived(int bytes) {
        addOut(bytes);
    }

    public void addOut(long num) {
        messageCount++;
        totalOut += num;
        windowOut += num;
    }

    public void addIn(long num) {
        messageCount++;
        totalIn += num;
        windowIn += num;
    }

    private void rollWindow() {
        long now = MonotonicClock.nanoTime();
        if (now > windowEnd) {
            long period = (now - windowEnd) + 3000000000L;
            currentOutRate = (int) ((1000000000L * windowOut) / period);
            currentInRate = (int) ((1000000000L * windowIn) / period);
            windowEnd = now + 3000000000L;
            windowOut = 0;
            windowIn = 0;
        }
    }

    public int averageOut() {
        long now = MonotonicClock.nanoTime();
        return (int) (1000L * totalOut / ((now - startTime) / 1000000L));
    }

    public int averageIn() {
        long now = MonotonicClock.nanoTime();
        return (int) (1000L * totalIn / ((now - startTime) / 1000000L));
    }

    public int getCurrentOut() {
        rollWindow();
        return currentOutRate;
    }

    public int getCurrentIn() {
        rollWindow();
        return currentInRate;
    }

    public String toString() {
        rollWindow();
        String s = "Cur out: " + FormatUtils.formatBytesPerSecond(currentOutRate) + "\t";
        s = s + "Cur in: " + FormatUtils.formatBytesPerSecond(currentInRate) + "\t";
        s = s + "Avg out: " + FormatUtils.formatBytesPerSecond(averageOut()) + "\t";
        s = s + "Avg in: " + FormatUtils.formatBytesPerSecond(averageIn()) + "\t";
        s = s + "Tot out: " + FormatUtils.formatBytes(totalOut) + "\t";
        s = s + "Tot in: " + FormatUtils.formatBytes(totalIn) + "\t";
        s = s + "Msgs: " + messageCount;
        return s;
    }
}
