/*
 * Runs the start-up update check twice against a local HTTPS server process. The first run serves
 * a newer version, which must raise one dialog carrying the server's message and button texts. The
 * second run serves a version that must raise none. The check helper writes the server's data file
 * and, on first use, creates a self-signed key store and makes it the default trust for
 * HttpsURLConnection. It then starts the server, polls port 443 until the server accepts, calls
 * CheckUpdates.check, and stops the server in a finally block.
 */
package com.selletra.ZenPakUpdt.Frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selletra.ZenPakUpdt.Dialogs;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start-up check against the update server stand-in (stubs/UpdateServer.java) on port 443 of
 * this machine, with a certificate made here for the update host; the test JVM maps that host to
 * 127.0.0.1 with -Djdk.net.hosts.file and trusts that certificate.
 */
public class CheckUpdatesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aNewerVersionIsOfferedWithTheServersTextsAndAnEqualOneIsNot() throws Exception {
        // The dialog answer copies the pane's two options into this array and chooses the second
        // one, Later, so each offer is answered without a download.
        Object[] options = new Object[2];
        try (Dialogs dialogs = new Dialogs(pane -> {
            System.arraycopy(pane.getOptions(), 0, options, 0, 2);
            return pane.getOptions()[1];
        })) {
            check("1.10.0");
            assertEquals(Arrays.asList("New in 1.10.0\nDownload?"), dialogs.messages);
            assertEquals("[Download, Later]", Arrays.toString(options));

            // The second check must show no dialog, so the message list keeps only the entry from
            // the first check.
            check("1.2.0");
            assertEquals(1, dialogs.messages.size());
        }
    }

    /** Runs CheckUpdates.check against the stand-in serving the given newest version. */
    private void check(String newest) throws Exception {
        File data = tmp.newFile();
        // The source escapes put two backslashes before n in the file; properties parsing turns
        // them into a backslash followed by n in the message, while the first assertion expects a
        // real line break there.
        Files.write(data.toPath(), ("ZenPakUpdater.newversion=" + newest + "\nZenPakUpdater.href=https://127.0.0.1/\n"
                + "ZenPakUpdater.en.title=Update\nZenPakUpdater.en.message=New in " + newest + "\\\\nDownload?\n"
                + "ZenPakUpdater.en.textButtonDownload=Download\nZenPakUpdater.en.textButtonCancel=Later\n").getBytes());
        File store = new File(tmp.getRoot(), "updates.p12");
        // The temporary folder belongs to one test, so both checks share it: the store and the
        // default SSL socket factory are set up on the first call and reused by the second.
        if (!store.exists()) {
            assertEquals(0, new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", store.getPath(), "-storepass", "changeit", "-alias", "updates",
                    "-keyalg", "RSA", "-dname", "CN=updates.vendor.example", "-ext", "SAN=dns:updates.vendor.example",
                    "-validity", "1").inheritIO().start().waitFor());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(KeyStore.getInstance(store, "changeit".toCharArray()));
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        // The server runs in a separate JVM that launches the single-file source directly, takes
        // its key from the store through system properties and serves the data file given as its
        // argument.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djavax.net.ssl.keyStore=" + store, "-Djavax.net.ssl.keyStorePassword=changeit",
                "stubs/UpdateServer.java", data.getPath()).inheritIO().start();
        try {
            // Polls up to 200 times at 100 ms, about 20 seconds, for the port to accept; the
            // assertion after the loop fails the test if it never does.
            for (int i = 0; i < 200 && !listening(); i++) {
                Thread.sleep(100);
            }
            assertTrue(listening());
            CheckUpdates.check();
        } finally {
            // Destroying the process and waiting for it to end frees port 443 before the next
            // check starts another server.
            server.destroy();
            server.waitFor();
        }
    }

    /**
     * True only when a TCP connection to port 443 succeeds; try-with-resources closes the probe
     * socket at once.
     */
    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
