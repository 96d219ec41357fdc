/*
 * Represents the backup copy of a file as a File whose path is built by makeBackup from the
 * original path, and keeps the original File so getOriginal can return it.
 */
import java.io.File;

/**
 * Container for a file and its backup reference.
 *
 */
class BackupFile extends File {
//---------------------------------------//
//            Constructors               //
//---------------------------------------//
    private File original;

    public BackupFile(File filename) {
        // Passes the absolute path so the backup is always an absolute path, while the String
        // constructor below keeps the name exactly as given.
        super(makeBackup(filename.getAbsolutePath()));
        original = filename;
    }

    public BackupFile(String filename) {
        super(makeBackup(filename));
        original = new File(filename);
    }

//---------------------------------------//
//              Commands                 //
//---------------------------------------//
    /**
     * Make the file name for the backup copy.
     */
    private static final String makeBackup(String filename) {
        StringBuffer bak = new StringBuffer(filename);
        int i = bak.length()-1;
        char delim = '@';
        
        if (i >= 0) {
            // Replaces the last character rather than appending: "notes.txt" becomes "notes.tx@",
            // and "a@" becomes "a#" so the result still differs from the original; an empty name
            // gives "@".
            bak.setLength(i);
            if (filename.charAt(i) == delim) {
                delim = '#';
            }
        }
        bak.append(delim);

        return bak.toString();
    };

//---------------------------------------//
//               Queries                 //
//---------------------------------------//
    /**
     * Accessor for original file.
     */
    public File getOriginal() {
        return original;
    };
};
