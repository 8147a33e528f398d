/*
 * A static debug flag, false until some code sets it.
 */
package lib.core;

public final class Flags {
    public static boolean debug = false;

    private Flags() {
    }
}
