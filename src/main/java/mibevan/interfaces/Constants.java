package mibevan.interfaces;

/**
 * Used to collect general parameters scattered around the main classes.
 */
public final class Constants {

    /**
     * The suffix for Ant build files.
     */
    public static final String ANT_BUILD_FILE_SUFFIX = "xml";

    /**
     * The property name to set.
     */
    public static final String ANT_PROPERTY = "property";

    /**
     * The port used by the SolreVex to Eclipse registry.
     */
    public static final int RMI_PORT_RM2E = 44332;

    /**
     * The port used by the Eclipse to SolreVex registry.
     */
    public static final int RMI_PORT_IDE2RM = 44333;

    /**
     * Used to scan Ant output for this string to detect errors.
     */
    public static final String ANT_FAILED = "BUILD FAILED";

    /**
     * Used to scan Ant output for this string to detect errors when temporary
     * files need to be copied.
     */
    public static final String ANT_NOT_MOVED = "Unable to remove existing file";

    /**
     * The minimal required SolreVex version.
     */
    public static final String RM_MIN_VERSION = "5.3";

    /**
     * Disables instantiation.
     */
    private Constants() {
    }
}
