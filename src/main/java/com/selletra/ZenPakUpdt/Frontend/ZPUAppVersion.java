/*
 * Parses a dotted version string of up to three numeric parts into major, minor and revision
 * numbers and orders versions by them. The constructor normalizes matching text to exactly three
 * parts, padding missing ones with 0, so "1.6" becomes "1.6.0". Text that does not match keeps its
 * original form and counts as 0.0.0. compareTo first tests the normalized text for equality, then
 * compares major, minor and revision in turn, printing each decision to standard output.
 * isLowerThan is built on compareTo, and main prints results for sample pairs.
 */
package com.selletra.ZenPakUpdt.Frontend;

public class ZPUAppVersion implements Comparable{

    private String versionText;
    private int majorversion;
    private int minorversion;
    private int revisionversion;

    public ZPUAppVersion(String version) {
        versionText = version;
        normalizeVersion();
    }

    private void normalizeVersion() {
        // Up to three groups, each one or more digits followed by an optional dot. "1.2." also
        // matches, and split drops the trailing empty part.
        final String regExpFormatVersion = "(\\d+\\.{0,1}){1,3}";
        if (versionText.matches(regExpFormatVersion)) {
            String[] numbers = versionText.split("\\.");
            Integer[] parsedNumbers = new Integer[3];
            String aux = "";
            for (int i = 0; i < 3; i++) {
                // Parts missing from the input become 0, so "2" yields 2, 0 and 0.
                if (i <= numbers.length - 1) {
                    parsedNumbers[i] = Integer.parseInt(numbers[i]);
                } else {
                    parsedNumbers[i] = 0;
                }
                aux += parsedNumbers[i];
                if (i < 2) {
                    aux += ".";
                }
            }
            System.out.println(String.format("OLD: '%s'; NEW: '%s'", versionText, aux));
            majorversion = parsedNumbers[0];
            minorversion = parsedNumbers[1];
            revisionversion = parsedNumbers[2];
            // The text is replaced with its normalized form, so toString and the text check in
            // compareTo see "1.6.0" for "1.6".
            versionText = aux;
        }else{
            // Non-matching text is kept as given but ranks as 0.0.0.
            majorversion = 0;
            minorversion = 0;
            revisionversion = 0;
        }
    }

    public boolean isLowerThan(ZPUAppVersion o) {
        // True only when compareTo returns -1, which every "lower" branch returns.
        return this.compareTo(o) == -1;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof ZPUAppVersion) {
            ZPUAppVersion other = (ZPUAppVersion) o;
            // Compares normalized text, so "1.6" equals "1.6.0" here. Two different non-matching
            // strings fail this test but are both 0.0.0, so they reach the final equal result.
            if (this.versionText.equals(other.toString())) {
                System.out.println(String.format("Are equal: '%s' == '%s'", this, other));
                return 0;
            } else if (this.majorversion > other.majorversion) {
                System.out.println(String.format("Is greater '%s' than '%s' comparing major version", this, other));
                return 1;
            } else if (this.majorversion < other.majorversion) {
                System.out.println(String.format("Is lower '%s' than '%s' comparing major version", this, other));
                return -1;
            } else if (this.minorversion > other.minorversion) {
                System.out.println("[Minor lvl] " + String.format("Is greater '%s' than '%s' comparing minor version", this, other));
                return 1;
            } else if (this.minorversion < other.minorversion) {
                System.out.println("[Minor lvl] " + String.format("Is lower '%s' than '%s' comparing minor version", this, other));
                return -1;
            } else if (this.revisionversion > other.revisionversion) {
                System.out.println("[Revision lvl] " + String.format("Is greater '%s' than '%s' comparing revision", this, other));
                return 1;
            } else if (this.revisionversion < other.revisionversion) {
                System.out.println("[Revision lvl] " + String.format("Is lower '%s' than '%s' comparing revision", this, other));
                return -1;
            }
            System.out.println(String.format("Are equal: '%s' == '%s'", this, other));
            return 0;
        }
        // Any other type, and null, since instanceof is false for it, compares as equal (0).
        System.out.println(String.format("Not same object '%s' than '%s'", this, o));
        return 0;
    }

    @Override
    public String toString() {
        return versionText;
    }

    /**
     * Expected output in order: -1 (minor 6 < 7), -1, 1 (revision 5 > 0), 1 (minor 7 > 6), 0, 0,
     * then -1, because the non-version string counts as 0.0.0, below major 1.
     */
    public static void main(String[] args) {
        ZPUAppVersion a = new ZPUAppVersion("1.6");
        ZPUAppVersion b = new ZPUAppVersion("1.7.0");
        System.out.println(a.compareTo(b));

        a = new ZPUAppVersion("1.6.5");
        b = new ZPUAppVersion("1.7.0");
        System.out.println(a.compareTo(b));

        a = new ZPUAppVersion("1.6.5");
        b = new ZPUAppVersion("1.6.0");
        System.out.println(a.compareTo(b));

        a = new ZPUAppVersion("1.7.2");
        b = new ZPUAppVersion("1.6.3");
        System.out.println(a.compareTo(b));

        a = new ZPUAppVersion("1.4.1");
        b = new ZPUAppVersion("1.4.1");
        System.out.println(a.compareTo(b));

        a = new ZPUAppVersion("1.7.0");
        b = new ZPUAppVersion("1.7.0");
        System.out.println(a.compareTo(b));
        
        a = new ZPUAppVersion("Marcelo");
        b = new ZPUAppVersion("1.7.0");
        System.out.println(a.compareTo(b));
    }

}
