package com.selletra.ZenPakUpdt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes a .pak file: the "Z41A" signature, a 992-byte table of 62-byte entries (name 25, version
 * 32, big-endian start 4, format 1), then the partitions' data.
 */
public class Pak {

    /** Each part is {name, version, data}. */
    public static File write(File file, String[]... parts) throws IOException {
        ByteBuffer table = ByteBuffer.allocate(992);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String[] part : parts) {
            table.put(field(part[0], 25)).put(field(part[1], 32)).putInt(4 + 992 + data.size()).put((byte) 1);
            data.write(part[2].getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("Z41A".getBytes(StandardCharsets.US_ASCII));
        out.write(table.array());
        data.writeTo(out);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static byte[] field(String text, int size) {
        byte[] b = new byte[size];
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, 0, t.length);
        return b;
    }
}
