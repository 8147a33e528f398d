/*
 * One search suggestion: its place id and the name its row shows.
 */
package yo.location.ui.mp.search.view

class LocationSearchItem(val id: String, val name: String)
