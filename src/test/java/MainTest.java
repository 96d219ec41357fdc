/*
 * Runs Main.main in command line mode, with a host, a path, a port and an optional TEST argument,
 * and captures what it prints. The pages come from a TestPage server started once for the class.
 * The tests check the processed page, the raw exchange printed in test mode, help output, and the
 * message for a refused connection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Command line mode: fetch, test mode, help and a port that does not answer.
 */
public class MainTest {
  /** Port of the test page server. */
  private static int port;

  @BeforeClass
  public static void startServer() throws Exception {
    port = TestPage.start();
  }

  /**
   * Run Main with the arguments and return what it printed.
   */
  private static String run(String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Printing goes to an autoflushing stream over a byte buffer, and the finally restores the
    // real System.out even when Main throws.
    System.setOut(new PrintStream(printed, true, "ISO-8859-1"));
    try {
      Main.main(args);
    } finally {
      System.setOut(out);
    }
    return printed.toString("ISO-8859-1");
  }

  @Test
  public void fetchPrintsProcessedPage() throws Exception {
    // The test expects the two chunks joined, a BASE HREF added, the script dropped, the noscript
    // content kept and the handler attribute names removed.
    String page = run("127.0.0.1", "/index.html", "" + port);
    assertEquals("<html><head>\n<BASE HREF=\"http://127.0.0.1:" + port + "/index.html\"><title>T</title></head>\n"
        + "<BODY =\"bye()\" bgcolor=white>\n<b>no js</b>\n<frameset =x cols=\"20%,80%\"></frameset>\n</BODY></html>",
        page.trim());
  }

  @Test
  public void testModePrintsRequestAndRawResponse() throws Exception {
    String printed = run("127.0.0.1", "/index.html", "" + port, "TEST");
    // Test mode echoes each argument, then "test", the socket linger setting, the raw request and
    // the unprocessed response.
    assertTrue(printed.startsWith("127.0.0.1\n/index.html\n" + port + "\ntest\nSO LINGER is "));
    assertTrue(printed.contains("GET /index.html HTTP/1.1\r\nHost: 127.0.0.1\r\nUser-Agent: HttpGet 1.16.13\r\n"));
    assertTrue(printed.contains("HTTP/1.1 200 OK\r\n"));
    assertTrue(printed.contains("<script>alert(1)</script>"));
  }

  @Test
  public void helpPrintsVersionAndSyntax() throws Exception {
    for (String help : new String[] {"-?", "/?", "--help"}) {
      String printed = run(help);
      assertTrue(printed.startsWith("\nHttpGet 1.16.13\nCopyright"));
      assertTrue(printed.contains("Command line mode syntax:"));
    }
    // An unknown option prints no syntax.
    assertFalse(run("-x").contains("Command line mode syntax:"));
  }

  @Test
  public void portThatDoesNotAnswerPrintsIoMessage() throws Exception {
    // The port just freed has no listener, so connecting is refused.
    ServerSocket socket = new ServerSocket(0);
    int closed = socket.getLocalPort();
    socket.close();
    assertTrue(run("127.0.0.1", "/", "" + closed).startsWith(
        "I/O Exception java.net.ConnectException: Connection refused connecting to 127.0.0.1 on port " + closed));
  }
}
