/*
 * A static, mutable debug switch, false by default.
 */
package rs.lib.mp;

public final class RsFlags {
    public static boolean debug = false;

    private RsFlags() {
    }
}
