/*
 * An immutable pair of float x and y coordinates.
 */
package rs.lib.mp.display

class Point(val x: Float, val y: Float)
