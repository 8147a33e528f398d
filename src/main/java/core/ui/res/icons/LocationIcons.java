/*
 * The two location icon kinds: the default one and GPS.
 */
package core.ui.res.icons;

public enum LocationIcons {
    DEFAULT,
    GPS
}
