/*
 * Wraps a country code, by default the default locale's country. It gives the code's display name,
 * equality by code, and a binary form led by a version byte.
 */
package com.lanladex.common.tools;

import java.nio.ByteBuffer;
import java.util.Locale;

public class CountryCode {

	private String countryCode;
	
	public CountryCode() {
		this.countryCode=Locale.getDefault().getCountry();
	}
	
	public CountryCode(String countryCode)
	{
		this.countryCode=countryCode;
	}
	
	public String getCountryCode() {
		return this.countryCode;
	}
	
	public String getCountryName() {
		// The name is given in the default display locale's language.
		return new Locale("",countryCode).getDisplayCountry();
	}
	
	public void toBytes(ByteBuffer b) {
		// The version byte goes first; fromBytes reads it back before the string, in the same
		// order.
		b.put((byte)1); //version byte
		BufferCodec.writeUtf16String(countryCode, b);
	}
	
	public static CountryCode fromBytes(ByteBuffer b) {
		byte version=b.get();
		// The version is checked only with assertions enabled; either way its byte is consumed.
		assert version==1;
		String countryCode=BufferCodec.readUtf16String(b);
		return new CountryCode(countryCode);
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof CountryCode)) return false;
		if (((CountryCode) o).countryCode.equals(this.countryCode)) return true;
		return false;
	}
	
	public int hashCode() {
		return countryCode==null ? 0 : countryCode.hashCode();
	}
	
	public String toString() {
		return getCountryName();
	}
	
	public static final CountryCode SWITZERLAND=new CountryCode("CH");
}
