/**
 * Main file for running HttpGet.
 */

public class Main {
  /**
   * Start HttpGet. With no command line arguments the graphical user
   * interface is opened. Otherwise the arguments are host, path, port and a
   * test flag, and a single page is fetched and printed to STDOUT. A host
   * argument of the form -? or /? (or containing "help") prints the syntax.
   * @param args String array of command line arguments.
   */
  public static void main(String[] args) {
    int port = 80;
    String host, path = "/";
    boolean test = false;
    // With no arguments only the graphical interface is opened and nothing is fetched here.
    if(args.length == 0) new MainFrame();
    else {
      host = args[0];
      if(args.length > 1) {
        path = args[1];
        if(args.length > 2) {
          try {
            port = Integer.parseInt(args[2]);
          } catch(NumberFormatException e) {
            // An unparsable port falls back to 80, the same as when none is given.
            port = 80;
          }
          // Any fourth argument turns test mode on, whatever its value.
          if(args.length > 3)
            test = true;
        }
      }
      if(test)
      {
        System.out.println(host);
        System.out.println(path);
        System.out.println(port);
        System.out.println("test");
      }
      // Help is printed for a host of at least two characters that starts with '-' or '/' and has
      // '?' second or contains "help" after the first character, e.g. "-?", "/?" or "--help".
      if((host.length() > 1 &&
              (host.charAt(0) == '-' || host.charAt(0) == '/') &&
              (host.charAt(1) == '?' || host.toLowerCase().indexOf("help") > 0))) {
        System.out.println("\n" + Version.fullVersion(null));
        System.out.println("Copyright 2001,2002 Jane Example");
        System.out.println("\nCommand line mode syntax:");
        System.out.println("    Java 1: jre -cp . HttpGet.jar Main host [path [port [TEST]]]");
        System.out.println("    Java 2: java -jar HttpGet.jar host [path [port [TEST]]]");
        System.out.println("Where host is the host part of the URL to get, path is the path part of the URL");
        System.out.println("to get (the default is /), port is the host port (the default is 80), and test");
        System.out.println("generates debug output and gets the web page without translation. For example,");
        System.out.println("to save the processed web page http://www.sluggy.com/daily.php using Java 2,");
        System.out.println("you could use : java -jar HttpGet.jar www.sluggy.com /daily.php > sluggy.html");
        System.out.println("\nGraphical user interface mode syntax:");
        System.out.println("    Java 1: jre -cp . HttpGet.jar;swing.jar Main");
        System.out.println("    Java 2: java -jar HttpGet.jar");
        System.out.flush();
      }
      else {
        HttpGet hg = new HttpGet(host, port, path, test, System.out);
        hg.run();
        while(hg.isAlive())
        {
          try {
            Thread.sleep(500);
          } catch(InterruptedException ignore) {}
        }
      }
    }
  }

  Main() {
  }
}
