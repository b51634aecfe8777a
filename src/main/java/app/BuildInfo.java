package app;

/**
 * Build-time constants of the application.
 */
public final class BuildInfo {

    /**
     * Whether or not debug mode enabled.
     */
    public final static boolean DEBUG = false;

    /**
     * Application package name.
     */
    public static final String APPLICATION_ID = "com.prilatia.checkcosmetics";

    /**
     * Current build type, such as "release".
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Current flavor.
     */
    public static final String FLAVOR = "mi";

    /**
     * Build version code.
     */
    public static final int VERSION_CODE = 6;

    /**
     * Build version name.
     */
    public static final String VERSION_NAME = "1.0.5";

}
