/*
 * Builds one device entry (an IPv4 address, an optional port and an optional description) from a
 * CSV line split on semicolons or commas, or from separate fields, and renders it as address, CSV
 * or table text. Both constructors go through parseLine, which throws CSVParserException tagged
 * with the field that failed. The port defaults to Constant.PORT and the description to empty when
 * they are absent. Equality compares only ip:port, so two entries that differ only in description
 * are equal.
 */
package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Frontend.ZUtils;

public class CustomDeviceCSV {
	
	private String ip, description = "";
	private int port = Constant.PORT;
	
	public CustomDeviceCSV(String line) throws CSVParserException{
		parseLine(line.split(";|,"));
	}
	
	public CustomDeviceCSV(String ip, String port, String description) throws CSVParserException{
		// Semicolons and commas are removed because a line read back splits on them.
		parseLine(new String[]{ip, port, description.replaceAll("[;,]", "")});
	}
	
	
	private void parseLine(String[] data) throws CSVParserException {
	    try {
	        // split drops trailing empty parts, so a line holding only delimiters, such as ";",
	        // yields zero parts and fails as an IP error.
	        if (data.length <= 0) {
	            throw new CSVParserException(CSVParserException.TYPE.IP);
	        }
            if (!validateIP(data[0])) {
                throw new CSVParserException(CSVParserException.TYPE.IP);
            }
            ip = data[0];
            if (data.length > 1) {
                if (validatePort(data[1])) {
                    port = Integer.parseInt(data[1]);
                } else if (data[1].length() > 0) {
                    throw new CSVParserException(CSVParserException.TYPE.PORT);
                }
                if (data.length > 2) {
                    // Descriptions longer than Constant.DBIP_DESCRIPTION_MAX_LENGTH are cut to
                    // that length rather than rejected.
                    description = data[2].length() > Constant.DBIP_DESCRIPTION_MAX_LENGTH ? data[2].substring(0, Constant.DBIP_DESCRIPTION_MAX_LENGTH) : data[2];
                }
            }
	    }catch (NumberFormatException ex) {
	        throw new CSVParserException(CSVParserException.TYPE.GENERAL);
	    }

	}
	
	public static boolean validateIP(final String ip){
		  if( ip.isEmpty()){
			  return false;
		  }
		  // Requires exactly four octets from 0 to 255 with no leading zeros. The lookahead
		  // forbids a dot at the end, so "1.2.3.4." fails.
		  return ip.matches("((([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])(\\.(?!$)|$)){4})");
	}
	
	public static boolean validatePort(final String port){
		if( port.isEmpty()){
			return false;
		}
		// Accepts 0 to 65535. The first alternative allows leading zeros up to four digits, so
		// "0080" passes and parses to 80.
		return port.matches("([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])");
	}
	
	public String getIP(){
		return ip;
	}
	
	public int getPort(){
		return port;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String toStringAddress(){
		return ip + ":" + port;
	}
	
	public String toStringCSV(){
		return ip + ";" + port + ";" + description;
	}
	
	public String toStringJTable(){
		if(!description.equals("") && ZUtils.checkRtlCharacters(description)){
			return description+" - "+ ip + ":" + port + " ";
		}else{
			return ip + ":" + port + ("".equals(description)?"":" - " + description);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CustomDeviceCSV other = (CustomDeviceCSV) obj;
		return toStringAddress().equals(other.toStringAddress());
	}
	
	
}
