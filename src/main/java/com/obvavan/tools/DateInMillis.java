/*
 * Converts between a date string shaped "year/month/day:hour:minute:second.millis" and epoch
 * milliseconds held as a decimal string, in either a fixed offset zone or the JVM default zone.
 * Both methods write to the shared cal and tz fields, so each call replaces the zone and calendar
 * state left by the previous call on the same instance.
 */
package com.obvavan.tools;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DateInMillis {
	public Calendar cal;
	public TimeZone tz;

	public DateInMillis() {
		super();
		cal= Calendar.getInstance();
		tz=null;
	}
	
	
	
	
	public String dateToNumber(String dateParam, String tZLocaleRFC){

		 StringTokenizer stz;
		
		 String dayString ="";
		 String monthString ="";
		 String yearString ="";
		 String seconds ="";
		 String millis ="";
		 String hours ="";
		 String minutes ="";
		// we create the timezone with the timezone given as a parameter
		if ((null!=tZLocaleRFC) && (tZLocaleRFC.trim().length()==5)) {
			
		// A five-character offset such as "+0100" becomes the custom zone "GMT+0100"; any other
		// length or null falls back to the default zone.
		tz = TimeZone.getTimeZone("GMT"+tZLocaleRFC); 
		}
		
		else
			tz = TimeZone.getDefault();
		cal.setTimeZone(tz);
		
		 // The first ":" token is the whole date part, split again on "/"; a missing part or a
		 // seconds value without "." makes nextToken throw NoSuchElementException.
		 stz = new StringTokenizer(dateParam,":");
		 monthString =stz.nextToken();
		 StringTokenizer stzDate = new StringTokenizer(monthString,"/");
		 yearString =stzDate.nextToken();
		 monthString =stzDate.nextToken();
		 dayString =stzDate.nextToken();
		 
		 hours =stz.nextToken();
		 minutes =stz.nextToken();
		 String secondsfract =stz.nextToken();
		 
		 stz = new StringTokenizer(secondsfract,".");
		 seconds =stz.nextToken();
		 // The fraction is parsed as a plain integer, so ".5" sets 5 ms, not 500.
		 millis =stz.nextToken();
		
		 cal.set(Calendar.YEAR, Integer.parseInt(yearString));
		 // Calendar months are zero based, so "04" is stored as 3.
		 cal.set(Calendar.MONTH, Integer.parseInt(monthString)-1);
		 
		 cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayString));
		 cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
		 cal.set(Calendar.MINUTE, Integer.parseInt(minutes));
		 cal.set(Calendar.SECOND, Integer.parseInt(seconds));
		 cal.set(Calendar.MILLISECOND, Integer.parseInt(millis));
		
		return Long.toString(cal.getTimeInMillis());
	}
        
        public String numberToDate(String millisToDate, String tZLocaleRFC){

		if ((null!=tZLocaleRFC) && (tZLocaleRFC.trim().length()==5)) {
			
		    tz = TimeZone.getTimeZone("GMT"+tZLocaleRFC);
		}
		
		else
			
		    tz = TimeZone.getDefault();
		cal.setTimeZone(tz);

		    long millies = Long.parseLong(millisToDate, 10);
		    cal.setTimeInMillis(millies);
		    StringBuilder sb = new StringBuilder();

		    sb.append(Integer.toString(cal.get(Calendar.YEAR))).append("/");
		    // Adding 101 both restores the one-based month and pads it: month 0 gives "101", then
		    // "01".
		    sb.append(Integer.toString(cal.get(Calendar.MONTH)+101).substring(1)).append("/");
		    sb.append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)+100).substring(1)).append(":");
		    sb.append(Integer.toString(cal.get(Calendar.HOUR_OF_DAY)+100).substring(1)).append(":");
		    sb.append(Integer.toString (cal.get(Calendar.MINUTE)+100).substring(1)).append(":");
                    sb.append(Integer.toString(cal.get(Calendar.SECOND)+100).substring(1)).append(".");
                    // Milliseconds are not padded, so 5 ms prints as ".5", which dateToNumber
                    // reads back as 5.
                    sb.append(Integer.toString(cal.get(Calendar.MILLISECOND)));
		   
		return sb.toString();
		
	}
}
