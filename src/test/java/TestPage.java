import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Web server on 127.0.0.1 that serves one test page at every path, chunked in two parts.
 */
class TestPage implements HttpHandler {
  /** First chunk of the page. */
  static final String HEAD = "<html><head><title>T</title></head>\n";

  /** Second chunk of the page, with event handlers, a script and a noscript block. */
  static final String BODY = "<BODY onunload=\"bye()\" bgcolor=white>\n"
      + "<script>alert(1)</script><noscript><b>no js</b></noscript>\n"
      + "<frameset onload=x cols=\"20%,80%\"></frameset>\n</BODY></html>";

  /**
   * Start a server.
   * @return The port it listens on.
   */
  static int start() throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new TestPage());
    server.start();
    return server.getAddress().getPort();
  }

  /**
   * Send the page and close the connection.
   */
  public void handle(HttpExchange exchange) throws IOException {
    exchange.getResponseHeaders().set("Connection", "close");
    exchange.sendResponseHeaders(200, 0);
    OutputStream out = exchange.getResponseBody();
    out.write(HEAD.getBytes("ISO-8859-1"));
    out.flush();
    out.write(BODY.getBytes("ISO-8859-1"));
    out.close();
  }
}
