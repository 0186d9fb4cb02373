/*
 * Five relation states with a one-byte wire form and the moves allowed between them. isValidUpdate
 * answers whether a target state may follow this one, while notifyWants, connect and confirm
 * return the next state or throw InvalidRelationUpdateException for the given relation. decline
 * always yields DECLINES.
 */
package com.lanladex.domain.identity.relation;

import java.nio.ByteBuffer;

public enum ERelationStatus {

    /**
     * The declaration order is the wire format: toBytes writes the ordinal and createFromData
     * indexes values() with it, so reordering or inserting constants changes how stored bytes
     * decode.
     */
    CONFIRMED, CONNECTED, WANTS, UNDECIDED, DECLINES;

    public static ERelationStatus createFromData(ByteBuffer data) {
        // A byte outside 0..4, including a negative one, makes the array index throw
        // ArrayIndexOutOfBoundsException.
        return values()[data.get()];
    }

    public void toBytes(ByteBuffer data) {
        data.put((byte) ordinal());
    }

    public boolean canDispose() {
        return (this == UNDECIDED) | (this == DECLINES);
    }

    public boolean isWants() {
        return (this == WANTS) | (this == CONNECTED) | (this == CONFIRMED);
    }

    public boolean requiresSemi() {
        if (this == WANTS)
            return true;
        else
            return false;
    }

    /**
     * Allowed moves: CONNECTED to CONFIRMED, WANTS to CONNECTED, UNDECIDED or DECLINES to WANTS,
     * and any other state to DECLINES; nothing moves to UNDECIDED. For example WANTS to CONNECTED
     * is true, while CONNECTED to WANTS is false.
     */
    public boolean isValidUpdate(ERelationStatus newStatus) {
        if (newStatus == this)
            return false;

        switch (newStatus) {
        case CONFIRMED:
            if (this == CONNECTED)
                return true;
            else
                return false;
        case CONNECTED:
            if (this == WANTS)
                return true;
            else
                return false;

        case WANTS:
            if (this == UNDECIDED || this == DECLINES)
                return true;
            else
                return false;

        case DECLINES:
            return true;
        }
        return false;
    }

    /**
     * Unlike isValidUpdate, notifyWants, connect and confirm accept the state they lead to, so
     * repeating a step returns the same state and does not throw.
     */
    public ERelationStatus notifyWants(ElementRelation relation) throws InvalidRelationUpdateException {
        if (this == DECLINES || this == UNDECIDED || this == WANTS) {
            return WANTS;
        }
        throw new InvalidRelationUpdateException(relation);
    }

    public ERelationStatus connect(ElementRelation relation) throws InvalidRelationUpdateException {
        if (this == WANTS || this == CONNECTED) {
            return CONNECTED;
        }
        throw new InvalidRelationUpdateException(relation);
    }

    public ERelationStatus confirm(ElementRelation relation) throws InvalidRelationUpdateException {
        if (this == CONNECTED || this == CONFIRMED) {
            return CONFIRMED;
        }
        throw new InvalidRelationUpdateException(relation);
    }

    public ERelationStatus decline() {
        return DECLINES;
    }

}
