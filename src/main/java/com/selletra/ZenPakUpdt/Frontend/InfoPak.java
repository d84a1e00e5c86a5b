package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Update.FilePacked;
import com.selletra.ZenPakUpdt.Backend.Update.PartitionPacked;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Panel con la información del .pak cargado: ruta, dispositivo destino, versión de la partición
 * de usuario y, por cada partición con datos, su nombre, versión, inicio, fin y formato.
 */
public class InfoPak extends JPanel {

    public InfoPak(FilePacked fp) {
        ResourceBundle bundle = ResourceBundle.getBundle("gui");
        setLayout(new BorderLayout());

        // The header table is added without a scroll pane, so its empty column names are never
        // shown.
        add(table(new Object[][]{
            {bundle.getString("info_path"), fp.getPath()},
            {bundle.getString("info_target"), fp.getDeviceTarget()},
            {bundle.getString("info_user_version"), fp.getUserPartitionVersion()}},
                "", ""), BorderLayout.NORTH);

        ArrayList<Object[]> rows = new ArrayList<>();
        for (PartitionPacked pp : fp.getPartitions()) {
            // Null entries and partitions without data are skipped, so this table can have fewer
            // rows than getPartitions(), or none.
            if (pp != null && pp.hasData()) {
                rows.add(new Object[]{pp.getNameLikeStringToDisplay(), pp.getVersionLikeStringToDisplay(),
                    pp.getStart(), pp.getFinish(), pp.getFormat()});
            }
        }
        // The zero-length array only sets the type; toArray returns an Object[][] with one entry
        // per row.
        add(new JScrollPane(table(rows.toArray(new Object[0][]), bundle.getString("info_partition"),
                bundle.getString("info_version"), bundle.getString("info_start"), bundle.getString("info_end"),
                bundle.getString("info_format"))), BorderLayout.CENTER);
        setPreferredSize(new Dimension(560, 320));
    }

    /**
     * Tabla de solo lectura con las filas y columnas dadas.
     */
    static JTable table(Object[][] rows, String... columns) {
        // Users cannot edit cells, but setValueAt on the model still changes them.
        return new JTable(new DefaultTableModel(rows, columns) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
    }
}
