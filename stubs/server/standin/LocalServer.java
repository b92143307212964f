// Support code of the stand-in servers (not a stand-in itself): an HTTP server on 127.0.0.1 that
// hands every request under its path to the subclass.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

abstract class LocalServer {

    private final String path;
    private HttpServer http;

    LocalServer(String path) {
        this.path = path;
    }

    abstract void handle(HttpExchange ex) throws IOException;

    /** Starts listening on 127.0.0.1:port (0 picks a free port). */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(path, this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server's URL, ending with its path. */
    public String url() {
        return "http://127.0.0.1:" + port() + path;
    }
}
