/*
 * Exposes two platform flags, each read once from the os.name property at class load.
 */
package consilium;

public final class Application {

    public static final boolean WINDOWS = System.getProperty("os.name").startsWith("Windows");

    public static final boolean MAC_OS_X = System.getProperty("os.name").startsWith("Mac OS X");

    private Application() {
    }
}
