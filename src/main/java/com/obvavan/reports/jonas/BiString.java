/*
 * Mutable pair of public strings, both assigned by the constructor.
 */
package com.obvavan.reports.jonas;

class BiString
{
	public String one = "";
	public String two = "";
	
	public BiString(String one, String two)
	{
		this.one = one ;
		this.two = two;
	}
}
