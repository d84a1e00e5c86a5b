/*
 * Prints a label and the current local time as hour:minute:second:millisecond to standard output
 * whenever an instance is constructed.
 */
package com.selletra.ZenPakUpdt.Frontend;

import java.util.Calendar;

public class ObtenerFechaHora {
	
	public ObtenerFechaHora(String modo) {
		
		Calendar cal = Calendar.getInstance();
	    // Fields are not zero-padded, so 09:05:03.007 prints as "9:5:3:7".
	    System.out.println(modo + ": " + 
	    		cal.get( Calendar.HOUR_OF_DAY ) + ":" + 
	    		cal.get( Calendar.MINUTE ) + ":" +
	    		cal.get( Calendar.SECOND ) + ":" + 
	    		cal.get( Calendar.MILLISECOND ));
		
	}
}
