/*
 * Collects one user's ElementScore objects in a map keyed by the element's target key,
 * serializable as a SerialObject of type 1500. ScoreManager obtains it as a cache snapshot, skips
 * sending when getSize is 0, and the submitter wraps it with two signatures in a
 * SubmitScoresRequest. getBodySize writes a map field and a user field, each only when set; the
 * map field holds an entry count, then each key followed by its score. getSizeHint reads these
 * fields back by id, building a new map from the pairs and reading each score through the shared
 * serialization manager. clone copies each score so the copy can be changed without affecting this
 * object.
 */
package com.lanladex.domain.identity.services.score;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
   UserScores collects the element scores of one user, keyed by element.
*/

public class UserScores extends SerialObject
{
    private ElementKey user;
    /**
     * Raw map from ElementKey to ElementScore; null only after the no-arg constructor until a map
     * field is read.
     */
    private HashMap scoresByElement;

    public UserScores(ElementKey user)
    {
        assert user != null;
        this.user = user;
        this.scoresByElement = new HashMap();
    }

    public int getSize()
    {
        return scoresByElement.size();
    }

    public UserScores clone()
    {
        UserScores result = new UserScores(user);
        // Sized to the current count, since exactly that many entries are copied in.
        result.scoresByElement = new HashMap(scoresByElement.size());
        for (Iterator iterator = scoresByElement.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Scores are cloned but keys are shared, as the keys themselves are not modified here.
            result.scoresByElement.put(entry.getKey(), ((ElementScore) entry.getValue()).clone());
        }
        return result;
    }

    public void addScore(ElementScore score)
    {
        // A second score for the same target key replaces the first; the check only fires with
        // assertions enabled, otherwise the later score silently wins.
        ElementScore old = (ElementScore) scoresByElement.put(score.getElement().getTargetKey(),
                                                              score);
        assert old == null;
    }

    public String toString()
    {
        // The user id, then one "; (key, score)" part per entry in the map's iteration order.
        String result = "" + "User " + user.toLong();
        for (Iterator iter = scoresByElement.keySet().iterator(); iter.hasNext();)
        {
            ElementKey key = (ElementKey) iter.next();
            ElementScore score = (ElementScore) scoresByElement.get(key);
            result += "; (" + key.toLong() + ", " + score.toString() + ")";
        }
        return result;
    }

    public short getType()
    {
        // Type id 1500, one below ElementScore's 1501.
        return 1500;
    }

    public UserScores()
    {
    }

    @Override
    public int getSizeHint(ByteBuffer buffer)
    {
        int level = super.getSizeHint(buffer);
        // Count of framed fields; each has a size, an int id, then its value.
        byte fieldCount = buffer.get();
        for (int i = 0; i < fieldCount; i++)
        {
            int size = BufferCodec.readFieldSize(buffer);
            int fieldId = buffer.getInt();
            int position = buffer.position();
            // fields are read by id; ids this class does not know go to the base class
            switch (fieldId)
            {
                case -1591573360:
                {
                    // Entry count, followed by that many key and score pairs.
                    int count = BufferCodec.readCount(buffer);
                    // Reading replaces the whole map rather than adding to the one already held.
                    scoresByElement = new HashMap();
                    for (int j = 0; j < count; j++)
                    {
                        ElementKey key = ElementKey.createFromData(buffer);
                        // Each score goes through the shared serialization manager, the reading
                        // side of the value.toBytes call in getBodySize.
                        ElementScore score = (ElementScore) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                        scoresByElement.put(key, score);
                    }
                    break;
                }
                case 3599307:
                    user = ElementKey.createFromData(buffer);
                    break;
                default:
                    // Ids not known here are handed to the base class with their size, so extra
                    // fields do not stop the read.
                    readUnknownField(buffer, size, fieldId, level);
                    break;
            }
            // Called after every field with the start position and declared size.
            checkFieldEnd(buffer, position, size, fieldId);
        }
        return level + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer)
    {
        int level = super.getBodySize(buffer);
        byte fieldCount = 0;
        // Reserves room for the count, which writeFieldCount fills in once the optional fields are
        // known.
        int countPosition = reserveFieldCount(buffer);
        if (scoresByElement != null)
        {
            fieldCount++;
            int start = beginField(buffer, -1591573360);
            int size = scoresByElement.size();
            BufferCodec.putVarInt(size, buffer);
            for (Iterator iterator = scoresByElement.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                ElementKey key = (ElementKey) entry.getKey();
                ElementScore value = (ElementScore) entry.getValue();
                key.toBytes(buffer);
                value.toBytes(buffer);
                // Counts down per written entry; with 3 entries it goes 3, 2, 1, 0, and the check
                // below confirms exactly the announced number was written.
                size--;
            }
            assert size == 0;
            endField(buffer, start);
        }
        // With both map and user set the count written is 2; an object from the no-arg constructor
        // writes 0 fields.
        if (user != null)
        {
            fieldCount++;
            int start = beginField(buffer, 3599307);
            user.toBytes(buffer);
            endField(buffer, start);
        }
        writeFieldCount(buffer, fieldCount, countPosition, level);
        // Returns one more than the base class's value, matching what getSizeHint returns.
        return level + 1;
    }
}
