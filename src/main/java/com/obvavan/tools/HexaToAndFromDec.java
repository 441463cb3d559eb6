/*
 * Converts between decimal and hexadecimal strings through long; text that does not parse throws
 * NumberFormatException.
 */
package com.obvavan.tools;

public class HexaToAndFromDec {
	
	public String decToHex(String decString){
		return Long.toHexString(Long.parseLong(decString));
	}
	
	public String hexToDec(String hexString){
		return Long.toString(Long.parseLong(hexString,16));
	}
}
