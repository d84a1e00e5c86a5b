/*
 * One object serves as both renderer and editor for a single column of icons, and the constructor
 * installs it on that column. Painting goes through renderButton. A click goes through editButton
 * and actionPerformed, which ends the edit and then calls the supplied listener with the clicked
 * row's model index.
 */
package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Muestra como botón la columna indicada de la tabla de dispositivos por IP. Al pulsarlo se deja de
 * editar y se avisa al listener con la tabla como origen y el número de fila del modelo como
 * comando.
 */
public class DBIPBtnColumRendererEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

    private final JTable table;
    private final ActionListener action;
    /**
     * Renderer and editor use separate buttons, so repainting other cells cannot change the icon
     * of the button being clicked.
     */
    private final JButton renderButton = new JButton();
    private final JButton editButton = new JButton();
    private Object value;

    public DBIPBtnColumRendererEditor(JTable table, ActionListener action, int column) {
        this.table = table;
        this.action = action;
        editButton.setFocusPainted(false);
        editButton.addActionListener(this);

        TableColumn tc = table.getColumnModel().getColumn(column);
        tc.setCellRenderer(this);
        tc.setCellEditor(this);
        // Keeps the column about square, e.g. a row height of 16 gives a maximum width of 26
        // pixels.
        tc.setMaxWidth(table.getRowHeight() + 10);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Any non-Icon value in this column throws ClassCastException.
        renderButton.setIcon((Icon) value);
        return renderButton;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Stored so getCellEditorValue hands the same icon back when editing stops, leaving the
        // model's value unchanged.
        this.value = value;
        editButton.setIcon((Icon) value);
        return editButton;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The row is read before fireEditingStopped, because once editing stops getEditingRow
        // returns -1. It is converted so that sorted or filtered views still report the model row.
        int modelRow = table.convertRowIndexToModel(table.getEditingRow());
        fireEditingStopped();
        action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, String.valueOf(modelRow)));
    }
}
