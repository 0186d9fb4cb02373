/*
 * Static helpers that read and write primitive values, strings, booleans and compact ints to and
 * from ByteBuffers and byte arrays. Most ByteBuffer helpers are thin wrappers over the buffer's
 * relative get/put, so they advance its position and follow its byte order. The byte-array helpers
 * build big-endian ints by hand. Each reader expects its matching writer's layout:
 * writeString/readString share a 4-byte UTF-8 byte count, writeUtf16String/readUtf16String share a
 * 4-byte char count with -1 for null, and encodeVarInt/decodeVarInt use a form whose last byte has
 * its high bit set. Length reads are passed on to SerialObject.
 */
package com.lanladex.common.tools;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CoderResult;

public class BufferCodec {

    /**
     * Encoders and decoders are stateful, so each call creates a fresh one from this shared
     * charset rather than keeping one.
     */
    private static final Charset UTF8 = Charset.forName ("UTF-8");


    // utility methods

    public static byte[] intToBytes (final int n)
    {
        // Four bytes, most significant first, e.g. 258 gives {0, 0, 1, 2}.
        return intToBytesOfLength (n, 4);
    }

    public static byte[] intToBytesOfLength (final int n, final int pLength)
    {
        final byte[] lResult = new byte[pLength];
        writeIntBigEndian (n, lResult, 0, pLength);
        return lResult;
    }

    /**
     * Fills bs[start] to bs[start+pLength-1] with the least significant byte last. The shift is
     * arithmetic, so for pLength over 4 the extra leading bytes repeat the sign (n = -1 with
     * length 6 gives six 0xFF bytes). For pLength under 4 the high bytes are dropped.
     */
    public static void writeIntBigEndian (final int n, final byte[] bs, final int start, final int pLength)
    {
        int lTemp = n;
        for (int pI = start + pLength - 1; pI >= start; pI--) {
            bs[pI] = (byte) (lTemp & 0x000000FF);
            lTemp = lTemp >> 8;
        }
    }

    public static void putByte (final byte pValue, final ByteBuffer pData)
    {
        pData.put (pValue);
    }

    public static void putInt (final int pValue, final ByteBuffer pData)
    {
        pData.putInt (pValue);
    }

    public static void putShort (final short pValue, final ByteBuffer pData)
    {
        pData.putShort (pValue);
    }

    public static void putLong (final long pValue, final ByteBuffer pData)
    {
        pData.putLong (pValue);
    }

    /**
     * Puts the low pLength bytes most significant first, whatever the buffer's byte order; e.g.
     * 0x010203 with pLength 2 puts 0x02 then 0x03. The cast to byte keeps only the low 8 bits, so
     * sign extension from the shift of the top byte does not matter.
     */
    public static void putIntBytes (final int pValue, final ByteBuffer pData, final int pLength)
    {
        for (int pI = pLength - 1; pI >= 0; pI--) {
            final int pOrder = pI * 8; // 8 bits in byte
            final int pMask = 0xff << pOrder;
            pData.put ((byte) ((pValue & pMask) >> pOrder));
        }
    }

    /**
     * Only the first four bytes are used, so longer arrays are cut rather than overflowing; {0x01,
     * 0x02} gives 258 and {0xFF} gives -1, because the first byte keeps its sign.
     */
    public static int bytesToInt (final byte[] bs)
    {
        final int start = 0;
        int length = bs.length;
        if (length > 4) {
            length = 4;
        }

        return bytesToIntRange (bs, start, length);
    }

    public static int readInt (final ByteBuffer lData)
    {
        return lData.getInt ();
    }

    public static int readIntValue (final ByteBuffer lData)
    {
        return lData.getInt ();
    }

    /**
     * Reads from the buffer an multi byte int
     *
     * @param lData input buffer
     * @param pLenght length of the int in the buffer
     * @return int representation of the data
     */
    public static int readUnsignedInt (final ByteBuffer lData, final int pLenght)
    {
        // readBytesAsInt sign-extends from the first byte, so for widths under 4 a negative result
        // is moved up by 2^(8*width). For example, bytes 0xFF 0x10 at width 2 give -240, plus
        // 65536 is 65296 (0xFF10). A 4-byte value stays signed.
        int lLength = readBytesAsInt (lData, pLenght);
        // treat it as an unsigned int to work out its range check
        if (lLength < 0 && pLenght < 4) {
            lLength += (1 << (pLenght * 8));
        }
        return lLength;
    }

    /**
     * Reads big-endian from the current position, independent of the buffer's byte order. Only the
     * first byte stays signed, so the result is sign-extended to the given width; with more than 4
     * bytes the earliest are shifted out.
     */
    public static int readBytesAsInt (final ByteBuffer pBuffer, final int pLenght)
    {
        int lLength = 0;
        for (int pI = 0; pI < pLenght; pI++) {
            int lTemp = pBuffer.get ();

            // only the first byte keeps its sign:
            if (lTemp < 0 && pI != 0) {
                lTemp = lTemp + 256;
            }
            lLength = lLength << 8;
            lLength |= lTemp;
        }
        return lLength;
    }

    /**
     * Same rule as readBytesAsInt, applied to bs from start for length bytes, with no buffer
     * position involved.
     */
    public static int bytesToIntRange (final byte[] bs, final int start, final int length)
    {
        int answer = 0;
        for (int pI = start; pI < (length + start); pI++) {
            int lTemp = bs[pI];

            // only the first byte keeps its sign:
            if (lTemp < 0 && pI != start) {
                lTemp = lTemp + 256;
            }
            answer = answer << 8;
            answer |= lTemp;
        }
        return answer;
    }

    public static long readLong (final ByteBuffer lData)
    {
        return lData.getLong ();
    }

    public static String readString (final ByteBuffer lData)
    {
        String sid;
        try {
            final int len = lData.getInt (); // 4 bytes defining length
            final int position = lData.position ();
            final int limit = lData.limit ();
            // Narrowing the limit stops the decoder at the end of this string, and decoding
            // advances the position past it. The saved limit is then put back so the bytes after
            // the string stay readable.
            lData.limit (position + len);
            sid = UTF8.newDecoder ().decode (lData).toString ();
            lData.limit (limit);
        } catch (final CharacterCodingException e) {
            // Malformed or unmappable bytes come out as an unchecked ApplicationRuntimeException.
            throw new ApplicationRuntimeException (e);
        }

        return sid;
    }

    public static void writeString (final String pValue, final ByteBuffer lData)
    {
        final int pos = lData.position ();
        // The byte count is only known after encoding, so a placeholder is written here and filled
        // in below at pos.
        lData.putInt (0); // reserve 4 bytes for string size
        // endOfInput is true because the whole string is in one CharBuffer. An overflow result
        // means the buffer ran out of room, and it is turned into an exception.
        final CoderResult cres = UTF8.newEncoder ().encode (CharBuffer.wrap (pValue), lData, true);
        if (cres.isOverflow ()) {
            try {
                cres.throwException ();
            } catch (CharacterCodingException e) {
                throw new RuntimeException (e);
            }
        }

        // now write number of written bytes
        int nrBytes = lData.position () - pos - 4;
        // The absolute putInt patches the reserved slot without moving the position. For example,
        // "é" encodes to 2 bytes, so the field holds 2 and the whole string takes 6 bytes.
        lData.putInt (pos, nrBytes);
    }


    public static String readUtf16String (final ByteBuffer lData)
    {
        final int nC = lData.getInt ();
        // -1 is the null marker that writeUtf16String writes.
        if (nC == -1)
            return null;
        // Negative counts, and counts larger than the remaining bytes can hold at two per char,
        // are rejected before allocating, so a corrupt count never sizes the array.
        if (nC < 0 || nC > lData.remaining () / 2) {
            throw new BufferUnderflowException ();
        }
        final char[] chs = new char[nC];
        for (int x = 0; x < nC; x++) {
            chs[x] = lData.getChar ();
        }
        return new String (chs);
    }

    public static void writeUtf16String (final String pValue, final ByteBuffer pData)
    {
        if (pValue != null) {
            // assure reader converter works fine:
            final ByteBuffer bb = ByteBuffer.allocate (utf16StringSize (pValue));
            final char[] chars = pValue.toCharArray ();
            pData.putInt (chars.length);
            bb.putInt (chars.length);
            for (int x = 0; x < chars.length; x++) {
                pData.putChar (chars[x]);
                bb.putChar (chars[x]);
            }
            assert (bb.remaining () == 0);
            bb.flip ();
            assert (readUtf16String (bb).equals (pValue)) : "Converter failed with " + pValue;
        } else {
            // Null takes just the 4-byte marker, which utf16StringSize also counts.
            pData.putInt (-1);
        }
    }

    public static int utf16StringSize (final String pAdditionalData)
    {
        // Matches writeUtf16String's output: "ab" takes 4 + 2*2 = 8 bytes, and null takes 4.
        return 4 + (pAdditionalData == null ? 0 : (pAdditionalData.length () * 2));
    }


    public static void putBoolean (boolean truth, final ByteBuffer lData)
    {
        byte pValue = (byte) (truth ? 1 : 0);
        lData.put (pValue);
    }

    public static boolean readBoolean (final ByteBuffer lData)
    {
        byte lValue = lData.get ();
        // With assertions off, any byte other than 0x01 reads as false.
        assert (lValue == 0x01 || lValue == 0x00) : lValue;
        return lValue == 0x01;
    }

    public static int readCompactInt (final ByteBuffer pSrc)
    {
        return decodeVarInt (pSrc);
    }

    public static void putVarInt (int pValue, final ByteBuffer pDest)
    {
        encodeVarInt (pDest, pValue);
    }

    /**
     * Each byte is XORed with a fixed mask. XOR undoes itself, so readXorBytes with the same mask
     * restores the data; exactly pData.length bytes are written.
     */
    public static void putXorBytes (final byte[] pData, final ByteBuffer pDest)
    {
        for (int pI = 0; pI < pData.length; pI++) {
            byte pDat = (byte) (pData[pI] ^ 0xffffffB3);
            pDest.put (pDat);
        }
    }

    /**
     * The length of pData decides how many bytes are read.
     */
    public static void readXorBytes (final ByteBuffer pSrc, final byte[] pData)
    {
        for (int pI = 0; pI < pData.length; pI++) {
            byte pDat = (byte) (pSrc.get () ^ 0xffffffB3);
            pData[pI] = pDat;
        }
    }

    public static byte readByte (final ByteBuffer pData)
    {
        return pData.get ();
    }

    public static void putFloat (float pFloat, final ByteBuffer pData)
    {
        pData.putFloat (pFloat);
    }

    public static void putDouble (double pDouble, final ByteBuffer pData)
    {
        pData.putDouble (pDouble);
    }

    public static double readDouble (final ByteBuffer pData)
    {
        return pData.getDouble ();
    }

    public static short readShort (final ByteBuffer pSrc)
    {
        return pSrc.getShort ();
    }


    /**
     * The first byte holds the low 6 bits and uses bit 0x40 as a sign flag. Negatives store -n-1,
     * so the magnitude is never negative (-1 stores 0). Later bytes hold 7 bits each, low first.
     * The final byte is written inverted, which sets its high bit; earlier bytes all have it
     * clear, and that is how decodeVarInt finds the end.
     */
    public static void encodeVarInt (final ByteBuffer b, final int n)
    {
        int x;
        int pEncoded = 0;
        if (n >= 0) {
            pEncoded = 0x3f & n;
            x = n >> 6;
        } else {
            pEncoded = 0x40 | (-n - 1 & 0x3f);
            x = -n - 1 >> 6;
        }
        if (x > 0) {
            b.put ((byte) pEncoded);
            while (x > 0x7f) {
                b.put ((byte) (x & 0x7f));
                x = x >> 7;
            }
            // x is at most 0x7f here, so ~x has bit 7 set. For example, 100 is written as 0x24
            // (its low 6 bits, 36) and then ~1 = 0xFE.
            b.put ((byte) ~x);
        } else {
            // Values from -64 to 63 fit in one byte: 5 becomes ~5 = 0xFA, and -1 becomes ~0x40 =
            // 0xBF.
            b.put ((byte) ~pEncoded);
        }
    }

    public static int decodeVarInt (final ByteBuffer lData)
    {
        byte b = lData.get ();
        // A negative first byte is a whole one-byte value. Inverting it restores the 6 bits and
        // the sign flag, so 0xFA gives 5 and 0xBF gives -0 - 1 = -1.
        if (b < 0) {
            b = (byte) (~b & 0x7f);
            if ((b & 0x40) == 0) {
                return b;
            } else {
                return -(b & ~0x40) - 1;
            }
        }
        boolean sign = (b & 0x40) != 0;
        b &= ~0x40;
        int x = 0;
        if (b >= 0) {
            x = b;
            int shift = 6;
            // Collects 7-bit groups until the inverted final byte, the first one read as negative.
            for (b = lData.get (); b >= 0; b = lData.get ()) {
                x |= b << shift;
                shift += (shift == 0) ? 6 : 7;
            }
            // -(b + 1) equals ~b, the un-inverted last group. For 0x24 0xFE: x = 36, then ~(-2) =
            // 1 shifted by 6 adds 64, giving 100.
            x += -(b + 1) << shift;
        } else {
            x = -b - 1;
        }
        // Undoes the -n-1 mapping used for negatives.
        return sign ? -x - 1 : x;
    }


    public static int readSerialized (final ByteBuffer pBA)
    {
        // Same call as readLength, readFieldLength, readFieldSize and readSize.
        return SerialObject.readLength (pBA);
    }

    public static float readFloat (final ByteBuffer pSrc)
    {
        return pSrc.getFloat ();
    }

    /**
     * Reads a field length as written by SerialObject.patchLength.
     */
    public static int readLength (final ByteBuffer pSrc)
    {
        return SerialObject.readLength (pSrc);
    }

    public static int readFieldLength (final ByteBuffer pSrc)
    {
        return SerialObject.readLength (pSrc);
    }

    public static int readFieldSize (final ByteBuffer pSrc)
    {
        return SerialObject.readLength (pSrc);
    }

    public static int readSize (final ByteBuffer pSrc)
    {
        return SerialObject.readLength (pSrc);
    }

    /**
     * Element counts are written as compact ints (see encodeVarInt).
     */
    public static int readCount (final ByteBuffer pSrc)
    {
        // Same decoding as readCompactInt; writeCount and writeCompactInt write this form.
        return decodeVarInt (pSrc);
    }

    public static void writeCount (final int pValue, final ByteBuffer pDest)
    {
        encodeVarInt (pDest, pValue);
    }

    public static void writeCompactInt (final int pValue, final ByteBuffer pDest)
    {
        encodeVarInt (pDest, pValue);
    }

    public static byte getByte (final ByteBuffer pData)
    {
        return pData.get ();
    }

    public static void writeLong (final long pValue, final ByteBuffer pData)
    {
        pData.putLong (pValue);
    }

    public static void writeBoolean (final boolean truth, final ByteBuffer pData)
    {
        putBoolean (truth, pData);
    }
}
