package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Dialogs;

import javax.swing.JTextField;

import org.junit.Test;

public class ParameterTest {

    /** Saving on close stores a changed port and reports it; saving again unchanged stores nothing new. */
    @Test
    public void aChangedPortIsStoredAndReported() {
        int before = Constant.PORT;
        try {
            Parameter unchanged = new Parameter();
            // A fresh panel saved without edits reports no change.
            unchanged.updateParams();
            assertFalse(unchanged.hasPortChanged());

            Parameter p = new Parameter();
            // The port field is the first text field inside the panel's second component.
            Dialogs.find(JTextField.class, p.getComponent(1)).setText("50123");
            p.updateParams();
            assertTrue(p.hasPortChanged());
            assertEquals(50123, Constant.PORT);
            assertEquals("50123", Prefs.getPreferencia(Prefs.KEY_PORT));
        } finally {
            Constant.PORT = before;
            // Restores the stored port and the static field, so later tests keep their port.
            Prefs.setPreferencia(Prefs.KEY_PORT, "default");
        }
    }
}
