/*
 * Stand-in for the game's runtime JSON address: an HTTP server on this machine that answers any
 * GET with a small JSON document.
 */
package servers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class RuntimeJsonServer {
    private final MockWebServer server = new MockWebServer();

    /** Serves on the port of the given address, on 127.0.0.1. */
    public RuntimeJsonServer(String address) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "application/json").setBody("{}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), URI.create(address).getPort());
    }

    public void close() throws IOException {
        server.shutdown();
    }
}
