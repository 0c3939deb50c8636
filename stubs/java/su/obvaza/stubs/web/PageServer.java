package su.obvaza.stubs.web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the stand-ins for the other web servers that the program opens in the browser (the statistics UI, the new
 * delivery service, the NPS service): serves their pages on this machine, at the port their settings name, with the
 * JDK's HTTP server. A page is HTML made from the request's address; no page (null) answers 403.
 */
public class PageServer implements AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger(PageServer.class);

    private HttpServer server;

    public PageServer(int port, String contextPath, Function<URI, String> page) {
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            log.warn("Port {} is taken: {} is not served here", port, contextPath);
            return;
        }
        server.createContext(contextPath, exchange -> {
            String html = page.apply(exchange.getRequestURI());
            byte[] body = (html == null ? "Forbidden" : html).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(html == null ? 403 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}
