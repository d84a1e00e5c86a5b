package com.selletra.ZenPakUpdt.Frontend;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Dibuja en cada fila el panel VDevice del dispositivo. La columna 0 (Boolean) conserva el
 * checkbox propio de JTable.
 */
public class PrincipalTableRender implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Values must be VDevice panels, returned as the cell itself; anything else throws
        // ClassCastException.
        return (VDevice) value;
    }
}
