/*
 * Converts between UTF-8 bytes and Java chars. decode makes two passes over the bytes: the first
 * sizes the char array from each lead byte's bit pattern, and the second builds the chars,
 * splitting each four-byte sequence into a surrogate pair. encode writes one to four bytes per
 * char or surrogate pair into a growing byte stream.
 */
package org.solverix.util;

import java.io.ByteArrayOutputStream;

/**
 * Utilities for dealing with UTF8 strings.
 */
public final class UTF8Util 
{
	/**
	 * Reads a utf8 string from byte representation.
	 * 
	 * @param bytes The byte representation
	 * @return The string value.
	 */
	public static String decode(byte[] bytes)
	{
		// Counts output chars before allocating. A lead byte with its top four bits set skips four
		// bytes and counts two chars, because the second pass emits a high and a low surrogate for
		// it.
		int count=0;
		for(int i=0;i<bytes.length;++count)
		{
			if((bytes[i]&0xF0)==0xF0)
			{
				i+=4;
				++count;
			}
			else if((bytes[i]&0xE0)==0xE0)
				i+=3;
			else if((bytes[i]&0xC0)==0xC0)
				i+=2;
			else
				++i;
		}
		char[] chars=new char[count];
		int pos=0;
		for(int i=0;i<bytes.length;)
		{
			char c;
			if((bytes[i]&0xF0)==0xF0)
			{
				// Example: F0 9F 98 80 gives codepoint 0x1F600. Minus 0x10000 that is 0xF600, so
				// high becomes 0xD83D and low becomes 0xDE00.
				int codepoint=
					((bytes[i]&0x07)<<18)|
					((bytes[i+1]&0x3F)<<12)|
					((bytes[i+2]&0x3F)<<6)|
					(bytes[i+3]&0x3F);
				codepoint-=0x10000;
				char high=(char)(0xD800|(codepoint>>10));
				char low=(char)(0xDC00|(codepoint&0x3FF));
				chars[pos++]=high;
				c=low;
				i+=4;
			}
			else if((bytes[i]&0xE0)==0xE0)
			{
				c=(char)((bytes[i]&0x0F)<<12|
					(bytes[i+1]&0x3F)<<6|
					(bytes[i+2]&0x3F));
				i+=3;
			}
			else if((bytes[i]&0xD0)==0xD0)
			{
				c=(char)(((bytes[i]&0x1F)<<6)|(bytes[i+1]&0x3F));
				i+=2;
			}
			else if((bytes[i]&0xC0)==0xC0)
			{
				c=(char)(((bytes[i]&0x1F)<<6)|(bytes[i+1]&0x3F));
				i+=2;
			}
			else
			{
				// Masking with 0xFF keeps a byte value from being sign-extended into a negative
				// char.
				c=(char)(bytes[i]&0xFF);
				++i;
			}
			chars[pos++]=c;
		}
		return new String(chars);
	}

	public static byte[] encode(String str)
	{
		return encode(str.toCharArray());
	}

	/**
	 * Returns byte representation.
	 * 
	 * @param chars The string value
	 * @return The Byte-Representation
	 */
	public static byte[] encode(char[] chars)
	{
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		for(int i=0;i<chars.length;++i)
		{
			char c=chars[i];
			if(c<0x80)
			{
				bos.write(c);
			}
			else if(c<0x800)
			{
				// Example: 0xE9 is written as 0xC3 then 0xA9.
				bos.write(0xC0|(c>>6));
				bos.write(0x80|(c&0x3F));
			}
			else if(c<0xD800||c>0xDFFF)
			{
				bos.write(0xE0|(c>>12));
				bos.write(0x80|((c>>6)&0x3F));
				bos.write(0x80|(c&0x3F));
			}
			else
			{
				// A surrogate that is the last char has no partner to combine with, so it is
				// rejected before chars[++i] would index past the end.
				if(i+1>=chars.length)
					throw new IllegalStateException(
						"invalid UTF-16 codepoint");
				int w1=c;
				c=chars[++i];
				int w2=c;
				// w1 must be a high surrogate
				if(w1>0xDBFF)
					throw new IllegalStateException(
						"invalid UTF-16 codepoint");

				// Example: w1 0xD83D and w2 0xDE00 give (0x3D << 10 | 0x200) + 0x10000 = 0x1F600.
				int codepoint=(((w1 & 0x3ff) << 10)|(w2 & 0x3ff)) + 0x10000;
				bos.write(0xf0|(codepoint>>18));
				bos.write(0x80 | ((codepoint >> 12 ) & 0x3f) );
				bos.write(0x80 | ((codepoint >> 6 ) & 0x3f) );
				bos.write(0x80 | (codepoint & 0x3f) );
			}
		}
		return bos.toByteArray();
	}

}
