/*
 * Checked exception that records whether the IP, the port or the parse in general failed.
 */
package com.selletra.ZenPakUpdt.Frontend.Preferencias;

public class CSVParserException extends Exception{
	
	public static enum TYPE{
		IP, PORT, GENERAL;
	}
	
	private final TYPE type;
	
	public CSVParserException(TYPE type){
		this.type = type;
	}
	
	public TYPE getType(){
		return type;
	}
	
}
