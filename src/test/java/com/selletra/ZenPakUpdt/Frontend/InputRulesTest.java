/*
 * Checks two input rules of the GUI. A text field whose document caps its length refuses extra
 * text, and the update and CSV chooser filters accept folders plus files with their own extension
 * in any letter case.
 */
package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Frontend.Preferencias.FileFilterCSV;
import com.selletra.ZenPakUpdt.Frontend.Preferencias.JTextFileldDelimiter;

import java.io.File;

import javax.swing.JTextField;

import org.junit.Test;

public class InputRulesTest {

    @Test
    public void fieldsRefuseTextPastTheirLimit() {
        JTextField field = new JTextField();
        field.setDocument(new JTextFileldDelimiter(4));
        field.setText("0123");
        // A fifth character typed at the caret is refused, so the four characters already there
        // stay.
        field.replaceSelection("4");
        assertEquals("0123", field.getText());
        // A whole text over the limit is refused too, and because setText removes the old text
        // first, the field ends up empty.
        field.setText("12345");
        assertEquals("", field.getText());
    }

    @Test
    public void choosersShowFoldersAndTheirOwnFilesInAnyCase() {
        File folder = new File(System.getProperty("java.io.tmpdir"));
        assertTrue(new FilterFileUpdate().accept(folder));
        assertTrue(new FilterFileUpdate().accept(new File("fw.PAK")));
        assertFalse(new FilterFileUpdate().accept(new File("list.csv")));
        assertTrue(new FileFilterCSV().accept(folder));
        assertTrue(new FileFilterCSV().accept(new File("list.Csv")));
        assertFalse(new FileFilterCSV().accept(new File("fw.pak")));
    }
}
