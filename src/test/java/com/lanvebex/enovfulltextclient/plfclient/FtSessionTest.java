/*
 * Checks FtSession against a local HTTP server that serves the catalogs folder. A single session,
 * opened once after the server starts, is shared by every test. The tests step an FtResultSet
 * forward and backward over its hits and check that misuse throws FtException.
 */
package com.lanvebex.enovfulltextclient.plfclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import ftserver.FtServer;
import java.io.File;
import java.io.IOException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FtSessionTest
{
    private static HttpServer server;
    private static FtSession session;

    @BeforeAll
    static void startServer() throws IOException, FtException
    {
        server = FtServer.start(0, new File("stubs/catalogs"));
        session = new FtSession("localhost", server.getAddress().getPort());
    }

    @AfterAll
    static void stopServer()
    {
        server.stop(0);
    }

    @Test
    void queryWalksEachHitOnce() throws FtException
    {
        // The server keeps documents that contain both words, ignoring case, and lists them in
        // sorted file order, so engine.txt comes before pump.txt.
        FtResultSet rs = session.query("ev5vault", "Fuel pump");
        assertTrue(rs.gotoFirst());
        assertEquals("engine.txt", rs.getProperty("ID"));
        assertEquals(new File("stubs/catalogs/ev5vault/engine.txt").getAbsolutePath(), rs.getProperty("FNAME"));
        assertTrue(rs.gotoNext());
        assertEquals("pump.txt", rs.getProperty("ID"));
        // Moving past the last hit returns false, yet gotoFirst still succeeds afterwards.
        assertFalse(rs.gotoNext());
        assertTrue(rs.gotoFirst());
        assertTrue(rs.gotoLast());
        assertEquals("pump.txt", rs.getProperty("ID"));
        assertTrue(rs.gotoPrevious());
        assertEquals("engine.txt", rs.getProperty("ID"));
        assertFalse(rs.gotoPrevious());

        // With no matching document, the result set is empty and gotoFirst returns false.
        assertFalse(session.query("ev5vault", "propeller").gotoFirst());
    }

    @Test
    void errorsThrowFtException() throws FtException
    {
        assertThrows(FtException.class, () -> session.query("ev5vault", null));
        assertThrows(FtException.class, () -> session.query("ev5vault", "pump").getProperty("OTHER"));
        FtException e = assertThrows(FtException.class, () -> session.isAlive("nosuch"));
        // A missing catalog makes isAlive throw, with the code set to SERVER_ERROR.
        assertEquals(FtSession.SERVER_ERROR, e.getCode());
    }
}
