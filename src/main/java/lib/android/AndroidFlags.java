/*
 * A global, mutable debug switch that starts out false.
 */
package lib.android;

public final class AndroidFlags {
    public static boolean debug = false;

    private AndroidFlags() {
    }
}
