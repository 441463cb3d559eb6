package com.obvavan.tools;

public class HexaToAndFromDec {
	
	/**
	 * Negative input prints as 64-bit two's complement: -1 gives ffffffffffffffff, which hexToDec
	 * rejects as out of range.
	 */
	public String decToHex(String decString){
		String s = new String("");
		long l =  Long.parseLong(decString);
	    s = Long.toHexString(l);
		return s;
	}
	
	public String hexToDec(String hexString){
		String s = new String("");
	      Long l = new Long(Long.parseLong(hexString,16));
	      s = l.toString();
		return s;
	}
}
