/*
 * Stores a color as three signed bytes and serializes them in red, green, blue order. read takes
 * them back in that same order.
 */
package com.lanladex.common.domain;

import java.nio.ByteBuffer;

public class RgbColor {

	public byte red;
	public byte blue;
	public byte green;
	
	public RgbColor(int red, int green, int blue) {
		super();
		// Maps 0 to 255 onto the signed byte range. For example, 200 becomes 200 - 256 = -56,
		// which has the same bit pattern as unsigned 200.
		this.red = (byte) (red < 128 ? red : red - 256);
		this.blue = (byte) (blue < 128 ? blue : blue - 256);
		this.green = (byte) (green < 128 ? green : green - 256);
	}

	public void toBytes(ByteBuffer buff) {
		buff.put(red);
		buff.put(green);
		buff.put(blue);
	}
	
	public static RgbColor read(ByteBuffer buff) {
		// The bytes arrive as ints from -128 to 127. Those are all below 128, so the constructor
		// keeps them unchanged.
		return new RgbColor(buff.get(), buff.get(), buff.get());
	}
	
	public int hashCode() {
		// The bytes widen with their sign, so a negative red or blue fills the higher bits of the
		// hash.
		return (red << 16) | (blue <<8) | green;
	}
	
	public boolean equals(Object another) {
		if (another instanceof RgbColor) {
			RgbColor anotherColor = (RgbColor) another;
			if (red == anotherColor.red && blue == anotherColor.blue && green == anotherColor.green) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public String toString() {
		return "R" + red + "G" + green + "B" + blue;
	}
	
}
