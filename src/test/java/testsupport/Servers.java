package testsupport;

import java.io.IOException;

import server.StubServer;

/** Starts the stand-in server on a free port and points the JVM's proxy settings at it. */
public final class Servers {

    private Servers() {
    }

    public static StubServer start() throws IOException {
        // Port 0 lets the system pick a free port.
        StubServer server = StubServer.start(0);
        // The proxy properties hold for the whole JVM and stay set after the test.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        return server;
    }
}
