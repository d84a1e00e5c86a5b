package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Dialogs;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start-up check against the update server stand-in (stubs/UpdateServer.java) on port 80 of
 * this machine; the test JVM maps the update host to 127.0.0.1 with -Djdk.net.hosts.file.
 */
public class CheckUpdatesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aNewerVersionIsOfferedWithTheServersTextsAndAnEqualOneIsNot() throws Exception {
        Object[] options = new Object[2];
        try (Dialogs dialogs = new Dialogs(pane -> {
            System.arraycopy(pane.getOptions(), 0, options, 0, 2);
            return pane.getOptions()[1];
        })) {
            check("1.3.0");
            assertEquals(Arrays.asList("New in 1.3.0\nDownload?"), dialogs.messages);
            assertEquals("[Download, Later]", Arrays.toString(options));

            check("1.2.0");
            assertEquals(1, dialogs.messages.size());
        }
    }

    /** Runs CheckUpdates.check against the stand-in serving the given newest version. */
    private void check(String newest) throws Exception {
        File data = tmp.newFile();
        Files.write(data.toPath(), ("ZenPakUpdater.newversion=" + newest + "\nZenPakUpdater.href=http://127.0.0.1/\n"
                + "ZenPakUpdater.en.title=Update\nZenPakUpdater.en.message=New in " + newest + "\\\\nDownload?\n"
                + "ZenPakUpdater.en.textButtonDownload=Download\nZenPakUpdater.en.textButtonCancel=Later\n").getBytes());
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/UpdateServer.java", data.getPath()).inheritIO().start();
        try {
            for (int i = 0; i < 200 && !listening(); i++) {
                Thread.sleep(100);
            }
            assertTrue(listening());
            CheckUpdates.check();
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
