package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento de texto que no admite más de un número dado de caracteres.
 */
public class JTextFileldDelimiter extends PlainDocument {

    private final int limit;

    public JTextFileldDelimiter(int limit) {
        this.limit = limit;
    }

    /**
     * An insertion that would take the text past the limit is refused whole.
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // A null string is ignored. With a limit of 3 and "ab" present, typing "c" is kept, but
        // pasting "cd" is dropped.
        if (str != null && getLength() + str.length() <= limit) {
            super.insertString(offs, str, a);
        }
    }
}
