/*
 * Holds parallel arrays of addresses and their last-seen times, where sessions[i] was last seen at
 * times[i], and each change keeps the two arrays the same length. clean drops entries older than
 * one day, and getActiveSessions runs it first. Adding an address already present only moves its
 * time forward. The byte form is a count followed by address and time pairs, and the ByteBuffer
 * constructor reads it back in the same order.
 */
package app.cache2;

import app.net.address.Address;
import app.serializers.ByteSerializable;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.data.NotInitializedRuntimeException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;

public class LoginSessions implements ByteSerializable {

    private Address[] sessions;
    private long[] times;

    public LoginSessions() {
        sessions = new Address[0];
        times = new long[0];

    }

    public LoginSessions(Address session) {
        sessions = new Address[]{session};
        times = new long[]{ClockSync.getSyncedTimeMillis()};
    }

    public LoginSessions(ByteBuffer buffer) {
        // Reads the count written by toBytes, then that many address and time pairs in the same
        // order.
        int size = BufferCodec.readCompactInt(buffer);
        sessions = new Address[size];
        times = new long[size];
        for (int i = 0; i < sessions.length; i++) {
            sessions[i] = Address.readAddress(buffer);
            times[i] = buffer.getLong();
        }
    }

    /**
     * Returns the live array, not a copy; add and remove swap in new arrays, so a caller keeps
     * whichever array was current when it asked.
     */
    public Address[] getSessions() {
        return sessions;
    }

    public Address[] getActiveSessions() {
        clean();
        return getSessions();
    }

    // drops sessions older than one day
    public synchronized void clean() {
        // The clock is read before anything changes, so if it is not initialized the exception is
        // swallowed and no entry is dropped.
        try {
            // The cutoff is one day (86400000 ms) before the synced clock; at now = 100000000 it
            // is 13600000. An entry stamped exactly at the cutoff stays because the test is
            // strict.
            long targetTime = ClockSync.getSyncedTimeMillis() - 86400000L;
            int size = 0;
            for (int i = 0; i < sessions.length; i++) {
                if (times[i] < targetTime) {
                    size++;
                    // The stale slot is marked with null so the second pass can skip it; size
                    // counts the marked slots.
                    sessions[i] = null;
                }
            }
            if (size > 0) {
                // Survivors are compacted into arrays shorter by the count, keeping their order:
                // times [now-2d, now-1h, now-3d] leave one entry, the now-1h one.
                Address[] newAddr = new Address[sessions.length - size];
                long[] newTimes = new long[times.length - size];
                int newIndex = 0;
                for (int i = 0; i < sessions.length; i++) {
                    if (sessions[i] != null) {
                        newAddr[newIndex] = sessions[i];
                        newTimes[newIndex] = times[i];
                        newIndex++;
                    }
                }
                sessions = newAddr;
                times = newTimes;
            }
        } catch (NotInitializedRuntimeException e) {

        }
    }

    public void addSession(Address session) {
        // Stamps with the synced clock; unlike in clean, a NotInitializedRuntimeException is not
        // caught here.
        addSessionAt(session, ClockSync.getSyncedTimeMillis());
    }

    private synchronized void addSessionAt(Address session, long time) {
        assert session != null;

        // A known address keeps its one slot, and its time only moves forward, so an older time
        // from addSessions never replaces a newer one.
        for (int i = 0; i < sessions.length; i++) {
            if (sessions[i].equals(session)) {
                if (times[i] < time) {
                    times[i] = time;
                }
                return;
            }
        }
        // A new address goes at the end, growing both arrays by one.
        int newSize = sessions.length + 1;
        Address[] newSess = new Address[newSize];
        long[] newTimes = new long[newSize];
        System.arraycopy(sessions, 0, newSess, 0, sessions.length);
        System.arraycopy(times, 0, newTimes, 0, times.length);
        newSess[newSize - 1] = session;
        newTimes[newSize - 1] = time;

        sessions = newSess;
        times = newTimes;
    }

    public synchronized void removeSession(Address source) {

        // find index
        int index = 0;
        // Linear search by equals; only the first match is removed.
        while (index < sessions.length && !sessions[index].equals(source)) {
            index++;
        }
        if (index == sessions.length) return; // not present

        // copy
        Address[] newSess = new Address[sessions.length - 1];
        System.arraycopy(sessions, 0, newSess, 0, index);
        // Shifts the tail left over the removed slot: for length 4 and index 1, elements 2 and 3
        // land at 1 and 2.
        System.arraycopy(sessions, index + 1, newSess, index, sessions.length - index - 1);
        sessions = newSess;

        // copy
        long[] newTimes = new long[times.length - 1];
        System.arraycopy(times, 0, newTimes, 0, index);
        System.arraycopy(times, index + 1, newTimes, index, times.length - index - 1);
        times = newTimes;

    }

    public synchronized void toBytes(ByteBuffer buffer) {
        // The count comes first so the ByteBuffer constructor knows how many pairs follow.
        BufferCodec.putVarInt(sessions.length, buffer);
        for (int i = 0; i < sessions.length; i++) {
            assert sessions[i] != null;
            sessions[i].toBytes(buffer);
            buffer.putLong(times[i]);
        }
    }

    public static LoginSessions fromBytes(ByteBuffer in) {
        return new LoginSessions(in);
    }

    /**
     * Returns the live times array, indexed like getSessions.
     */
    public long[] getTimes() {
        return times;
    }

    @Override
    public String toString() {
        String ret = "Currently logged in on:";
        for (int i = 0; i < sessions.length; i++) {
            ret += "\n" + sessions[i] + " at " + FormatUtils.formatTime(times[i]);
        }
        if (sessions.length == 0) {
            ret += " none";
        }

        return ret;
    }

    /**
     * Merges another pair of parallel arrays, and each pair goes through the same keep-the-latest
     * rule; times must be at least as long as sessions.
     */
    public void addSessions(Address[] sessions, long[] times) {
        for (int i = 0; i < sessions.length; i++) {
            addSessionAt(sessions[i], times[i]);
        }
    }
}
