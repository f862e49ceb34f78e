/*
 * Tests the checkFTServer command-line tool end to end against a local HTTP server that serves the
 * catalogs folder. Each test launches the tool in a child JVM through run. The test then checks
 * the child's merged output and exit code. startServer must finish before any test, since run
 * relies on the port it records. stopServer shuts the server down once all tests are done.
 */
package com.lanvebex.enovfulltextclient.checkserveralive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import ftserver.FtServer;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs checkFTServer as a separate java process, as printUsage ends the JVM.
 */
class checkFTServerTest
{
    private static HttpServer server;
    private static String port;

    @BeforeAll
    static void startServer() throws IOException
    {
        // Port 0 lets the server pick a free port, so the tests cannot clash with another
        // listener; the real port is read back on the next line.
        server = FtServer.start(0, new File("stubs/catalogs"));
        port = String.valueOf(server.getAddress().getPort());
    }

    @AfterAll
    static void stopServer()
    {
        server.stop(0);
    }

    /** Output of checkFTServer run with the arguments, followed by "exit=<code>". */
    private static String run(String... args) throws Exception
    {
        // Reuses the running JVM's java binary and classpath, so the child process loads the same
        // compiled classes as the test.
        List<String> command = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            checkFTServer.class.getName()));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one string carry every message in the order the tool
        // printed it.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe while the
        // test waits for it to exit.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return out + "exit=" + process.waitFor();
    }

    @Test
    void usageOnHelpAndOnWrongOption() throws Exception
    {
        String help = run("-h");
        assertTrue(help.startsWith("     Usage : checkFTServer"), help);
        assertTrue(help.endsWith("exit=0"), help);

        String wrong = run("-pp", "80");
        assertTrue(wrong.startsWith("wrong Option :-pp\n     Usage : checkFTServer"), wrong);
        // An unknown option prints the message and usage, then exits with 255, unlike the 0 that
        // -h gives.
        assertTrue(wrong.endsWith("exit=255"), wrong);

        // Each option given last with no value, and a bare "-", must fall back to usage with exit
        // 255.
        for (String last : new String[] { "-s", "-p", "-c", "-r", "-" }) {
            String missing = run("-v", last);
            assertTrue(missing.startsWith("     Usage : checkFTServer"), missing);
            assertTrue(missing.endsWith("exit=255"), missing);
        }
    }

    @Test
    void aliveWithEveryOption() throws Exception
    {
        String out = run("-s", "localhost", "-p", port, "-c", "ev5vault", "-r", "/enovia", "-v");
        assertTrue(out.endsWith("\nFull text is alive \nexit=0"), out);
    }

    @Test
    void unknownCatalogAndUnservedRoot() throws Exception
    {
        assertEquals("Error from the Full Text Server :  no such catalog. \nexit=0",
            run("-s", "localhost", "-p", port, "-c", "nosuch"));
        // The server answers only the /enovia/ft path, so root /other gets a 404, which the tool
        // reports as a communication failure while still exiting 0.
        assertEquals("Error in client/server communication:\npossible reasons : the Web Site may not be running\nexit=0",
            run("-s", "localhost", "-p", port, "-r", "/other"));
    }

    @Test
    void malformedUrlIsNotACommunicationError() throws Exception
    {
        // "x:y" as host gives a URL the tool cannot build, so the test checks it is reported as
        // malformed and not as a communication error.
        String out = run("-s", "x:y");
        assertTrue(out.startsWith("the URL is malformed: check arguments (rootURI | catalog )\n"), out);
        assertFalse(out.contains("Error in client/server communication:"), out);
    }
}
