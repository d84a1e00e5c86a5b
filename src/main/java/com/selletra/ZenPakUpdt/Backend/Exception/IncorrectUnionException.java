/*
 * Checked exception whose toString reports, in Spanish, the data type expected, as given to the
 * constructor.
 */
package com.selletra.ZenPakUpdt.Backend.Exception;

public class IncorrectUnionException extends Exception {

    private String msg = "";

    public IncorrectUnionException(String clase) {
        msg = clase;
    }

    public String toString() {
        return "El tipo de dato ha de ser " + msg;
    }
    
}
