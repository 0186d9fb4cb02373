/*
 * Holds what is recorded about one user's activity on one element: a link to the element, one flag
 * byte and a SignedScore, stored by UserScores under the element's target key. It is a
 * SerialObject of type 1501 whose body is a count byte followed by fields, each framed with an int
 * id. getBodySize writes the fields and getSizeHint reads them back by id, so field order in the
 * buffer does not matter to the reader. readFrom and toBytes wrap the base class versions with a
 * check that a SignedScore is present, and clone gives the copy its own SignedScore.
 */
package com.lanladex.domain.identity.services.score;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
   ElementScore encodes all the information we have about a specific user's activity
   on a particular Element.
 */

public class ElementScore extends SerialObject implements Cloneable
{
    private ElementLink element;
    /**
     * Filled from the constructor's lastRole argument; unlike the other two fields it is written
     * on every serialization.
     */
    private byte flags;
    private SignedScore signedScore;

    public ElementScore(ElementLink element, byte lastRole,
                        SignedScore signature)
    {
        // Only checked when assertions are enabled; the no-arg constructor leaves element null for
        // deserialization instead.
        assert element != null;
        this.element = element;
        this.flags = lastRole;
        this.signedScore = signature;
    }

    public short getType()
    {
        return 1501;
    }

    public ElementLink getElement()
    {
        return this.element;
    }

    public String toString()
    {
        String result = "Score for " + element + ": ";
        result += signedScore.toString();
        return result;
    }

    public ElementScore clone()
    {
        try
        {
            ElementScore result = (ElementScore) super.clone();
            // Replaces the shared reference from super.clone so the copy's counters can change
            // without touching this score; element is not replaced and stays the same link object.
            result.signedScore = signedScore.clone();
            return result;
        }
        catch (CloneNotSupportedException e)
        {
            throw new ApplicationRuntimeException(e);
        }
    }


    @Override
    public void readFrom(ByteBuffer header)
    {
        super.readFrom(header);
        // Reading must have produced a score; without -ea a missing score field goes unnoticed
        // until toString or clone use it.
        assert signedScore != null;
    }

    public void toBytes(ByteBuffer
                        buffer)
    {
        assert signedScore != null;
        super.toBytes(buffer);
    }

    public ElementScore()
    {
    }

    @Override
    public int getSizeHint(ByteBuffer buffer)
    {
        int level = super.getSizeHint(buffer);
        // Number of framed fields that follow; each one is a size, an int id, then the value.
        byte fieldCount = buffer.get();
        for (int i = 0; i < fieldCount; i++)
        {
            int size = BufferCodec.readFieldSize(buffer);
            int fieldId = buffer.getInt();
            // Start of the field's value, handed with size to checkFieldEnd after the value is
            // consumed.
            int position = buffer.position();
            // fields are read by id; ids this class does not know go to the base class
            switch (fieldId)
            {
                case -1761899370:
                    signedScore = SignedScore.fromBuffer(buffer);
                    break;
                case 3321850:
                    element = ElementLink.read(buffer);
                    break;
                case 1177533677:
                    flags = BufferCodec.getByte(buffer);
                    break;
                default:
                    // Unrecognised ids are passed to the base class with their size, so a buffer
                    // holding extra fields can still be read.
                    readUnknownField(buffer, size, fieldId, level);
                    break;
            }
            checkFieldEnd(buffer, position, size, fieldId);
        }
        return level + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer)
    {
        int level = super.getBodySize(buffer);
        byte fieldCount = 0;
        // Reserves room for the count before any field is written, since the count is only known
        // once the optional fields are decided.
        int countPosition = reserveFieldCount(buffer);
        if (signedScore != null)
        {
            fieldCount++;
            int start = beginField(buffer, -1761899370);
            signedScore.toBytes(buffer);
            endField(buffer, start);
        }
        // Flags are written unconditionally, so the count is at least 1; with an element but no
        // signedScore it ends at 2, with all three set at 3.
        fieldCount++;
        int flagsStart = beginField(buffer, 1177533677);
        BufferCodec.putByte(flags, buffer);
        endField(buffer, flagsStart);
        if (element != null)
        {
            fieldCount++;
            int elementStart = beginField(buffer, 3321850);
            element.toBytes(buffer);
            endField(buffer, elementStart);
        }
        writeFieldCount(buffer, fieldCount, countPosition, level);
        // Returns one more than the base class's value, matching what getSizeHint returns for the
        // same object.
        return level + 1;
    }
}
