package com.selletra.ZenPakUpdt;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Runs the device simulator (SIMU_Z41.UDPServer) as a child process on a free port of this
 * machine, in its own folder under target/, where it writes the files it receives.
 */
public class Simulator implements AutoCloseable {

    public final int port;
    public final File dir;
    private final Process process;
    private final File log;

    public Simulator() throws IOException, InterruptedException {
        this(freePort());
    }

    public Simulator(int port) throws IOException, InterruptedException {
        this.port = port;
        dir = new File("target/sim-" + port);
        dir.mkdirs();
        log = new File(dir, "sim.log");
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "com.selletra.ZenPakUpdt.SIMU_Z41.UDPServer", String.valueOf(port))
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 100 && !output().contains("Esperando"); i++) {
            Thread.sleep(100);
        }
    }

    public String output() throws IOException {
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "ISO-8859-1") : "";
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    public static int freePort() throws IOException {
        while (true) {
            try (DatagramSocket ds = new DatagramSocket(0)) {
                try (ServerSocket ss = new ServerSocket(ds.getLocalPort())) {
                    return ds.getLocalPort();
                } catch (IOException taken) {
                    // the TCP port is taken: try another one
                }
            }
        }
    }
}
