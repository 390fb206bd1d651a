package com.beldetec.utbpromoter;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/** A test of the app against the backend stand-in, started on a free port for each test. */
public abstract class ServerTest {
    BackendServer server;
    AppHost host = new AppHost("alice@gmail.com");

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Waits for a line starting so in the server's log. */
    boolean logged(String start) {
        return host.waitFor(() -> server.log.stream().anyMatch(line -> line.startsWith(start)), 10000);
    }
}
