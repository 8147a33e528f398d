/*
 * Mutable sun state; its two final vectors are filled in place, never replaced.
 */
package rs.lib.mp.astro;

public final class SunState {
    public final Vector3 position = new Vector3(0.0, 0.0);
    public final Vector3 positionOffset = new Vector3(0.0, 0.0);
    public double dayFactor;
    public boolean polarDay;
    public double angle;
}
