/*
 * Lists every capture group of every match of regExp in input, one " group[n]=value" line each,
 * appended to resultGroups.
 */
package com.obvavan.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestRegexp {
private String resultGroups = "Gives all groups for every pattern matching \n"; 
	public TestRegexp(String input,String regExp) {
				
		  // Compile and use regular expression
		  Pattern p = Pattern.compile(regExp );
		  
		  Matcher m = p.matcher(input);
		  String group = "";
		  int j = 0, i = 0;
		  
		  while (m.find()) {
			  group = "";
			  i=0;
		    for (i=0; i <= m.groupCount(); i++) {
		      group = m.group(i);
		      resultGroups += " group[" + (i+j) + "]="+group+"\n";
		      
		    }
		    // The index offset grows by groupCount + 1 per match, so "(a)(b)" on "abab" numbers
		    // the groups 0 to 2, then 3 to 5.
		    j+=i;
		  }
		
		

	}

	public String getResultGroups() {
		return resultGroups;
	}

	public void setResultGroups(String resultGroups) {
		this.resultGroups = resultGroups;
	}
	

}
