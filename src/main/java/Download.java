/*
 * Downloads the web page for each selected table row, or for every row scheduled for today when
 * nothing is selected, and saves each page under html/. The status column is cleared first and
 * then tracks each row through Setup, Connect, Fetch, Convert, Saving and Done or Failed. Rows not
 * yet Done are retried in up to five passes. When every row is in scope, an all.html index linking
 * to each saved page is also written. The user can stop the work at any time through the Progress
 * dialog.
 */
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JTable;

/**
 * Download the web pages in the grid schedule.
 *
 */
public class Download {
//---------------------------------------//
//            Constructors               //
//---------------------------------------//
    public Download(JFrame parent, JTable table, boolean viewWeb) {
        Progress progress = new Progress(parent, "Download progress...", true);
        int requestedRows[] = table.getSelectedRows();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so today is 0 to 6 and indexes one
        // character of the schedule string. For example, Monday gives 1.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        StringBuffer html = null;
        int rows = 0;

        if (requestedRows.length > 0) {
            rows = requestedRows.length;
        }
        else {
            rows = table.getRowCount();
        }

        // The index is only built when the whole table is covered, either because nothing is
        // selected or because every row is selected.
        if ( rows == table.getRowCount() ) {
            html = new StringBuffer(4096);
            html.append("<html>\n");
        }

        //Columns: 0 name, 1 site, 2 port, 3 schedule days, 4 status.
        for (int row=0; row<rows && !progress.isStop(); row++) {
            int index = row;
            if (requestedRows.length > 0) {
                index = requestedRows[row];
            }
            // Status is cleared first, so the Done check in the passes below only skips rows
            // finished during this call.
            table.setValueAt("", index, GridModel.STATUS);
        }

        // Each pass skips rows already Done, so a row that fails in one pass is tried again in the
        // next, up to five times.
        for (int run=0; run<5 && !progress.isStop(); run++) {
            for (int row=0; row<rows && !progress.isStop(); row++) {
                int index = row;
                if (requestedRows.length > 0) {
                    index = requestedRows[row];
                }
                String dayOfWeek = ((String)table.getValueAt(index,GridModel.SCHEDULE)).toUpperCase();
                String status = (String)table.getValueAt(index,GridModel.STATUS);
                // An empty schedule means every day, and an explicit selection ignores the
                // schedule. Otherwise today's character must be 'x' or 'X'. For example, "-X-X-X-"
                // on Monday (today 1) is downloaded.
                if ( dayOfWeek.length() == 0 ||
                     requestedRows.length != 0 ||
                     (today < dayOfWeek.length() &&
                      dayOfWeek.charAt(today) == 'X')) {
                    if ( ! status.equals("Done")) {
                        final String name = (String)table.getValueAt(index,GridModel.NAME);
                        String site = (String)table.getValueAt(index,GridModel.ADDRESS);
                        Integer port = (Integer)table.getValueAt(index,GridModel.PORT);

                        progress.setLine1(name);
                        progress.setLine2(site);
                        table.setValueAt("Setup", index, GridModel.STATUS);

                        site = site.replace('\\', '/');
                        if (site.toLowerCase().startsWith("http://")) {
                            site = site.substring(7);
                        }

                        int offset = site.indexOf("/");
                        String server;
                        String path;
                        // The text splits at the first slash. For example, "example.org/news"
                        // gives server "example.org" and path "/news/", with the slash added
                        // because the path has no dot. A site with no slash, or one starting with
                        // a slash, is used whole as the server with path "/".
                        if (offset > 0) {
                            server = site.substring(0,offset);
                            path = site.substring(offset);
                            if (! (path.endsWith("/") || path.indexOf(".") >= 0)) {
                                path += "/";
                            }
                        }
                        else {
                            server = site;
                            path = "/";
                        }

                        // With one try the do-while below runs once, because --tries reaches 0
                        // straight away.
                        final int maxTries = 1;
                        int tries = maxTries;
                        HttpGet httpGet = new HttpGet(server, port, path, false, null);
                        int previous = HttpGet.CONNECT;

                        table.setValueAt("Connect", index, GridModel.STATUS);
                        do {
                            httpGet.start();
                            // Polls every 500 ms, shows the download and convert states in the
                            // status column, and stops the fetch once the user stops.
                            while (httpGet.isAlive() && ! progress.isStop()) {
                                try {
                                    Thread.sleep(500);
                                    if (progress.isStop()) {
                                        httpGet.stop();
                                        table.setValueAt("Stopping", index, GridModel.STATUS);
                                    }
                                    else if (previous != httpGet.getStatus()) {
                                        previous = httpGet.getStatus();
                                        switch(previous) {
                                        case HttpGet.DOWNLOAD:
                                            table.setValueAt("Fetch", index, GridModel.STATUS);
                                            break;

                                        case HttpGet.CONVERT:
                                            table.setValueAt("Convert", index, GridModel.STATUS);
                                            break;

                                        default:
                                        }
                                    }
                                }
                                catch (InterruptedException ignore) {
                                }
                            }
                        } while (!httpGet.isClean() && --tries > 0 && !progress.isStop());

                        if (progress.isStop()) {
                            table.setValueAt("Stopped", index, GridModel.STATUS);
                        }
                        else {
                            String dir = "html/";
                            String filename = dir;
                            // The file name is the 1-based row number padded to two digits: index
                            // 0 gives html/01.htm and index 11 gives html/12.htm.
                            if (index < 9) {
                                filename += "0" + (index+1);
                            }
                            else {
                                filename += "" + (index+1);
                            }
                            filename += ".htm";
                            // Links are added only in the first pass, so each processed row
                            // appears once, whether or not its fetch succeeded. A rule is put
                            // before every link except row 0.
                            if (run == 0 && html != null) {
                                if (index > 0) {
                                    html.append("<hr>");
                                }
                                html.append("<a href=\"" + filename + "\" target=\"right\">" + name + "</a><br>\n");
                            }
                            // Only a clean fetch is saved and marked Done. A Failed row stays
                            // eligible for the next pass.
                            if (httpGet.isClean()) {
                                table.setValueAt("Saving", index, GridModel.STATUS);
                                FileStream file = new FileStream(filename);
                                if (file.isOpen()) {
                                    file.write(httpGet.getContent());
                                    file.close();
                                }
                                else {
                                    System.out.println("Unable to create " + filename + " file.");
                                }
                                
                                if (viewWeb) {
                                    WebPage web = new WebPage(name, httpGet.getContent());
                                    web.run();
                                }

                                table.setValueAt("Done", index, GridModel.STATUS);
                            }
                            else {
                                table.setValueAt("Failed", index, GridModel.STATUS);
                            }
                        }
                    }
                }
            }
        }

        // The index is written even when the user stopped early, and it holds only the links added
        // before that point.
        if  (    html != null ) {
            html.append("</html>");
            
            FileStream all = new FileStream("all.html");
            if (all.isOpen()) {
                all.write(html.toString());
                all.close();
            }
            else {
                System.out.println("Unable to create all.html file.");
            }
        }

        progress.close();
    };
};
