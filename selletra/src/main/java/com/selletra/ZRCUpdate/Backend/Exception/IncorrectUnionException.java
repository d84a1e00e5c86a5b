/*
 * Its toString names the required data type; getMessage stays null because no message reaches the
 * superclass.
 */
package com.selletra.ZRCUpdate.Backend.Exception;

public class IncorrectUnionException extends Exception {
private String msg="";
 public IncorrectUnionException(String clase){
        super();   
         msg=clase;
    }
    
    @Override
    public String toString(){
        return "El tipo de dato ha de ser "+msg;
    }
}
