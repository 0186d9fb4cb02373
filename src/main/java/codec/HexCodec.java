/*
 * Converts bytes to lowercase hex text and back, two digits per byte, high nibble first. Decoding
 * looks each digit up in a table filled at construction, accepts either letter case, and skips
 * whitespace around and between digits.
 */
package codec;

import java.io.IOException;
import java.io.OutputStream;

public class HexCodec implements BinaryTextCodec{
    protected final byte[] hexChars={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    /**
     * Indexed by character code, so only codes below 128 can be looked up.
     */
    protected final byte[] decodeTable = new byte[128];
    
    protected void initDecodeTable () {
        for (int i = 0; i < hexChars.length; ++i) {
            decodeTable[hexChars[i]] = (byte) i;
        }
        decodeTable['A'] = decodeTable['a'];
        decodeTable['B'] = decodeTable['b'];
        decodeTable['C'] = decodeTable['c'];
        decodeTable['D'] = decodeTable['d'];
        decodeTable['E'] = decodeTable['e'];
        decodeTable['F'] = decodeTable['f'];
    }
    
    public HexCodec(){
        initDecodeTable();
    }
    
    public int encode(byte[] buffer, int offset, int length, OutputStream output) throws IOException {
        for (int i=offset; i<offset+length; i++){
            // Masking turns the signed byte into 0..255, so 0xA7 (-89) becomes 167 and yields 'a'
            // from 167>>>4=10 and '7' from 167&0xF.
            int b = buffer[i]&0xFF;
            output.write(hexChars[b >>> 4]);
            output.write(hexChars[b & 0xF]);
        }
        return length*2;
    }

    private boolean isWhitespace(char ch) {
        return ch=='\n'||ch=='\r'||ch=='\t'||ch==' ';
    }
    
    public int decode(String s, OutputStream outputStream) throws IOException {
        int offset = 0;
        int len = s.length();
        // Trailing whitespace is trimmed so the loop never starts a byte after the last digit.
        while ( len > 0 && isWhitespace(s.charAt(len-1)) ) {
            len--;
        }
        
        int decodedBytes=0;
        for (offset=0; offset<len; ) {
            while ( offset<len && isWhitespace(s.charAt(offset))) {
                ++offset;
            }
            byte third = decodeTable[s.charAt(offset++)];
            
            while ( offset<len && isWhitespace(s.charAt(offset))) {
                ++offset;
            }
            byte fourth = decodeTable[s.charAt(offset++)];
            // Example: digits 'a' and '7' give 10<<4 | 7 = 167, written as byte 0xA7.
            outputStream.write( (third << 4) | fourth );
            decodedBytes++;
        }
        
        return decodedBytes;
    }
}
