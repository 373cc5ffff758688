package unnamed;

/**
 * Static build identifiers, version name, version code and build code, all held as strings.
 */
public class VersionInfo {
    public static String VERSION_NAME ="5.60.0.0001";

    public static String	VERSION_CODE = "" + 5600;

    public static String BUILD_CODE = "050600";
}
