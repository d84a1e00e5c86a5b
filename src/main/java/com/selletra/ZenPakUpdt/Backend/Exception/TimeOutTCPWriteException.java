/*
 * Checked exception whose toString returns the constructor text unchanged; the text is not passed
 * to Exception, so getMessage returns null.
 */
package com.selletra.ZenPakUpdt.Backend.Exception;

public class TimeOutTCPWriteException extends Exception {
    String message;
    
    public TimeOutTCPWriteException(String message) {
        this.message = message;
    }

        @Override
    public String toString() {
        return  message;
    }
}
