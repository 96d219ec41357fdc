import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * HTTP 1.1 GET request over a plain socket. Unless in test mode, the returned
 * page is cleaned of headers, body/frameset event handlers and scripts, and a
 * BASE HREF is added.
 */

public class HttpGet extends Thread
{
	/**
	  * First part of GET request string.
	 */
   private static final String part1 = "GET ";

  /**
   * Third part of GET request string.
   */
  private static final String part3 = " HTTP/1.1\r\nHost: ";

  /**
   * Fifth part of GET request string.
  */
  private static final String part5 = "\r\nUser-Agent: " + Version.fullVersion(null) + "\r\n\r\n";

  /**
   * Tags for page definition in HTML body.
   */
  private static final String[] tags = {"<body ", "<frameset "};

  /**
   * Events that define the behavior of a page.
   */
  private static final String[] events = {"onload", "onunload", "onexit"};

  /**
   * Chunk indicator from web server.
   */
  private static final String CHUNK_HEADER = "\r\ntransfer-encoding: chunked\r\n";

  /**
   * State of execution is not active.
   */
  public static final int IDLE = 0;

  /**
   * State of connecting to remote host.
   */
  public static final int CONNECT = 1;

  /**
   * State of downloading data from remote host.
   */
  public static final int DOWNLOAD = 2;

  /**
   * State of converting downloaded data.
   */
  public static final int CONVERT = 3;

  /**
   * Run in test mode?
   */
  private boolean test;

  /**
   * HTML end tag has been received?
   */
  private boolean htmlEnd;

  /**
   * Socket timeout set?
   */
  private boolean setTimeout;

  /**
   * HttpGet operation was clean (successful)?
   */
  private volatile boolean clean;

  /**
   * Port to connect to. Usually port 80.
   */
  private int port;

  /**
   * Execution status.
   */
  private volatile int status;

  /**
   * Socket input stream.
   */
  private InputStream inStream;

  /**
   * Socket output stream.
   */
  private OutputStream outStream;

  /**
   * Socket connected to host and port.
   */
  private Socket sock;

  /**
   * Fully qualified path to web page.
   */
  private String base;

  /**
   * Host to connect to.
   */
  private String host;

  /**
   * Location path of page to read.
   */
  private String path;

  /**
   * Web page loaded.
   */
  private volatile String webPage;

  /**
   * Output stream for web page or to test results on.
   */
  private PrintStream stream;

  /**
   * Send the request, read the response and process the page.
   */
  public void run()
  {
    // The request sends no Connection header, so an HTTP/1.1 server may keep the socket open. The
    // read loop then ends by timeout, not end of stream.
    String request = part1 + path + part3 + host + part5;
    status = CONNECT;
    if(setupSock())
    {
      StringBuffer workpage = null;
      if(test)
        stream.println(request);
      else
        workpage = new StringBuffer(60000);
      // This stays true until the first byte arrives. Until then the 10 s timeout from setupSock
      // applies; afterwards it is 20 s between reads.
      setTimeout = true;
      status = DOWNLOAD;
      int inchar = 0, i = 0;
      try
      {
        // OutputStream.write(int) sends only the low 8 bits of each char, so host and path must be
        // ASCII.
        for(i=0; i<request.length(); i++)
          outStream.write(request.charAt(i));
        while(inchar != -1)
        {
          inchar = inStream.read();
          if(inchar != -1)
          {
            if(setTimeout)
            {
              setTimeout = false;
              sock.setSoTimeout(20000);
            }
            if(test)
              stream.print((char) inchar);
            else
              workpage.append((char) inchar);
          }
          // The page end is tested only when a '>' arrives, so the buffer is not copied on every
          // byte.
          if(!test && !htmlEnd && inchar == '>')
          {
            // check for end of page
            String pgend = workpage.toString();
            if(pgend.endsWith("</HTML>") || pgend.endsWith("</html>"))
            {
              htmlEnd = true;
              // Once a closing html tag is seen, trailing data gets only 2 s before the read times
              // out.
              sock.setSoTimeout(2000);
            }
          }
        }
        clean = true;
      } catch (InterruptedIOException e)
      {
        // A timeout before any byte arrived, or any timeout in test mode, is an error. A timeout
        // after data arrived is the normal end of a kept-open response and counts as clean.
        if(setTimeout || test)
        {
          System.out.println("Exception on socket for " + host + " port " + port + ":");
          System.out.println(e.toString());
        }
        else
          clean = true;
      } catch (IOException e) {
        // Other I/O errors never set clean.
        if(setTimeout || test)
        {
          System.out.println("Exception on socket for " + host + " port " + port + ":");
          System.out.println(e.toString());
        }
      }
      try {
        sock.close();
      } catch(IOException e)
      {
        System.out.println("Exception closing socket for " + host + " port " + port + ":");
        System.out.println(e.toString());
      }
      if(!test)
      {
        status = CONVERT;
        // work is a lowercase copy used only for searching; edits go to workpage so the page keeps
        // its case. work is rebuilt after each edit so its indices stay aligned.
        String work = workpage.toString().toLowerCase();
        if(work.length() > 0)
        {
          int start = work.indexOf(CHUNK_HEADER);
          if(start >= 0)
          {
            // strip the chunk size lines
            start = work.indexOf("\r\n\r\n", start);
            if(start >=0)
             start+=2;
            while (start >= 0)
            {
              int end = work.indexOf("\r\n", start+2);
              if (end > start)
              {
                // The chunk size is hex, e.g. "1a" is 26 bytes. The CRLF before the size line and
                // the line itself are removed, then start skips the chunk data to the CRLF that
                // follows it. The loop stops once no further CRLF follows start.
                int size = Integer.parseInt(work.substring(start+2, end).trim(), 16);
                String tempwork = workpage.toString();
                workpage.setLength(0);
                workpage.append(tempwork.substring(0, start));
                workpage.append(tempwork.substring(end+2));
                work = workpage.toString().toLowerCase();
                start += size;
              }
              else
                start = -1;
            }
          }
          // remove headers, if any
          start = work.indexOf("<");
          // Everything before the first '<' is dropped, including the status line and headers, so
          // this relies on the headers containing no '<'.
          if(start >= 0)
          {
            String tempwork = workpage.toString();
            workpage.setLength(0);
            workpage.append(tempwork.substring(start));
            work = workpage.toString().toLowerCase();
          }

          // remove body/frameset event handlers
          for(int count = 0; count < tags.length; count++)
          for(int count2 = 0; count2 < events.length; count2++)
          {
            // Searching the lowercase copy lets tag and event names match in any case.
            start = work.indexOf(tags[count]);
            while(start >= 0)
            {
              int end = work.indexOf(">", start);
              String event = events[count2];
              int clip = work.indexOf(event, start);
              if(clip > 0 && end > clip)
              {
                // Clip out the event handler, which will make the page usable
                // for addressing existing links
                String tempwork = workpage.toString();
                workpage.setLength(0);
                workpage.append(tempwork.substring(0, clip));
                workpage.append(tempwork.substring(clip+event.length()));
                work = workpage.toString().toLowerCase();
                start = work.indexOf(tags[count], clip);
              }
              else
                start = -1;
            }
          }

          // clip out script tags and contents
          start = work.indexOf("<script");
          while(start >= 0)
          {
            int end = work.indexOf("</script>", start);
            int next = work.indexOf("<script", start+7);
            // A further <script found before about the current end moves end to the next
            // </script>, so one removal covers adjoining or nested blocks.
            while(next > start && next < end+12)
            {
              end = work.indexOf("</script>", end+7);
              next = work.indexOf("<script", (next+7));
            }
            if (end > start)
            {
              String tempwork = workpage.toString();
              workpage.setLength(0);
              workpage.append(tempwork.substring(0, start));
              // 9 is the length of "</script>", so the closing tag is removed too.
              workpage.append(tempwork.substring(end+9));
              work = workpage.toString().toLowerCase();
              // The search restarts from the top because the removal shifted every later index.
              start = work.indexOf("<script");
            }
            else
              start = -1;
          }

          // clip out noscript tags and contents
          start = work.indexOf("<noscript");
          while(start >= 0)
          {
            // Unlike scripts, noscript content is kept; only the opening tag up to its '>' and the
            // 11-character "</noscript>" are removed.
            int end = work.indexOf("</noscript>", start);
            if (end > start)
            {
              int skip = work.indexOf(">", start);
              String tempwork = workpage.toString();
              workpage.setLength(0);
              // The closing tag is cut first, so start and skip, which lie before it, stay valid
              // for the second cut.
              workpage.append(tempwork.substring(0, end));
              workpage.append(tempwork.substring(end+11));
              tempwork = workpage.toString();
              workpage.setLength(0);
              workpage.append(tempwork.substring(0, start));
              workpage.append(tempwork.substring(skip+1));
              work = workpage.toString().toLowerCase();
              start = work.indexOf("<noscript");
            }
            else
              start = -1;
          }
          start = work.indexOf("<head>");
          // The BASE HREF goes right after the 6-character "<head>", so relative links resolve
          // against the fetched page. Otherwise a new HEAD holding it is prepended.
          if(start > 0)
            workpage.insert((start+6), "\n<BASE HREF=\"" + base + "\">");
          else
            workpage.insert(0, "<HEAD>\n<BASE HREF=\"" + base + "\">\n</HEAD>\n");
        }
        if(stream != null)
          stream.print(workpage.toString());
      }
      // In test mode getContent stays null.
      if(!test)
        webPage = workpage.toString();
      if(stream != null)
        stream.flush();
    }
  }
  
  /**
   * Get the base HREF for this page.
   */
  public final String getBase() {
  	return base;
  }

  /**
   * Get contents of web page.
   */
  public final String getContent() {
    return webPage;
  }

  /**
   * Get host name of web page.
   */
  public final String getHostName() {
    return host;
  }
  
  /**
   * Get path to web page.
   */
  public final String getPath() {
    return path;
  }

  /**
   * Get port of host name web page.
   */
  public final int getPortNumber() {
    return port;
  }

  /**
   * Get method execution status before, during, and after run().
   */
  public int getStatus() {
    return status;
  }

  /**
   * Operation was clean.
   */
  public final boolean isClean() {
    return clean;
  }

  /**
   * Create socket and read and write streams.
   */
  private final boolean setupSock()
  {
    boolean isOK = false;
    try {
      sock = new Socket(host, port);
      if(test) {
        System.out.println("SO LINGER is "+sock.getSoLinger());
        System.out.println("SO TIMEOUT is "+sock.getSoTimeout());
        System.out.println("TCP NO DELAY is "+sock.getTcpNoDelay());
      }
      else
        sock.setSoTimeout(10000);
      inStream = sock.getInputStream();
      outStream = sock.getOutputStream();
      isOK = true;
    } catch(UnknownHostException e) {
      System.out.println("Unknown http host "+host + " (port " + port + ").");
    } catch(IOException e) {
      System.out.println("I/O Exception "+e+" connecting to "+host + " on port "+port+".");
    }
    return isOK;
  }

  /**
   * Run a HTTP GET request.
   * @param host The HTTP host.
   * @param port The port to connect to. This value is usually 80.
   * @param path The path relative to the host of the page to get.
   * @param test Run in test mode?
   * @param out The PrintStream object to print the web page to.
   */
  public HttpGet(String host, int port, String path, boolean test, PrintStream out) {
  	this.host = host;
  	this.port = port;
  	this.path = path;
  	this.test = test;
  	this.stream = out;
    // The base carries the port when it is not 80.
    base = "http://"+host+(port != 80 ? ":"+port : "")+path;
  	clean = false;
  	status = IDLE;
  }
}
