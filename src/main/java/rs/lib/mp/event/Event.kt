/*
 * A base event with no data; Timer dispatches plain instances.
 */
package rs.lib.mp.event

open class Event
