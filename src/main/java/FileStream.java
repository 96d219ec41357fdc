/*
 * Writes strings to a named disk file with no buffering, creating or truncating the file when
 * constructed. Errors are printed rather than thrown. Callers check isOpen after construction,
 * then call write as needed and close once.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Generic unbuffered file export to disk.
 *
 */
public class FileStream {
//---------------------------------------//
//            Constructor                //
//---------------------------------------//
    public FileStream(String fileName) {
        name = fileName;
        open = false;

        try {
            // If opening fails, open stays false and fileStream stays null, so write and close
            // must only follow a true isOpen.
            fileStream = new FileOutputStream(name);
            open = true;
        }
        catch (FileNotFoundException exception) {
            System.out.println("Error opening " + name);
            exception.printStackTrace();
        }
        catch (IOException exception) {
            System.out.println("Error opening " + name);
            exception.printStackTrace();
        }
    };

//---------------------------------------//
//              Commands                 //
//---------------------------------------//
    public void close() {
        // Cleared before closing, so isOpen reports false even if the close itself fails.
        open = false;

        try {
            fileStream.close();
        }
        catch (IOException exception) {
            System.out.println("Error closing " + name);
            exception.printStackTrace();
        }
    };

    public void write(String stringText) {
        try {
            // Each character becomes one Latin-1 byte; characters outside that set are written as
            // the encoder's replacement byte.
            fileStream.write(stringText.getBytes("ISO-8859-1"));
        }
        catch (IOException exception) {
            System.out.println("Error writing to " + name);
            exception.printStackTrace();
        }
    };

//---------------------------------------//
//               Queries                 //
//---------------------------------------//
    public final boolean isOpen() {
        return open;
    };

//---------------------------------------//
//        Private instance fields        //
//---------------------------------------//
    private FileOutputStream fileStream;
    private boolean open;
    private String name;
};
