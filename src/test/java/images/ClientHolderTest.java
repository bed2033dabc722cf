package images;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

/** Media thumbnails from a content server with its own login: Glide's client answers a digest challenge. */
public class ClientHolderTest {

    @Test
    public void theDigestAnswerNamesThePathWithItsQuery() throws Exception {
        // The server, as digest servers do, takes an answer only for the request line's own target.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            boolean answered = auth != null && auth.contains("uri=\"" + exchange.getRequestURI() + "\"");
            if (!answered) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"rcs\", nonce=\"5f1c\", qop=\"auth\"");
            }
            exchange.sendResponseHeaders(answered ? 200 : 401, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/thumbnail?id=7";
            try (Response response = new ClientHolder("alice", "secret", "").client
                    .newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(200, response.code());
            }
        } finally {
            server.stop(0);
        }
    }
}
