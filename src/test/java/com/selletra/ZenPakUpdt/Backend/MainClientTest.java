package com.selletra.ZenPakUpdt.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Backend.UDP.UnicastMode;
import com.selletra.ZenPakUpdt.Simulator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The console client's send menu, typed on its standard input, with the card that its start would
 * pick set to one whose broadcast is 127.255.255.255.
 */
public class MainClientTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private int count(String text) {
        // The limit of -1 keeps trailing empty pieces, so a match at the very end of the output
        // still counts. The text is read as a regex.
        return out.toString().split(text, -1).length - 1;
    }

    private void waitFor(String text, int times) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about 10 seconds, then asserts the exact
        // count, so an extra prompt fails as surely as a missing one.
        for (int i = 0; i < 200 && count(text) < times; i++) {
            Thread.sleep(50);
        }
        assertEquals(times, count(text));
    }

    @Test
    public void infoAndAsIsRebootReachTheSimulatorAndTheMenuComesBack() throws Exception {
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        PipedOutputStream keys = new PipedOutputStream();
        try (Simulator sim = new Simulator()) {
            // the client's one reader is made when its class starts, so its input is set first
            System.setIn(new PipedInputStream(keys));
            Interface lo = new Interface();
            lo.setBroadcast("127.255.255.255");
            // The field is static, so it is set on a null instance.
            Field card = mainClient.class.getDeclaredField("tarjetaRed");
            card.setAccessible(true);
            card.set(null, lo);
            Constant.PORT = sim.port;
            Constant.TIMEOUT_BROADCAST = 1000;
            // Autoflush pushes each println into the buffer at once, where the polling can see it.
            System.setOut(new PrintStream(out, true));
            Thread client = new Thread(() -> {
                try {
                    mainClient.menuEnvio();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
            // A daemon thread lets the JVM exit while the client is still blocked reading input.
            client.setDaemon(true);
            client.start();

            waitFor("Opción:", 1);
            keys.write("1\n".getBytes());
            waitFor("Opción:", 2);
            assertTrue(sim.output().contains("TRAMA VERSION INFO"));

            // one reboot mode is asked for each of the simulator's three answers
            keys.write("2\n".getBytes());
            for (int i = 1; i <= 3; i++) {
                waitFor("Reboot Modes", i);
                keys.write("3\n".getBytes());
            }
            waitFor("Opción:", 6);
            assertEquals(3, sim.output().split("reinicio en modo igual que estaba", -1).length - 1);
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
            // the client never reads the answers to its reboots: drop them with the shared socket
            UnicastMode.getInstance().close();
        }
    }
}
