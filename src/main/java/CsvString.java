/**
 * Simple parser to handle quoted strings, separated by commas.
 *
 * <blockquote><pre>
 * CsvString csv = new CsvString("One, "Two" ,Three, \"3\"");
 *
 * String s;
 * do {
 *    s = csv.nextValue();
 *    if ( s.length() > 0 ) {
 *       System.out.println(s);
 *    }
 * } while ( s.length() > 0 );
 * </pre></blockquote>
 *
 */
class CsvString {
//---------------------------------------//
//            Constructor                //
//---------------------------------------//
    public CsvString(String string) {
        buffer = string;
        pointer = 0;
    };

//---------------------------------------//
//              Private                  //
//---------------------------------------//
    private String buffer;
    /**
     * Index where the next value starts. It becomes -1 once no comma follows a value, and
     * nextValue then returns only "", as it does past the end of the string.
     */
    private int pointer;

//---------------------------------------//
//              Commands                 //
//---------------------------------------//
    String nextValue() {
        String value = "";
        char delim = ',';

        if (pointer >= 0 && pointer < buffer.length()) {
            int start = pointer;
            int cursor = start;
            // A value starting with a quote runs to the next quote, and text up to the following
            // comma is skipped, so "\"Two\" ,Three" yields Two. Unquoted values keep their spaces,
            // so "One, Two," yields "One" then " Two".
            if  ( buffer.charAt(cursor) == '"' )
            {
                delim = '"';
                cursor++;
            }
            int offset = buffer.indexOf(delim,cursor);
            if  ( offset >= cursor ) {
                value = buffer.substring(cursor, offset);
                offset = buffer.indexOf(',', offset);
            }
            else {
                // The last value runs to the end of the string.
                value = buffer.substring(cursor);
            }
            pointer = offset;
            if (pointer >= 0) {
                pointer++;
            } 
        }
        return value;
    };
};
