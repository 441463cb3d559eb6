package com.obvavan.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a compiled Pattern so zip entry names can be tested one at a time; a name passes when any
 * part of it matches.
 */
class MyFilter {
	  
    //member variable of the class
    Pattern pat;
     
    public MyFilter(Pattern pattern) {
         this.pat = pattern;
    }
 
    //tells whether the name contains a match of the pattern
    public boolean accept(String name) {
          
           Matcher matcher = pat.matcher(name);
           return matcher.find();
    }
     
}
