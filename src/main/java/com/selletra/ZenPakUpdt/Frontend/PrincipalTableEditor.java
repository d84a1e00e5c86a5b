package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Usa el propio VDevice de la fila como editor, para poder escribir su PIN y pulsar sus botones.
 * Solo se edita mientras Constant.IS_CELL_EDITABLE lo permite (no durante una actualización).
 */
public class PrincipalTableEditor extends AbstractCellEditor implements TableCellEditor {

    private VDevice vdev;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell value itself becomes the editor component; a value that is not a VDevice throws
        // ClassCastException.
        vdev = (VDevice) value;
        return vdev;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the same instance handed out, so setValueAt receives the row's own device back.
        return vdev;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        return Constant.IS_CELL_EDITABLE;
    }
}
