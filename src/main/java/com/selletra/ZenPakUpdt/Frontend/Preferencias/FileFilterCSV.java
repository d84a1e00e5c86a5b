package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro del selector de ficheros: muestra las carpetas y los ficheros .csv, en cualquier caso.
 */
public class FileFilterCSV extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Folders are always accepted so the user can browse into them. The extension test ignores
        // case, so ".CSV" also matches.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
    }

    @Override
    public String getDescription() {
        return "*.csv";
    }
}
