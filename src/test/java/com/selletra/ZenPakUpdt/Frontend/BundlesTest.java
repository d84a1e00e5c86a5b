/*
 * Checks that the Spanish, German and French GUI bundles define exactly the keys of the base
 * bundle, and that looking up each language's locale through ResourceBundle returns that language
 * in its lang entry.
 */
package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Test;

public class BundlesTest {

    private static Properties load(String name) throws Exception {
        Properties p = new Properties();
        try (InputStream in = BundlesTest.class.getResourceAsStream("/" + name + ".properties")) {
            p.load(in);
        }
        return p;
    }

    @Test
    public void everyLanguageBundleHasEveryKeyOfTheBaseBundle() throws Exception {
        Properties base = load("gui");
        for (String lang : new String[]{"es", "de", "fr"}) {
            // Equal key sets, not a subset check, so a key found only in a translation fails the
            // test as well as one missing from it.
            assertEquals(lang, base.keySet(), load("gui_" + lang).keySet());
            assertEquals(lang, ResourceBundle.getBundle("gui", Locale.forLanguageTag(lang + "-" + lang.toUpperCase())).getString("lang"));
        }
    }
}
