/**
 * Name and version of HttpGet.
 */
class Version {
//---------------------------------------//
//           Public fields               //
//---------------------------------------//
    /** Program name, used when no other name is given. */
    public static final String NAME = "HttpGet";

    /** Version number, the one HttpGet sends in its User-Agent. */
    public static final String VERSION = "1.16.13";

//---------------------------------------//
//               Queries                 //
//---------------------------------------//
    /**
     * Get a name and the version on one line.
     *
     * @param  name      Name to show, or null for the program name.
     * @return The name followed by the version.
     */
    public static String fullVersion(String name) {
        return (name == null ? NAME : name) + " " + VERSION;
    };
};
