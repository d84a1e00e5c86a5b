/*
 * Prints the given label followed by the current local hour, minute, second and millisecond to
 * standard output, once per object built, as a simple timestamp.
 */
package com.selletra.ZRCUpdate.Frontend;

import java.util.Calendar;

public class ObtenerFechaHora {

  
    public ObtenerFechaHora(String s){
                //Obtener hora
                  Calendar cal1 = Calendar.getInstance();
                  
                  System.out.println(s+": "+cal1.get(Calendar.HOUR_OF_DAY)+":"+cal1.get(Calendar.MINUTE)+":"+cal1.get(Calendar.SECOND)+":"+cal1.get(Calendar.MILLISECOND));
                  
                  
                 
    }
}
