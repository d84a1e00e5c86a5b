/*
 * Its toString returns only the given text; getMessage stays null.
 */
package com.selletra.ZRCUpdate.Backend.Exception;

public class TimeOutTCPWriteException extends Exception {
    String s;
    public TimeOutTCPWriteException(String s) {
        this.s = s;
    }
   public String toString(){
      return s;
   }

}
