package com.selletra.ZenPakUpdt.Frontend;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro del selector de ficheros: muestra las carpetas y los paquetes .pak, en cualquier caso.
 */
public class FilterFileUpdate extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Directories are accepted so the chooser can move into them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".pak");
    }

    @Override
    public String getDescription() {
        return "*.pak";
    }
}
