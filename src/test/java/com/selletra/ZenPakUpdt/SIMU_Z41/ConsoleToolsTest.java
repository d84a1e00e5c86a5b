package com.selletra.ZenPakUpdt.SIMU_Z41;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String printedBy(ThrowingRunnable tool) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            tool.run();
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void theTcpClientSendsTheGivenFileToTheGivenHostAndPrintsTheAnswer() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = tmp.newFile("fw.bin");
        Files.write(file.toPath(), data);
        try (ServerSocket listener = new ServerSocket(0)) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket s = listener.accept()) {
                    byte[] got = new byte[data.length];
                    new DataInputStream(s.getInputStream()).readFully(got);
                    s.getOutputStream().write(0x08);
                    return got;
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
            String printed = printedBy(() -> ClienteTCPByte.main(new String[]{file.getPath(), "127.0.0.1", String.valueOf(listener.getLocalPort())}));

            assertArrayEquals(data, received.get());
            assertTrue(printed, printed.contains("Respuesta: 8"));
        }
    }

    @Test
    public void theCompareToolPrintsWhereTheCopyHasZeroedBytes() throws Exception {
        byte[] sent = "ABCDEFGH".getBytes();
        byte[] copy = sent.clone();
        copy[2] = 0;
        copy[5] = 0;
        File a = tmp.newFile("sent.bin");
        File b = tmp.newFile("received.bin");
        Files.write(a.toPath(), sent);
        Files.write(b.toPath(), copy);

        String printed = printedBy(() -> ComparaFiles.main(new String[]{a.getPath(), b.getPath()}));
        assertEquals("Contenido de buf1[2]: 43  ---->Contenido de buf2[2]: 0 \n"
                + "Contenido de buf1[5]: 46  ---->Contenido de buf2[5]: 0 \n", printed);
    }
}
