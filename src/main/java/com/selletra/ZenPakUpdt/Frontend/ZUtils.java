package com.selletra.ZenPakUpdt.Frontend;

public class ZUtils {
    /**
     * True if any character lies in U+05D0 to U+06FF. Empty text gives false.
     */
    public static boolean checkRtlCharacters(String text){
        for(char c: text.toCharArray()){
            if(c>='\u05d0' && c<='\u06ff'){ // Hebrew letters up to the end of the Arabic block
                return true;
            }
        }
        return false;
    }
}
