/*
 * Parses version text into three integer parts and rewrites it in the form "a.b.c". Text that does
 * not match keeps its original string but counts as 0.0.0. compareTo returns 0 for equal versions,
 * 1 when this one is greater and -1 when it is lower. Each comparison also prints a trace line to
 * standard output. main runs sample comparisons.
 */
package com.selletra.ZRCUpdate.Frontend;

public class ZRCUpdateVersion implements Comparable {
    
    private String str;
    private int majorversion;
    private int minorversion;
    private int revisionversion;
    
    public ZRCUpdateVersion(String version) {
        this.str = version;
        normalizeVersion();
    }
    
    private void normalizeVersion() {
        // Accepts one to three numbers, each optionally followed by a dot; "Ernesto" falls to the
        // else branch and becomes 0.0.0.
        if (str.matches("(\\d+\\.{0,1}){1,3}")) {
            
            // split drops trailing empty strings, so "1.6." gives ["1", "6"] and normalizes to
            // "1.6.0".
            String[] numbers = str.split("\\.");
            Integer[] parsedNumbers = new Integer[3];
            String aux = "";
            
            // Pad missing parts with zeros so the version always has three components
            for (int i = 0; i < 3; i++) {
                if (i <= (numbers.length-1)) {
                    // A part beyond the int range makes parseInt throw NumberFormatException out
                    // of the constructor.
                    parsedNumbers[i] = Integer.parseInt(numbers[i]);
                } else {
                    parsedNumbers[i] = 0;
                }
                aux += parsedNumbers[i];
                if (i < 2) aux += ".";
            }
            
            System.out.println(String.format("OLD: '%s'; NEW: '%s'", str, aux));
            
            majorversion = parsedNumbers[0];
            minorversion = parsedNumbers[1];
            revisionversion = parsedNumbers[2];
            // After this, toString returns the normalized form.
            str = aux;
        } else {
            majorversion = 0;
            minorversion = 0;
            revisionversion = 0;
        }
    }
    
    @Override
    public int compareTo(Object o) {
        if (o instanceof ZRCUpdateVersion) {
            ZRCUpdateVersion other = (ZRCUpdateVersion) o;
            // Equality is decided on the normalized text, so "1.7" and "1.7.0" compare as 0, or on
            // the numbers, so two unparsed texts (both 0.0.0) compare as 0 too.
            if (str.equals(other.toString()) || (majorversion == other.majorversion
                    && minorversion == other.minorversion && revisionversion == other.revisionversion)) {
                System.out.println(String.format("is Equal '%s' than '%s'", this, other));
                return 0;
            } else if (majorversion >= other.majorversion) {
                if (majorversion > other.majorversion || minorversion >= other.minorversion) {
                    if (majorversion > other.majorversion || minorversion > other.minorversion
                            || revisionversion >= other.revisionversion) {
                        System.out.println(String.format("is Greater '%s' than '%s'", this, other));
                        return 1;
                    } else {
                        System.out.println(String.format("is Lower '%s' than '%s'", this, other));
                        return -1;
                    }
                } else {
                    System.out.println(String.format("is Lower '%s' than '%s'", this, other));
                    return -1;
                }
            } else {
                System.out.println(String.format("is Lower '%s' than '%s'", this, other));
                return -1;
            }
        } else {
            // Any argument that is not a ZRCUpdateVersion compares as 0.
            System.out.println(String.format("is Different '%s' than '%s'", this, o));
            return 0;
        }
    }

    @Override
    public String toString() {
        return str;
    }
    
    /**
     * The five comparisons print -1, -1, 1, 0 and -1; "Ernesto" counts as 0.0.0, so it is lower
     * than 1.7.0.
     */
    public static void main(String[] args) {
        ZRCUpdateVersion a = new ZRCUpdateVersion("1.6");
        ZRCUpdateVersion b = new ZRCUpdateVersion("1.7.0");
        
        System.out.println(a.compareTo(b));
        
        a = new ZRCUpdateVersion("1.6.5");
        b = new ZRCUpdateVersion("1.7.0");
        
        System.out.println(a.compareTo(b));
        
        a = new ZRCUpdateVersion("1.9.5");
        b = new ZRCUpdateVersion("1.7.0");
        
        System.out.println(a.compareTo(b));
        
        a = new ZRCUpdateVersion("1.7.0");
        b = new ZRCUpdateVersion("1.7.0");
        
        System.out.println(a.compareTo(b));
        
        a = new ZRCUpdateVersion("Ernesto");
        b = new ZRCUpdateVersion("1.7.0");
        
        System.out.println(a.compareTo(b));
    }
}
