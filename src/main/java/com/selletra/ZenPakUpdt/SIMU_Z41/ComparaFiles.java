/*
 * Compares two files byte by byte and prints each position where the received file holds a zero
 * byte but the sent file does not. Both files are read into same-sized buffers, then scanned once
 * in order.
 */
package com.selletra.ZenPakUpdt.SIMU_Z41;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ComparaFiles {

    public static void main(String[] args) throws FileNotFoundException, IOException {
        // Both buffers and the scan share this length.
        int size = 336938061;
        byte[] buf1 = new byte[size];
        byte[] buf2 = new byte[size];

        // Arguments: [sent file] [received file]; each one left out keeps the path below.
        String rutaF1 = args.length > 0 ? args[0] : "C:\\Repositorio\\3_HERRAMIENTAS\\Programas\\Z41_Update\\Ethernet\\trunk\\eclipse.rar";
        String rutaF2 = args.length > 1 ? args[1] : "C:\\Repositorio\\3_HERRAMIENTAS\\Programas\\Z41_Update\\Ethernet\\trunk\\ficheroRecibido.bin";

        File f1 = new File(rutaF1);
        File f2 = new File(rutaF2);


        FileInputStream fis1 = new FileInputStream(f1);
        FileInputStream fis2 = new FileInputStream(f2);
        BufferedInputStream bisFile1 = new BufferedInputStream(fis1);
        BufferedInputStream bisFile2 = new BufferedInputStream(fis2);


        bisFile1.read(buf1);
        bisFile2.read(buf2);
        bisFile1.close();
        bisFile2.close();

        for (int i = 0; i < size; i++) {
            // Only mismatches with a zero received byte print: sent 0x41 against 0x00 prints, but
            // 0x41 against 0x42 does not.
            if (buf1[i] != buf2[i]&&buf2[i]==(byte)0x00) {
                // For a negative byte, %x prints the unsigned value, so (byte)0xFF shows as ff.
                System.out.printf("Contenido de buf1[%d]: %x  ---->", i, buf1[i]);
                System.out.printf("Contenido de buf2[%d]: %x \n", i, buf2[i]);
            }
        }

    }
}
